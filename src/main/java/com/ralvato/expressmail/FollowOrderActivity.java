/*
 * Shows the packages (invoices) of one order, passed in the "orderno" extra, and lets the user add
 * more. setUpViews binds the title, back button, add-package button and list, then loads the
 * order's invoices from InvoiceService behind a progress dialog. The single packages list backs
 * the adapter, so every update changes that list in place and calls notifyDataSetChanged. Adding
 * opens AddPackageActivity with request code 10, and the returned package is appended locally
 * only. Tapping a package opens OrderTrailActivity with its invoice number, the order number and
 * its express code.
 */
package com.ralvato.expressmail;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvato.adapter.PackageAdapter;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ralvato.model.Invoice;
import com.ralvato.service.InvoiceService;
import com.ralvato.utils.GsonUtils;
import com.ralvato.utils.TransferUtils;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FollowOrderActivity extends BaseActivity {
	private String orderNo;
	private TextView tv_packageCunt;
	private List<Invoice> packages;
	private Button addPackage;
	private ListView list_package;
	PackageAdapter resultAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_followorder);
		orderNo=getIntent().getStringExtra("orderno");
		packages=new ArrayList<Invoice>();
			// Must run after packages is created, because the adapter built inside keeps a
			// reference to that list.
			setUpViews();
	}
	
	
	private void setUpViews() {
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(R.string.follow_order);
		tv_packageCunt=(TextView) findViewById(R.id.package_count);
		ImageButton btnBack = (ImageButton) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				FollowOrderActivity.this.finish();
			}
		});
		
		addPackage=(Button) findViewById(R.id.btnAddPackage);
		addPackage.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(FollowOrderActivity.this, AddPackageActivity.class);
				// FromUIID carries the button's int view id here.
				intent.putExtra("FromUIID", v.getId());
				intent.putExtra("orderno", orderNo);
				startActivityForResult(intent, 10);
			}
			
		});
		list_package=(ListView) findViewById(R.id.listpackage);
		 // The adapter and this activity share the same packages list object, so later
		 // clear/addAll/add calls show up after notifyDataSetChanged.
		 resultAdapter = new PackageAdapter( packages);
		list_package.setAdapter(resultAdapter);
		//异步访问，结果输出
		openDialog("正在获取货单信息...");
		InvoiceService invoiceget=new InvoiceService();
		invoiceget.get(orderNo, new AsyncHttpResponseHandler(){
			@Override
			public void onFinish() {
				super.onFinish();
			}
			@Override
			 public void onSuccess(String content) {
		                super.onSuccess(content);
		                
		                JSONObject json;
		                try {
		                    json=new JSONObject(content);
		                    int code=json.getInt("result");
		                   
		                    if(code==1){
		                    	String data=json.getString("data");
		                    	// The list is cleared and refilled in place rather than
		                    	// reassigned, so the adapter still points at the same list.
		                    	packages.clear();
		                    	List<Invoice> list = GsonUtils.json2List(data, new TypeToken<List<Invoice>>() {});
		                    	packages.addAll(list);
		                		resultAdapter.notifyDataSetChanged();
		                    	int count=packages.size();
			    				setPackCount(count);
		                    }else{
		                    	// Any result other than 1 only sets the "no packages" text and
		                    	// leaves the list as it was.
		                    	String strcount = "当前没有货单";
		                    	tv_packageCunt.setText(strcount);
		                    }
		                   
		                    dismissDialog();
		                } catch (JSONException e) {
		                    e.printStackTrace();
		                    dismissDialog();
		                }
		               
		            }
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				dismissDialog();
			}
		});
		
		list_package.setOnItemClickListener(new OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Invoice invoice = (Invoice) resultAdapter.getItem(arg2);
				Intent intent = new Intent(FollowOrderActivity.this, OrderTrailActivity.class);
				intent.putExtra("orderno", invoice.getInvoiceno());
				intent.putExtra("orderinfo", orderNo);
				intent.putExtra("expresscode", invoice.getOrgCode());
				startActivity(intent);
				
			}
		});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 10:
			// A package is appended only when result data came back. Its "express" extra becomes
			// the org code and "packageno" becomes the invoice number, and the count label is
			// refreshed from the new list size.
			if (data != null) {
				String express = data.getStringExtra("express");
				String packageno = data.getStringExtra("packageno");
				Invoice pack=new Invoice();
				pack.setInvoiceno(packageno);
				pack.setOrgCode(express);
				packages.add(pack);
				setPackCount(packages.size());
				resultAdapter.notifyDataSetChanged();
			}
			break;
		default:
			break;
		}
	}
	/**
	 * Example: with orderNo "A1" and count 12, strcount is "订单A1包含12个货单". The prefix "订单A1包含" has
	 * length 6 and "12" has length 2, so TransferUtils.setTextSpan receives offset 6 and length 2,
	 * covering exactly the count digits.
	 */
	private void setPackCount(int count) {
		String strcount = "订单" + orderNo + "包含" + count + "个货单";
		String strbefore = "订单" + orderNo + "包含";
		int length = new StringBuilder(String.valueOf(count)).toString()
				.length();
		int before_len = strbefore.length();
		tv_packageCunt.setText(TransferUtils.setTextSpan(strcount, before_len,
				length));
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Analytics session tracking is paired with the MobclickAgent.onResume call in onResume.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
	    super.onResume();
		MobclickAgent.onResume(this);
	}
}
