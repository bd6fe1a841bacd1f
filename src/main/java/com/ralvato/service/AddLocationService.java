/*
 * Sends the device's current location to the LBS_BASE_URL addlocation endpoint in a background
 * task. The constructor creates one AsyncTask and addLocation executes it; an AsyncTask can run
 * only once, so each upload needs a new AddLocationService. The task checks AppContext state, asks
 * AppContext for a location, then posts the coordinates both in the query string and in a JSON
 * body built by toJsonString, logging the outcome.
 */
package com.ralvato.service;

import android.os.AsyncTask;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.ralvato.expressmail.AppContext;
import com.ralvato.utils.HttpRestClient;

import java.io.IOException;
import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class AddLocationService {
	private AsyncTask<Void, Void, Void> task;

	public AddLocationService() {
		task = new addLocTask();
	}

	public void addLocation() {
		task.execute();
	}

	class addLocTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			System.out.println("doInBackground");
			try {
				AppContext.getInstance().log(AddLocationService.class, "开始上传位置：doInBackground");
				AppContext.getInstance().log(AddLocationService.class, "baiduid：" + AppContext.baiduid);
				AppContext.getInstance().log(AddLocationService.class, "userinfo：" + AppContext.userinfo.getUserkey());
				
				// Nothing is sent unless both AppContext.baiduid and the user's key are non-empty;
				// the key actually sent comes from AppContext.userkey.
				if (AppContext.baiduid.equals("") || AppContext.userinfo.getUserkey().equals("")) {
					return null;
				}

				// A location is requested and the latest one is read right away; when none is
				// available the upload is skipped and only logged.
				AppContext.getInstance().requestLocation();
				BDLocation location = AppContext.getInstance()
						.getCurrentLoction();
				if (location == null) {
					System.out.println("位置上传失败");
					AppContext.getInstance().log(AddLocationService.class, "位置上传失败:没有获取到当前位置");
				} else {
					HttpClient httpClient = new DefaultHttpClient();

					HttpPost post = new HttpPost();
					post.setURI(URI.create(HttpRestClient.LBS_BASE_URL
							+ "addlocation" + "?key="
							+ AppContext.userkey + "&lat="
							+ location.getLatitude() + "&lng="
							+ location.getLongitude()));
					post.setEntity(new StringEntity(toJsonString(location,
							AppContext.userkey)));
					HttpResponse response = httpClient.execute(post);

					String content = EntityUtils.toString(response.getEntity());
					try {
						JSONObject jsonResult = new JSONObject(content);
						// Only a result of "1" is logged as success; any other result passes
						// silently, and content that is not JSON is logged as a failure.
						if (!(jsonResult.isNull("result"))
								&& jsonResult.getString("result").equals("1")) {
							AppContext.getInstance().log(AddLocationService.class, "位置上传成功");
						}
					} catch (JSONException e) {
						e.printStackTrace();
						AppContext.getInstance().log(AddLocationService.class, "位置上传失败" + e);
						System.out.println("位置上传失败" + e);
					}

				}
			} catch (IOException e) {
				e.printStackTrace();
				System.out.println("位置上传失败" + e.toString());

			}
			return null;
		}

	}

	/**
	 * Builds the request body: fixed type 3, the fix's coordinates, altitude, speed, direction and
	 * location type, the radius truncated to int (35.8 becomes 35), the current time in
	 * milliseconds and AppContext.baiduid. Returns an empty string if building the JSON fails.
	 */
	private String toJsonString(BDLocation location, String key) {
		JSONObject Jobj = new JSONObject();
		try {
			Jobj.put("key", key);
			Jobj.put("type", 3);
			Jobj.put("lat", location.getLatitude());
			Jobj.put("lng", location.getLongitude());
			Jobj.put("alt", location.getAltitude());
			Jobj.put("speed", location.getSpeed());
			Jobj.put("direction", location.getDirection());
			Jobj.put("idatetime", System.currentTimeMillis());
			Jobj.put("loctype", location.getLocType());
			Jobj.put("locacc", (int) location.getRadius());
			Jobj.put("userid", AppContext.baiduid);
			Log.e("上传位置", Jobj.toString());
			AppContext.getInstance().log(AddLocationService.class, "上传位置--"+Jobj.toString());
			return Jobj.toString();
		} catch (JSONException e) {
			e.printStackTrace();

		}
		return "";
	}

}
