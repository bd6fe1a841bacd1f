/*
 * Immutable row of the Admin table holding six strings for an administrative area and its province
 * and city; only the area name can be read back.
 */
package com.ralvato.model;

/**
 * 城市（表 Admin 的一行）。
 */
public class City {
	private String adminName;
	private String adminCode;
	private String provinceID;
	private String province;
	private String cityID;
	private String cityName;

	public City(String adminName, String adminCode, String provinceID,
			String province, String cityID, String cityName) {
		this.adminName = adminName;
		this.adminCode = adminCode;
		this.provinceID = provinceID;
		this.province = province;
		this.cityID = cityID;
		this.cityName = cityName;
	}

	public String getAdminName() {
		return adminName;
	}
}
