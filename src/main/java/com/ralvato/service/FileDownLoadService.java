/*
 * Posts a download request to the "file/download" endpoint and only logs what comes back. download
 * builds a fresh parameter set, stores it in the params field and hands it to fileDownload. The
 * asynchronous handler in fileDownload parses the reply as JSON and logs it when "result" is the
 * string "1". Failures are logged with the response body, and nothing is reported back to the
 * caller.
 */
package com.ralvato.service;

import android.util.Log;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ralvato.expressmail.AppContext;
import com.ralvato.utils.HttpRestClient;

import org.json.JSONException;
import org.json.JSONObject;

public class FileDownLoadService {

	private RequestParams params = null;
	
	public void download() {
		AppContext.getInstance().log(FileDownLoadService.class, "进入文件下载服务");
		params = new RequestParams();
		params.put("key", "YOUR_DOWNLOAD_KEY");
		fileDownload(params);
	}
	
	private void fileDownload(RequestParams params) {
		HttpRestClient.post("file/download", params, new AsyncHttpResponseHandler(){
			@Override
			public void onFinish() {
				super.onFinish();
			}
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				JSONObject json;
				try {
					json = new JSONObject(content);
					// A JSON reply with any other result is dropped without a log, and a reply
					// that is not JSON only prints a stack trace.
					if(json.getString("result").equals("1")){
						
						Log.e("download", content);
						AppContext.getInstance().log(FileDownLoadService.class, "文件下载成功："+content);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				AppContext.getInstance().log(FileDownLoadService.class, "文件下载失败："+content);
			}
			
		});
	}
}
