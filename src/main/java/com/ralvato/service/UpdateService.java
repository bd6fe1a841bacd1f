/*
 * Asks appupdate for version and server settings with a GET carrying the installed package
 * version, a fixed os value of 2 and a fixed app name; the caller parses the reply.
 */
package com.ralvato.service;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ralvato.utils.AppUtils;
import com.ralvato.utils.HttpRestClient;

/*****************************************************************
 * 功能描述：检查新版本并获取服务器地址配置，原始应答交给调用者解析
 *****************************************************************/
public class UpdateService {
	private RequestParams params = null;

	public void update(AsyncHttpResponseHandler callback) {
		params = new RequestParams();
		params.put("v", AppUtils.getPackageVersion());
		params.put("os", "2");
		params.put("appname", "PPSC");
		HttpRestClient.get("appupdate", params, callback);
	}
}
