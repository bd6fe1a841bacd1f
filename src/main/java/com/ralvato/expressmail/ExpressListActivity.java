/*
 * Shows a list of express companies fetched from the server and returns the chosen company's name
 * and code to the calling screen with result code 16. onCreate reads the "FromUIID" extra, starts
 * the asynchronous company request, and then wires the back button and list clicks. The click
 * handler reads from mAdapter, which is only set once the request succeeds with result 1. The
 * entry with code "PPSD" is dropped unless Utils says to show it. When the caller passed "1" and a
 * company's isCanuse is 0, a dialog offers to phone that company instead of returning.
 */
package com.ralvato.expressmail;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvato.adapter.ExpressListAdapter;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ralvato.dao.ExpressDAO;
import com.ralvato.model.ExpressCompany;
import com.ralvato.service.ExpressCorporationService;
import com.ralvato.utils.GsonUtils;
import com.ralvato.utils.Utils;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ExpressListActivity extends Activity {

	private ListView mLvExpress = null;
	private ExpressListAdapter mAdapter = null;
	private ImageButton mbtnBack = null;
	private TextView mTvTitle = null;
	private ExpressDAO expressDao = null;
	private List<ExpressCompany> expressList;
	private ExpressCorporationService corporation=null;
	/**
	 * Compared with "1" in the click handler to decide whether an unusable company opens the phone
	 * dialog instead of being returned.
	 */
	private String intentkey;//跳转的id
	private final String PPSD="PPSD";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_expresslist);
		Intent intent=getIntent();
		intentkey=intent.getStringExtra("FromUIID");
		expressDao = new ExpressDAO(this);
		mLvExpress = (ListView) findViewById(R.id.list_express);
		corporation=new ExpressCorporationService();
		// The response is parsed only when its JSON "result" is 1. The "data" string becomes the
		// company list and feeds a new adapter. A JSONException is printed and leaves the list
		// without an adapter.
		corporation.corporation2(new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				 	JSONObject json;
		            try {
		                json=new JSONObject(content);
		                    int code=json.getInt("result");
		                    if(code==1){
		                    	String data=json.getString("data");
		                    	 expressList = GsonUtils.json2List(data, new TypeToken<List<ExpressCompany>>() {});
		                    	if(expressList!=null){
		                    	//判断是否显示PP
		                    	ExpressCompany  ppcom=null;
		                    	 // Keeps the last entry whose code equals PPSD; ppcom stays null
		                    	 // when no entry matches.
		                    	 for(ExpressCompany entity:expressList ){
		                    			if (entity.getmCode().equals(PPSD)) {
		                    				//pp速递
		                    				ppcom=entity;
		                    			}
									}
		                    	 // When the setting is off, the matched entry is removed before
		                    	 // the adapter is built, so it never appears in the list.
		                    	 if (!Utils.getIsShowPPExpress(ExpressListActivity.this)) {
		                    		 expressList.remove(ppcom);
								}
		                    	 mAdapter = new ExpressListAdapter(ExpressListActivity.this,expressList,intentkey);
									mLvExpress.setAdapter(mAdapter);
		                    	}
		                            
		                    }
		            } catch (JSONException e) {
		                e.printStackTrace();
		            }
			}
		}, "1");
		
		mbtnBack = (ImageButton) findViewById(R.id.btn_back);
		mTvTitle = (TextView) findViewById(R.id.tv_title);
		mbtnBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				ExpressListActivity.this.finish();
			}
		});
		mTvTitle.setText("选择快递公司");

		mLvExpress.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Example: with intentkey "1" and a company whose isCanuse is 0, the dialog opens
				// and nothing is returned. With isCanuse 1, or any other intentkey, Name and
				// ExpressCode go back with result code 16 and the activity closes.
				ExpressCompany express = (ExpressCompany) mAdapter
						.getItem(position);
//				是否允许呼叫
				if (express.getIsCanuse()==0&&intentkey.equals("1")) {
					showCustomService("暂不支持发送"+express.getName()+",是否通过电话发单？", express.getmUrl());
				} else {
					Intent intent = new Intent();
					intent.putExtra("Name", express.getName());
					intent.putExtra("ExpressCode", express.getmCode());
					setResult(16, intent);
					finish();
				}
			}
		});

	}

	/**
	 * 添加公司
	 */
	private void addExpress(ExpressCompany express) {
		// Maps isenable true to isCanuse 1 and false to 0, so the stored row carries the flag the
		// click handler tests.
		boolean isenable = express.isIsenable();
		if (isenable) {
			express.setIsCanuse(1);
		} else {
			express.setIsCanuse(0);
		}
		expressDao.Add(express);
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
	
	/**
	 * The dialog cannot be dismissed by back or outside taps, so the user must pick a button. The
	 * number dialled is the company's mUrl value passed in as cellphone, prefixed with "tel:".
	 * Starting ACTION_CALL requires the CALL_PHONE permission.
	 */
	private void showCustomService(String content,final String cellphone) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage(content);
		builder.setCancelable(false);
		// 设置按钮的文字内容，绑定消息事件

		builder.setNegativeButton("电话发单", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 调用系统的拨号服务实现电话拨打功能
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+ cellphone));
				startActivity(intent);
			}
		});
		
		builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		// 显示对话框
		AlertDialog ad = builder.create();
		ad.show();
	}
	

}
