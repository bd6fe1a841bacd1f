/*
 * Handles the two sign-up calls: requesting an SMS code for a phone number and posting the
 * registration form. getSMSCode sends the phone to "user/smscheck" through its own handler. On
 * result 1 that handler keeps the returned "data" for getCode, then passes the raw body to the
 * caller's handler. register posts the form to "user/register" with the caller's handler directly.
 */
package com.ralvato.service;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ralvato.utils.HttpRestClient;

import org.json.JSONException;
import org.json.JSONObject;

public class UserRegisterService {

	private RequestParams params = null;
	/**
	 * Stays empty until a code request answers with result 1.
	 */
	private String mSMSCode = "";
	private static String USERTYPE = "3";

	public void getSMSCode(String phone, AsyncHttpResponseHandler callback) {
		params = new RequestParams();
		params.put("cellphone", phone);
		getSMScode(params, callback);
	}

	public String getCode() {
		return mSMSCode;
	}

	/**
	 * The phone number also fills cellphone, idcard and idcardimg and builds usercode and email;
	 * remark, zip and alias are fixed values.
	 */
	public void register(String usrer, String pwd, String ref, String smscode,
			AsyncHttpResponseHandler callback) {
		params = new RequestParams();
		params.put("usercode", usrer + USERTYPE);
		params.put("password", pwd);
		params.put("type", USERTYPE);
		params.put("cellphone", usrer);
		params.put("ref", ref);
		params.put("smscode", smscode);
		params.put("email", usrer + "@mail.example");
		params.put("idcard", usrer);
		params.put("idcardimg", usrer);
		params.put("remark", "");
		params.put("zip", "100000");
		params.put("alias", "tom");
		userRegister(params, callback);
	}

	private void userRegister(RequestParams params,
			AsyncHttpResponseHandler callback) {
		HttpRestClient.post("user/register", params, callback);
	}

	private void getSMScode(RequestParams params,
			final AsyncHttpResponseHandler callback) {
		// Only onSuccess is overridden, so network failures never reach the caller's handler.
		HttpRestClient.get("user/smscheck", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						try {
							JSONObject jsons = new JSONObject(content);
							int result = jsons.getInt("result");
							if (result == 1) {
								mSMSCode = jsons.getString("data");
							}
							// Called whatever the result value is, so the caller must read
							// "result" from content itself; only unparsable JSON goes to
							// onFailure.
							callback.onSuccess(content);
						} catch (JSONException e) {
							e.printStackTrace();
							callback.onFailure(e, content);
						}
					}
				});
	}

}
