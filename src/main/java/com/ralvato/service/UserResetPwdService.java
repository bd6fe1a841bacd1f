/*
 * Changes the signed-in user's password and requests SMS codes. resetPwd sends the old and new
 * passwords with AppContext.userkey, which login sets, and reports through ServiceCallback: true
 * with null on result 1, otherwise false with a message. The SMS path is like the register
 * service's, except that it calls the caller's onSuccess only on result 1. For any other result it
 * calls onFailure with a null Throwable.
 */
package com.ralvato.service;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ralvato.expressmail.AppContext;
import com.ralvato.utils.HttpRestClient;

import org.json.JSONException;
import org.json.JSONObject;

public class UserResetPwdService {

	private RequestParams params = null;
	private String mSMSCode = "";

	public void resetPwd(String oldpwd, String newPwd,
			final ServiceCallback callback) {
		params = new RequestParams();
		params.put("oldpassword", oldpwd);
		params.put("newpassword", newPwd);
		// Read from the static userkey, which is set when a login succeeds.
		params.put("key", AppContext.userkey);
		userResetPwd(params, callback);
	}

	private void userResetPwd(RequestParams params,
			final ServiceCallback callback) {
		HttpRestClient.post("user/resetpassword", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						try {
							JSONObject jsons = new JSONObject(content);
							int result = jsons.getInt("result");
							if (result == 1) {
								callback.response(true, null);
							} else {
								// get returns the raw "error" value as an Object, not converted to
								// a String. If the key is missing, the catch below reports false
								// with the exception text.
								callback.response(false, jsons.get("error"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
							callback.response(false, e.toString());
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						callback.response(false, error.toString());
					}
				});
	}

	public String getCode() {
		return mSMSCode;
	}

	public void getSMSCode(String phone, AsyncHttpResponseHandler callback) {
		params = new RequestParams();
		params.put("cellphone", phone);
		getSMScode(params, callback);
	}

	private void getSMScode(RequestParams params,
			final AsyncHttpResponseHandler callback) {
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
								callback.onSuccess(content);
							} else {
								// Handlers passed to getSMSCode must accept a null Throwable here.
								callback.onFailure(null, content);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							callback.onFailure(e, content);
						}
					}
				});
	}

}
