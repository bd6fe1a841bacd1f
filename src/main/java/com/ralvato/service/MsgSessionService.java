/*
 * Fetches the current user's message sessions and reports them to a caller-supplied loopj handler.
 * getsession builds the query from AppContext's key and usercode. GetMsgSession sends that query
 * to "msg/session", turns the reply into a call to the caller's onSuccess or onFailure and logs
 * each outcome.
 */
package com.ralvato.service;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ralvato.expressmail.AppContext;
import com.ralvato.utils.HttpRestClient;

import org.json.JSONException;
import org.json.JSONObject;

public class MsgSessionService {

	private RequestParams params = null;

	public void getsession(long dt, final AsyncHttpResponseHandler callback) {
		AppContext.getInstance().log(MsgSessionService.class, "进入获取消息会话列表服务");
		params = new RequestParams();
		params.put("key", AppContext.userkey);
		params.put("formdt", "0");
		params.put("usercode", AppContext.userinfo.getUsercode());
		GetMsgSession(params, callback);
	}

	private void GetMsgSession(RequestParams params, final AsyncHttpResponseHandler callback) {
		HttpRestClient.get("msg/session", params, new AsyncHttpResponseHandler() {
			@Override
			public void onFinish() {
				super.onFinish();
			}

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				JSONObject json;
				try {
					json = new JSONObject(content);
					int result = json.getInt("result");
					// Only a "result" of 1 reaches the caller's onSuccess. Other results, parse
					// errors and network failures reach its onFailure; its onFinish is never called.
					if (result == 1) {
						callback.onSuccess(content);
						AppContext.getInstance().log(MsgSessionService.class,
								"获取消息会话列表成功：" + content);
					} else {
						// A server-side rejection has no Throwable, so null is passed. A caller's
						// onFailure must accept a null error and read the reply body instead.
						callback.onFailure(null, content);
						AppContext.getInstance().log(MsgSessionService.class,
								"获取消息会话列表失败：" + content);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// The unparsable body is passed along with the exception, so the caller can
					// still see what the server sent.
					callback.onFailure(e, content);
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				// Network failures reach the caller with the library's own error and body
				// unchanged.
				callback.onFailure(error, content);
				AppContext.getInstance().log(MsgSessionService.class,
						"获取消息会话列表失败：" + content);
			}
		});
	}
}
