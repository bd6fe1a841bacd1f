/*
 * Parses area.json from the app's assets in the constructor into one province list and two
 * id-keyed maps, which the pickers read directly. Each new instance reads and parses the file
 * again.
 */
package com.dorlevex.view;

import com.ralvato.expressmail.AppContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The area data of assets/area.json: provinces, the cities of each province (keyed by the
 * province id) and the districts of each city (keyed by the city id).
 */
public class SurfaceCityPicker {
	public List<Cityinfo> province_list = new ArrayList<Cityinfo>();
	public HashMap<String, List<Cityinfo>> city_map = new HashMap<String, List<Cityinfo>>();
	public HashMap<String, List<Cityinfo>> couny_map = new HashMap<String, List<Cityinfo>>();

	/**
	 * Expects an array of provinces, each with id, name and a city array whose entries carry id,
	 * name and an area array. A JSON or read error is only printed and keeps whatever was filled
	 * before it. A failure midway therefore gives partial data, and an unreadable file gives empty
	 * lists.
	 */
	public SurfaceCityPicker() {
		try {
			JSONArray provinces = new JSONArray(readArea());
			for (int i = 0; i < provinces.length(); i++) {
				JSONObject province = provinces.getJSONObject(i);
				province_list.add(new Cityinfo(province.getString("id"), province.getString("name")));
				JSONArray cities = province.getJSONArray("city");
				List<Cityinfo> cityList = new ArrayList<Cityinfo>();
				for (int j = 0; j < cities.length(); j++) {
					JSONObject city = cities.getJSONObject(j);
					cityList.add(new Cityinfo(city.getString("id"), city.getString("name")));
					JSONArray areas = city.getJSONArray("area");
					List<Cityinfo> areaList = new ArrayList<Cityinfo>();
					for (int k = 0; k < areas.length(); k++) {
						JSONObject area = areas.getJSONObject(k);
						areaList.add(new Cityinfo(area.getString("id"), area.getString("name")));
					}
					couny_map.put(city.getString("id"), areaList);
				}
				city_map.put(province.getString("id"), cityList);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copies the whole asset into memory in 4096-byte chunks and decodes it as UTF-8 in one step.
	 * This way a multi-byte character split across two reads still decodes correctly.
	 */
	private static String readArea() throws IOException {
		InputStream in = AppContext.getInstance().getAssets().open("area.json");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toString("UTF-8");
	}
}
