/*
 * Lets the user pick a courier and enter or scan a tracking number, then saves the pair as a check
 * record and opens the tracking screen. onCreate reads the number passed in, and setUpViews wires
 * the buttons. The courier picker, the scanner and the tracking screen each reply through
 * onActivityResult, told apart by request codes 16, 0 and 24. The courier code chosen in the
 * picker is held in expressCode until the query button sends it.
 */
package com.ralvato.expressmail;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ralvato.dao.CheckRecordDAO;
import com.ralvato.model.CheckRecord;
import com.umeng.analytics.MobclickAgent;
import com.zxing.activity.CaptureActivity;

public class InputRecordActivity extends BaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addpackage);
        Intent intent = this.getIntent();
        checkRecordDao = new CheckRecordDAO(this);
        recordno = intent.getStringExtra("recordno");
        setUpViews();
	}
	 
	EditText et_scanbar;
	Button btn_addpackage;
	private String expressCompany;
	/**
	 * Courier code sent with the query when no courier has been picked; a reply to request 16
	 * overwrites it with the chosen code.
	 */
	private String expressCode="36WU";
    /**
     * Number passed in by the caller under the recordno extra; it only prefills the number field,
     * and the query reads the field text instead.
     */
    private String recordno;  
	@SuppressWarnings("deprecation")
	private void setUpViews() {
		
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(R.string.queryexpress);
		et_scanbar = (EditText) findViewById(R.id.txt_packageno);
		et_express = (EditText) findViewById(R.id.et_express_company);
		et_express.setText(expressCompany);
		et_scanbar.setText(recordno);
		ImageButton btn_back = (ImageButton) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ImageButton btn_chose_express = (ImageButton) findViewById(R.id.btn_chose_express);
		btn_chose_express.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent in = new Intent();
				in.setClass(InputRecordActivity.this, ExpressListActivity.class);
				in.putExtra("FromUIID", "2");
				// Request code 16 marks the courier list; its reply carries the display name and
				// the code under Name and ExpressCode.
				startActivityForResult(in, 16);
			}
		});
		Button btn_scan = (Button) findViewById(R.id.btnscan);
		btn_scan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent openCameraIntent = new Intent(InputRecordActivity.this, CaptureActivity.class);
				// Request code 0 has no case of its own, so the scanner's reply falls to the
				// default branch of onActivityResult.
				startActivityForResult(openCameraIntent, 0);
			}
		});
		Button btn_add = (Button) findViewById(R.id.pakage_add);
		btn_add.setText("查询");
		// 跳转到查询界面
		btn_add.setOnClickListener(new View.OnClickListener() {
			
			private Intent in;

			@Override
			public void onClick(View v) {
				String expressname = et_express.getText().toString();
				String recordno = et_scanbar.getText().toString();
				// The courier is checked before the number, so with both fields empty only the
				// courier prompt appears; only an empty string fails, and spaces pass.
				if (expressname.equals("")) {
					AppContext.showToast("请选择快递公司");
				} else if (recordno.equals("")) {
					AppContext.showToast("请输入快递单号");
				} else {
					checkRecord = new CheckRecord();
					//跳转到物流查询界面
						checkRecord.setExpresscode(expressCode);
						checkRecord.setExpressname(et_express.getText()
								.toString());
						checkRecord.setKey(AppContext.userinfo.getUserkey());
						checkRecord.setRecordno(et_scanbar.getText().toString());
						checkRecord.setType(0);//未从我的列表中进入
						checkRecord.setBak("");
						checkRecord.setStatus("");
							// The record is stored before the tracking screen opens, with the code
							// from expressCode and the name shown in the courier field.
							checkRecordDao.Add(checkRecord);
							in = new Intent();
							in.putExtra("recordno", et_scanbar.getText().toString());
							in.putExtra("expresscode", expressCode);
							in.putExtra("express", et_express.getText().toString());
							in.putExtra("checktype", 0);
							in.setClass(InputRecordActivity.this, RecordTrailActivity.class);
			                // Request code 24 lets onActivityResult pass the tracking screen's
			                // reply on to this screen's caller.
			                startActivityForResult(in, 24); 
					}
			 }
		});
	}
	EditText et_express;

	private CheckRecord checkRecord;
	private CheckRecordDAO checkRecordDao;
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 16:
			if (data != null) {
				String displayname = data.getStringExtra("Name");
				// The code replaces expressCode while the name goes into the field, so the two
				// stay paired for the next query.
				expressCode = data.getStringExtra("ExpressCode");
				et_express.setText(displayname);
    
			}
			break;
		case 24:
			if(data != null){
				String recordno = data.getStringExtra("recordno");
				// When checktype is missing from the reply, -1 is forwarded.
				int checktype=data.getIntExtra("checktype",-1);
				Intent in = new Intent();
				in.putExtra("recordno", recordno);
				in.putExtra("checktype", checktype);
				in.setClass(getApplicationContext(), QueryExpressActivity.class);
				// The reply is handed on with result code 24 and this screen closes; when data is
				// null the screen stays open.
				InputRecordActivity.this.setResult(24, in);
				finish();
			}
			break;

		default:
			// Any other request code, in practice the scanner's 0, fills the number field from the
			// result extra, and only on RESULT_OK.
			if (data != null && resultCode == RESULT_OK) {
				String contents = data.getExtras().getString("result");
						et_scanbar.setText(contents);
			}
			break;
		}
	}
	

	
	@Override
	protected void onPause() {
		super.onPause();
		/**
		 * Umeng 页面监控
		 */
		MobclickAgent.onPause(this);
	}


	@Override
	protected void onResume() {
		super.onResume();
		/**
		 * Umeng 页面监控
		 */
		MobclickAgent.onResume(this);
	}
}
