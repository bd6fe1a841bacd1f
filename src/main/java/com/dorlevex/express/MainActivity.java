/*
 * Main screen that hosts four tab fragments in a ViewPager, with radio buttons kept in step with
 * the current page. Push messages reach a broadcast receiver, which writes their text into the
 * static observable ppWatched. update() reads that text back to show the news badge, vibrate and
 * refresh the news list. onCreate also starts two asynchronous HTTP checks. The app-update reply
 * can open a download dialog and replace the static HttpRestClient endpoints. The content-update
 * reply saves banner, splash-ad and express-state data through Utils and starts image downloads.
 * Pressing back twice within two seconds ends the process.
 */
package com.dorlevex.express;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.ralvato.adapter.MyViewPagerAdapter;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ralvato.expressmail.AppContext;
import com.ralvato.expressmail.InputRecordQueryActivity;
import com.ralvato.expressmail.PPTimer;
import com.ralvato.expressmail.R;
import com.ralvato.frags.FoundFragment;
import com.ralvato.frags.HomeFragment;
import com.ralvato.frags.MyFragment;
import com.ralvato.frags.NewsFragment;
import com.ralvato.jpush.PPMessageWatched;
import com.ralvato.jpush.PushUtil;
import com.ralvato.model.Advertisment;
import com.ralvato.model.Banner;
import com.ralvato.model.CallBackInfo;
import com.ralvato.model.ExpressStateInfo;
import com.ralvato.model.UpdateInfo;
import com.ralvato.service.AdService;
import com.ralvato.service.ContentUpdateService;
import com.ralvato.service.DownloadImgService;
import com.ralvato.service.UpdateService;
import com.ralvato.utils.ConnectionDetector;
import com.ralvato.utils.GsonUtils;
import com.ralvato.utils.HttpRestClient;
import com.ralvato.utils.MulitUpdateAppTask;
import com.ralvato.utils.Utils;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主页面
 */
public class MainActivity extends FragmentActivity implements ViewPager.OnPageChangeListener,Observer {
	
	private ViewPager pager;
	
	private PagerAdapter mAdapter;
	/**
	 * Index order matters: 0 home, 1 news, 2 found, 3 my. onKeyDown casts index 2 to
	 * FoundFragment, and the tab click handler treats index 1 as the news tab.
	 */
	private ArrayList<Fragment> fragments;
	/**
	 * Index-aligned with fragments, so onPageSelected can check the button at the page index
	 * directly.
	 */
	private ArrayList<RadioButton> title = new ArrayList<RadioButton>(); 
	private ImageView iv_news;
	
	private ContentUpdateService contentUpdateService;
	private UpdateService updateService;
	
	private List<String> listImgUrls;
		
	private Vibrator vibrator;
	/**
	 * Static and set in onCreate; onKeyDown reads its isrecord flag to decide whether back may
	 * exit.
	 */
	private static AppContext application;
	/**
	 * Public static so the inner receiver and other code can reach it; each onCreate replaces it
	 * with a fresh instance observed by the new activity.
	 */
	public static PPMessageWatched ppWatched;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application = AppContext.getInstance();
		// Started here and stopped both in onDestroy and on the double-back exit path.
		PPTimer.getInstance().start();
		vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
		super.setContentView(R.layout.pp_activity_main);
		
		// Created and observed before the receiver is registered, so onReceive always has an
		// observable to write to.
		ppWatched = new PPMessageWatched();
		ppWatched.addObserver(this);
		
		registerMessageReceiver();
		
		// initView must run before initViewPager, because the adapter needs the pager and the
		// fragment list it creates.
		init();
		initView();
		initTitle();
		initViewPager();
		// Both checks return at once; their results arrive later in the HTTP response handlers.
		checkUpdate();
		checkContentUpdate();
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}
	
	public void registerMessageReceiver() {
		mMessageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		// Only MESSAGE_RECEIVED_ACTION passes the filter; the receiver is unregistered in
		// onDestroy.
		filter.setPriority(1000);
		filter.addAction(MESSAGE_RECEIVED_ACTION);
		registerReceiver(mMessageReceiver, filter);
	}
	
	// 收到推送消息时提示新消息
	@Override
	public void update(Observable observable, Object data) {
		// The data argument is ignored; the message text is read from the observable itself.
		PPMessageWatched watched = (PPMessageWatched) observable;
		String reponse = watched.getData();
		// A non-empty string shows the badge, vibrates for 500 ms and reloads the news list
		// through its static method; null or empty hides the badge.
		if(reponse != null && !reponse.equals("")) {
			iv_news.setVisibility(View.VISIBLE);
			vibrator.vibrate(500);
			NewsFragment.refreshList();
		} else {
			iv_news.setVisibility(View.INVISIBLE);
		}
	}
	
	private void init() {
		JPushInterface.init(getApplicationContext());
	}

	protected void onPause() {
		// Static flag that tells other code whether this screen is currently in the foreground.
		isForeground = false;
		super.onPause();
		MobclickAgent.onPause(this);
	}

	protected void onResume() {
		isForeground = true;
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onDestroy() {
		PPTimer.getInstance().stop();
		// Pairs with registerMessageReceiver in onCreate, so the registration does not outlive the
		// activity.
		unregisterReceiver(mMessageReceiver);
		super.onDestroy();
	}
	
	/**
	 * 初始化title项
	 */
	private void initTitle() {
		// The lookup order must match the fragment order in initView.
		title.add((RadioButton) findViewById(R.id.radio_home));
		title.add((RadioButton) findViewById(R.id.radio_news));
		title.add((RadioButton) findViewById(R.id.radio_found));
		title.add((RadioButton) findViewById(R.id.radio_my));

		// Each listener keeps its own index, so a click moves the pager to the matching page.
		title.get(0).setOnClickListener(new MyOnClickListener(0));
		title.get(1).setOnClickListener(new MyOnClickListener(1));
		title.get(2).setOnClickListener(new MyOnClickListener(2));
		title.get(3).setOnClickListener(new MyOnClickListener(3));
	}
	
	/**
	 * 初始化布局项
	 */
	private void initView() {
		pager = (ViewPager) findViewById(R.id.pager);
		fragments = new ArrayList<Fragment>();
		fragments.add(new HomeFragment());
		fragments.add(new NewsFragment());
		fragments.add(new FoundFragment());
		fragments.add(new MyFragment());
		iv_news = (ImageView)findViewById(R.id.imagenew);
	}

	/**
	 * ViewPager控件初始化设定
	 */
	private void initViewPager() {
		mAdapter = new MyViewPagerAdapter(this.getSupportFragmentManager(), fragments);
		pager.setAdapter(mAdapter);
		pager.setOnPageChangeListener(this);
		pager.setCurrentItem(0);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int index) {
		// The index comes from the pager; both lists hold four entries, so it stays in range.
		title.get(index).setChecked(true);
	}
	
	/**
	 * 设定切换TAB控件事件监听器
	 */
	private class MyOnClickListener implements View.OnClickListener {
		private int index;

		public MyOnClickListener(int index) {
			this.index = index;
		}

		@Override
		public void onClick(View v) {
			pager.setCurrentItem(index);
			title.get(index).setChecked(true);
			// Only a click on the news tab clears the badge; swiping to page 1 goes through
			// onPageSelected and leaves it visible.
			if(index == 1)
				iv_news.setVisibility(View.INVISIBLE);
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Handles every request code the same way: the scanned "result" extra becomes "recordno"
		// for InputRecordQueryActivity, which is started with request code 24.
		if (data != null && resultCode == RESULT_OK) {
			Bundle bundle = data.getExtras();
            String scanResult = bundle.getString("result");
            Intent intent = new Intent();
            intent.putExtra("recordno", scanResult);
            intent.setClass(this, InputRecordQueryActivity.class);
            startActivityForResult(intent, 24);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Time in ms of the last back press that showed the toast. Starting at 0 means the first press
	 * always shows it.
	 */
	private long exitTime = 0;
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		FoundFragment fragment = (FoundFragment) fragments.get(2);
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// While isrecord is true, back presses are consumed and do nothing.
			if(!application.isrecord)
			{
				// Example: a toast shown at t and a second press at t+1500 exits; a second press
				// at t+2500 shows the toast again and resets exitTime.
				if((System.currentTimeMillis() - exitTime) > 2000){  //System.currentTimeMillis()无论何时调用，肯定大于2000
					Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_LONG).show();                                
					exitTime = System.currentTimeMillis();
				} else
	            {
				finish();
				PPTimer.getInstance().stop();
				// finish alone would leave the process running; System.exit ends it after the
				// timer is stopped.
				System.exit(0);
	           }
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	ConnectionDetector cd;
	boolean isInternetPresent = false;
	
	private void checkUpdate() {
		cd = new ConnectionDetector(getApplicationContext());
		isInternetPresent = cd.isConnectingToInternet();
		// Without a connection the user only gets a toast, and no update check is made.
		if(!isInternetPresent) {
			showToast("网络连接失败,请检查网络");
		}else {
			updateService = new UpdateService();
	        updateService.update(new AsyncHttpResponseHandler(){
	            @SuppressWarnings("deprecation")
				public void onSuccess(String content) {
	                super.onSuccess(content);
	                try {
	                    JSONObject json = new JSONObject(content);
	                    int result = json.getInt("result");
	                    // When result is 1, data is read by position. Entry 0 holds the app update
	                    // (download path and title). Entry 1 holds a JSON string of endpoints in
	                    // its downloadurl field. Entries equal to the text "null" are skipped.
	                    if (result == 1) {
	                        JSONArray datas=json.getJSONArray("data");
	                        for(int i=0;i<datas.length();i++){
	                        	if(!datas.getString(i).equals("null")){
	                        		JSONObject jo=datas.getJSONObject(i);
	                        		if(jo!=null){
	                        			if(i==0){
	                        				String downurl = jo.getString("downloadurl");
	                        				Log.e("downurl", downurl);
	                        				String title = jo.getString("title");
	                        				Log.e("title", title);
	                        				showUpdateDialog(downurl, title);
	                        			}else if(i==1){
	        								String urlconfig = jo.getString("downloadurl");
	        								JSONObject jsonurl=new JSONObject(urlconfig);
	        								String base_url=jsonurl.getString("BASE_URL");
	        								// Overwrites the static endpoints, so requests made
	        								// after this reply use the server-supplied values.
	        								HttpRestClient.BASE_URL=base_url;
	        								Log.e("base_url", base_url);
	        								String app_url=jsonurl.getString("APP_URL");
	        								HttpRestClient.APP_URL=app_url;
	        								Log.e("app_url", app_url);
	        								String lbs_base_url=jsonurl.getString("LBS_BASE_URL");
	        								HttpRestClient.LBS_BASE_URL=lbs_base_url;
	        								Log.e("lbs_base_url", lbs_base_url);
	        								String platform_url=jsonurl.getString("PLATEFPRM_URL");
	        								HttpRestClient.PLATEFPRM_URL=platform_url;
	        								Log.e("platform_url", platform_url);
	        								String express_url=jsonurl.getString("EXPRESS_URL");
	        								HttpRestClient.EXPRESS_URL=express_url;
	        								Log.e("express_url", express_url);
	        								String download_url=jsonurl.getString("DOWNLOAD_URL");
	        								// DOWNLOAD_URL, BASE_UPDATE_URL and PLATE_URL are
	        								// logged and saved but not assigned to HttpRestClient.
	        								Log.e("download_url", download_url);
	        								String base_update_url=jsonurl.getString("BASE_UPDATE_URL");
	        								Log.e("base_update_url", base_update_url);
	        								String plat_url=jsonurl.getString("PLATE_URL");
	        								Log.e("plat_url", plat_url);
	        								// The eight values are passed in this fixed order to
	        								// saveConfigInfo.
	        								String[] configs = new String[]{base_url,app_url,lbs_base_url,platform_url,express_url,download_url,base_update_url,plat_url};
	        								Utils.saveConfigInfo(application, configs);
	        							}
	                        		}
	                        	}
	                        }
	                    }
	                } catch (JSONException e) {
	                    // A parse error drops every data entry not yet handled.
	                    e.printStackTrace();
	                }
	            }
			});
		}
	}
	
	public void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}
	/**
	 * 弹出更新dialog
	 * @param downloadurl
	 * @param title
	 */
	private void showUpdateDialog(String downloadurl,String title){
		// The full URL is HttpRestClient.DOWNLOAD_URL plus the relative path. In the message,
		// commas become line breaks, so "fix a,add b" shows as two lines.
		final String url=HttpRestClient.DOWNLOAD_URL+downloadurl;
		showDialog("有新版本更新", title.replace(",", "\n"),
				new DialogInterface.OnClickListener() {// 更新
					@Override
					public void onClick(DialogInterface dialog, int which) {
						AppContext.showToast("应用程序正在下载...");
						MulitUpdateAppTask updateappTask=new MulitUpdateAppTask(getApplicationContext());
						updateappTask.startDownLoad(url);
					}
				}, new DialogInterface.OnClickListener() {// 取消
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						dialog.dismiss();
					}
				});
	
	}
	
	private AlertDialog.Builder builder;
	
	/**
	 * 提示框
	 */
	public void showDialog(String title, String msg, DialogInterface.OnClickListener mOkOnClickListener, DialogInterface.OnClickListener nCancelOnClickListener) {

		// A new builder replaces the field on each call, so only the latest dialog's builder is
		// kept.
		builder = new AlertDialog.Builder(this);
		builder.setMessage(msg);
		builder.setTitle(title);
		builder.setPositiveButton("确认", mOkOnClickListener);
		builder.setNegativeButton("取消", nCancelOnClickListener);
		builder.create().show();
	}
	
	private void checkContentUpdate() {
		contentUpdateService = new ContentUpdateService();
		contentUpdateService.update(new AsyncHttpResponseHandler() {
			public void onSuccess(String content) {

				super.onSuccess(content);
				try {
					JSONObject json = new JSONObject(content);
					int result = json.getInt("result");
					if (result == 1) {
						// The time is saved as soon as result is 1, before the data list is
						// parsed.
						Utils.saveNewsTime(MainActivity.this, System.currentTimeMillis());  // 保存时间
						String data = json.getString("data");
						List<UpdateInfo> list = GsonUtils.json2List(data, new TypeToken<List<UpdateInfo>>() {});
						if (list != null) {
							for (UpdateInfo info : list) {
								// The type field picks the branch. "bn" needs exactly three
								// entries; any other count is ignored. "sp" uses only the first
								// entry. "ex" saves the state. "msg" and unknown types do nothing.
								if (info.getType().equals("bn")) {
									List<Advertisment> updatelist = info.getUpdateList();
									if (updatelist != null && updatelist.size() == 3) {
										String firstImg = updatelist.get(0).getDownloadurl();
										String secondImg = updatelist.get(1).getDownloadurl();
										String thirdImg = updatelist.get(2).getDownloadurl();
										Banner banner = new Banner();
										banner.setFirstImg(firstImg);
										banner.setSecondImg(secondImg);
										banner.setThirdImg(thirdImg);
										banner.setRemark(info.getRemark());
										// Marks the banner as updated and stores it before its
										// images are downloaded.
										banner.setIsupdate(true);
										banner.setLotono(info.getLotno()); // 注意一下是否为同一id
										Utils.saveBannerInfo(MainActivity.this, banner);
										downLoadBannerImgs(banner);
									}
								} else if (info.getType().equals("sp")) {
									List<Advertisment> updatelist = info.getUpdateList();
									if (updatelist != null && !updatelist.isEmpty()) {
										Advertisment advertisment = updatelist.get(0);
										// The splash ad id is stored as a string built from its
										// lot number.
										Utils.saveSplashAdLotono(MainActivity.this, String.valueOf(advertisment.getLotno())); // 保存splash广告id
										downLoadSplashImg(advertisment.getDownloadurl());
									}
								} else if (info.getType().equals("ex")) { // 保存状态变更信息
									ExpressStateInfo estateinfo = new ExpressStateInfo();
									estateinfo.setIsupdate(true);
									estateinfo.setLotono(info.getLotno());
									estateinfo.setRemark(info.getRemark());
									Utils.saveExpressState(MainActivity.this, estateinfo);
									
								} else if (info.getType().equals("msg")) { // 消息接收
									
								}
							}
						} 
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	// 下载启动广告
	private void downLoadSplashImg(String url) {

		// 获取Http服务器上的图片,并保存到本地
		AdService adService = new AdService(this);
		// AdService gets one pair, the image URL followed by null.
		adService.execute(new String[][] { { url, null } });
	}
	
	private void downLoadBannerImgs(Banner banner) {

		// Always filled with the three banner URLs, so the size check below always passes.
		listImgUrls = new ArrayList<String>();
		listImgUrls.add(banner.getFirstImg());
		listImgUrls.add(banner.getSecondImg());
		listImgUrls.add(banner.getThirdImg());
		if (listImgUrls.size() > 0) {
			Log.e("info", String.valueOf(listImgUrls.size()));
			DownloadImgService downloadService = new DownloadImgService(listImgUrls, true);
			downloadService.downLoadImages(); // 下载广告图片
		}
	}
	
	/**
	 * Set in onResume and cleared in onPause.
	 */
	public static boolean isForeground = false;
	private MessageReceiver mMessageReceiver;
	/**
	 * Action string the receiver filters on.
	 */
	public static final String MESSAGE_RECEIVED_ACTION = "com.ralvato.expressmail.MESSAGE_RECEIVED_ACTION";
	public static final String KEY_TITLE = "title";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";
	    
	/**
	 * Shared static instance, created once when the class loads.
	 */
	public static CallBackInfo callBackInfo = new CallBackInfo();
 
	public class MessageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Builds "message : <text>\n" and adds an "extras : <text>\n" line only when extras is
			// not empty. Example: message "hi" with empty extras gives "message : hi\n".
			if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
				String messge = intent.getStringExtra(KEY_MESSAGE);
				String extras = intent.getStringExtra(KEY_EXTRAS);
				StringBuilder showMsg = new StringBuilder();
				showMsg.append(KEY_MESSAGE + " : " + messge + "\n");
				if (!PushUtil.isEmpty(extras)) {
					showMsg.append(KEY_EXTRAS + " : " + extras + "\n");
				}
				// Hands the text to the observable; update() reads it back through getData().
				ppWatched.setData(showMsg.toString());

			}
		}
	}

}
