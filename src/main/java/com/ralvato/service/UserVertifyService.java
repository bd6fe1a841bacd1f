/*
 * Sends an account name built from a phone number to "user/usercodeverify" and reports the answer
 * through ServiceCallback. It logs entry and the raw response through AppContext.
 */
package com.ralvato.service;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ralvato.expressmail.AppContext;
import com.ralvato.utils.HttpRestClient;

import org.json.JSONException;
import org.json.JSONObject;

/*****************************************************************
 * 功能描述：获取验证信息
 *****************************************************************/
public class UserVertifyService {

	private RequestParams params = null;
	private static String TYPE = "3";

	public void vertify(String phone, final ServiceCallback callback) {
		AppContext.getInstance().log(
				UserVertifyService.class, "进入" + "获取用户信息服务：" + phone);
		params = new RequestParams();
		// Uses the same "3" suffix that login appends, so it checks the account name login would
		// use.
		params.put("usercode", phone + TYPE);
		userVertify(params, callback);
	}

	private void userVertify(RequestParams params,
			final ServiceCallback callback) {
		HttpRestClient.get("user/usercodeverify", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onFinish() {
						super.onFinish();
					}

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						AppContext.getInstance().log(
								UserVertifyService.class, "获取用户信息成功：" + content);
						try {
							JSONObject jsons = new JSONObject(content);
							int result = jsons.getInt("result");
							// Unlike login and trace, result 0 maps to true here; any other value
							// gives false with the server's "error" text.
							if (result == 0) {
								callback.response(true, null);
							} else {
								callback.response(false,
										jsons.getString("error"));
							}
						} catch (JSONException e) {
							// A body that is not JSON or lacks "result" or "error" gives false
							// with the exception text.
							callback.response(false, e.toString());
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						callback.response(false, error.toString());
						// A toast is shown in addition to the callback, so the user sees a message
						// on every network failure.
						AppContext.showToast("验证超时,请检查网络状态");
					}
				});
	}
}
