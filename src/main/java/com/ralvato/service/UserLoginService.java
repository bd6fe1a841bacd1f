/*
 * Logs a user in through the server's "user/login" endpoint and, when the server reports success,
 * copies the returned account data into shared preferences, the static fields of AppContext and a
 * saved user-info record before telling the caller. login stores the typed credentials in the
 * "LoginInfo" preference set, keeps them in fields for the success handler, builds the request and
 * hands it to userlogin. The result arrives later, asynchronously, through
 * ServiceCallback.response.
 */
package com.ralvato.service;

import android.util.Log;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ralvato.expressmail.AppContext;
import com.ralvato.file.MySharedPreferences;
import com.ralvato.utils.HttpRestClient;
import com.ralvato.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class UserLoginService {

	private RequestParams params = null;
	/**
	 * One user-type code used twice: it is sent as "type" and appended to the account name, so
	 * "alice" is sent as usercode "alice3".
	 */
	private static String USERTYPE = "3";
	private String user = "";
	private String pwd = "";

	public void login(String user, String pwd, final ServiceCallback callback) {
		MySharedPreferences.getInstance().open("LoginInfo");
		MySharedPreferences.getInstance().put("user", user);
		MySharedPreferences.getInstance().put("pwd", pwd);
		// Kept in fields because the success handler writes them into "LoginInfo" again; a second
		// login call made before the first answers replaces them.
		this.user = user;
		this.pwd = pwd;
		params = new RequestParams();
		params.put("usercode", user + USERTYPE);
		params.put("password", pwd);
		params.put("type", USERTYPE);
		params.put("logtype", "1");
		// The request is asynchronous, so the log line below runs before any response arrives.
		userlogin(params, callback);
		// 只记录账号，不记录密码
		Log.e("login", "usercode=" + user + USERTYPE);
	}

	private void userlogin(RequestParams params, final ServiceCallback callback) {
		HttpRestClient.post("user/login", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onFinish() {
						super.onFinish();
					}

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						try {
							JSONObject jsons = new JSONObject(content);
							int result = jsons.getInt("result");
							// Only result 1 counts as success. If "data" or one of its four keys
							// is missing, getString throws, the exception is only printed and the
							// callback is never called.
							if (result == 1) {
								String data = jsons.getString("data");
								JSONObject sub = new JSONObject(data);
								String usercode = sub.getString("usercode");
								String userkey = sub.getString("userkey");
								String organization = sub
										.getString("organization");
								String cellphone = sub.getString("cellphone");
								{
									// The userkey becomes global here and is stored under the key
									// "Data" in "LocalInfo"; loadLocalInfo runs only after these
									// puts.
									AppContext.userkey = userkey;
									MySharedPreferences.getInstance().open(
											"LocalInfo");
									MySharedPreferences.getInstance().put(
											"Usercode", usercode);
									MySharedPreferences.getInstance().put(
											"SelfPhone", cellphone);
									MySharedPreferences.getInstance().put(
											"Data", userkey);
									MySharedPreferences.getInstance().put(
											"HasRegister", true);
									AppContext.getInstance().loadLocalInfo();
								}
								// The flag key here is lower-case "hasregister", unlike
								// "HasRegister" in "LocalInfo" above.
								MySharedPreferences.getInstance().open(
										"LoginInfo");
								MySharedPreferences.getInstance().put("user",
										user);
								MySharedPreferences.getInstance().put("pwd",
										pwd);
								MySharedPreferences.getInstance().put(
										"hasregister", true);
								AppContext.userinfo.setUsercode(usercode);
								AppContext.userinfo.setUserkey(userkey);
								AppContext.userinfo
										.setOrganization(organization);
								AppContext.userinfo.setCellphone(cellphone);
								Utils.saveUserInfo(AppContext.getInstance(),
										usercode, userkey, organization,
										cellphone);
								// A null message means success.
								callback.response(true, null);
							} else {
								String error = jsons.getString("error");
								callback.response(false, "登录失败  " + error);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						// Network and HTTP failures append the Throwable's string form after the
						// same prefix as the server-error branch.
						callback.response(false, "登录失败  " + error);
					}
				});
	}

}
