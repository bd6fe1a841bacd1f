/*
 * Immutable pair of a numeric province id and the province name.
 */
package com.ralvato.model;

/**
 * 省份（表 Province 的一行）。
 */
public class Province {
	private int provinceID;
	private String province;

	public Province(int provinceID, String province) {
		this.provinceID = provinceID;
		this.province = province;
	}

	public int getProvinceID() {
		return provinceID;
	}

	public String getProvince() {
		return province;
	}
}
