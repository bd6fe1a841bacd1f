/*
 * Fetches messages sent to the current user from one sender since a given time and relays the
 * outcome to a caller-supplied loopj handler. getmessage builds the query from AppContext's key
 * and usercode plus the arguments. GetMsg wraps the caller's handler: onFinish and onFailure are
 * forwarded as they are. onSuccess is forwarded only when the reply's "result" is 1.
 */
package com.ralvato.service;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ralvato.expressmail.AppContext;
import com.ralvato.utils.HttpRestClient;

import org.json.JSONException;
import org.json.JSONObject;

public class GetMsgService {

	private RequestParams params = null;

	public void getmessage(String from, long dt, final AsyncHttpResponseHandler callback) {
		AppContext.getInstance().log(GetMsgService.class, "进入获取消息服务");
		params = new RequestParams();
		params.put("key", AppContext.userkey);
		params.put("from", from);
		// The time is sent as its decimal string, for example 1500 becomes "1500".
		params.put("fromdt", String.valueOf(dt));
		params.put("to", AppContext.userinfo.getUsercode());
		GetMsg(params, callback);
	}

	private void GetMsg(RequestParams params,
			final AsyncHttpResponseHandler callback) {
		HttpRestClient.get("msg/get", params, new AsyncHttpResponseHandler() {
			@Override
			public void onFinish() {
				super.onFinish();
				callback.onFinish();
			}

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				JSONObject json;
				try {
					json = new JSONObject(content);
					int result = json.getInt("result");
					if (result == 1) {
						callback.onSuccess(content);
						AppContext.getInstance().log(GetMsgService.class,
								"获取消息成功：" + content);
					} else {
						// A reply with another result, or one that is not JSON, reaches neither
						// the caller's onSuccess nor its onFailure; only the caller's onFinish
						// still follows.
						AppContext.getInstance().log(GetMsgService.class,
								"获取消息失败：" + content);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				callback.onFailure(error, content);
				AppContext.getInstance().log(GetMsgService.class,
						"获取消息失败：" + content);
			}
		});
	}
}
