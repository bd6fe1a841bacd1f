/*
 * Holds one saved address with its area, street text, owner name and phone, an int type and an int
 * default flag, plus a spare text field, a sync flag, an id and a long date. Area, address, type,
 * default flag, name and phone can be changed after construction. Bak, issync, id and date are
 * fixed by the ten-argument constructor and left at zero or null by the no-argument one.
 */
package com.ralvato.model;

/**
 * 常用地址（表 expressaddress）：type 1 收件，2 寄件。
 */
public class CommonAddress {
	private String bak;
	private int issync;
	private int id;
	private String area;
	private String address;
	private long date;
	private int type;
	private int isdefault;
	private String name;
	private String phonenumber;

	public CommonAddress() {
	}

	public CommonAddress(String bak, int issync, int id, String area, String address,
			long date, int type, int isdefault, String name, String phonenumber) {
		this.bak = bak;
		this.issync = issync;
		this.id = id;
		this.area = area;
		this.address = address;
		this.date = date;
		this.type = type;
		this.isdefault = isdefault;
		this.name = name;
		this.phonenumber = phonenumber;
	}

	public String getBak() {
		return bak;
	}
	public int getIssync() {
		return issync;
	}
	public int getId() {
		return id;
	}
	public String getArea() {
		return area;
	}
	public void setArea(String area) {
		this.area = area;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public long getDate() {
		return date;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public int getIsdefault() {
		return isdefault;
	}
	public void setIsdefault(int isdefault) {
		this.isdefault = isdefault;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getPhonenumber() {
		return phonenumber;
	}
	public void setPhonenumber(String phonenumber) {
		this.phonenumber = phonenumber;
	}
}
