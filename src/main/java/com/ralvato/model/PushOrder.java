/*
 * Carries one pushed order request: price and addprice, call, send and receive coordinates,
 * receive address and zip, counters for calls and pushes, type codes, a user note and a voice file
 * name. It only stores values; no method computes, converts or checks anything.
 */
package com.ralvato.model;

public class PushOrder {
	public PushOrder() {
		super();
	}
	/**
	 * Fields are package-private, so code in com.ralvato.model can set them without the setters. A
	 * new instance has every number at 0 and every String at null.
	 */
	int addprice;
	public int getAddprice() {
		return addprice;
	}
	public void setAddprice(int addprice) {
		this.addprice = addprice;
	}
	public int getCallcount() {
		return callcount;
	}
	public void setCallcount(int callcount) {
		this.callcount = callcount;
	}
	/**
	 * Each location is a pair of doubles: calllat with callng, sendlat with sendlng, and
	 * receivelat with receivelng. The class keeps no rule linking the two halves of a pair.
	 */
	public double getCalllat() {
		return calllat;
	}
	public void setCalllat(double calllat) {
		this.calllat = calllat;
	}
	public double getCallng() {
		return callng;
	}
	public void setCallng(double callng) {
		this.callng = callng;
	}
	public int getCalltype() {
		return calltype;
	}
	public void setCalltype(int calltype) {
		this.calltype = calltype;
	}
	public int getGoodstype() {
		return goodstype;
	}
	public void setGoodstype(int goodstype) {
		this.goodstype = goodstype;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	/**
	 * This is an int, unlike the long idatetime in Order, so copying from Order needs a cast from
	 * long, and values above 2147483647 do not fit.
	 */
	public int getIdatetime() {
		return idatetime;
	}
	public void setIdatetime(int idatetime) {
		this.idatetime = idatetime;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public double getPrice() {
		return price;
	}
	public void setPrice(double price) {
		this.price = price;
	}
	public int getPushcount() {
		return pushcount;
	}
	public void setPushcount(int pushcount) {
		this.pushcount = pushcount;
	}
	public String getReceiveaddress() {
		return receiveaddress;
	}
	public void setReceiveaddress(String receiveaddress) {
		this.receiveaddress = receiveaddress;
	}
	public double getReceivelat() {
		return receivelat;
	}
	public void setReceivelat(double receivelat) {
		this.receivelat = receivelat;
	}
	public double getReceivelng() {
		return receivelng;
	}
	public void setReceivelng(double receivelng) {
		this.receivelng = receivelng;
	}
	public String getReceivezip() {
		return receivezip;
	}
	public void setReceivezip(String receivezip) {
		this.receivezip = receivezip;
	}
	public double getSendlat() {
		return sendlat;
	}
	public void setSendlat(double sendlat) {
		this.sendlat = sendlat;
	}
	public double getSendlng() {
		return sendlng;
	}
	public void setSendlng(double sendlng) {
		this.sendlng = sendlng;
	}
	public String getSid() {
		return sid;
	}
	public void setSid(String sid) {
		this.sid = sid;
	}
	/**
	 * This is an int, while Order keeps specialrequire as a String under a differently spelled
	 * name, so the values cannot be assigned directly between the two classes.
	 */
	public int getSpecailrequire() {
		return specailrequire;
	}
	public void setSpecailrequire(int specailrequire) {
		this.specailrequire = specailrequire;
	}
	public String getUsercode() {
		return usercode;
	}
	public void setUsercode(String usercode) {
		this.usercode = usercode;
	}
	public String getUsernote() {
		return usernote;
	}
	public void setUsernote(String usernote) {
		this.usernote = usernote;
	}
	public String getVoicefile() {
		return voicefile;
	}
	public void setVoicefile(String voicefile) {
		this.voicefile = voicefile;
	}
	int callcount;
	double calllat;
	double callng;
	int calltype;
	int goodstype;
	int id;
	int idatetime;
	String name;
	double price;
	int pushcount;
	String receiveaddress;
	double receivelat;
	double receivelng;
	String receivezip;
	double sendlat;
	double sendlng;
	String sid;
	int specailrequire;
	String usercode;
	String usernote;
	String voicefile;
	
}
