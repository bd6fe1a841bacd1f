/*
 * Hosts a four-page ViewPager (home, news, found, my) kept in step with four radio buttons, and on
 * creation starts push setup, an app-update check and a content-update check. Push broadcasts
 * reach MessageReceiver, which writes text into the static ppWatched observable; this activity
 * registers as its observer and handles that text in update() by showing a badge, vibrating and
 * refreshing the news list. The update check can show a download dialog and overwrite
 * HttpRestClient's static URLs and the stored config, while the content check saves banner, splash
 * and express-state records and starts image downloads. Exiting takes two back presses within two
 * seconds.
 */
package com.dorlevex.express.newsurface;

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
import com.ralvato.frags.MyFragment;
import com.ralvato.frags.NewSurfaceHomeFragment;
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
 * 新主界面
 */
public class NewSurfaceMainActivity extends FragmentActivity implements ViewPager.OnPageChangeListener, Observer{
	
	public static final String KEY_TITLE = "title";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";
	public static final String MESSAGE_RECEIVED_ACTION = "com.ralvato.expressmail.MESSAGE_RECEIVED_ACTION";
	/**
	 * True only between onResume and onPause; static, so it can be read without an instance of
	 * this activity.
	 */
	public static boolean isForeground = false;

	private MessageReceiver mMessageReceiver;

	// 退出的时间参数
	private long exitTime = 0;
	private ViewPager pager;
	private ArrayList<Fragment> fragments;
	/**
	 * Filled in initTitle with the same order as fragments, so one index selects both a page and
	 * its button.
	 */
	private ArrayList<RadioButton> title = new ArrayList<RadioButton>();
	private PagerAdapter mAdapter;
	/**
	 * Static and recreated in each onCreate; MessageReceiver writes to it, so it must exist before
	 * the receiver is registered.
	 */
	public static PPMessageWatched ppWatched;// 收到通知时，观察者发生变化
	private ImageView iv_news;// 有新消息时，提示消息
	private Vibrator vibrator;// 手机震动提示

	private ContentUpdateService contentUpdateService;// 内容更新Service与后台通讯

	private List<String> listImgUrls;// 记录需要下载的图片,并下载

	private AlertDialog.Builder builder;

	public static CallBackInfo callBackInfo = new CallBackInfo();

	private static AppContext application;

	private UpdateService updateService;
	ConnectionDetector cd;
	boolean isInternetPresent = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application = AppContext.getInstance();// 获得全局客户端
		// 监听用户在应用内的停留时间
		PPTimer.getInstance().start();
		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		setContentView(R.layout.surface_activity_main);
		// Created and observed before registerMessageReceiver so a broadcast arriving right away
		// never finds ppWatched null.
		ppWatched = new PPMessageWatched();
		ppWatched.addObserver(this);// 注册观察者（通知用）
		registerMessageReceiver();
		init();
		// initView must run before initViewPager, which needs the pager and fragments it creates.
		initView();
		initTitle();
		initViewPager();

		// 检查更新
		checkUpdate();
		// 检查内容更新
		checkContentUpdate();
		
		// Keeps the soft keyboard hidden when this screen opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}

	/**
	 * Called with the observable; any non-empty text shows the badge, vibrates for 500 ms and
	 * refreshes the news list, while null or empty text hides the badge. The local ppWatched
	 * shadows the static field but points to the same object here.
	 */
	public void update(Observable os, Object o) {
		PPMessageWatched ppWatched = (PPMessageWatched) os;
		String reponse = ppWatched.getData();
		if (reponse != null && !reponse.equals("")) {
			iv_news.setVisibility(View.VISIBLE);
			// 震动提醒
			vibrator.vibrate(500);
			NewsFragment.refreshList();
		} else {
			iv_news.setVisibility(View.INVISIBLE);
		}
	}

	public void registerMessageReceiver() {
		mMessageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		// Priority 1000 with only MESSAGE_RECEIVED_ACTION; the receiver is unregistered in
		// onDestroy, so this runs once per creation.
		filter.setPriority(1000);
		filter.addAction(MESSAGE_RECEIVED_ACTION);
		registerReceiver(mMessageReceiver, filter);
	}

	public class MessageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Builds e.g. "message : hi\n", adding "extras : {...}\n" only when extras is not
			// empty; a null message is concatenated as "null", so the text handed to update() is
			// never empty.
			if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
				String messge = intent.getStringExtra(KEY_MESSAGE);
				String extras = intent.getStringExtra(KEY_EXTRAS);
				StringBuilder showMsg = new StringBuilder();
				showMsg.append(KEY_MESSAGE + " : " + messge + "\n");
				if (!PushUtil.isEmpty(extras)) {
					showMsg.append(KEY_EXTRAS + " : " + extras + "\n");
				}
				ppWatched.setData(showMsg.toString());
			}
		}
	}

	private void init() {
		// JPush is initialised with the application context rather than the activity.
		JPushInterface.init(getApplicationContext());

	}

	@Override
	protected void onPause() {

		isForeground = false;
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		isForeground = true;
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onDestroy() {
		// 监听用户在应用内的停留时间
		PPTimer.getInstance().stop();
		// Pairs with registerMessageReceiver in onCreate; skipping it would leak the receiver when
		// the activity is destroyed.
		unregisterReceiver(mMessageReceiver);
		super.onDestroy();
	}

	private void initTitle() {

		title.add((RadioButton) findViewById(R.id.radio_home));

		title.add((RadioButton) findViewById(R.id.radio_news));

		title.add((RadioButton) findViewById(R.id.radio_found));

		title.add((RadioButton) findViewById(R.id.radio_my));
		// Button i moves the pager to page i, so this order must match the order of fragments.
		title.get(0).setOnClickListener(new MyOnClickListener(0));

		title.get(1).setOnClickListener(new MyOnClickListener(1));

		title.get(2).setOnClickListener(new MyOnClickListener(2));

		title.get(3).setOnClickListener(new MyOnClickListener(3));
	}

	private void initView() {
		pager = (ViewPager) findViewById(R.id.pager);
		fragments = new ArrayList<Fragment>();
		// 新主界面
		fragments.add(new NewSurfaceHomeFragment());
		fragments.add(new NewsFragment());
		fragments.add(new FoundFragment());
		fragments.add(new MyFragment());
		// Badge shown by update() when a push message arrives and hidden when the news button is
		// pressed.
		iv_news = (ImageView) findViewById(R.id.imagenew);// 消息提醒
	}

	private void initViewPager() {
		mAdapter = new MyViewPagerAdapter(getSupportFragmentManager(), fragments);
		pager.setAdapter(mAdapter);
		// Swipes reach onPageSelected, which keeps the radio buttons in step with the visible
		// page.
		pager.setOnPageChangeListener(this);
		pager.setCurrentItem(0);
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int index) {
		// index is 0–3, matching the four buttons in title and the four fragments.
		title.get(index).setChecked(true);
	}

	private class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {

			pager.setCurrentItem(index);
			title.get(index).setChecked(true);
			// Page 1 is the news page; only tapping its button clears the badge, swiping to it
			// leaves the badge visible.
			if (index == 1) {
				iv_news.setVisibility(View.INVISIBLE);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		String scanResult = "";
		Intent i = null;
		// Any OK result with data is handled this way whatever the requestCode: its "result" extra
		// is forwarded as "recordno" to InputRecordQueryActivity under request code 24.
		if (data != null && resultCode == RESULT_OK) {
			Bundle bd = data.getExtras();
			scanResult = bd.getString("result");
			i = new Intent();
			i.putExtra("recordno", scanResult);
			i.setClass(this, InputRecordQueryActivity.class);
			this.startActivityForResult(i, 24);
		}
		super.onActivityResult(requestCode, resultCode, data);
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		FoundFragment ff = (FoundFragment) fragments.get(2);
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// While AppContext.isrecord is true, back presses are consumed and nothing happens.
			if (!AppContext.isrecord) {

				// exitTime starts at 0, so the first press always toasts; e.g. press at 10000 ms
				// stores 10000, a press at 11500 (gap 1500) exits, a press at 12500 (gap 2500)
				// toasts again and restarts the window.
				if ((System.currentTimeMillis() - exitTime) > 2000) {
					Toast.makeText(NewSurfaceMainActivity.this, "再按一次退出程序", Toast.LENGTH_LONG).show();
					exitTime = System.currentTimeMillis();
				} else {
					finish();
					PPTimer.getInstance().stop();
					System.exit(0);
				}
			}
			// Every back key-down is consumed here, so the default back handling never runs.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// 检查更新
	private void checkUpdate() {
		cd = new ConnectionDetector(getApplicationContext());
		isInternetPresent = cd.isConnectingToInternet();
		// Without a connection only a toast is shown and no update request is sent.
		if (!isInternetPresent) {
			showToast("网络连接失败,请检查网络");
		} else {
			updateService = new UpdateService();
			updateService.update(new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(String content) {
					super.onSuccess(content);
					try {
						JSONObject json = new JSONObject(content);
						int result = json.getInt("result");
						// Only result 1 is processed; any other value leaves the current settings
						// untouched.
						if (result == 1) {
							JSONArray datas = json.getJSONArray("data");
							// Entries are positional: index 0 carries the app update (download
							// path and title), index 1 carries the server URL config, and later
							// entries are ignored; JSON null entries read back as the string
							// "null" and are skipped.
							for (int i = 0; i < datas.length(); i++) {
								String data = datas.getString(i);
								if (!data.equals("null")) {
									JSONObject jo = datas.getJSONObject(i);
									if (jo != null) {
										if (i == 0) {
											String downurl = jo.getString("downloadurl");
											Log.e("downurl", downurl);
											String title = jo.getString("title");
											Log.e("title", title);
											showUpdateDialog(downurl, title);
										} else if (i == 1) {
											String urlconfig = jo.getString("downloadurl");
											// For entry 1, downloadurl holds a JSON object string,
											// not a link, so it is parsed again.
											JSONObject jsonurl = new JSONObject(urlconfig);
											String base_url = jsonurl.getString("BASE_URL");
											// The five HttpRestClient URLs are reassigned at
											// runtime; DOWNLOAD_URL, BASE_UPDATE_URL and PLATE_URL
											// are only logged and saved, not assigned.
											HttpRestClient.BASE_URL = base_url;
											Log.e("base_url", base_url);
											String app_url = jsonurl.getString("APP_URL");
											HttpRestClient.APP_URL = app_url;
											Log.e("app_url", app_url);
											String lbs_base_url = jsonurl.getString("LBS_BASE_URL");
											HttpRestClient.LBS_BASE_URL = lbs_base_url;
											Log.e("lbs_base_url", lbs_base_url);
											String platform_url = jsonurl.getString("PLATEFPRM_URL");
											HttpRestClient.PLATEFPRM_URL = platform_url;
											Log.e("platform_url", platform_url);
											String express_url = jsonurl.getString("EXPRESS_URL");
											HttpRestClient.EXPRESS_URL = express_url;
											Log.e("express_url", express_url);
											String download_url = jsonurl.getString("DOWNLOAD_URL");
											Log.e("download_url", download_url);
											String base_update_url = jsonurl.getString("BASE_UPDATE_URL");
											Log.e("base_update_url", base_update_url);
											String plat_url = jsonurl.getString("PLATE_URL");
											Log.e("plat_url", plat_url);

											// Positions 0–7 follow the order in which the keys are
											// read above.
											String[] configs = new String[8];

											configs[0] = base_url;
											configs[1] = app_url;
											configs[2] = lbs_base_url;
											configs[3] = platform_url;
											configs[4] = express_url;
											configs[5] = download_url;
											configs[6] = base_update_url;
											configs[7] = plat_url;

											Utils.saveConfigInfo(AppContext.getInstance(), configs);

										}

									}

								}

							}
						}
					} catch (JSONException e) {
						// Any missing key throws here and aborts the loop, so a failure in entry 0
						// also skips the config in entry 1.
						e.printStackTrace();
					}
				}
			});
		}
	}

	public void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}

	// 显示更新提示
	private void showUpdateDialog(String downloadurl, String title) {
		// The dialog's download path is relative and prefixed with the existing
		// HttpRestClient.DOWNLOAD_URL, which the config step does not change.
		final String url = HttpRestClient.DOWNLOAD_URL + downloadurl;

		// Commas in the title become line breaks, so "Fix A,Fix B" shows as two lines.
		showDialog("有新版本更新", title.replace(",", "\n"), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 开始下载
				AppContext.showToast("应用程序正在下载...");
				// Uses the application context so the download is not tied to this activity.
				MulitUpdateAppTask updateappTask = new MulitUpdateAppTask(getApplicationContext());
				updateappTask.startDownLoad(url);
			}
		}, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
	}

	public void showDialog(String title, String msg, DialogInterface.OnClickListener mOkOnClickListener,
			DialogInterface.OnClickListener nCancelOnClickListener) {
		// A new builder is made on every call and kept in the field, replacing the previous one.
		builder = new AlertDialog.Builder(this);

		builder.setMessage(msg);
		builder.setTitle(title);

		builder.setPositiveButton("确认", mOkOnClickListener);
		builder.setNegativeButton("取消", nCancelOnClickListener);
		builder.create().show();

	}

	// 检查内容更新
	private void checkContentUpdate() {
		contentUpdateService = new ContentUpdateService();
		contentUpdateService.update(new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				try {
					JSONObject json = new JSONObject(content);
					int result = json.getInt("result");
					if (result == 1) {
						// The time is saved as soon as result is 1, before the data is parsed, so
						// it is recorded even if parsing fails.
						Utils.saveNewsTime(NewSurfaceMainActivity.this, System.currentTimeMillis());
						String data = json.getString("data");
						// A null list skips all processing.
						List<UpdateInfo> list = GsonUtils.json2List(data, new TypeToken<List<UpdateInfo>>() {
						});
						if (list != null) {
							for (UpdateInfo info : list) {
								// Type "bn" saves a banner, "sp" a splash ad, "ex" an express
								// state; "msg" and any other type are ignored.
								if (info.getType().equals("bn")) {
									List<Advertisment> updatelist = info.getUpdateList();
									// Only lists of exactly three ads are used; two or four items
									// leave the saved banner unchanged.
									if (updatelist != null && updatelist.size() == 3) {
										// 保存首页广告，并下载图片
										String firstImg = updatelist.get(0).getDownloadurl();
										String secondImg = updatelist.get(1).getDownloadurl();
										String thirdImg = updatelist.get(2).getDownloadurl();
										Banner banner = new Banner();
										banner.setFirstImg(firstImg);
										banner.setSecondImg(secondImg);
										banner.setThirdImg(thirdImg);
										banner.setRemark(info.getRemark());
										banner.setIsupdate(true);
										banner.setLotono(info.getLotno());
										Utils.saveBannerInfo(NewSurfaceMainActivity.this, banner);
										downLoadBannerImgs(banner);// 下载图片
									}

								} else if (info.getType().equals("sp")) {
									// 保存打开广告位，并下载图片
									List<Advertisment> updatelist = info.getUpdateList();
									if (updatelist != null && !updatelist.isEmpty()) {
										// Only the first ad is saved and downloaded even when
										// several are sent.
										Advertisment advertisment = updatelist.get(0);// 只取第一个
										Utils.saveSplashAdLotono(NewSurfaceMainActivity.this,
												String.valueOf(advertisment.getLotno()));
										downLoadSplashImg(advertisment.getDownloadurl());
									}

								} else if (info.getType().equals("ex")) {
									// 快递状态
									ExpressStateInfo estateinfo = new ExpressStateInfo();
									estateinfo.setIsupdate(true);
									estateinfo.setLotono(info.getLotno());
									estateinfo.setRemark(info.getRemark());
									Utils.saveExpressState(NewSurfaceMainActivity.this, estateinfo);
								} else if (info.getType().equals("msg")) {
									// 消息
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

	// 链接下载广告图片
	private void downLoadSplashImg(String url) {
		AdService adService = new AdService(NewSurfaceMainActivity.this);
		// Passes a single row of {url, null} to AdService.
		adService.execute(new String[][] { { url, null } });
	}

	// 链接下载首页广告图片
	private void downLoadBannerImgs(Banner banner) {
		// Replaced on each call and always filled with the three banner URLs in order.
		listImgUrls = new ArrayList<String>();
		listImgUrls.add(banner.getFirstImg());
		listImgUrls.add(banner.getSecondImg());
		listImgUrls.add(banner.getThirdImg());

		if (listImgUrls.size() > 0) {
			Log.e("info", listImgUrls.size() + "");
			DownloadImgService downloadService = new DownloadImgService(listImgUrls, true);
			downloadService.downLoadImages();// 开始下载
		}
	}
}
