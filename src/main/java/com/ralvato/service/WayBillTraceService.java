/*
 * Fetches the tracking history of one waybill from a separate express endpoint and returns the
 * whole JSON body on success. query reads the key from AppContext.userinfo, which login fills, so
 * a trace expects a prior login. Results go through ServiceCallback, and failures are also logged
 * with the response body.
 */
package com.ralvato.service;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ralvato.expressmail.AppContext;
import com.ralvato.model.Order;
import com.ralvato.utils.HttpRestClient;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/*****************************************************************
 * 功能描述：运单追踪
 *****************************************************************/
public class WayBillTraceService {

	private RequestParams params = null;
	private List<Order> listorders;

	public List<Order> getListorders() {
		return listorders;
	}

	public void query(String billno, String code,
			final ServiceCallback callback) {
		AppContext.getInstance().log(
				WayBillTraceService.class, "进入" + "货单轨迹查询服务");
		params = new RequestParams();
		params.put("key", AppContext.userinfo.getUserkey());
		params.put("bill", billno);
		params.put("code", code);
		queryTrace(params, callback);
	}

	private void queryTrace(RequestParams params, final ServiceCallback callback) {
		// Uses normalGet with a full URL built from EXPRESS_URL, not the relative paths the other
		// services pass to get and post.
		HttpRestClient.normalGet(HttpRestClient.EXPRESS_URL + "waybillTrace.q",
				params, new AsyncHttpResponseHandler() {
					@Override
					public void onFinish() {
						super.onFinish();
					}

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						try {
							JSONObject jsons = new JSONObject(content);
							int result = jsons.getInt("result");
							if (result == 1) {
								// Passes the entire body, not just its data part, so the caller
								// parses it again.
								callback.response(true, content);
							} else {
								callback.response(false,
										jsons.getString("error"));
							}
						} catch (JSONException e) {
							callback.response(false, e.toString());
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						callback.response(false, error.toString());
						AppContext.getInstance().log(
								WayBillTraceService.class, "查询订单失败：" + content);
					}
				});
	}
}
