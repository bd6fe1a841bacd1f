/*
 * Sends user feedback as a JSON POST body to the feedback endpoint from inside an AsyncTask, then
 * shows a toast on the UI thread depending on the outcome. The feedback text is the first argument
 * to execute. doInBackground turns the boolean from feedback into 1 or 0, and onPostExecute reads
 * that integer to choose the message.
 */
package com.ralvato.service;

import android.os.AsyncTask;

import com.ralvato.expressmail.AppContext;
import com.ralvato.utils.HttpRestClient;
import com.ralvato.utils.HttpUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedBackService extends AsyncTask<String, Integer, Integer> {

	/**
	 * 用户反馈服务
	 * @param content
	 */
	public boolean feedback(String content) {
		AppContext.getInstance().log(FeedBackService.class, "进入用户反馈服务");
		String json = "";
		json = generateJson(content);

		String strRes = "";
		// Stays false on an IO error, a parse error, or any result other than 1.
		boolean issuccess = false;
		try {
			// The POST blocks until the reply arrives, which is why it runs from doInBackground
			// rather than on the main thread.
			strRes = HttpUtils.readContentFromPost(HttpRestClient.BASE_URL
					+ "feedback", json);
			try {
				JSONObject obj = new JSONObject(strRes);
				int flag = obj.getInt("result");
				if (flag == 1) {
					issuccess = true;
				} else {
					issuccess = false;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return issuccess;
	}

	public String generateJson(String content) {
		String json = "";
		try {
			// The text is percent-encoded before it goes into the JSON, so the server receives it
			// encoded; if encoding fails, the raw text is used.
			content = URLEncoder.encode(content, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("appname", "PPSC");
			jsonObj.put("name", AppContext.userinfo.getUsercode());
			jsonObj.put("cellphone", AppContext.userinfo.getCellphone());
			// No email is collected, so the field is always sent empty.
			jsonObj.put("email", "");
			jsonObj.put("content", content);
			json = jsonObj.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	@Override
	protected Integer doInBackground(String... arg0) {
		boolean isfeed = feedback(arg0[0]);
		if (isfeed) {
			return 1;
		} else {
			return 0;
		}
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		// 0 covers every failure case from feedback, with no detail on the cause.
		if (result == 0) {
			AppContext.showToast("提交失败");
			AppContext.getInstance().log(FeedBackService.class, "用户反馈提交失败");
		} else {
			AppContext.showToast("感谢您的支持，您的反馈已提交");
			AppContext.getInstance().log(FeedBackService.class, "用户反馈提交成功");
		}
	}
}
