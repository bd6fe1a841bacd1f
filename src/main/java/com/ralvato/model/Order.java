/*
 * Represents a serialisable user order, filled by the constructor, by setters or by fromJson.
 * fromJson reads the "data" object of a JSON string into the fields, then calls getDatabyKey with
 * the parsed receiveuser. getDatabyKey sends a blocking HTTP POST to the user/detail path and
 * copies the returned cellphone, alias and organization into the pickuper phone, the pickuper and
 * the express code. The pickuper name is kept in the alias field and is read back through
 * TransferUtils.Decode.
 */
package com.ralvato.model;

import com.ralvato.utils.HttpRestClient;
import com.ralvato.utils.TransferUtils;

import java.io.IOException;
import java.io.Serializable;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class Order implements Serializable{
	/**
	 * 用户订单实体类
	 */
	private static final long serialVersionUID = 1L;
	
	public Order() {
		
	}
	
	/**
	 * pickuper and pickuperphone go straight into alias and cellphone, bypassing setPickuper, so
	 * an empty pickuper stays empty here. complainttel, valume, packagecount and expresscode are
	 * not set and keep their defaults.
	 */
	public Order(int addprice, String address, String callid,
			String gooddesc, String goodsname, int iD, long idatetime,
			double lat, double lng, String name, String orderno,
			String orderstatus, double price, String receiveuser,
			String remark, String sid, String specialrequire, long updatetime,
			String usercode,String weight,String pickuper,String pickuperphone) {
		super();
		this.addprice = addprice;
		this.address = address;
		this.callid = callid;
		this.gooddesc = gooddesc;
		this.goodsname = goodsname;
		ID = iD;
		this.idatetime = idatetime;
		this.lat = lat;
		this.lng = lng;
		this.name = name;
		this.orderno = orderno;
		this.orderstatus = orderstatus;
		this.price = price;
		this.receiveuser = receiveuser;
		this.remark = remark;
		this.sid = sid;
		this.specialrequire = specialrequire;
		this.updatetime = updatetime;
		this.usercode = usercode;
		this.weight = weight;
		this.alias = pickuper;
		this.cellphone = pickuperphone;
	}
	int ID;
	/**
	 * alias, cellphone, expresscode and callid start as empty strings, so getPickuperPhone and
	 * getExpresscode return "" rather than null when the user lookup fails; the other reference
	 * fields start as null.
	 */
	private String alias ="";
	private String cellphone="";
	private String expresscode="";
	int addprice;
	String address;
	String callid ="";
	String complainttel;
	String gooddesc;
	String goodsname;
	long idatetime;
	double lat;
	double lng;
	String name;
	String orderno;
	String orderstatus;
	double price;
	String receiveuser;
	String remark;
	String sid;
	String specialrequire;
	long updatetime;
	String usercode;
	String weight;
	String valume;
	int packagecount;
	
	public int getID() {
		return ID;
	}
	public void setID(int iD) {
		ID = iD;
	}
	public int getAddprice() {
		return addprice;
	}
	public void setAddprice(int addprice) {
		this.addprice = addprice;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getCallid() {
		return callid;
	}
	public void setCallid(String callid) {
		this.callid = callid;
	}
	public String getGooddesc() {
		return gooddesc;
	}
	public void setGooddesc(String gooddesc) {
		this.gooddesc = gooddesc;
	}
	public String getGoodsname() {
		return goodsname;
	}
	public void setGoodsname(String goodsname) {
		this.goodsname = goodsname;
	}
	public long getIdatetime() {
		return idatetime;
	}
	public void setIdatetime(long idatetime) {
		this.idatetime = idatetime;
	}
	public double getLat() {
		return lat;
	}
	public void setLat(double lat) {
		this.lat = lat;
	}
	public double getLng() {
		return lng;
	}
	public void setLng(double lng) {
		this.lng = lng;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getOrderno() {
		return orderno;
	}
	public void setOrderno(String orderno) {
		this.orderno = orderno;
	}
	public String getOrderstatus() {
		return orderstatus;
	}
	public void setOrderstatus(String orderstatus) {
		this.orderstatus = orderstatus;
	}
	public double getPrice() {
		return price;
	}
	public void setPrice(double price) {
		this.price = price;
	}
	public String getReceiveuser() {
		return receiveuser;
	}
	public void setReceiveuser(String receiveuser) {
		this.receiveuser = receiveuser;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public String getSid() {
		return sid;
	}
	public void setSid(String sid) {
		this.sid = sid;
	}
	public String getSpecialrequire() {
		return specialrequire;
	}
	public void setSpecialrequire(String specialrequire) {
		this.specialrequire = specialrequire;
	}
	public long getUpdatetime() {
		return updatetime;
	}
	public void setUpdatetime(long updatetime) {
		this.updatetime = updatetime;
	}
	public String getUsercode() {
		return usercode;
	}
	public void setUsercode(String usercode) {
		this.usercode = usercode;
	}
	public String getWeight() {
		return weight;
	}
	public void setWeight(String weight) {
		this.weight = weight;
	}

	public String getComplainttel() {
		return complainttel;
	}

	public void setComplainttel(String complainttel) {
		this.complainttel = complainttel;
	}
	
	public String getVolume() {
		return valume;
	}
	
	public void setVolume(String volume) {
		this.valume = volume;
	}
	
	public int getPackagecount() {
        return packagecount;
    }

    public void setPackagecount(int packagecount) {
        this.packagecount = packagecount;
    }
    
    public String getExpresscode() {
        return expresscode;
    }

    public void setExpresscode(String expresscode) {
        this.expresscode = expresscode;
    }

	/**
	 * Any missing key or wrong type in the data object throws JSONException, and the whole result
	 * becomes null, so callers must check for null. The user lookup runs only after every field
	 * has been read, because it needs receiveuser. Its own failures are caught inside getDatabyKey
	 * and do not null the order.
	 */
	public static Order fromJson(String string) {
		Order order=null;
		try {
			JSONObject jobj = new JSONObject(string);
			order= new Order();
			JSONObject jdata = jobj.getJSONObject("data");
			order.address= jdata.getString("address");
			order.orderno= jdata.getString("orderno");
			order.addprice= jdata.getInt("addprice");
			order.callid= jdata.getString("callid");
			order.gooddesc= jdata.getString("gooddesc");
			order.goodsname= jdata.getString("goodsname");
			order.ID= jdata.getInt("id");
			order.idatetime= jdata.getLong("idatetime");
			order.lat= jdata.getDouble("lat");
			order.lng= jdata.getDouble("lng");
			order.name= jdata.getString("name");
			order.orderstatus= jdata.getString("orderstatus");
			order.price= jdata.getDouble("price");
			order.receiveuser= jdata.getString("receiveuser");
			order.remark= jdata.getString("remark");
			order.sid= jdata.getString("sid");
			order.specialrequire= jdata.getString("specialrequire");
			order.updatetime= jdata.getLong("updatetime");
			order.usercode= jdata.getString("usercode");
			order.weight= jdata.getString("weight");
			// Blocks on the network request before fromJson returns.
			getDatabyKey(order.receiveuser,order);
		} catch (JSONException e) {
			order=null;
		}		
		return order;
	}
	public String getPickuper()
	{
		return TransferUtils.Decode(alias);
	}
	public void setPickuperPhone(String pickuperphone)
	{
		cellphone=    pickuperphone;
	}
	public String getPickuperPhone()
	{
		return cellphone;
	}
	
	/**
	 * A null or empty name is replaced with a fixed default name, so alias is never empty after
	 * this call; any other value is stored as given.
	 */
	public void setPickuper(String pickuper) {
		if((null==pickuper)||(pickuper.length()==0))
		{
			alias="张师傅";
		}
		else
		{
			alias = pickuper;
		}
	}
	/**
	 * Fills the order's pickuper fields from the user/detail response for key. Nothing is
	 * returned, and on any exception the order keeps whatever was already set.
	 */
	public static void getDatabyKey(String key,Order order) {
		try {       
             HttpClient client = new DefaultHttpClient();         
             HttpPost post = new HttpPost();   //创建一个POST请求对象            
             String strUrl = HttpRestClient.BASE_URL + "user/detail";         
              // key passes through String.valueOf first, so a null key is sent as the text null.
              // URLEncoder with UTF-8 turns a space into +, so "a b" becomes "a+b".
              strUrl+="?key=" + URLEncoder.encode(String.valueOf(key), "UTF-8") + "&usercode=admin";             
              post.setURI(URI.create(strUrl));
             HttpResponse resp;//发送请求，并获得得到一个相应
             resp = client.execute(post);          
              //通过EntityUtils 类获取内容         
              String res = EntityUtils.toString(resp.getEntity());         
              // 每次新建的客户端用完即关闭，连接不会越积越多
              client.getConnectionManager().shutdown();
              //判断状态
              JSONObject jobj = new JSONObject(res);
              int result = jobj.getInt("result");
              // Only a result of 1 updates the order; any other value leaves it as it was.
              if(result == 1)
              {
            	  jobj = jobj.getJSONObject("data");
            	  // cellphone is written before alias and organization are read, so if a later key
            	  // is missing, the phone has already changed while the other fields have not.
            	  order.cellphone = jobj.getString("cellphone");
            	  String alias = jobj.getString("alias");
            	  // The alias is URL-decoded and then passed through setPickuper, so an empty
            	  // alias from the server becomes the default name.
            	  alias = URLDecoder.decode( alias,"UTF-8");
            	  order.setPickuper( alias);
            	  String organization = jobj.getString("organization");
                  order.setExpresscode(organization);

              }
             // Prints the raw response whatever the result code.
             System.out.println(res);     
              } catch (ClientProtocolException e) {          
               // ClientProtocolException extends IOException, so this clause handles it before the
               // general IOException clause; all three clauses only print the stack trace.
               e.printStackTrace();      
              } catch (IOException e) {        
                e.printStackTrace();    
              } catch (Exception e) {
            	  e.printStackTrace();
              }
	}
}
