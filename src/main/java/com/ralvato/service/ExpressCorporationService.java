/*
 * Fetches the list of express companies from "corporation", either with no filter or with a
 * usetype parameter. Finish, success and failure are passed on to the caller's handler, and each
 * response body is logged.
 */
package com.ralvato.service;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ralvato.expressmail.AppContext;
import com.ralvato.utils.HttpRestClient;

public class ExpressCorporationService {
	private RequestParams params = null;
	
	/**
	 * 获取快递公司信息
	 * @param callback 请求回调
	 */
	public void corporation(AsyncHttpResponseHandler callback){
		AppContext.getInstance().log(ExpressCorporationService.class, "进入获取快递公司列表服务");
		params = new RequestParams();
		// Empty params mean no filter is sent.
		getExpress(params, callback);
	}
	
	/**
	 * 根据使用类型获取快递公司信息
	 * @param callback
	 * @param usetype
	 */
	public void corporation2(AsyncHttpResponseHandler callback,String usetype){
		AppContext.getInstance().log(ExpressCorporationService.class, "进入获取快递公司列表服务");
		params = new RequestParams();
		// params was just created, so usetype appears exactly once.
		params.add("usetype", usetype);
		getExpress(params, callback);
	}
	/**
	 * 获取快递公司
	 */

	private void getExpress(RequestParams params,final AsyncHttpResponseHandler callback) {
		HttpRestClient.get("corporation", params, new AsyncHttpResponseHandler() {

			@Override
			public void onFinish() {
				super.onFinish();
				// The caller's onFinish runs after the wrapper's own.
				callback.onFinish();
			}

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				callback.onSuccess(content);
				AppContext.getInstance().log(ExpressCorporationService.class,"获取快递公司成功："+ content);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				callback.onFailure(error, content);
				AppContext.getInstance().log(ExpressCorporationService.class,"获取快递公司失败："+ content);
			}
		});
	}
}
