/*
 * Reports whether the active network is connected; with no active network getActiveNetworkInfo
 * returns null and the answer is false.
 */
package com.ralvato.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 检测当前是否有可用的网络连接。
 */
public class ConnectionDetector {
	private Context mContext;

	public ConnectionDetector(Context context) {
		mContext = context;
	}

	public boolean isConnectingToInternet() {
		ConnectivityManager cm = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
