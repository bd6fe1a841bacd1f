package com.dorlevex.view;

/**
 * One entry of the area data (province, city or district): its code and name.
 */
public class Cityinfo {
	private String id;
	private String city_name;

	public Cityinfo(String id, String city_name) {
		this.id = id;
		this.city_name = city_name;
	}

	public String getId() {
		return id;
	}

	public String getCity_name() {
		return city_name;
	}
}
