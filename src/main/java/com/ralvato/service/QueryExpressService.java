/*
 * Looks up a waybill's trail with a GET to waybillQuery.q under HttpRestClient.EXPRESS_URL and
 * turns the reply into a ServiceCallback result.
 */
package com.ralvato.service;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ralvato.expressmail.AppContext;
import com.ralvato.utils.HttpRestClient;

import org.json.JSONException;
import org.json.JSONObject;

/*****************************************************************
 * 功能描述：按运单号查询快递轨迹
 *****************************************************************/
public class QueryExpressService {

	public void query(String billno, String code, final ServiceCallback callback) {
		RequestParams params = new RequestParams();
		params.put("key", AppContext.userinfo.getUserkey());
		params.put("bill", billno);
		params.put("code", code);
		HttpRestClient.normalGet(HttpRestClient.EXPRESS_URL + "waybillQuery.q",
				params, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						try {
							JSONObject jsons = new JSONObject(content);
							// A result of 1 passes the whole raw reply on as success; any other
							// value passes the reply's error string with false, and a reply that
							// is not JSON or lacks these keys reports the exception text instead.
							if (jsons.getInt("result") == 1) {
								callback.response(true, content);
							} else {
								callback.response(false, jsons.getString("error"));
							}
						} catch (JSONException e) {
							callback.response(false, e.toString());
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						callback.response(false, content);
					}
				});
	}
}
