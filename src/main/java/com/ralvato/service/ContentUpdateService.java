/*
 * Gathers the locally stored version numbers of the banner, splash and express-state content plus
 * the stored news time, and sends them with the user key to "update" so the server can compare
 * them. Only a successful response body is forwarded to the caller's handler; the wrapper keeps
 * onFinish and failures to itself, so the caller hears nothing when the request fails.
 */
package com.ralvato.service;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ralvato.expressmail.AppContext;
import com.ralvato.utils.HttpRestClient;
import com.ralvato.utils.Utils;

public class ContentUpdateService {
	private RequestParams params = null;
	private int bannerVersion = 0;
	private int splashVersion = 0;
	private int expressStateVersion = 0;
	private long newsTime = 0;
	private final String APPNAME = "PPSC";
	
	public void update(AsyncHttpResponseHandler callback){
		bannerVersion = Utils.getBannerInfo(AppContext.getInstance()).getLotono();
		// The splash version is stored as a string; a non-numeric value makes parseInt throw
		// before any request is built.
		splashVersion = Integer.parseInt(Utils.getSplashLotno(AppContext.getInstance()));
		expressStateVersion = Utils.getExpressState(AppContext.getInstance()).getLotono();
		newsTime = Utils.getNewsTime(AppContext.getInstance());
		params = new RequestParams();
		params.put("key", AppContext.userinfo.getUserkey());
		params.put("bnv", String.valueOf(bannerVersion));
		params.put("spv", String.valueOf(splashVersion));
		// APPNAME is sent as a fixed app identifier alongside the versions.
		params.put("app", APPNAME);
		params.put("exv", String.valueOf(expressStateVersion));
		params.put("msgtm", String.valueOf(newsTime));
		updateContent(params, callback);
	}
	
	private void updateContent(RequestParams params,final AsyncHttpResponseHandler callback) {
		HttpRestClient.get("update", params, new AsyncHttpResponseHandler() {

			@Override
			public void onFinish() {
				super.onFinish();
			}

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				callback.onSuccess(content);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
			}
		});
	}
}
