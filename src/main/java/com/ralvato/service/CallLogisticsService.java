/*
 * Builds a courier call request in one of two ways and sends it with a single GET to
 * "call/express". The first way uses a voice file plus the device's current location, and the
 * second uses a filled-in goods form. Each public method replaces the shared params field with a
 * fresh RequestParams before passing it to callExpress, so overlapping calls on one instance
 * overwrite that field. The response handler parses the JSON body and answers the ServiceCallback.
 * It sends true with the push count when result is "1", false with the error value otherwise, and
 * false with the exception text on a transport failure.
 */
package com.ralvato.service;

import android.util.Log;

import com.baidu.location.BDLocation;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ralvato.expressmail.AppContext;
import com.ralvato.file.MySharedPreferences;
import com.ralvato.model.Goods;
import com.ralvato.utils.HttpRestClient;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class CallLogisticsService {
	private RequestParams params = null;
	
	/**
	 * 语音叫快递
	 * @param voice 语音文件地址
	 */
	public void voiceCallLogistics(String voice,ServiceCallback callback){
		// Read once so idatetime and updatetime carry the same millisecond value.
		long currenttime = System.currentTimeMillis();
		AppContext.getInstance().log(CallLogisticsService.class, "进入语音呼叫物流服务");
		// The key comes from the "Data" entry of the "LocalInfo" preferences, unlike
		// callLogistics, which uses AppContext.userkey; open must run before getString.
		MySharedPreferences.getInstance().open("LocalInfo");
		String key = MySharedPreferences.getInstance().getString(
				"Data");
		params = new RequestParams();
		params.put("key", key);
		params.put("calltype", String.valueOf(AppContext.callType));
		params.put("usercode", AppContext.userinfo.getUsercode());
		params.put("voicefile", voice);
		params.put("senderphone", AppContext.userinfo.getCellphone());

		// Without a location no request is sent: the user only sees a toast and the callback is
		// never invoked.
		BDLocation bdLoc = AppContext.getInstance().getCurrentLoction();
		if (bdLoc != null) {
			String longitude = String.valueOf(bdLoc.getLongitude());
			String latitude = String.valueOf(bdLoc.getLatitude());
			params.put("calllat", latitude);
			params.put("calllng", longitude);
			try {
				// A null address string only skips sendaddress; the call still goes out with the
				// coordinates.
				if (bdLoc.getAddrStr() != null) {
					String sendaddress = URLEncoder.encode(bdLoc.getAddrStr(),
							"UTF-8");
					params.put("sendaddress", sendaddress);
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			params.put("idatetime", String.valueOf(currenttime));
			params.put("updatetime", String.valueOf(currenttime));
			
			callExpress(params, callback);
		}else{
			AppContext.showToast("订单提交失败！");
		}

	}
	
	/**
	 * 填单叫物流
	 * 
	 * @param goods
	 */
	public void callLogistics(Goods goods,ServiceCallback callback) {
		long currenttime = System.currentTimeMillis();
		AppContext.getInstance().log(CallLogisticsService.class, "进入填单呼叫物流服务");
		params = new RequestParams();
		params.put("key", AppContext.userkey);
		params.put("calltype", "2");
		params.put("usercode", AppContext.userinfo.getUsercode());
		params.put("usernote", "1");
		params.put("goodsdesc", goods.getDescription());
		params.put("goodstype", "0");
		params.put("googsname", goods.getDescription());
		params.put("remark", goods.getDescription());
		params.put("specialrequire", "1");
		params.put("idatetime", String.valueOf(currenttime));
		params.put("updatetime", String.valueOf(currenttime));
		// An empty weight string is sent as "0".
		params.put("weight", goods.getWeight().isEmpty() ? "0" : goods
				.getWeight());
		// The sender's current location fills both the call and the send coordinates.
		params.put("calllat", String.valueOf(goods.getSender()
				.getCurrentLocation().getLatitude()));
		params.put("calllng", String.valueOf(goods.getSender()
				.getCurrentLocation().getLongitude()));
		params.put("sendlat", String.valueOf(goods.getSender()
				.getCurrentLocation().getLatitude()));
		params.put("sendlng", String.valueOf(goods.getSender()
				.getCurrentLocation().getLongitude()));
		params.put("receiveuser", goods.getReceiver().getTelphone());
		// Each address is encoded in its own try, so a failure on one does not drop the other.
		String encodedAddress;
		try {
			encodedAddress = URLEncoder.encode(goods.getReceiver().getAddress(), "UTF-8");
			params.put("receiveaddress", encodedAddress);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		try {
			encodedAddress = URLEncoder.encode(goods.getSender().getAddress(), "UTF-8");
			params.put("sendaddress", encodedAddress);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Receiver coordinates are always sent as zero and receivezip as a fixed value.
		params.put("receivelng", "0");
		params.put("receivelat", "0");
		params.put("receivezip", "100010");

		this.callExpress(params, callback);
	}
	
	/**
	 * 提交呼叫物流请求
	 */

	private void callExpress(RequestParams params,final ServiceCallback callback) {
		HttpRestClient.get("call/express", params, new AsyncHttpResponseHandler() {

			@Override
			public void onFinish() {
				super.onFinish();
			}

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				Log.e("System.out", content);
				try {
					JSONObject obj = new JSONObject(content);
					final String result = obj.getString("result");
					Log.e("System.out", content);
					if (result.equals("1")) {
						// pushcount is read from the data object; if data or pushcount is missing,
						// JSONException goes to the catch below, which only logs, so the callback
						// is not called.
						callback.response(true, obj.getJSONObject("data").getInt("pushcount"));
						AppContext.getInstance().log(CallLogisticsService.class, "呼叫物流成功：" + content);
						AppContext.showToast("呼叫成功！");
					}else{
						// obj.get passes on whatever JSON value the server put under error, not
						// necessarily a string.
						callback.response(false, obj.get("error"));
						AppContext.getInstance().log(CallLogisticsService.class, "呼叫物流失败：" + content);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					AppContext.getInstance().log(CallLogisticsService.class, "呼叫物流失败：" + content);
				}

			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				callback.response(false, error.toString());
			}
		});
	}

}
