/*
 * Looks up couriers near the user, caches each one as JSON in the "aroundcourier" preferences and
 * then fetches their images. findAround sends the current Baidu location, or fixed fallback
 * coordinates when there is none, to "getnearbyuser". When "result" is 1, the handler parses every
 * entry into an AroundInfo and builds a Courier from its nested JSON. Each Courier is stored under
 * its phone number, and MainActivity.watched is then updated. onFinish, which the library runs
 * after the success or failure callback, passes the collected image URLs to DownloadImgService.
 */
package com.ralvato.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ralvato.expressmail.AppContext;
import com.ralvato.expressmail.MainActivity;
import com.ralvato.model.AroundInfo;
import com.ralvato.model.Courier;
import com.ralvato.model.Order;
import com.ralvato.utils.HttpRestClient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetNearByUserService {

	/**
	 * Fallback coordinates sent when AppContext has no current location.
	 */
	private final double DEFAULTLON = 116.439735;
	private final double DEFAULTLAT = 40.069473;
	private static String TYPE = "1";

	RequestParams params = null;
	/**
	 * Backs the courier cache; it is opened once, in the constructor.
	 */
	SharedPreferences mPreferences = null;

	/**
	 * These lists are refilled from each successful reply, so a second search on the same instance
	 * keeps only its own entries.
	 */
	private List<AroundInfo> listAroundInfos;
	private List<String> listImgUrls;

	public GetNearByUserService() {
		mPreferences = AppContext.getInstance().getSharedPreferences("aroundcourier",
				Context.MODE_PRIVATE);
		listAroundInfos = new ArrayList<AroundInfo>();
		listImgUrls = new ArrayList<String>();
	}

	public void findAround() {
		AppContext.getInstance().log(UserVertifyService.class, "进入获取周边快递员服务：");
		params = new RequestParams();
		params.put("key", AppContext.userinfo.getUserkey());
		BDLocation location = AppContext.getInstance().getCurrentLoction();
		if (location != null) {
			// Latitude and longitude are sent as decimal strings.
			params.put("lat", String.valueOf(location.getLatitude()));
			params.put("lng", String.valueOf(location.getLongitude()));
		} else {
			params.put("lat", String.valueOf(DEFAULTLAT));
			params.put("lng", String.valueOf(DEFAULTLON));
		}
		params.put("type", TYPE);
		GetNearByUser(params);
	}

	private void GetNearByUser(RequestParams params) {
		HttpRestClient.get("getnearbyuser", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onFinish() {
						super.onFinish();
						// Runs after failures as well. It starts a download only when the list
						// holds URLs, so a failed request on a fresh instance downloads nothing.
						if (listImgUrls.size() > 0) {
							Log.e("info", listImgUrls.size() + "");
							DownloadImgService downloadService = new DownloadImgService(
									listImgUrls);

							downloadService.downLoadImages();
						}
					}

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						JSONObject json;
						try {
							json = new JSONObject(content);
							int result = json.getInt("result");
							if (result == 1) {
								SharedPreferences.Editor editor = mPreferences.edit();
								// Clearing through the editor removes every cached courier, but
								// nothing changes on disk until commit. After the commit the
								// preferences hold only this reply's couriers.
								editor.clear();
								listAroundInfos.clear();
								listImgUrls.clear();

								JSONArray datas = json.getJSONArray("data");
								for (int i = 0; i < datas.length(); i++) {
									AroundInfo info = new AroundInfo();
									JSONObject jo = datas.getJSONObject(i);
									// Each entry carries baseUserInfo and location as JSON text,
									// and both are parsed again below. A missing key throws and
									// abandons the reply before commit, which leaves the stored
									// cache as it was.
									String baseuserinfo = jo
											.getString("baseUserInfo");
									Log.e("info", baseuserinfo);
									String location = jo.getString("location");
									String locationstring = jo
											.getString("locationString");
									info.setBaseUserInfo(baseuserinfo);
									info.setLocation(location);
									info.setLocationString(locationstring);
									listAroundInfos.add(info);
								}
								if (listAroundInfos != null) {
									for (AroundInfo info : listAroundInfos) {
										JSONObject baseUserInfo = new JSONObject(
												info.getBaseUserInfo());
										JSONObject location = new JSONObject(
												info.getLocation());
										Courier c = new Courier();
										c.setAddress(baseUserInfo
												.getString("address"));
										c.setID(baseUserInfo.getInt("id"));
										c.setUserkey(baseUserInfo
												.getString("userkey"));
										c.setKey(baseUserInfo.getString("userkey"));
										// The location object stores longitude as "x" and latitude
										// as "y".
										c.setLat(location.getDouble("y"));
										c.setLon(location.getDouble("x"));
										c.setName(baseUserInfo
												.getString("name"));
										c.setImgpath(baseUserInfo
												.getString("imgpath"));
										Log.e("info", baseUserInfo
												.getString("imgpath"));
										// URLs are collected in reply order and may repeat.
										listImgUrls.add(baseUserInfo
												.getString("imgpath"));
										c.setLevel(baseUserInfo.getInt("value1"));
										c.setUsercode(baseUserInfo
												.getString("usercode"));
										// The usercode doubles as the phone number, which is also
										// the preferences key. If two couriers share a usercode,
										// only the later one stays stored.
										c.setTelphoneNumber(baseUserInfo
												.getString("usercode"));
										c.setOrderCount(baseUserInfo
												.getInt("ordercount"));
										c.setExpresecode(baseUserInfo
												.getString("postcode"));
										c.setOrg_name(baseUserInfo
												.getString("expressCorpName"));

										editor.putString(
												c.getTelphoneNumber(),
												c.toJson());
									}
									editor.commit();
									// MainActivity.watched is given a new Order only after commit,
									// so whatever that triggers reads the updated cache.
									if(MainActivity.watched != null){
										MainActivity.watched.setData(new Order());
									}
									AppContext
											.getInstance()
											.log(GetNearByUserService.class,
													"查询周边快递员成功：" + content);
								}
							} else {
								AppContext
										.getInstance()
										.log(GetNearByUserService.class,
												"查询周边快递员失败：" + content);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						// Failures are neither logged nor reported here; only the image download
						// in onFinish can follow.
						super.onFailure(error, content);
					}

				});
	}

}
