/*
 * Application subclass that builds the process-wide state the other screens read at startup: file
 * paths, a log file writer, stored user and push info, server URLs, the Baidu map manager and
 * location client, shared preferences, an optional auto-login and JPush registration. Most of this
 * state sits in public static fields. Location fixes arrive in MyLocationListener, which stores
 * each fix as the current location and passes it to every listener added through
 * registAppLocationListener. onCreate must set mInstance before initEngineManager and
 * startBDLocService, which reach the app through it. MySharedPreferences.init must run before
 * loadLocalInfo and login.
 */
package com.ralvato.expressmail;

import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.ralvato.file.MyResource;
import com.ralvato.file.MySharedPreferences;
import com.ralvato.model.UserInfo;
import com.ralvato.service.NearByServiceWatched;
import com.ralvato.service.ServiceCallback;
import com.ralvato.service.UserLoginService;
import com.ralvato.utils.HttpRestClient;
import com.ralvato.utils.Utils;
import com.ralvato.utils.WriteLog;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Vector;

public class AppContext extends Application {
	private final String tag = "LOG";
	/**
	 * This external-storage default only holds until onCreate, which replaces it with the app
	 * cache directory path plus "/".
	 */
	public static String LocalFilePath = Environment.getExternalStorageDirectory().getAbsolutePath()
	        + "/" + AppContext.class.getPackage().getName() + "/";
	
	public static String CacheFilePath;

	public static String AudioName = "";
	private static AppContext mInstance = null;
	public HashMap<Long, String> mRecordsTable = new HashMap<Long, String>();
	public static final int EXPRESS = 1;
	public static final int LOGISTICS = 2;
	public static boolean isrecord = false;
	
	/**
	 * Filled in onCreate from Utils.getUserInfo, using indexes 0 to 3 as code, key, organization
	 * and cellphone.
	 */
	public static UserInfo userinfo = new UserInfo();
	public static String userkey = "";
	public static int callType = EXPRESS;
	private WriteLog mLogWriter;
	public static boolean hasLoginSuccessed = false;
	public static String baiduid;
	public boolean m_bKeyRight = true;
	public static boolean hasLogined = false;
	public static String sendExpressCode ="";
	
	public static String sendCourierKey ="";
	
	public static NearByServiceWatched serviceWatched;
	
	@Override
	public void onCreate() {
		super.onCreate();
		serviceWatched = new NearByServiceWatched();
		CacheFilePath = getCacheDir().getAbsolutePath();
		// AudioName is derived from this path, so it becomes "<cache dir>/order.au".
		LocalFilePath = CacheFilePath + "/";
		AudioName = LocalFilePath + "order.au";
		
		File temp = new File(Environment.getExternalStorageDirectory() + File.separator
		        + "PPSD.txt");
		try {
			// If opening throws, mLogWriter stays null and log() then writes only to Logcat.
			mLogWriter = WriteLog.open(temp.getAbsolutePath());
		} catch (IOException e) {
			Log.d(tag, e.getMessage());
		}
		
		// First read of the stored push ID; it is read again after JPush registration below.
		baiduid = Utils.getUserPushInfo(this)[0];
		String[] userinfos = Utils.getUserInfo(this);
		userinfo.setUsercode(userinfos[0]);
		userinfo.setUserkey(userinfos[1]);
		userinfo.setOrganization(userinfos[2]);
		userinfo.setCellphone(userinfos[3]);
		
		initServerUrl();
		// Set here because initEngineManager shows its error toast through getInstance() and
		// startBDLocService builds the LocationClient with mInstance; before this line both would
		// see null.
		mInstance = this;
		initEngineManager(this);
		startBDLocService();
		
		MyResource.init(this);
		MySharedPreferences.init(this);
		loadLocalInfo();
		// The login request runs through a callback, so hasLoginSuccessed may still be false when
		// onCreate returns.
		login();
		
		// login() left the "LoginInfo" store open, so "LocalInfo" is opened again before reading
		// userkey from "Data".
		MySharedPreferences.getInstance().open("LocalInfo");
		String key = MySharedPreferences.getInstance().getString("Data");
		
		userkey = key;
		
		JPushInterface.setDebugMode(true); // 设置开启日志,发布时请关闭日志
		JPushInterface.init(this); // 初始化 JPush
		// Saves the JPush registration ID as the first push-info entry, which the next line reads
		// back into baiduid.
		Utils.saveUserPushInfo(this, JPushInterface.getRegistrationID(this), "");
		baiduid = Utils.getUserPushInfo(this)[0];
		log(AppContext.class, "系统开始执行");
	}
	
	/**
	 * Overrides the HttpRestClient URLs only when the config has at least 8 entries. Entry 6 is
	 * not used here. With fewer entries, the defaults stay.
	 */
	private void initServerUrl() {
		String[] configinfos = Utils.getConfigInfo(this);
		
		if (configinfos.length > 7) {
			HttpRestClient.BASE_URL = configinfos[0];
			HttpRestClient.APP_URL = configinfos[1];
			HttpRestClient.LBS_BASE_URL = configinfos[2];
			HttpRestClient.PLATEFPRM_URL = configinfos[3];
			HttpRestClient.EXPRESS_URL = configinfos[4];
			HttpRestClient.DOWNLOAD_URL = configinfos[5];
			HttpRestClient.PLATE_URL = configinfos[7];
		}
	}
	
	private void login() {
		MySharedPreferences.getInstance().open("LoginInfo");
		// Runs after loadLocalInfo, so hasRegister ends up with LoginInfo's "hasregister" value,
		// not LocalInfo's "HasRegister".
		hasRegister = MySharedPreferences.getInstance().getBoolean("hasregister");
		
		// Auto-login only happens when both the registered flag and the "autologin" flag are
		// stored as true.
		if (hasRegister && MySharedPreferences.getInstance().getBoolean("autologin")) {
			String user = MySharedPreferences.getInstance().getString("user");
			String pwd = MySharedPreferences.getInstance().getString("pwd");
			UserLoginService login = new UserLoginService();
			login.login(user, pwd, new ServiceCallback() {
				
				@Override
				public void response(boolean reslut, Object err) {
					// Records whichever result the service reports, so a failed login sets the
					// flag to false.
					AppContext.hasLoginSuccessed = reslut;
				}
			});
		}
		
	}
	
	public void loadLocalInfo() {
		MySharedPreferences.getInstance().open("LocalInfo");
		hasRegister = MySharedPreferences.getInstance().getBoolean("HasRegister");
	}
	
	/**
	 * Passed to BMapManager.init; both callbacks only print the error code.
	 */
	class MyGeneralListener implements MKGeneralListener {
		
		@Override
		public void onGetNetworkState(int iError) {
			System.out.println("onGetNetworkState" + iError);
		}
		
		@Override
		public void onGetPermissionState(int iError) {
			System.out.println("onGetPermissionState" + iError);
		}
	}
	
	private MyLocationListener mMyLocationListener;
	private LocationClient mLocationClient;
	private BMapManager mBMapManager = null;
	private boolean hasRegister = false;
	private BDLocation mCurrentLoction = new BDLocation();
	/**
	 * App-level observers fed by MyLocationListener; registAppLocationListener rejects an object
	 * already in the list.
	 */
	private Vector<BDLocationListener> mAppLocationListner = new Vector<BDLocationListener>();
	
	private void startBDLocService() {
		mLocationClient = new LocationClient(mInstance);
		mMyLocationListener = new MyLocationListener();
		mLocationClient.registerLocationListener(mMyLocationListener);
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);// 设置定位模式
		option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度
		// The client requests a new fix every 5000 ms in addition to explicit requestLocation
		// calls.
		option.setScanSpan(5000);// 设置发起定位请求的间隔时间为5000ms
		option.setNeedDeviceDirect(false);// 返回的定位结果不包含手机机头的方向
		option.setIsNeedAddress(true);// 返回的定位结果包含地址信息
		mLocationClient.setLocOption(option);
		mLocationClient.start();
		
	}
	
	public class MyLocationListener implements BDLocationListener {
		
		@Override
		public void onReceiveLocation(BDLocation location) {
			// Every fix is stored, usable or not; getCurrentLoction filters by location type on
			// read.
			mCurrentLoction = location;
			for (BDLocationListener l : mAppLocationListner)
				l.onReceiveLocation(mCurrentLoction);
			
		}
		
		@Override
		public void onReceivePoi(BDLocation arg0) {
		}
	}
	
	/**
	 * app注册百度定位观察者
	 * 
	 * @param listener
	 * @return true 注册成功 false 注册失败 同一个观察者只能注册一次
	 */
	public boolean registAppLocationListener(BDLocationListener listener) {
		if (!mAppLocationListner.contains(listener)) {
			mAppLocationListner.add(listener);
			return true;
		} else
			return false;
	}

	/**
	 * app注销百度定位观察者，界面销毁时调用
	 */
	public void unregistAppLocationListener(BDLocationListener listener) {
		// Removing a listener that was never added changes nothing.
		mAppLocationListner.remove(listener);
	}
	
	private void initEngineManager(Context context) {
		// Reuses an existing manager, but init is still called on every invocation.
		if (mBMapManager == null) {
			mBMapManager = new BMapManager(context);
		}
		
		if (!mBMapManager.init(new MyGeneralListener())) {
			// The failure is only shown as a toast; startup goes on without stopping.
			Toast.makeText(getInstance().getApplicationContext(), "BMapManager  初始化错误!", Toast.LENGTH_LONG).show();
		}
	}
	
	public void requestLocation() {
		// Needs mLocationClient, which only exists after startBDLocService has run in onCreate.
		mLocationClient.requestLocation();
	}
	
	public static AppContext getInstance() {
		return mInstance;
	}
	
	public BMapManager getMapManager() {
		return mBMapManager;
	}
	
	public boolean hasRegister() {
		return hasRegister;
	}
	
	public BDLocation getCurrentLoction() {
		// Returns the stored fix only when its type is 161, 66 or 61; for any other type it
		// returns null, so callers must check for null.
		if (mCurrentLoction.getLocType() == 161 || mCurrentLoction.getLocType() == 66
		        || mCurrentLoction.getLocType() == 61)
			return mCurrentLoction;
		else
			return null;
	}
	
	public static void showToast(String content) {
		// Uses mInstance, so it needs onCreate to have run first.
		Toast.makeText(mInstance, content, Toast.LENGTH_LONG).show();
	}
	
	public void log(Class<?> cls, String msg) {
		Log.d(tag, msg);
		// 日志文件可能未能打开
		if (mLogWriter == null) {
			return;
		}
		try {
			mLogWriter.print(cls, msg);
		} catch (IOException e) {
			Log.d(tag, e.getMessage());
		}
	}
}
