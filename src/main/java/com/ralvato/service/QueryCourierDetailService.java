/*
 * Posts a single courier-detail lookup to user/detail with the key and a fixed usercode in the
 * query string, passing the reply straight to the caller's handler.
 */
package com.ralvato.service;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ralvato.expressmail.AppContext;
import com.ralvato.utils.HttpRestClient;
import com.ralvato.utils.TransferUtils;

/*****************************************************************
 * 功能描述：查询订单的快递员详细信息（与 Order.getDatabyKey 相同的请求），原始应答交给调用者解析
 *****************************************************************/
public class QueryCourierDetailService {

	/**
	 * String.valueOf turns a null key into the text "null" before encoding, so a null key is still
	 * sent rather than throwing.
	 */
	public void QueryCourierDetail(String key, AsyncHttpResponseHandler callback) {
		AppContext.getInstance().log(QueryCourierDetailService.class, "进入获取快递员详细信息服务");
		// 参数只在查询串中，请求体为空
		HttpRestClient.post("user/detail?key=" + TransferUtils.Encode(String.valueOf(key))
				+ "&usercode=admin", null, callback);
	}
}
