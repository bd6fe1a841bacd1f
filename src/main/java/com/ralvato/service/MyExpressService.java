/*
 * Sends the get, add and remove commands for the user's favourite couriers to the mycourier
 * endpoint as HTTP GETs. All three public methods funnel into myCourier, which builds fresh
 * parameters with the command, the static AppContext.userkey and the optional courier usercode,
 * then hands the callback to HttpRestClient unchanged.
 */
package com.ralvato.service;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ralvato.expressmail.AppContext;
import com.ralvato.utils.HttpRestClient;

/*****************************************************************
 * 功能描述：服务器上的常用快递员（获取、添加、删除），原始应答交给调用者解析
 *****************************************************************/
public class MyExpressService {
	/**
	 * Replaced on every call, so it only holds the parameters of the latest request.
	 */
	private RequestParams params = null;

	public void get(AsyncHttpResponseHandler callback) {
		myCourier("get", null, callback);
	}

	public void add(String usercode, AsyncHttpResponseHandler callback) {
		myCourier("add", usercode, callback);
	}

	public void remove(String usercode, AsyncHttpResponseHandler callback) {
		myCourier("remove", usercode, callback);
	}

	// usercode 为 null 时 RequestParams 不发送该参数（get）
	private void myCourier(String cmd, String usercode, AsyncHttpResponseHandler callback) {
		AppContext.getInstance().log(MyExpressService.class, "进入常用快递员服务：" + cmd);
		params = new RequestParams();
		params.put("cmd", cmd);
		params.put("key", AppContext.userkey);
		params.put("usercode", usercode);
		HttpRestClient.get("mycourier", params, callback);
	}
}
