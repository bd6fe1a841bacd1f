/*
 * Posts one registration to user/newregister, copying the fields of a Register into form
 * parameters and leaving the reply to the caller's handler.
 */
package com.ralvato.service;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ralvato.model.Register;
import com.ralvato.utils.HttpRestClient;

/*****************************************************************
 * 功能描述：新用户注册，原始应答交给调用者解析
 *****************************************************************/
public class NewUserRegisterService {
	private RequestParams params = null;
	/**
	 * Appended to the username to form the usercode: a username of 13812345678 is sent as
	 * 138123456783.
	 */
	private static String USERTYPE = "3";

	public void register(Register info, AsyncHttpResponseHandler callback) {
		params = new RequestParams();
		params.put("usercode", info.getUsername() + USERTYPE);
		params.put("password", info.getPsw());
		params.put("smscode", info.getSmscode());
		params.put("device", info.getDevice());
		params.put("imei", info.getImei());
		params.put("recommander", info.getRecommander());
		HttpRestClient.post("user/newregister", params, callback);
	}
}
