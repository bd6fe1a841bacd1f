/*
 * Mutable name-and-phone pair for one moving or local delivery company.
 */
package com.ralvato.model;

/**
 * 搬家/同城物流公司的名称和电话。
 */
public class HousePhone {
	private String name;
	private String phone;

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
}
