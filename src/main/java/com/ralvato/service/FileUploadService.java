/*
 * Uploads the recorded audio file named by AppContext.AudioName and, on success, places a voice
 * order through CallExpressService with the URL the server returns. There are two paths. upload
 * sends the file as a multipart stream through HttpRestClient.post. The public fileUpload runs
 * UploadFileTask, which reads the whole file into memory with getBytesFromFile and posts it
 * through HttpUtils off the main thread. Both paths store the returned URL in voiceurl and show a
 * failure toast unless the reply's "result" is "1". The ServiceCallback is handed on to
 * CallExpressService rather than called here.
 */
package com.ralvato.service;

import android.os.AsyncTask;
import android.util.Log;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ralvato.expressmail.AppContext;
import com.ralvato.utils.HttpRestClient;
import com.ralvato.utils.HttpUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class FileUploadService {
	private RequestParams params = null;
	/**
	 * Set by either upload path from the reply's "data" field and read afterwards when the order
	 * is placed.
	 */
	String voiceurl = "";
	/**
	 * Stored by fileUpload(ServiceCallback) so that onPostExecute, which runs later on the main
	 * thread, can hand it on.
	 */
	ServiceCallback mCallback;
	File file;

	public void upload(ServiceCallback callback) {
		AppContext.getInstance().log(FileUploadService.class, "进入文件上传服务");
		params = new RequestParams();
		params.put("key", AppContext.userkey);
		params.put("type", String.valueOf(2));
		try {
			// If the file is missing, the exception is only printed and the request is still sent
			// without a "data" part.
			File file = new File(AppContext.AudioName);
			params.put("data", new FileInputStream(file));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		fileUpload(params, callback);
	}

	public void fileUpload(ServiceCallback callback) {
		mCallback = callback;
		// The task runs with no arguments; doInBackground ignores them and reads the key and file
		// path from AppContext.
		new UploadFileTask().execute();
	}

	class UploadFileTask extends AsyncTask<String, Integer, Integer> {

		@Override
		protected Integer doInBackground(String... arg0) {
			AppContext.getInstance().log(FileUploadService.class, "进入文件上传服务");
			String post_URL = HttpRestClient.BASE_URL + "file/upload";
			// The key and type travel in the query string because the body carries only the raw
			// file bytes.
			post_URL += "?key=" + AppContext.userkey + "&type="
					+ String.valueOf(2);
			File file = new File(AppContext.AudioName);
			// Stays 0 unless the reply parses and its "result" is "1", so any I/O or JSON error
			// reaches onPostExecute as a failure.
			int result = 0;
			try {
				String content = HttpUtils.readContentFromPost(post_URL,
						getBytesFromFile(file));
				JSONObject json;
				try {
					json = new JSONObject(content);
					if (json.getString("result").equals("1")) {
						Log.e("upload", content);
						voiceurl = json.getString("data");
						result = 1;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// Runs on the main thread, so the toast and the follow-up order request can be started
			// here.
			if (result == 1) {
				CallExpressService callexpress = new CallExpressService();
				callexpress.voiceCallExpress(voiceurl, mCallback);
				AppContext.getInstance().log(FileUploadService.class,
						"文件上传成功：" + voiceurl);
			} else {
				AppContext.showToast("订单发送失败！");
			}
		}
	}

	/**
	 * Reads the file in 1000-byte chunks into a growing buffer. For example, a 2500-byte file is
	 * read as 1000, 1000 and 500 bytes and comes back as a 2500-byte array. Returns null for a
	 * null file or for any I/O error, including a missing file.
	 */
	public static byte[] getBytesFromFile(File f) {
		if (f == null) {
			return null;
		}
		try {
			FileInputStream stream;
			stream = new FileInputStream(f);

			ByteArrayOutputStream out = new ByteArrayOutputStream(1000);
			byte[] b = new byte[1000];
			int n;
			while ((n = stream.read(b)) != -1)
				out.write(b, 0, n);
			stream.close();
			out.close();
			return out.toByteArray();
		} catch (IOException e) {
		}
		return null;
	}

	private void fileUpload(RequestParams params, final ServiceCallback callback) {
		HttpRestClient.post("file/upload", params, new AsyncHttpResponseHandler(){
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
					if(json.getString("result").equals("1")){
						Log.e("upload", content);
						voiceurl = json.getString("data");
						Log.e("upload", voiceurl);
						AppContext.getInstance().log(FileUploadService.class, "文件上传成功："+content);
						// Only the URL this upload returned is sent with the order.
						CallExpressService callexpress = new CallExpressService();
						callexpress.voiceCallExpress(voiceurl, callback);
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Reached when the result is not "1" or the reply is not valid JSON, since the
				// success branch returns early.
				AppContext.showToast("订单发送失败！");
			}
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				AppContext.showToast("订单发送失败！");
			}
			
		});
	}
}
