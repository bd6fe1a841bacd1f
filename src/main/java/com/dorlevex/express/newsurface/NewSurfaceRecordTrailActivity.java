/*
 * Looks up the trail of one bill using the number and express code from the launching intent,
 * shows the steps, and saves the newest step as the record's stored status. The service answer is
 * JSON whose "data" string has its outer first and last characters cut off. The text "null" means
 * no result; anything else must be an object holding expressCode, expressName and wayBills. On
 * leaving, if any steps were shown, the record number and the caller's checktype are returned
 * under result code 24, so the history screen reloads that record.
 */
package com.dorlevex.express.newsurface;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvato.adapter.ExpressTrailAdapter;
import com.ralvato.dao.CheckRecordDAO;
import com.ralvato.expressmail.AppContext;
import com.ralvato.expressmail.BaseActivity;
import com.ralvato.expressmail.QueryExpressActivity;
import com.ralvato.expressmail.R;
import com.ralvato.model.CheckRecord;
import com.ralvato.model.ExpressTrail;
import com.ralvato.service.QueryExpressService;
import com.ralvato.service.ServiceCallback;
import com.ralvato.utils.GsonUtils;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 快件轨迹列表
 * 
 */
public class NewSurfaceRecordTrailActivity extends BaseActivity {

	private String billNo;
	private QueryExpressService queryExpressService;
	private TextView tvTitle;

	private List<ExpressTrail> listOrderTrails;
	private ListView list_trail;
	private ExpressTrailAdapter resultAdapter;
	/**
	 * Defaults are replaced first by the intent extras and then by the server's answer.
	 */
	private String expreeCode="";
	private String expressName="";
	private CheckRecordDAO checkRecordDao;
	/**
	 * Stays -1 unless the caller supplied checktype; it is passed back unchanged when the screen
	 * closes.
	 */
	private int checkrecordtype=-1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.surface_order_trail);
		checkRecordDao=new CheckRecordDAO(this);
		queryExpressService = new QueryExpressService();
		listOrderTrails = new ArrayList<ExpressTrail>();
		billNo = getIntent().getStringExtra("recordno");
		expreeCode=getIntent().getStringExtra("expresscode");
		expressName=getIntent().getStringExtra("express");
		checkrecordtype=getIntent().getIntExtra("checktype",-1);
		setUpViews();
		// The dialog is dismissed in both the success and failure branches of the callback.
		openDialog("正在查询运单信息...");
		queryExpressService.query(billNo,expreeCode, new ServiceCallback() {
			@Override
			public void response(boolean result, Object obj) {
				String content = (String) obj;
				if (result) {
					try {
						// The dialog is dismissed before parsing, so a JSONException below does
						// not leave it open.
						dismissDialog();
						JSONObject json=new JSONObject(content);
						String data=json.getString("data");
						// An empty value holds no result, the same as "[null]" below.
						if(data.length()<2)data="[null]";
						// strip the enclosing brackets around the data object
						data=data.substring(1,data.length());
						// Example: "[{...}]" becomes "{...}", and "[null]" becomes "null".
						data=data.substring(0,data.length()-1);
						if(data.equals("null"))
						{
							AppContext.showToast("订单已过期或暂不支持该订单查询！");
						}
						else
						{
							json=new JSONObject(data);
							if(!json.isNull("expressCode"))
							{
								expreeCode=json.getString("expressCode");
								if(!json.isNull("expressName"))
								{
									expressName=json.getString("expressName");
									// Both an empty code and "36WU" are replaced by "PPSD".
									if(expreeCode.equals(""))expreeCode="PPSD";
									if(expreeCode.equals("36WU"))expreeCode="PPSD";
									
									if(expressName.equals(""))expressName="PP速达";
									tvTitle.setText(expressName);
									data=json.getString("wayBills");
									// The wayBills string is parsed into trail steps; a null
									// result skips both the adapter and the status update.
									listOrderTrails=GsonUtils.json2List(data, new TypeToken<List<ExpressTrail>>(){});
									if (listOrderTrails != null) {
										resultAdapter = new ExpressTrailAdapter(listOrderTrails);
										list_trail.setAdapter(resultAdapter);
										//更新状态
										if(listOrderTrails.size()>0)
										{
											CheckRecord checkRecord=checkRecordDao.find(billNo,AppContext.userinfo.getUserkey());
											// The first trail step's processInfo becomes the
											// stored status, which the history screen reads back
											// through find when checktype is 1.
											checkRecord.setStatus(listOrderTrails.get(0).getProcessInfo());
											checkRecordDao.Update(checkRecord);
										}
									}
								}
								else
								{
									AppContext.showToast("订单已过期或暂不支持该订单查询！");
								}
							}
							else
							{
								AppContext.showToast("订单已过期或暂不支持该订单查询！");
							}
						}
					} catch (JSONException e) {
						// On a parse error the dialog is already closed and no toast is shown.
						e.printStackTrace();
					}
				} else {
					dismissDialog();
					AppContext.showToast("请求失败，请检查网络");
				}
			}
		});
	}

	private void setUpViews() {
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText(R.string.query_result);
		TextView tvExpressNo = (TextView) findViewById(R.id.express_no);
		tvExpressNo.setText("快递单号：" + billNo);
		ImageButton btnBack = (ImageButton) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishActivtiy();
			}
		});
		list_trail = (ListView) findViewById(R.id.listtrail);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key goes through finishActivtiy so the result is set before the screen
		// finishes.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			finishActivtiy();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void finishActivtiy()
	{
			// With no steps no result is set, so the caller gets null data and leaves its list
			// unchanged.
			if(listOrderTrails!=null&&listOrderTrails.size()>0)
			{
				Intent intent=new Intent();
				intent.putExtra("recordno", billNo);
				intent.putExtra("checktype", checkrecordtype);
				intent.setClass(getApplicationContext(), QueryExpressActivity.class);
				// The caller switches on its request code and does not check this result code; it
				// reads only recordno and checktype.
				setResult(24, intent);
			}
		finish();
	}
}
