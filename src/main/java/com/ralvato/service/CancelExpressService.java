/*
 * Cancels an order by sending the user key and call id to "call/cancelexpress" and turns the reply
 * into a ServiceCallback answer. A result of 1 gives true with no payload, any other result gives
 * false with the error string, and a transport failure gives false with the exception text.
 */
package com.ralvato.service;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ralvato.expressmail.AppContext;
import com.ralvato.utils.HttpRestClient;

import org.json.JSONException;
import org.json.JSONObject;

public class CancelExpressService {
	private RequestParams params = null;
	/**
	 * 取消订单
	 * @param callid
	 */
	public void cancel(String callid,final ServiceCallback callback){
		AppContext.getInstance().log(CancelExpressService.class, "进入取消订单服务");
		params = new RequestParams();
		params.put("key", AppContext.userkey);
		params.put("callid",callid);
		cancelExpress(params, callback);
	}
	
	/**
	 * 取消订单
	 */

	private void cancelExpress(RequestParams params,final ServiceCallback callback) {
		HttpRestClient.get("call/cancelexpress", params, new AsyncHttpResponseHandler() {

			@Override
			public void onFinish() {
				super.onFinish();
			}

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				try {
					JSONObject obj = new JSONObject(content);
					// getInt accepts a numeric result or a numeric string; a body that fails to
					// parse only prints the trace, and the callback is not called.
					int result = obj.getInt("result");
					if (result == 1) {
						callback.response(true,null);
						AppContext.getInstance().log(CancelExpressService.class, "取消订单成功："+content);
					}else{
						callback.response(false, obj.getString("error"));
						AppContext.getInstance().log(CancelExpressService.class, "取消订单失败："+content);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				callback.response(false, error.toString());
				AppContext.getInstance().log(CancelExpressService.class, "取消订单失败："+content);
			}
		});
	}
}
