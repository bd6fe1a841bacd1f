/*
 * Lists the user's favourite couriers, either to pick one or to manage them, depending on the
 * "coursiertype" extra. Picking ("coursierselect") returns name, courier, key and express code
 * with result code 17. Managing ("coursiermanage") opens a dialog to set a default or remove the
 * courier. Until Utils records a successful fetch, the list comes from the server and is copied
 * into the local CourierDAO under the current user's key; later visits read only from the
 * database. Removal deletes the courier locally at once and records in Utils whether the server
 * removal still needs syncing.
 */
package com.ralvato.expressmail;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvato.adapter.FavCourierAdapter;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ralvato.dao.CourierDAO;
import com.ralvato.model.Courier;
import com.ralvato.service.MyExpressService;
import com.ralvato.utils.GsonUtils;
import com.ralvato.utils.Utils;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FavCourierActivity extends BaseActivity {
	private ListView mLvCourier = null;
	private FavCourierAdapter mAdapter = null;
	private ImageButton mbtnBack = null;
	private TextView mTvTitle = null;
	MyExpressService myexpressService;
	private CourierDAO mCourierDao=null;
	private List<Courier> mCourierList;
	private String mtype;
	/**
	 * True once a server fetch has been stored locally; it chooses the database path over the
	 * network path.
	 */
	private boolean isGet=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_favcourier);
		mtype=getIntent().getStringExtra("coursiertype");
		mCourierList =new ArrayList<Courier>();	
		myexpressService = new MyExpressService();	
		mLvCourier =( ListView) findViewById(R.id.list_courier);
		mCourierDao=new CourierDAO(this);
		isGet=Utils.isFavCourierGet(getApplicationContext());
		if (isGet) {
			// Loads every row stored under the logged-in user's key and builds the adapter
			// synchronously, so list clicks work immediately.
			mCourierList=mCourierDao.GetAllData(AppContext.userinfo.getUserkey());
			
			mAdapter = new FavCourierAdapter(mCourierList);
			mLvCourier.setAdapter(mAdapter);
		} else {
			// Until this request succeeds with result 1, mAdapter stays null and the list is
			// empty.
			myexpressService.get(new AsyncHttpResponseHandler() {
				@Override
	            public void onSuccess(String content) {
	                super.onSuccess(content);
	                JSONObject json;
	                try {
	                    json=new JSONObject(content);
	                   
	                        int code=json.getInt("result");
	                        if(code==1){
	                        	String data=json.getString("data");
	                        	mCourierList = GsonUtils.json2List(data, new TypeToken<List<Courier>>() {});
	                        	mAdapter = new FavCourierAdapter(mCourierList);
	    						mLvCourier.setAdapter(mAdapter);
	    						/**
	    						 * 添加到本地
	    						 */
	    						for (Courier courier : mCourierList) {
		    							// The existence check uses the courier's own userkey.
		    							// Before insertion, setKey overwrites the stored key with
		    							// the current user's key so GetAllData can find the row
		    							// later.
		    							if (!mCourierDao.isExist(courier.getUserkey())) {
			    								courier.setKey(AppContext.userinfo.getUserkey());
			    								mCourierDao.Add(courier);	
			    								
									}
								}
	    						// The flag is saved only after a result-1 response, so a failed or
	    						// rejected fetch is retried on the next visit.
	    						Utils.saveFavCourierRecord(getApplicationContext(),true);
	                        }
	                } catch (JSONException e) {
	                    e.printStackTrace();
	                }
	               
	            }
			});
		}
		mbtnBack = (ImageButton) findViewById(R.id.btn_back);
		mTvTitle = (TextView) findViewById(R.id.tv_title);
		mbtnBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				FavCourierActivity.this.finish();
			}
		});
		// Any other type leaves the layout's title unchanged, and the click handler then does
		// nothing.
		if(mtype.equals("coursierselect")){
			mTvTitle.setText("选择快递员");
		}else if(mtype.equals("coursiermanage")){
			mTvTitle.setText("常用快递员");
		}
		

		mLvCourier.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				final Courier courier = (Courier) mAdapter
						.getItem(position);
				String express=courier.getOrg_name();
				String coursierName=courier.getName();
				String expressecode=courier.getExpresecode();
				if (mtype.equals("coursierselect")) {
					Intent intent = new Intent();
					intent.putExtra("Name", express);
					intent.putExtra("Courier", coursierName);
					intent.putExtra("key", courier.getUserkey());
					intent.putExtra("ExpressCode", expressecode);
					setResult(17, intent);
					finish();
				} else if (mtype.equals("coursiermanage")) {
					// The neutral button sets the courier as default, the negative button removes
					// it, and the positive button only closes the dialog.
					AlertDialog.Builder builder = new AlertDialog.Builder(FavCourierActivity.this);
					builder.setTitle("提示");
					builder.setMessage("是否移除常用快递员");
					builder.setCancelable(false);
					// 设置按钮的文字内容，绑定消息事件

					builder.setNeutralButton("设为默认",new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							setDefault(courier);
						}
					});
					builder.setNegativeButton("移除", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							removeCoursier(courier);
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
		});

	}

	
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
	    super.onResume();
		MobclickAgent.onResume(this);
	}
	
	/**
	 * The server call is asynchronous. The local delete, toast, list removal and refresh below run
	 * at once without waiting for it. The sync flag is set false on result 1 and true on any other
	 * result, a JSON error or a network failure, marking a removal the server may not have
	 * applied.
	 */
	private void removeCoursier(Courier courier){
		myexpressService.remove(courier.getUsercode(), new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				JSONObject json;
				try {
					json = new JSONObject(content);
					int code = json.getInt("result");
					if(code==1){
						//成功...如果失败，则记录
						Utils.saveSynchronousFavCouriers(FavCourierActivity.this,false);
					}else{
						//失败  标记为true
						Utils.saveSynchronousFavCouriers(FavCourierActivity.this,true);
						
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Utils.saveSynchronousFavCouriers(getApplicationContext(),true);
				}
			}
			@Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
               
    			Utils.saveSynchronousFavCouriers(FavCourierActivity.this, true);
              
            }
		});
		mCourierDao.delete(courier.getUsercode(), AppContext.userinfo.getUserkey());
		AppContext.showToast( "移除常用快递员成功！");
		mCourierList.remove(courier);
		mAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Example: with couriers A, B and C and B chosen, the loop writes 0 for all three in memory
	 * and in the database, then B alone gets 1. Setting B after the loop matters, because
	 * otherwise the loop would overwrite it.
	 */
	private void setDefault(Courier Default){
		for(Courier c:mCourierList){
			c.setIsdefault(0);
			mCourierDao.UpdateDefault("0",c.getUsercode(), AppContext.userinfo.getUserkey());
			
		}
		mCourierDao.UpdateDefault("1", Default.getUsercode(), AppContext.userinfo.getUserkey());
		Default.setIsdefault(1);
		mAdapter.notifyDataSetChanged();
	}
}
