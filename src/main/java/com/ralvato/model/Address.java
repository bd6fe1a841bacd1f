/*
 * Address record with id, default and sync flags, type, city, address text, creation time, a bak
 * note, key and name, held in plain getter and setter pairs with no checks. Accessor names differ
 * from field names in places: getArea and setArea read and write city, getDate and setDate use
 * cdatetime, and getID and setID use id.
 */
package com.ralvato.model;

public class Address {
	private int id;
	private int isdefault;
	private int type;
	private int issync;
	private String city;
	private String address;
	private long cdatetime;
	private String bak;
	private String key;
	private String name;
	
	public Address()
	{}
	
	/**
	 * The nine-argument form leaves name null; idefault goes to isdefault, isync to issync, area
	 * to city and date to cdatetime.
	 */
	public Address(int id,int idefault,int type,int isync,
			String area,String address,long date,
			String bak,String key)
	{
		this.id=id;
		this.isdefault=idefault;
		this.type=type;
		this.issync=isync;
		this.city=area;
		this.address=address;
		this.cdatetime=date;
		this.bak=bak;
		this.key=key;
	}
	
	/**
	 * Same mapping as the nine-argument constructor, with name also set.
	 */
	public Address(int id,int idefault,int type,int isync,
			String area,String address,long date,
			String bak,String key,String name)
	{
		this.id=id;
		this.isdefault=idefault;
		this.type=type;
		this.issync=isync;
		this.city=area;
		this.address=address;
		this.cdatetime=date;
		this.bak=bak;
		this.key=key;
		this.name=name;
	}
	
	public int getID() {
		return id;
	}
	public void setID(int iD) {
		this.id = iD;
	}
	public int getIsdefault() {
		return isdefault;
	}
	public void setIsdefault(int isdefault) {
		this.isdefault = isdefault;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public int getIssync() {
		return issync;
	}
	public void setIssync(int issync) {
		this.issync = issync;
	}
	public String getArea() {
		return city;
	}
	public void setArea(String area) {
		this.city = area;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public long getDate() {
		return cdatetime;
	}
	public void setDate(long date) {
		this.cdatetime = date;
	}
	public String getBak() {
		return bak;
	}
	public void setBak(String bak) {
		this.bak = bak;
	}
	public String getKey() {
		return key;
	}
	public void setKey(String key) {
		this.key = key;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
}
