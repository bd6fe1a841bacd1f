/*
 * Lets the user enter a tracking number and choose a courier from a list loaded from the server,
 * then opens the tracking screen, reusing a stored check record when one exists. onCreate builds
 * the views, fills the number field, requests the courier list and, when started from a scan,
 * queries at once. Both orderQuery and a list tap first look up the number for the current user
 * key. A match opens tracking with the stored courier and checktype 1; otherwise a new record is
 * saved and tracking opens with checktype 0. A text watcher keeps recordno equal to the field
 * text.
 */
package com.ralvato.expressmail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvato.adapter.ExpressListAdapter;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ralvato.dao.CheckRecordDAO;
import com.ralvato.dao.ExpressDAO;
import com.ralvato.model.CheckRecord;
import com.ralvato.model.ExpressCompany;
import com.ralvato.service.ExpressCorporationService;
import com.ralvato.utils.GsonUtils;
import com.ralvato.utils.Utils;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InputRecordQueryActivity extends BaseActivity {

	/**
	 * Courier code that is dropped from the list unless the setting allows it, and that orderQuery
	 * stores as the courier when no record exists.
	 */
	private final String PPSD = "PPSD";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_package);
		
		btn_query = (Button) findViewById(R.id.btn_query);
		btn_query.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Numbers shorter than five characters are refused here: 1234 shows the toast and
				// 12345 queries. The scan path below skips this check.
				if (et_scanbar.getText().toString().length() < 5) {
					AppContext.showToast("订单号不能少于5位");
				} else {
					orderQuery();
				}
			}
		});
		
		
		// Lookups go through recordDao and inserts through checkRecordDao, two DAO objects built
		// on the same context.
		recordDao = new CheckRecordDAO(this);
        Intent intent = this.getIntent();
        checkRecordDao = new CheckRecordDAO(this);
        recordno = intent.getStringExtra("recordno");
        // True only when the caller sets the scan extra; it makes onCreate query straight away.
        isScan = intent.getBooleanExtra("scan", false);

		expressDao = new ExpressDAO(this);

		mLvExpress = (ListView) findViewById(R.id.list_express);
        setUpViews();
        // setUpViews must run first, so that et_scanbar exists and its watcher is registered. This
        // setText then fires the watcher, which shows the list for a given number and sets
        // recordno to the same value.
        et_scanbar.setText(recordno);
      //获取快递公司列表
				intentkey = "2";
				corporation = new ExpressCorporationService();
				corporation.corporation2(new AsyncHttpResponseHandler() {
					public void onSuccess(String content) {
						super.onSuccess(content);
						try {
							JSONObject json = new JSONObject(content);
							// Only a result of 1 fills the list; any other result leaves it empty,
							// and JSON that cannot be read is printed.
							if (json.getInt("result") == 1) {
								String data = json.getString("data");
								expressList = GsonUtils.json2List(
										data,
										new TypeToken<List<ExpressCompany>>() {
										});
								if (expressList != null) {
									// 排除泡泡驿站
									ExpressCompany ppcom = null;
									// ppcom ends up as the last entry whose code equals PPSD.
									for (ExpressCompany entity : expressList) {
										if (entity.getmCode()
												.equals(PPSD)) {
											ppcom = entity;
										}

									}
									// The entry is removed only when the setting says it is
									// hidden.
									if (!Utils.getIsShowPPExpress(InputRecordQueryActivity.this)) {
										expressList.remove(ppcom);
									}
									mAdapter = new ExpressListAdapter(
											InputRecordQueryActivity.this,
											expressList, intentkey);
									mLvExpress.setAdapter(mAdapter);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					};
				},"0");
        // The query does not wait for the courier list, since orderQuery uses only the number and
        // stored records.
        if(isScan){
        	orderQuery();
        }
	}
	Button btn_query;
	private CheckRecord checkRecord;
	private CheckRecordDAO checkRecordDao;
	private String expressCompany;
	private String expressCode = "36WU";
	private String recordno;
	private List<ExpressCompany> expressList;
	private String intentkey;

	private ListView mLvExpress = null;
	private ExpressListAdapter mAdapter = null;

	private ExpressDAO expressDao = null;

	private ExpressCorporationService corporation = null;
	private CheckRecordDAO recordDao;
	private Boolean isScan=false;

	@SuppressWarnings("deprecation")
	private void orderQuery() {
		// checkRecord is filled only in the branch with no stored record.
		checkRecord = new CheckRecord();
		//跳转到物流查询界面
			CheckRecord cr = recordDao.find(recordno, AppContext.userinfo.getUserkey());
			// A stored record wins: its courier code and name go to tracking, and nothing new is
			// saved.
			if(cr != null){
			Intent in = new Intent();
			in.putExtra("recordno", et_scanbar.getText().toString());
			in.putExtra("expresscode", cr.getExpresscode());
			in.putExtra("express", cr.getExpressname());
			in.putExtra("checktype", 1);
			in.setClass(InputRecordQueryActivity.this, RecordTrailActivity.class);
	        // Opened with startActivity, so unlike a list tap no reply comes back through
	        // onActivityResult.
	        startActivity(in);
			}else{
				// With no stored record the courier is PPSD with an empty name, regardless of the
				// list.
				checkRecord.setExpresscode(PPSD);
		    	checkRecord.setExpressname("");
				checkRecord.setKey(AppContext.userinfo.getUserkey());
				checkRecord.setRecordno(et_scanbar.getText().toString());
				checkRecord.setType(0);//未从我的列表中进入
				checkRecord.setBak("");
				checkRecord.setStatus("");
				checkRecordDao.Add(checkRecord);
				Intent in = new Intent();
				in.putExtra("recordno", et_scanbar.getText().toString());
				in.putExtra("expresscode", PPSD);
				in.putExtra("express", "");
				in.putExtra("checktype", 0);
				in.setClass(InputRecordQueryActivity.this, RecordTrailActivity.class);
		         startActivity(in);
			}
	}

	EditText et_scanbar;

	@SuppressWarnings("deprecation")
	private void setUpViews() {
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(R.string.queryexpress);
		et_scanbar = (EditText) findViewById(R.id.txt_packageno);
		et_scanbar.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The courier list is shown while a number is entered and hidden while the
				// field is empty.
				mLvExpress.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
				// Keeping recordno in step with the field lets orderQuery and the list tap look up
				// the number currently typed.
				recordno = s.toString();
			}
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
				
			}
			@Override
			public void afterTextChanged(Editable arg0) {
				
			}
		});    
		ImageButton btn_back = (ImageButton) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The keyboard is dismissed through the focused view's window token before the
				// screen closes.
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				finish();
			}
		});
		
		mLvExpress.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				checkRecord = new CheckRecord();
				ExpressCompany express = (ExpressCompany) mAdapter.getItem(position);
				//跳转到物流查询界面
					CheckRecord cr = recordDao.find(recordno, AppContext.userinfo.getUserkey());
					// A stored record overrides the tapped courier; the tapped entry is used only
					// when the number is new for this user.
					if(cr != null){
					Intent in = new Intent();
					in.putExtra("recordno", et_scanbar.getText().toString());
					in.putExtra("expresscode", cr.getExpresscode());
					in.putExtra("express", cr.getExpressname());
					in.putExtra("checktype", 1);
					in.setClass(InputRecordQueryActivity.this, RecordTrailActivity.class);
			        // Request code 24 is started here, but onActivityResult takes no action for
			        // it.
			        startActivityForResult(in, 24); 
					}else{
					checkRecord.setExpresscode(express.getmCode());
					checkRecord.setExpressname(express.getName());
					checkRecord.setKey(AppContext.userinfo.getUserkey());
					checkRecord.setRecordno(et_scanbar.getText().toString());
					checkRecord.setType(0);//未从我的列表中进入
					checkRecord.setBak("");
					checkRecord.setStatus("");
					checkRecordDao.Add(checkRecord);
					Intent in = new Intent();
					in.putExtra("recordno", et_scanbar.getText().toString());
					in.putExtra("expresscode", express.getmCode());
					in.putExtra("express", express.getName());
					in.putExtra("checktype", 0);
					in.setClass(InputRecordQueryActivity.this, RecordTrailActivity.class);
			         startActivityForResult(in, 24); 
					}
				}

			});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 16:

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

	private void addExpress(ExpressCompany express) {
		// isenable maps to isCanuse as 1 for true and 0 for false before the courier is stored
		// through expressDao.
		boolean isenable = express.isIsenable();
		if (isenable) {
			express.setIsCanuse(1);
		} else {
			express.setIsCanuse(0);
		}
		expressDao.Add(express);
	}
}
