/*
 * Builds a QR download link for the current user and fetches app download information from the
 * server. getMyUrl works synchronously: it fills the params field and appends its query string to
 * HttpRestClient.DOWNLOAD_URL plus "download.do". getapp sends a GET to "getapp" and reports the
 * outcome through the ServiceCallback. It passes true with the raw reply when "result" is 0.
 * Otherwise it passes false with the server's "error" text, the parse error or the network error.
 */
package com.ralvato.service;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ralvato.expressmail.AppContext;
import com.ralvato.utils.HttpRestClient;

import org.json.JSONException;
import org.json.JSONObject;

public class GetAppService {
	private final String APPNAME="PPSC";

	private RequestParams params = null;
	
	
	public String getMyUrl(){
		params = new RequestParams();
		params.put("uid", AppContext.userinfo.getUsercode());
		params.put("src", "mobile-qr");
		params.put("os", "2");
		params.put("tp", APPNAME);
		// The query holds the uid, src, os and tp pairs, with the user's usercode as uid, in the
		// form RequestParams serializes them.
		return HttpRestClient.DOWNLOAD_URL+"download.do"+"?"+params.toString();
	}
	
	
	public void getapp(ServiceCallback callback) {
		AppContext.getInstance().log(GetAppService.class, "进入获取用户二维码服务");
		params = new RequestParams();
		params.put("dia", AppContext.userkey);
		params.put("dis", "");
		params.put("appname", APPNAME);
		getAppUrl(params,callback);
	}

	private void getAppUrl(RequestParams params, final ServiceCallback callback) {
		HttpRestClient.get("getapp", params, new AsyncHttpResponseHandler(){
			@Override
			public void onFinish() {
				super.onFinish();
			}
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				AppContext.getInstance().log(GetAppService.class, "获取下载路径成功："+content);
				JSONObject json;
				try {
					json = new JSONObject(content);
					int result = json.getInt("result");
					// Unlike the other services in this package, success here is a "result" of 0.
					if(result == 0){
						callback.response(true, content);
					}else{
						callback.response(false, json.getString("error"));
					}
				} catch (JSONException e) {
					callback.response(false, e.toString());
				}
			}
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				// The callback is told first, then the user sees a toast asking them to check the
				// network.
				callback.response(false, error.toString());
				AppContext.showToast("请检查网络状态");

			}
			
		}); 
	}
}
