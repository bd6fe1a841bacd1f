/*
 * Wraps the server's address endpoint. add, update, remove and get each build fresh RequestParams
 * holding the user's key and a cmd value (add, setdefault, del or get), then manageAddress sends
 * them as a GET to "address" and relays the result to the caller's handler. The params field is
 * replaced on every call, so it only ever holds the most recent request.
 */
package com.ralvato.service;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ralvato.expressmail.AppContext;
import com.ralvato.model.CommonAddress;
import com.ralvato.utils.HttpRestClient;

public class AddressService {
	private RequestParams params = null;

	public void add(CommonAddress ca, final AsyncHttpResponseHandler callback) {
		AppContext.getInstance().log(AddressService.class, "进入添加地址服务");
		params = new RequestParams();
		params.put("key", AppContext.userkey);
		params.put("cmd", "add");
		params.put("name", ca.getName()); // 姓名
		params.put("addr", ca.getAddress()); // 地址
		params.put("phone", ca.getPhonenumber()); // 电话
		params.put("province", ""); // 省
		params.put("city", ca.getArea()); // 城市
		params.put("county", ""); // 区县
		params.put("zip", ""); // 邮编
		// Coordinates are sent as fixed strings rather than taken from the address, province,
		// county and zip are always empty, and the area value goes in as city.
		params.put("lng", "116.35");
		params.put("lat", "39.76");
		params.put("type", String.valueOf(ca.getType())); // 类型
		params.put("isdefalut", "0"); // 是否设置默认
		manageAddress(params, callback);
	}

	/**
	 * Only marks address id as the default through cmd setdefault; no other field of the address
	 * changes.
	 */
	public void update(int id, final AsyncHttpResponseHandler callback) {
		AppContext.getInstance().log(AddressService.class, "进入设置默认地址服务");
		params = new RequestParams();
		params.put("key", AppContext.userkey);
		params.put("id", String.valueOf(id));
		params.put("cmd", "setdefault");
		manageAddress(params, callback);
	}

	public void remove(int id, final AsyncHttpResponseHandler callback) {
		AppContext.getInstance().log(AddressService.class, "进入删除地址服务");
		params = new RequestParams();
		params.put("key", AppContext.userkey);
		params.put("id", String.valueOf(id));
		params.put("cmd", "del");
		manageAddress(params, callback);
	}

	public void get(int type, final AsyncHttpResponseHandler callback) {
		AppContext.getInstance().log(AddressService.class, "进入获取所有货单服务");
		params = new RequestParams();
		params.put("key", AppContext.userkey);
		params.put("type", String.valueOf(type));
		params.put("cmd", "get");
		manageAddress(params, callback);
	}

	private void manageAddress(RequestParams params,
			final AsyncHttpResponseHandler callback) {
		// The caller's onFinish and onSuccess are forwarded; a failure is only logged here, so the
		// caller sees onFinish without onSuccess.
		HttpRestClient.get("address", params, new AsyncHttpResponseHandler() {

			@Override
			public void onFinish() {
				super.onFinish();
				callback.onFinish();
			}

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				callback.onSuccess(content);
				AppContext.getInstance().log(AddressService.class,"地址管理服务成功："+content);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				AppContext.getInstance().log(AddressService.class,"地址管理服务失败："+content);
			}

		});
	}
}
