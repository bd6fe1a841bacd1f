/*
 * Static helpers that keep small pieces of app state in SharedPreferences. Each group uses its own
 * private preferences file, named by one of the PREF_ constants, with short fixed keys inside it.
 * Each save method writes through an Editor and commit(), which writes synchronously; the commit
 * result is not checked. Each getter passes a default for when the key has never been saved. A
 * save and its matching get must agree on both the file name and the key; "flag", "lotono",
 * "remark" and "isupdate" appear in several groups, but each time in a different file, so they do
 * not collide. Methods that return arrays use fixed index positions that mirror the order of the
 * matching save.
 */
package com.ralvato.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralvato.model.Banner;
import com.ralvato.model.ExpressStateInfo;

/**
 * 公共使用工具类
 * 
 */
public class Utils {

	// 保存是否第一次进入APP
	public static final String PREF_IS_FIRST = "pref_is_first";

	// 保存是否同步常用快递
	public static final String PREF_SYNCHRONOUS_FAV_COURIERS = "pref_synchronous_fav_couriers";

	// 保存拥有的积分
	public static final String PREF_MY_SCORE = "pref_my_score";

	// 保存是否第一次显示我的快递界面
	public static final String PREF_IS_SHOW_PP_EXPRESS = "pref_is_show_pp_express";

	// 保存新通知的创建时间
	public static final String PREF_NEWS_TIME = "pref_news_time";

	/**
	 * 保存用户第一次进入APP
	 * 
	 * @param conte
	 * @param flag
	 */
	public static void saveIsFirst(Context conte, boolean flag) {
		// Writes key "flag" in the PREF_IS_FIRST file; getIsFirst reads the same pair.
		SharedPreferences preferences = conte.getSharedPreferences(
				PREF_IS_FIRST, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("flag", flag);
		editor.commit();
	}

	public static Boolean getIsFirst(Context conte) {
		SharedPreferences preferences = conte.getSharedPreferences(
				PREF_IS_FIRST, Context.MODE_PRIVATE);
		// Defaults to true, so until saveIsFirst has run the user is treated as entering for the
		// first time; the boxed result is never null.
		Boolean flag = preferences.getBoolean("flag", true);
		return flag;
	}

	// ---------------- PREF_USERID_CHANELID --------------------

	// 保存推送的用户编号与通道编号
	public static final String PREF_USERID_CHANELID = "Preference_Userid_Channelid";

	/**
	 * 保存用户编号，通道编号
	 * 
	 * @param conte
	 * @param userId
	 * @param channelId
	 */
	public static void saveUserPushInfo(Context conte, String userId,
			String channelId) {
		// Both ids go into one commit, so they are saved together or not at all.
		SharedPreferences preferences = conte.getSharedPreferences(
				PREF_USERID_CHANELID, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("userId", userId);
		editor.putString("channelId", channelId);
		editor.commit();
	}

	/**
	 * 获得用户编号，通道编号
	 * 
	 * @param conte
	 */
	public static String[] getUserPushInfo(Context conte) {
		// Index 0 holds userId and index 1 holds channelId; a missing value comes back as ""
		// rather than null.
		String[] UserPushInfo = new String[2];
		SharedPreferences preferences = conte.getSharedPreferences(
				PREF_USERID_CHANELID, Context.MODE_PRIVATE);
		String userId = preferences.getString("userId", "");
		String channelId = preferences.getString("channelId", "");
		UserPushInfo[0] = userId;
		UserPushInfo[1] = channelId;
		return UserPushInfo;
	}

	// ---------------- PREF_USER_INFO --------------------

	public static final String PREF_USER_INFO = "Preference_Userinfo";

	/**
	 * 保存用户信息
	 * 
	 * @param conte
	 * @param usercode
	 * @param userkey
	 * @param organization
	 * @param cellphone
	 */
	public static void saveUserInfo(Context conte, String usercode,
			String userkey, String organization, String cellphone) {
		// All four values are written in one commit under keys named after the parameters.
		SharedPreferences preferences = conte.getSharedPreferences(
				PREF_USER_INFO, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("usercode", usercode);
		editor.putString("userkey", userkey);
		editor.putString("organization", organization);
		editor.putString("cellphone", cellphone);
		editor.commit();
	}

	/**
	 * 获得用户信息
	 * 
	 * @param conte
	 */
	public static String[] getUserInfo(Context conte) {
		// The order is usercode, userkey, organization, cellphone, the same as the saveUserInfo
		// parameters; each is "" when nothing was saved.
		String[] userInfo = new String[4];
		SharedPreferences preferences = conte.getSharedPreferences(
				PREF_USER_INFO, Context.MODE_PRIVATE);
		String usercode = preferences.getString("usercode", "");
		String userkey = preferences.getString("userkey", "");
		String organization = preferences.getString("organization", "");
		String cellphone = preferences.getString("cellphone", "");
		userInfo[0] = usercode;
		userInfo[1] = userkey;
		userInfo[2] = organization;
		userInfo[3] = cellphone;
		return userInfo;
	}

	// ---------------- PREF_HELP_IFNO_ISSHOW --------------------

	public static final String PREF_HELP_IFNO_ISSHOW = "Preference_helpinfo_isshow";

	/**
	 * 保存帮助提示是否显示
	 * 
	 * @param conte
	 * @param isshow
	 */
	public static void saveHelpinfo(Context conte, boolean isshow) {
		SharedPreferences preferences = conte.getSharedPreferences(
				PREF_HELP_IFNO_ISSHOW, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("isshow", isshow);
		editor.commit();
	}

	/**
	 * 是否显示帮助提示
	 * 
	 * @param conte
	 */
	public static boolean isShow(Context conte) {
		SharedPreferences preferences = conte.getSharedPreferences(
				PREF_HELP_IFNO_ISSHOW, Context.MODE_PRIVATE);
		// Defaults to false, so the help hint stays off until saveHelpinfo(true) has run.
		boolean isshow = preferences.getBoolean("isshow", false);
		return isshow;
	}

	// ---------------- PREF_FAV_COURISER_ISGET --------------------

	public static final String PREF_FAV_COURISER_ISGET = "Preference_favcouriser_isget";

	/**
	 * 是否领取了常用快递
	 * 
	 * @param conte
	 * @param isget
	 */
	public static void saveFavCourierRecord(Context conte, boolean isget) {
		SharedPreferences preferences = conte.getSharedPreferences(
				PREF_FAV_COURISER_ISGET, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("isget", isget);
		editor.commit();
	}

	/**
	 * 是否领取了常用快递
	 * 
	 * @param conte
	 */
	public static boolean isFavCourierGet(Context conte) {
		SharedPreferences preferences = conte.getSharedPreferences(
				PREF_FAV_COURISER_ISGET, Context.MODE_PRIVATE);
		// Defaults to false until saveFavCourierRecord(true) has run.
		boolean isget = preferences.getBoolean("isget", false);
		return isget;
	}

	// ---------------- PREF_RECOMMEND_INFO --------------------

	// 保存推荐码信息
	public static final String PREF_RECOMMEND_PHONE = "Preference_recommend_info";

	/**
	 * 保存推荐码
	 * 
	 * @param conte
	 * @param recommendno
	 */
	public static void saveRecommendInfo(Context conte, String recommendno) {
		// Stored under key "recommend" in the PREF_RECOMMEND_PHONE file; getRecommendInfo reads
		// the same pair.
		SharedPreferences preferences = conte.getSharedPreferences(
				PREF_RECOMMEND_PHONE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("recommend", recommendno);
		editor.commit();
	}

	/**
	 * 获得推荐码信息
	 * 
	 * @param conte
	 */
	public static String getRecommendInfo(Context conte) {
		SharedPreferences preferences = conte.getSharedPreferences(
				PREF_RECOMMEND_PHONE, Context.MODE_PRIVATE);
		// Returns "" when no code has been saved.
		String recommendno = preferences.getString("recommend", "");
		return recommendno;
	}

	// ---------------- PREF_CONFIG_INFO --------------------

	// 保存URL信息
	public static final String PREF_CONFIG_INFO = "Preference_config_info";

	/**
	 * 保存URL信息
	 * 
	 * @param conte
	 */
	public static void saveConfigInfo(Context conte, String[] configs) {
		// configs needs at least 8 entries; with fewer, an ArrayIndexOutOfBoundsException is
		// thrown before commit(), so none of the values are saved.
		SharedPreferences preferences = conte.getSharedPreferences(
				PREF_CONFIG_INFO, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		// The index-to-key mapping here must stay aligned with getConfigInfo, or URLs come back in
		// the wrong slots.
		editor.putString("BASE_URL", configs[0]);
		editor.putString("APP_URL", configs[1]);
		editor.putString("LBS_BASE_URL", configs[2]);
		editor.putString("PLATEFPRM_URL", configs[3]);
		editor.putString("EXPRESS_URL", configs[4]);
		editor.putString("DOWNLOAD_URL", configs[5]);
		editor.putString("BASE_UPDATE_URL", configs[6]);
		editor.putString("PLATE_URL", configs[7]);
		editor.commit();
	}

	/**
	 * 获得URL信息
	 * 
	 * @param conte
	 */
	public static String[] getConfigInfo(Context conte) {
		// Each key falls back on its own HttpRestClient constant, so an empty preferences file
		// yields exactly the built-in URLs.
		String[] ConfiInfo = new String[8];
		SharedPreferences preferences = conte.getSharedPreferences(
				PREF_CONFIG_INFO, Context.MODE_PRIVATE);
		String BASE_URL = preferences.getString("BASE_URL",
				HttpRestClient.BASE_URL);
		String APP_URL = preferences.getString("APP_URL",
				HttpRestClient.APP_URL);
		String LBS_BASE_URL = preferences.getString("LBS_BASE_URL",
				HttpRestClient.LBS_BASE_URL);
		String PLATEFPRM_URL = preferences.getString("PLATEFPRM_URL",
				HttpRestClient.PLATEFPRM_URL);
		String EXPRESS_URL = preferences.getString("EXPRESS_URL",
				HttpRestClient.EXPRESS_URL);
		String DOWNLOAD_URL = preferences.getString("DOWNLOAD_URL",
				HttpRestClient.DOWNLOAD_URL);
		String BASE_UPDATE_URL = preferences.getString("BASE_UPDATE_URL",
				HttpRestClient.BASE_UPDATE_URL);
		String PLATE_URL = preferences.getString("PLATE_URL",
				HttpRestClient.PLATE_URL);

		// The slots use the same order as the configs array given to saveConfigInfo: 0 BASE_URL
		// through 7 PLATE_URL.
		ConfiInfo[0] = BASE_URL;
		ConfiInfo[1] = APP_URL;
		ConfiInfo[2] = LBS_BASE_URL;
		ConfiInfo[3] = PLATEFPRM_URL;
		ConfiInfo[4] = EXPRESS_URL;
		ConfiInfo[5] = DOWNLOAD_URL;
		ConfiInfo[6] = BASE_UPDATE_URL;
		ConfiInfo[7] = PLATE_URL;
		return ConfiInfo;
	}

	// ---------------- PREF_SPLASH_AD --------------------

	// 保存启动页广告信息
	public static final String PREF_SPLASH_AD = "Preference_splash_ad";

	/**
	 * 保存启动页广告编号
	 * 
	 * @param conte
	 * @param code
	 */
	public static void saveSplashAdLotono(Context conte, String code) {
		SharedPreferences preferences = conte.getSharedPreferences(
				PREF_SPLASH_AD, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("lotno", code);
		editor.commit();
	}

	/**
	 * 获得保存的广告编号，若无则返回"0"
	 * 
	 * @param conte
	 */
	public static String getSplashLotno(Context conte) {
		SharedPreferences preferences = conte.getSharedPreferences(
				PREF_SPLASH_AD, Context.MODE_PRIVATE);
		// The default is the string "0", not an empty string, so callers get "0" when no ad number
		// has been saved.
		String code = preferences.getString("lotno", "0");
		return code;
	}

	/**
	 * 保存是否同步常用快递
	 * 
	 * @param conte
	 * @param flag
	 */
	public static void saveSynchronousFavCouriers(Context conte, boolean flag) {
		SharedPreferences preferences = conte.getSharedPreferences(
				PREF_SYNCHRONOUS_FAV_COURIERS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("flag", flag);
		editor.commit();
	}

	public static boolean isSynchronousFavCouriers(Context conte) {
		SharedPreferences preferences = conte.getSharedPreferences(
				PREF_SYNCHRONOUS_FAV_COURIERS, Context.MODE_PRIVATE);
		// Defaults to false, so no sync is assumed until it has been saved as true.
		boolean flag = preferences.getBoolean("flag", false);
		return flag;
	}

	/**
	 * 保存个人拥有的积分
	 * 
	 * @param conte
	 * @param score
	 */
	public static void saveMyScore(Context conte, int score) {
		SharedPreferences preferences = conte.getSharedPreferences(
				PREF_MY_SCORE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		// Stored as an int under key "score"; getMyScore returns 0 when nothing has been saved.
		editor.putInt("score", score);
		editor.commit();
	}

	/**
	 * 获得个人拥有的积分
	 * 
	 * @param conte
	 */
	public static int getMyScore(Context conte) {
		SharedPreferences preferences = conte.getSharedPreferences(
				PREF_MY_SCORE, Context.MODE_PRIVATE);
		int score = preferences.getInt("score", 0);
		return score;
	}

	/**
	 * 保存用户第一次进入我的快递界面的标志
	 * 
	 * @param conte
	 * @param flag
	 */
	public static void saveIsShowPPExpress(Context conte, boolean flag) {
		SharedPreferences preferences = conte.getSharedPreferences(
				PREF_IS_SHOW_PP_EXPRESS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("flag", flag);
		editor.commit();
	}

	public static Boolean getIsShowPPExpress(Context conte) {
		SharedPreferences preferences = conte.getSharedPreferences(
				PREF_IS_SHOW_PP_EXPRESS, Context.MODE_PRIVATE);
		// Defaults to false, unlike getIsFirst, which defaults to true.
		Boolean flag = preferences.getBoolean("flag", false);
		return flag;
	}

	/**
	 * 保存物流信息状态
	 * 
	 * @param conte
	 * @param stateinfo
	 */
	public static void saveExpressState(Context conte,
			ExpressStateInfo stateinfo) {
		// PREF_EXPRESS_STATE is declared below this method; Java allows a method body to refer to
		// a static field declared later.
		SharedPreferences preferences = conte.getSharedPreferences(
				PREF_EXPRESS_STATE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();

		// stateinfo must not be null; its three getters are stored in one commit.
		editor.putBoolean("isupdate", stateinfo.isIsupdate());
		editor.putInt("lotono", stateinfo.getLotono());
		editor.putString("remark", stateinfo.getRemark());
		editor.commit();
	}

	// 物流信息状态
	public static final String PREF_EXPRESS_STATE = "Preference_express_state";

	/**
	 * 获得物流状态信息
	 * 
	 * @param conte
	 */
	public static ExpressStateInfo getExpressState(Context conte) {
		// Builds a new object on each call; with nothing saved it holds false, 0 and "".
		ExpressStateInfo stateinfo = new ExpressStateInfo();
		SharedPreferences preferences = conte.getSharedPreferences(
				PREF_EXPRESS_STATE, Context.MODE_PRIVATE);
		boolean isupdate = preferences.getBoolean("isupdate", false);
		int lotono = preferences.getInt("lotono", 0);
		String remark = preferences.getString("remark", "");
		stateinfo.setIsupdate(isupdate);
		stateinfo.setLotono(lotono);
		stateinfo.setRemark(remark);
		return stateinfo;
	}

	// ---------------- PREF_BANNER_INFO --------------------

	// 保存图片信息
	public static final String PREF_BANNER_INFO = "Preference_banner_info";

	/**
	 * Stores the three image strings, remark, lotono and isupdate from banner, which must not be
	 * null, in one commit to the PREF_BANNER_INFO file.
	 */
	public static void saveBannerInfo(Context conte, Banner banner) {
		SharedPreferences preferences = conte.getSharedPreferences(
				PREF_BANNER_INFO, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("firstImg", banner.getFirstImg());
		editor.putString("secondImg", banner.getSecondImg());
		editor.putString("thirdImg", banner.getThirdImg());
		editor.putString("remark", banner.getRemark());
		editor.putInt("lotono", banner.getLotono());
		editor.putBoolean("isupdate", banner.isIsupdate());
		editor.commit();
	}

	/**
	 * 获得图片信息
	 * 
	 * @param conte
	 */
	public static Banner getBannerInfo(Context conte) {
		// With nothing saved, the image strings and remark are "", lotono is 0 and isupdate is
		// false.
		Banner banner = new Banner();
		SharedPreferences preferences = conte.getSharedPreferences(
				PREF_BANNER_INFO, Context.MODE_PRIVATE);
		String firstImg = preferences.getString("firstImg", "");
		String secondImg = preferences.getString("secondImg", "");
		String thirdImg = preferences.getString("thirdImg", "");
		String remark = preferences.getString("remark", "");
		int lotono = preferences.getInt("lotono", 0);
		boolean isupdate = preferences.getBoolean("isupdate", false);

		banner.setFirstImg(firstImg);
		banner.setSecondImg(secondImg);
		banner.setThirdImg(thirdImg);
		banner.setIsupdate(isupdate);
		banner.setLotono(lotono);
		banner.setRemark(remark);
		return banner;
	}

	/**
	 * 保存新通知的创建时间
	 * 
	 * @param conte
	 * @param time
	 */
	public static void saveNewsTime(Context conte, long time) {
		// Stored as a long under key "time".
		SharedPreferences preferences = conte.getSharedPreferences(
				PREF_NEWS_TIME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putLong("time", time);
		editor.commit();
	}

	/**
	 * 获得新通知的创建时间
	 * 
	 * @param conte
	 */
	public static Long getNewsTime(Context conte) {
		SharedPreferences preferences = conte.getSharedPreferences(
				PREF_NEWS_TIME, Context.MODE_PRIVATE);
		// Autoboxed from getLong; 0 when nothing has been saved, so any positive saved time is
		// greater than the default.
		Long time = preferences.getLong("time", 0);
		return time;
	}

}
