/*
 * Express company record: name, code, website, phone, type, logo and an integer usable flag, plus
 * address, office location and a selection flag. Values come from the eight-argument constructor
 * or from setters. Several accessors use prefixed names (getmUrl, getiType, getmCode) for url,
 * type and code.
 */
package com.ralvato.model;

import com.baidu.location.BDLocation;

public class ExpressCompany {
	private int ID;
	private String name;// 快递公司名字
	private String code;
	private String url;
	private String phone;
	private int type;
	private String logo;
	/**
	 * Filled from the constructor's int isenable parameter; the boolean isenable field below is
	 * separate and changes only through setIsenable.
	 */
	private int iscanuse;
	public void setLogo(String logo) {
		this.logo = logo;
	}

	private String mAddress;
	private BDLocation mOfficeLocation;
	/**
	 * Both boolean flags start false because the constructor sets neither; mAddress and
	 * mOfficeLocation likewise stay null until their setters run.
	 */
	private boolean isSelected;
	private boolean isenable;

	public ExpressCompany(int id, String name, String code, String url,
			String phone, int type, String logo, int isenable) {
		this.ID = id;
		this.name = name;
		this.code = code;
		this.url = url;
		this.phone = phone;
		this.type = type;
		this.logo = logo;
		this.iscanuse = isenable;
	}
	
	public ExpressCompany()
	{}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return mAddress;
	}

	public void setAddress(String address) {
		this.mAddress = address;
	}

	public BDLocation getOfficeLocation() {
		return mOfficeLocation;
	}

	public void setOfficeLocation(BDLocation officeLocation) {
		this.mOfficeLocation = officeLocation;
	}

	/**
	 * Reads phone, which the constructor fills from its phone argument.
	 */
	public String getTelphone() {
		return phone;
	}

	public void setTelphone(String telphone) {
		this.phone = telphone;
	}

	public String getmUrl() {
		return url;
	}
	
	public int getiType() {
		return type;
	}
	public String getmCode() {
		return code;
	}

	public String getLogo() {
		return logo;
	}

	public int getID() {
		return ID;
	}

	public void setID(int iD) {
		this.ID = iD;
	}

	public boolean isIsenable() {
		return isenable;
	}

	public void setIsenable(boolean isenable) {
		this.isenable = isenable;
	}

	public void setmUrl(String mUrl) {
		this.url = mUrl;
	}

	public void setiType(int iType) {
		this.type = iType;
	}

	public void setmCode(String mCode) {
		this.code = mCode;
	}

	public int getIsCanuse() {
		return iscanuse;
	}

	public void setIsCanuse(int isCanuse) {
		this.iscanuse = isCanuse;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
	
}
