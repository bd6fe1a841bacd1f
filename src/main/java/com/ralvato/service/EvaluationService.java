/*
 * Works with the "expressorder/evaluation" endpoint through a cmd parameter. "getlist" fetches a
 * courier's evaluations from a start time up to now, and "add" posts a rating for an order. Both
 * go through orderEvaluation, which passes finish, success and failure to the caller's handler
 * unchanged and logs the response body.
 */
package com.ralvato.service;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ralvato.expressmail.AppContext;
import com.ralvato.utils.HttpRestClient;
import com.ralvato.utils.TransferUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class EvaluationService {
	private RequestParams params = null;
	
	public void getEvaluationList(String courierkey,AsyncHttpResponseHandler callback){
		params = new RequestParams();
		params.put("key", AppContext.userkey);
		params.put("cmd", "getlist");
		// The window starts at TransferUtils.getLongTime(-7) and ends at the current time; both
		// are sent as millisecond strings.
		long starttime = TransferUtils.getLongTime(-7);
		long endtime = System.currentTimeMillis();
		
		params.put("fdt", String.valueOf(starttime));
		params.put("edt", String.valueOf(endtime));
		// The courier key is sent under usercode.
		params.put("usercode", courierkey);
		
		orderEvaluation(params, callback);
	}
	public void evaluation(String orderno,String remark,int v1,int v2,AsyncHttpResponseHandler callback){
		AppContext.getInstance().log(EvaluationService.class, "进入订单评价服务");
		params = new RequestParams();
		params.put("key", AppContext.userkey);
		params.put("cmd", "add");
		params.put("orderno", orderno);
		params.put("type", String.valueOf(0));
		try {
			// If encoding fails, the remark is sent as given.
			remark = URLEncoder.encode(remark, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		params.put("remark", remark);
		params.put("v1", String.valueOf(v1));
		params.put("v2", String.valueOf(v2));
		// Only v1 and v2 come from the caller; v3 to v5 are fixed at 5, and type is fixed at 0.
		params.put("v3", "5");
		params.put("v4", "5");
		params.put("v5", "5");
	
		orderEvaluation(params, callback);
	}
	
	/**
	 * 提交订单评价请求
	 */

	private void orderEvaluation(RequestParams params,final AsyncHttpResponseHandler callback) {
		HttpRestClient.get("expressorder/evaluation", params, new AsyncHttpResponseHandler() {

			@Override
			public void onFinish() {
				super.onFinish();
				// The caller's onFinish runs after the wrapper's own.
				callback.onFinish();
			}

			// Success and failure both reach the caller, and are logged here too.
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				callback.onSuccess(content);
				AppContext.getInstance().log(EvaluationService.class,"订单评价成功："+ content);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				callback.onFailure(error, content);
				AppContext.getInstance().log(EvaluationService.class,"订单评价失败："+ content);
			}
		});
	}
}
