/*
 * Fetches the splash advertisement with a GET to ad, sending only the static AppContext.userkey
 * and leaving the raw reply to the caller's handler.
 */
package com.ralvato.service;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ralvato.expressmail.AppContext;
import com.ralvato.utils.HttpRestClient;

/*****************************************************************
 * 功能描述：获取闪屏广告，原始应答交给调用者解析
 *****************************************************************/
public class SplashAdService {
	private RequestParams params = null;

	public void ad(AsyncHttpResponseHandler callback) {
		params = new RequestParams();
		params.put("key", AppContext.userkey);
		HttpRestClient.get("ad", params, callback);
	}
}
