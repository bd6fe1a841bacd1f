/*
 * Asks the "CreditServlet.do" endpoint for the current user's points, sending AppContext.userkey
 * with type "3", and passes the raw reply to the caller's handler. Success and failure are
 * forwarded unchanged and logged. The reply is not checked, so any body the server returns counts
 * as success, and the caller's onFinish is not forwarded.
 */
package com.ralvato.service;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ralvato.expressmail.AppContext;
import com.ralvato.utils.HttpRestClient;

public class GetScoreService {
	private RequestParams params = null;

	public void get(final AsyncHttpResponseHandler callback) {
		AppContext.getInstance().log(GetScoreService.class, "进入获取我的积分服务");
		params = new RequestParams();
		params.put("key", AppContext.userkey);
		params.put("type", "3");
		getScore(params, callback);
	}

	private void getScore(RequestParams params,
			final AsyncHttpResponseHandler callback) {
		HttpRestClient.get("CreditServlet.do", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onFinish() {
						super.onFinish();
					}

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						callback.onSuccess(content);
						AppContext.getInstance().log(GetScoreService.class,
								"获取积分成功：" + content);
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						callback.onFailure(error, content);
						AppContext.getInstance().log(GetScoreService.class,
								"获取积分失败：" + content);
					}
				});
	}
}
