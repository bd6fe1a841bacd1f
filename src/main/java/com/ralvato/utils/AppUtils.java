/*
 * Static helpers returning this app's package details, read from PackageManager through
 * AppContext, and device fields from android.os.Build. The package lookups catch every exception
 * and return a default.
 */
package com.ralvato.utils;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.ralvato.expressmail.AppContext;

/*****************************************************************
 * 功能描述：运行时信息收集类
 *****************************************************************/
public class AppUtils {

	public static String getPackageVersion() {
		// Stays "" if the lookup throws.
		String packageVersion = "";
		try {
			PackageManager manager = AppContext.getInstance()
					.getPackageManager();
			PackageInfo info = manager.getPackageInfo(AppContext.getInstance()
					.getPackageName(), 0);
			packageVersion = info.versionName;
		} catch (Exception e) {

		}
		return packageVersion;
	}

	/**
	 * The lookup uses the name AppContext already reports, so on success this returns that same
	 * name.
	 */
	public static String getPackageName() {
		String packageName = "";
		try {
			PackageManager manager = AppContext.getInstance()
					.getPackageManager();
			PackageInfo info = manager.getPackageInfo(AppContext.getInstance()
					.getPackageName(), 0);
			packageName = info.packageName;
		} catch (Exception e) {

		}
		return packageName;
	}

	public static String getPackageCode() {
		// Defaults to "1", not "", when the lookup fails; a versionCode of 12 becomes "12".
		String packageCode = "1";
		try {
			PackageManager manager = AppContext.getInstance()
					.getPackageManager();
			PackageInfo info = manager.getPackageInfo(AppContext.getInstance()
					.getPackageName(), 0);
			packageCode = String.valueOf(info.versionCode);
		} catch (Exception e) {

		}
		return packageCode;
	}

	public static String getModel() {
		return android.os.Build.MODEL;
	}

	public static String getReleaseVersion() {
		return android.os.Build.VERSION.RELEASE;
	}

	public static int getSdkVersion() {
		return android.os.Build.VERSION.SDK_INT;
	}
}
