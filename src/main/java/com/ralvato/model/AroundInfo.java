/*
 * Plain holder of three strings set and read through accessors; the JSON text is not parsed here.
 */
package com.ralvato.model;

/**
 * 周边快递员信息：baseUserInfo 与 location 都是 JSON 文本。
 */
public class AroundInfo {
	private String baseUserInfo;
	private String location;
	private String locationString;

	public String getBaseUserInfo() {
		return baseUserInfo;
	}

	public void setBaseUserInfo(String baseUserInfo) {
		this.baseUserInfo = baseUserInfo;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public void setLocationString(String locationString) {
		this.locationString = locationString;
	}
}
