/*
 * Shows the tracking trail of one waybill. onCreate reads the waybill number ("orderno"), the
 * order number ("orderinfo") and the carrier code ("expresscode") extras, then looks up the
 * carrier name through ExpressDAO and fills the header views. It then asks WayBillTraceService for
 * the trail. A successful reply is trimmed, parsed into OrderTrail entries, reversed and bound to
 * the list, and the first entry's state is sent through InvoiceService.update. The back button
 * returns that entry's state and waybill number with result code 23.
 */
package com.ralvato.expressmail;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvato.adapter.TrailAdapter;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ralvato.dao.ExpressDAO;
import com.ralvato.model.ExpressCompany;
import com.ralvato.model.OrderTrail;
import com.ralvato.service.InvoiceService;
import com.ralvato.service.ServiceCallback;
import com.ralvato.service.WayBillTraceService;
import com.ralvato.utils.ExpressUtils;
import com.ralvato.utils.GsonUtils;
import com.ralvato.utils.TransferUtils;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单轨迹追踪
 * 
 */
public class OrderTrailActivity extends BaseActivity {
	/**
	 * This default is replaced by the "expresscode" extra in onCreate.
	 */
	private String expreeCode = "YT";
	private String billNo;
	private String orderNo;
	/**
	 * Kept when ExpressDAO finds no company for the code.
	 */
	private String expressName = "圆通速递";
	private InvoiceService invoiceService;
	private WayBillTraceService waybillTraceService;
	/**
	 * Reversed after parsing, so index 0 is the reply's last entry; both the update call and the
	 * back result read index 0.
	 */
	private List<OrderTrail> listOrderTrails;// 一张订单的物流信息

	private ListView list_trail;
	private TrailAdapter resultAdapter;
	ExpressDAO expressDao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_trail);
		expressDao = new ExpressDAO(this);
		waybillTraceService = new WayBillTraceService();
		invoiceService = new InvoiceService();
		listOrderTrails = new ArrayList<OrderTrail>();
		billNo = getIntent().getStringExtra("orderno");
		orderNo = getIntent().getStringExtra("orderinfo");
		expreeCode = getIntent().getStringExtra("expresscode");
		ExpressCompany exCom = expressDao.Find(expreeCode);
		if (exCom != null) {
			expressName = exCom.getName();
		}
		// setUpViews must run before the query so that list_trail is set when the callback binds
		// the adapter.
		setUpViews();
		openDialog("正在获取货单状态...");
		waybillTraceService.query(billNo, expreeCode,
				new ServiceCallback() {
					@Override
					public void response(boolean result, Object obj) {
						String content = (String) obj;
						if (result) {
							try {
								// The dialog closes before parsing, so it is closed even if a
								// JSONException follows.
								dismissDialog();
								 JSONObject json = new JSONObject(content);
								 String data = json.getString("data");
								 // 去掉首尾字符
								 data = data.substring(1, data.length());
								 data = data.substring(0, data.length() - 1);
								 listOrderTrails = GsonUtils.json2List(data,
								 new TypeToken<List<OrderTrail>>() {
								 });
								 // A null from json2List leaves the list unbound and sends no
								 // update.
								 if (listOrderTrails != null) {
								 Collections.reverse(listOrderTrails);
								 resultAdapter = new TrailAdapter(
								 listOrderTrails);
								 list_trail.setAdapter(resultAdapter);
								
								 if (!listOrderTrails.isEmpty()) {
								 // Sends the encoded state of entry 0 with the order and waybill
								 // numbers; the reply is not used.
								 invoiceService.update(orderNo, billNo,
								 TransferUtils
								 .Encode(listOrderTrails
								 .get(0)
								 .getmTrailState()),
								 new AsyncHttpResponseHandler() {
								 @Override
								 public void onSuccess(
								 String content) {
								 super.onSuccess(content);
								 }
								 });
								 }
								 }
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							dismissDialog();
						}
					}
				});
	}

	private void setUpViews() {
		TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText(R.string.ordertrail);

		TextView tvExpress = (TextView) findViewById(R.id.express_company);
		tvExpress.setText(expressName);
		TextView tvExpressNo = (TextView) findViewById(R.id.express_no);
		tvExpressNo.setText(billNo);

		ImageView ivLogo = (ImageView) findViewById(R.id.icon_logo);
		ivLogo.setImageResource(ExpressUtils.getExpressIcon(expreeCode));

		ImageButton btnBack = (ImageButton) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no trail loaded, the screen finishes without setting a result.
				if (listOrderTrails != null && listOrderTrails.size() > 0) {
					Intent intent = new Intent();
					intent.putExtra("orderstatus", listOrderTrails.get(0)
							.getmTrailState());
					intent.putExtra("orderno", listOrderTrails.get(0)
							.getWaybill_No());
					// 23 is the result code the caller receives along with the state and waybill
					// number.
					setResult(23, intent);
				}
				finish();
			}
		});
		list_trail = (ListView) findViewById(R.id.listtrail);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
