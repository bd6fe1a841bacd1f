/*
 * Serializable record of one delivery call: sender and receiver addresses and coordinates, goods
 * details, price, pickup person and courier key. Most members are plain getter and setter pairs.
 * The two address getters URL-decode the stored text on every read. fromJson builds a partial
 * instance from a JSON payload, writing the package-private fields directly and keeping the raw
 * text in callJson.
 */
package com.ralvato.model;

import java.io.Serializable;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class Caller implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Raw JSON text passed to fromJson; the other setters never update it, so it can disagree with
	 * the fields after later changes.
	 */
	private String callJson;
	/**
	 * Package-private fields without modifiers are what fromJson assigns directly; any class in
	 * this package can do the same without going through the setters.
	 */
	int status;
	long callid;
	double sendlat;
	double sendlng;
	double receivelat;
	double receivelng;
	double price;
	int calltype;
	int callcount;
	String sid;
	private String sendName;// 寄件人姓名
	private String sendcity;//编辑寄件人地址用，寄件人所在城市
	private String senddistrict;//编辑寄件人地址用，寄件人所在区名称
	private String sendprovince;// 编辑寄件人地址用，寄件人所在省份
	private String receiveName;// 收件人姓名
	private String receivePhone;// 收件人电话
	/**
	 * Coordinates of the call itself, separate from the send and receive coordinates above.
	 */
	double calllat;
	double calllng;
	int addprice;
	/**
	 * These text fields start as "0" rather than null, so code that never sets them reads "0"; the
	 * group from voicefile onward starts as "" instead.
	 */
	String weight = "0";
	String usercode = "0";
	String sendaddress = "0";
	String receiveaddress = "0";
	/**
	 * receiver and receiverPhone are distinct from receiveName and receivePhone above; each pair
	 * has its own accessors and defaults ("0" here, null there), and nothing copies one pair into
	 * the other.
	 */
	String receiver="0";
	String receiverPhone="0";
	String receivezip = "0";
	String valume = "0";
	String senderphone = "0";
	String voicefile = "";
	long idatetime;
	String key = "";
	int id;
	String name = "";
	String goodsname = "";
	String specailrequire = "";
	String goodstype = "";
	String usernote = "";
	String goodsdesc = "";
	/**
	 * Filled by fromJson from the payload's count key; callcount is a separate field that fromJson
	 * leaves at 0.
	 */
	int pushcount;
	/**
	 * pickuper and pickuperphone default to "", while courierkey and expresscode below stay null
	 * until set.
	 */
	private String pickuper="";
	private String pickuperphone="";
	String courierkey;
	String expresscode;
	
	public String getSendName() {
		return sendName;
	}
	public void setSendName(String sendName) {
		this.sendName = sendName;
	}
	public String getReceiveName() {
		return receiveName;
	}
	public void setReceiveName(String receiveName) {
		this.receiveName = receiveName;
	}
	public String getReceivePhone() {
		return receivePhone;
	}
	public void setReceivePhone(String receivePhone) {
		this.receivePhone = receivePhone;
	}
	public String getCallJson() {
		return callJson;
	}
	public void setCallJson(String callJson) {
		this.callJson = callJson;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public String getWeight() {
		return weight;
	}
	public void setWeight(String weight) {
		this.weight = weight;
	}
	public String getUsercode() {
		return usercode;
	}
	public void setUsercode(String usercode) {
		this.usercode = usercode;
	}
	/**
	 * Decodes the stored text as UTF-8 URL form on each read, so "a%20b" and "a+b" both come back
	 * as "a b". If decoding throws, for example on "100%" with a dangling percent sign, the stack
	 * trace is printed and the raw stored text is returned instead.
	 */
	public String getSendaddress() {
		String receive;
		try {
			receive=URLDecoder.decode(sendaddress, "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
			receive=sendaddress;
		}
		return receive;
	}
	/**
	 * Stores the text as given; since the getter decodes again, writing back a value read from
	 * getSendaddress that holds a literal plus sign makes the next read show a space there.
	 */
	public void setSendaddress(String sendaddress) {
		this.sendaddress = sendaddress;
	}
	/**
	 * Same decode-on-read with raw fallback as getSendaddress, applied to receiveaddress.
	 */
	public String getReceiveaddress() {
		String receive;
		try {
			receive=URLDecoder.decode(receiveaddress, "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
			receive=receiveaddress;
		}
		return receive;
	}
	public void setReceiveaddress(String receiveaddress) {
		this.receiveaddress = receiveaddress;
	}
	public String getReceivezip() {
		return receivezip;
	}
	public void setReceivezip(String receivezip) {
		this.receivezip = receivezip;
	}
	public String getValume() {
		return valume;
	}
	public void setValume(String valume) {
		this.valume = valume;
	}
	public String getSenderphone() {
		return senderphone;
	}
	public void setSenderphone(String senderphone) {
		this.senderphone = senderphone;
	}
	public String getVoicefile() {
		return voicefile;
	}
	public void setVoicefile(String voicefile) {
		this.voicefile = voicefile;
	}
	public long getIdatetime() {
		return idatetime;
	}
	public void setIdatetime(long idatetime) {
		this.idatetime = idatetime;
	}
	public int getCallcount() {
		return callcount;
	}
	public void setCallcount(int callcount) {
		this.callcount = callcount;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public double getSendlng() {
		return sendlng;
	}
	public void setSendlng(double sendlng) {
		this.sendlng = sendlng;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public double getReceivelng() {
		return receivelng;
	}
	public void setReceivelng(double receivelng) {
		this.receivelng = receivelng;
	}
	public int getAddprice() {
		return addprice;
	}
	public void setAddprice(int addprice) {
		this.addprice = addprice;
	}
	public double getCalllat() {
		return calllat;
	}
	public void setCalllat(double calllat) {
		this.calllat = calllat;
	}
	public String getKey() {
		return key;
	}
	public void setKey(String key) {
		this.key = key;
	}
	public String getSid() {
		return sid;
	}
	public void setSid(String sid) {
		this.sid = sid;
	}
	public double getSendlat() {
		return sendlat;
	}
	public void setSendlat(double sendlat) {
		this.sendlat = sendlat;
	}
	public int getCalltype() {
		return calltype;
	}
	public void setCalltype(int calltype) {
		this.calltype = calltype;
	}
	public String getGoodsname() {
		return goodsname;
	}
	public void setGoodsname(String goodsname) {
		this.goodsname = goodsname;
	}
	public String getSpecailrequire() {
		return specailrequire;
	}
	public void setSpecailrequire(String specailrequire) {
		this.specailrequire = specailrequire;
	}
	public double getReceivelat() {
		return receivelat;
	}
	public void setReceivelat(double receivelat) {
		this.receivelat = receivelat;
	}
	public double getPrice() {
		return price;
	}
	public void setPrice(double price) {
		this.price = price;
	}

	public long getCallid() {
		return callid;
	}

	public void setCallid(long callid) {
		this.callid = callid;
	}

	public int getPushcount() {
		return pushcount;
	}

	public void setPushcount(int pushcount) {
		this.pushcount = pushcount;
	}

	public String getGoodstype() {
		return goodstype;
	}

	public void setGoodstype(String goodstype) {
		this.goodstype = goodstype;
	}

	public String getUsernote() {
		return usernote;
	}

	public void setUsernote(String usernote) {
		this.usernote = usernote;
	}

	public String getGoodsdesc() {
		return goodsdesc;
	}

	public void setGoodsdesc(String goodsdesc) {
		this.goodsdesc = goodsdesc;
	}
	public double getCalllng() {
		return calllng;
	}
	public void setCalllng(double calllng) {
		this.calllng = calllng;
	}
	public String getReceiver() {
		return receiver;
	}
	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}
	public String getReceiverPhone() {
		return receiverPhone;
	}
	public void setReceiverPhone(String receiverPhone) {
		this.receiverPhone = receiverPhone;
	}
	public String getPickuper() {
		return pickuper;
	}
	public void setPickuper(String pickuper) {
		this.pickuper = pickuper;
	}
	public String getPickuperphone() {
		return pickuperphone;
	}
	public void setPickuperphone(String pickuperphone) {
		this.pickuperphone = pickuperphone;
	}
	public String getCourierkey() {
		return courierkey;
	}
	public void setCourierkey(String courierkey) {
		this.courierkey = courierkey;
	}
	public String getExpresscode() {
		return expresscode;
	}
	public void setExpresscode(String expresscode) {
		this.expresscode = expresscode;
	}
    
	/**
	 * Only callid, count, orderdt and voicefile are read. The rest keeps the field defaults, and
	 * the full text is kept in callJson.
	 */
	public static Caller fromJson(String json) {
		// Stays null only when the text cannot be parsed as a JSON object. Once the instance
		// exists, a missing or mistyped callid, count or orderdt stops the remaining assignments,
		// but the partly filled instance is still returned.
		Caller caller=null;
		
		try {
			JSONObject jsonObj = new JSONObject(json);
			caller=new Caller();
			// Example: {"callid":7} sets callid to 7, then getInt("count") throws, so pushcount,
			// idatetime, voicefile and callJson keep their defaults.
			caller.callid = jsonObj.getLong("callid");
			caller.pushcount = jsonObj.getInt("count");
			caller.idatetime = jsonObj.getLong("orderdt");
			// optString returns "" when the key is absent instead of throwing, so a missing
			// voicefile never aborts parsing.
			caller.voicefile = jsonObj.optString("voicefile");
			// Assigned last, so callJson is set only when all three required keys were read.
			caller.callJson=json;

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return caller;
	}
	public String getSendprovince() {
		return sendprovince;
	}
	public void setSendprovince(String sendprovince) {
		this.sendprovince = sendprovince;
	}
	public String getSendcity() {
		return sendcity;
	}
	public void setSendcity(String sendcity) {
		this.sendcity = sendcity;
	}
	public String getSenddistrict() {
		return senddistrict;
	}
	public void setSenddistrict(String senddistrict) {
		this.senddistrict = senddistrict;
	}
	
}
