/*
 * Sends an order's new status to expressorder/update as a GET with the user key, order number and
 * status text, logging the call first and leaving the reply to the caller's handler.
 */
package com.ralvato.service;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ralvato.expressmail.AppContext;
import com.ralvato.utils.HttpRestClient;

/*****************************************************************
 * 功能描述：更新订单状态，原始应答交给调用者解析
 *****************************************************************/
public class UpdateOrderService {
	private RequestParams params = null;

	public void updateOrder(String orderno, String status, AsyncHttpResponseHandler callback) {
		AppContext.getInstance().log(UpdateOrderService.class, "进入更新订单状态服务");
		params = new RequestParams();
		params.put("key", AppContext.userkey);
		params.put("orderno", orderno);
		params.put("status", status);
		HttpRestClient.get("expressorder/update", params, callback);
	}
}
