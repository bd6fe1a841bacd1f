/*
 * Adds a waybill to an order. The order number arrives as "orderno", and the user supplies a
 * tracking number, typed or scanned with CaptureActivity, plus an express company picked from
 * ExpressListActivity. InvoiceService.add sends order number, tracking number and company code.
 * Only a reply with result 1 returns code 10 with "packageno" and "express" to the caller. A
 * progress dialog covers the request and is dismissed by the callbacks.
 */
package com.ralvato.expressmail;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ralvato.service.InvoiceService;
import com.umeng.analytics.MobclickAgent;
import com.zxing.activity.CaptureActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class AddPackageActivity extends BaseActivity {
	EditText et_scanbar;
	EditText et_express;
	Button btn_addpackage;

	private String orderNo;// 订单号
	private String expressCompany;// 快递公司名称
	/**
	 * Default code used until a company is picked; replaced by "ExpressCode" from the list result
	 * and sent as orgcode.
	 */
	private String expressCode = "YT";// 快递公司代码

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addpackage);

		Intent intent = getIntent();
		orderNo = intent.getStringExtra("orderno");
		expressCompany = intent.getStringExtra("express");

		setUpViews();
	}

	/**
	 * 设置view
	 */
	private void setUpViews() {
		TextView mTvTitle = (TextView) findViewById(R.id.tv_title);
		mTvTitle.setText(R.string.addpackage);
		et_scanbar = (EditText) findViewById(R.id.txt_packageno);

		et_express = (EditText) findViewById(R.id.et_express_company);

		// This placeholder doubles as the "no company chosen" marker checked by the add button; a
		// picked company overwrites it.
		et_express.setText("请选择");

		ImageButton btnBack = (ImageButton) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				AddPackageActivity.this.finish();
			}
		});

		ImageButton btnExpress = (ImageButton) findViewById(R.id.btn_chose_express);

		btnExpress.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(AddPackageActivity.this,
						ExpressListActivity.class);
				intent.putExtra("FromUIID", "2");
				startActivityForResult(intent, 16);

			}
		});

		Button btnScan = (Button) findViewById(R.id.btnscan);
		btnScan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 点击按钮跳转到二维码扫描界面，这里用的是startActivityForResult跳转
				// 扫描完了之后调到该界面
				Intent openCameraIntent = new Intent(AddPackageActivity.this,
						CaptureActivity.class);
				// Request code 0 is handled by the default branch of onActivityResult.
				startActivityForResult(openCameraIntent, 0);

			}
		});

		Button btnAddPackage = (Button) findViewById(R.id.pakage_add);
		btnAddPackage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Validates the company first, then the tracking number; only when both pass is
				// the dialog shown and the request sent.
				if (et_express.getText().toString().equals("请选择")) {
					AppContext.showToast("请选择快递公司！");
				} else if (et_scanbar.getText().toString().equals("")) {
					AppContext.showToast("请输入运单号！");
				} else {
					openDialog("正在添加货单...");
					final String orderno = orderNo;
					final String invoiceno = et_scanbar.getText().toString();
					try {
						URLEncoder.encode(et_express.getText().toString(),"UTF-8");
					} catch (UnsupportedEncodingException e1) {
						e1.printStackTrace();
					}
					final String orgcode = expressCode;

					InvoiceService addinvoice = new InvoiceService();
					addinvoice.add(orderno, invoiceno, orgcode,
							new AsyncHttpResponseHandler() {

								@Override
								public void onSuccess(String content) {
									super.onSuccess(content);
									try {
										JSONObject json = new JSONObject(
												content);

										int result = json.getInt("result");
										// Any other result keeps the screen open with the dialog
										// dismissed, so the user can retry.
										if (result == 1) {//返回成功 
											Intent intent = new Intent();
											intent.putExtra("packageno",
													invoiceno);
											intent.putExtra("express", orgcode);
											setResult(10, intent);
											finish();
										}

									} catch (JSONException e) {
										e.printStackTrace();

									}
									
									dismissDialog();
								}

								@Override
								public void onFinish() {
									
									super.onFinish();
									
									// Also closes the dialog when the request fails, since
									// onSuccess is not called then.
									dismissDialog();
								}
							});
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// 选择快递
		case 16:
			// data is null when the list closes without a choice, which keeps the previous name
			// and code.
			if (data != null) {
				String express = data.getStringExtra("Name");
				expressCode = data.getStringExtra("ExpressCode");
				et_express.setText(express);

			}
			break;
		// Catches every request code except 16, which in practice means the scanner's 0; the
		// scanned text is read from the "result" extra only on RESULT_OK.
		default:// 二维码扫描
			if (resultCode == RESULT_OK) {
				Bundle bundle = data.getExtras();
				String scanResult = bundle.getString("result");
				et_scanbar.setText(scanResult);
			}
			break;

		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Umeng analytics needs onPause and onResume paired for each screen to measure its
		// session.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
