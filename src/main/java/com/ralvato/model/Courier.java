/*
 * Courier profile that converts to and from JSON. toJson and fromJson delegate to fastjson, which
 * works through the public getters and setters, so JSON keys follow accessor names rather than
 * private field names. Several fields are reachable under two accessor names; for example, getName
 * and getmName both read alias. The full constructor maps its parameters onto differently named
 * fields, and setName keeps alias non-null.
 */
package com.ralvato.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

public class Courier implements Serializable{

	private static final long serialVersionUID = 1L;
	private int ID;
	private int IDCardNum;
	private String userkey;
	private String usercode;
	private String alias = "";// 配送员别名，用于在对话时标志
	private String cellphone = "";// 配送员电话
	private String region;// 配送员地址
	private String email;// 配送员Email
	private String imgpath;//配送员头像
	private int mScore;// 配送员积分
	/**
	 * Defaults apply to the no-argument constructor and to fastjson parsing: level 5 and order
	 * count 10 until set. The full constructor overrides level but leaves ordercount at 10.
	 */
	private int mLevel = 5;// 配送员级别
	private int ordercount=10;// 配送员订单量
	private String organization;//配送员所在组织代号
	private String org_name;//配送员所在组织名称
	private int isdefault;//配送员是否已默认?
	private String key;
	private String mPassword;// 配送员密码

	private double lon;
	private double lat;
	private String evaluation1;
	private String evaluation2;
	private String evaluation3;
	
	public Courier(){}
	
    /**
     * Maps name to alias, address to region, phone to cellphone, expresscode to organization and
     * expressname to org_name. Unlike setName, a null name is stored as is. ID, IDCardNum, score,
     * email, image path, coordinates and evaluations keep their defaults.
     */
    public Courier(String userkey,
    		String usercode, String name, String address, String phone,String expresscode,String expressname,int level,
    		int isdefault,String key) {
    	super();
    	this.userkey=userkey;
    	this.usercode=usercode;
    	this.alias=name;
    	this.region=address;
    	this.cellphone=phone;
    	this.organization=expresscode;
    	this.org_name=expressname;
    	this.mLevel=level;
    	this.isdefault=isdefault;
    	this.key=key;
    	
    }
	public int getID() {
		return ID;
	}

	public void setID(int iD) {
		this.ID = iD;
	}

	public int getIDCardNum() {
		return IDCardNum;
	}

	public void setIDCardNum(int iDCardNum) {
		this.IDCardNum = iDCardNum;
	}

	
	public String getAddress() {
		return region;
	}

	public void setAddress(String address) {
		this.region = address;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public double getLon() {
		return lon;
	}

	public void setLon(double lon) {
		this.lon = lon;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public String getUsercode() {
		return usercode;
	}

	public void setUsercode(String usercode) {
		this.usercode = usercode;
	}

	public String getUserkey() {
		return userkey;
	}

	public void setUserkey(String userkey) {
		this.userkey = userkey;
	}

	/**
	 * Reads alias, the same value getmName returns.
	 */
	public String getName() {
		return alias;
	}

	/**
	 * Null and empty both become "", so after this call alias is never null.
	 */
	public void setName(String name) {
		if (name == null || name.length() == 0) {
			this.alias = "";
		} else {
			this.alias = name;
		}
	}

	

	public int getScore() {
		return mScore;
	}

	public void setScore(int score) {
		this.mScore = score;
	}

	public int getLevel() {
		return mLevel;
	}

	public void setLevel(int level) {
		this.mLevel = level;
	}

	
	public int getOrderCount() {
		return ordercount;
	}

	public void setOrderCount(int orderCount) {
		this.ordercount = orderCount;
	}

	
	/**
	 * Reads cellphone, which getmTelphoneNumber also returns.
	 */
	public String getTelphoneNumber() {
		return cellphone;
	}

	public void setTelphoneNumber(String telphoneNumber) {
		this.cellphone = telphoneNumber;
	}

	public String getPassword() {
		return mPassword;
	}

	public void setPassword(String password) {
		this.mPassword = password;
	}
	
	/**
	 * fastjson reads the public getters here, so region, for example, is written under the key
	 * derived from getAddress rather than under its field name.
	 */
	public String toJson() {
		return JSONObject.toJSONString(this);
	}
	
	/**
	 * fastjson creates the Courier with the no-argument constructor and fills it through setters,
	 * so keys absent from the text leave defaults such as level 5 and order count 10 in place.
	 */
	public static Courier fromJson(String json) {
		return JSON.parseObject(json, Courier.class);
	}

	public int getIsdefault() {
		return isdefault;
	}

	public void setIsdefault(int isdefault) {
		this.isdefault = isdefault;
	}

	/**
	 * Reads organization, which the full constructor fills from its expresscode parameter.
	 */
	public String getExpresecode() {
		return organization;
	}

	public void setExpresecode(String expresecode) {
		this.organization = expresecode;
	}

	public String getmName() {
		return alias;
	}

	public int getmScore() {
		return mScore;
	}

	public int getmLevel() {
		return mLevel;
	}

	public int getmOrderCount() {
		return ordercount;
	}

	public String getmTelphoneNumber() {
		return cellphone;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getOrg_name() {
		return org_name;
	}

	public void setOrg_name(String org_name) {
		this.org_name = org_name;
	}

	public String getImgpath() {
		return imgpath;
	}

	public void setImgpath(String imgpath) {
		this.imgpath = imgpath;
	}

	public String getEvaluation1() {
		return evaluation1;
	}

	public void setEvaluation1(String evaluation1) {
		this.evaluation1 = evaluation1;
	}

	public String getEvaluation2() {
		return evaluation2;
	}

	public void setEvaluation2(String evaluation2) {
		this.evaluation2 = evaluation2;
	}

	public String getEvaluation3() {
		return evaluation3;
	}

	public void setEvaluation3(String evaluation3) {
		this.evaluation3 = evaluation3;
	}
	
}
