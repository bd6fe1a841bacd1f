/*
 * Manages the waybills of one express order through a single "expressorder/invoice" GET endpoint.
 * add, update, remove and get each build a fresh parameter set with the user key, the order number
 * and a "cmd" value naming the operation. Each then hands that set to managePackage, which
 * forwards onFinish, onSuccess and onFailure to the caller's handler and logs the outcome. The
 * reply body is passed on unparsed, so the caller must decide whether the server accepted the
 * command.
 */
package com.ralvato.service;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ralvato.expressmail.AppContext;
import com.ralvato.utils.HttpRestClient;

public class InvoiceService {
	/**
	 * Overwritten by each operation. The request itself uses the object passed to managePackage,
	 * so a later call does not alter an earlier request.
	 */
	private RequestParams params = null;
	
	/**
	 * 添加新的货单
	 */
	public void add(String orderno, String invoiceno, String orgcode, final AsyncHttpResponseHandler callback) {
		AppContext.getInstance().log(InvoiceService.class, "进入添加货单服务");
		params = new RequestParams();
		params.put("key", AppContext.userkey);
		params.put("orderno", orderno);
		params.put("cmd", "add");
		params.put("invoiceno", invoiceno);
		params.put("orgcode", orgcode);
		// A new waybill is sent with an empty status; update is the call that sends a real one.
		params.put("invoicestatus", "");
		managePackage(params,callback);
	}
	
	/**
	 * 更新新的货单
	 */
	public void update(String orderno, String invoiceno, String status,
			final AsyncHttpResponseHandler callback) {
		AppContext.getInstance().log(InvoiceService.class, "进入更新货单服务");
		params = new RequestParams();
		params.put("key", AppContext.userkey);
		params.put("orderno", orderno);
		params.put("cmd", "update");
		params.put("invoicestatus", status);
		params.put("invoiceno", invoiceno);
		managePackage(params,callback);
	}
	
	/**
	 * 删除货单
	 */
	public void remove(String orderno, String invoiceno, final AsyncHttpResponseHandler callback) {
		AppContext.getInstance().log(InvoiceService.class, "进入删除货单服务");
		params = new RequestParams();
		params.put("key", AppContext.userkey);
		params.put("orderno", orderno);
		params.put("cmd", "remove");
		params.put("invoiceno", invoiceno);
		managePackage(params,callback);
	}

	
	/**
	 * 获取所有货单
	 */
	public void get(String orderno,final AsyncHttpResponseHandler callback) {
		AppContext.getInstance().log(InvoiceService.class, "进入获取所有货单服务");
		params = new RequestParams();
		params.put("key", AppContext.userkey);
		params.put("orderno", orderno);
		params.put("cmd", "get");
		managePackage(params, callback);
	}

	private void managePackage(RequestParams params,final AsyncHttpResponseHandler callback) {
		HttpRestClient.get("expressorder/invoice", params, new AsyncHttpResponseHandler(){
			@Override
			public void onFinish() {
				super.onFinish();
				// Forwarded from inside the wrapper, so the caller sees onFinish after its
				// onSuccess or onFailure, as with a direct request.
				callback.onFinish();
			}
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				callback.onSuccess(content);
				AppContext.getInstance().log(InvoiceService.class, "货单服务成功："+content);
			}
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				callback.onFailure(error, content);
				AppContext.getInstance().log(InvoiceService.class, "货单服务失败："+content);
			}
			
		}); 
	}
}
