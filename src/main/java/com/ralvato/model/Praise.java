/*
 * Carries one record tied to an order: sid, orderno and ordertype identify it. The remaining
 * fields come in parallel c-prefixed and r-prefixed sets, each with five int values, an enable
 * flag, a remark and a datetime, plus cuser, vuser, id and name. Every method only copies a field
 * in or out, and there are no checks on the values.
 */
package com.ralvato.model;

public class  Praise {
	public String getSid() {
		return sid;
	}
	public void setSid(String sid) {
		this.sid = sid;
	}
	String sid;
	public String getCuser() {
		return cuser;
	}
	public void setCuser(String cuser) {
		this.cuser = cuser;
	}
	public String getVuser() {
		return vuser;
	}
	public void setVuser(String vuser) {
		this.vuser = vuser;
	}
	String cuser;
	String vuser;
	int rvalue2;
	int rvalue1;
	String orderno;
	int ordertype;
	public int getRvalue2() {
		return rvalue2;
	}
	public void setRvalue2(int rvalue2) {
		this.rvalue2 = rvalue2;
	}
	public int getRvalue1() {
		return rvalue1;
	}
	public void setRvalue1(int rvalue1) {
		this.rvalue1 = rvalue1;
	}
	public String getOrderno() {
		return orderno;
	}
	public void setOrderno(String orderno) {
		this.orderno = orderno;
	}
	public int getOrdertype() {
		return ordertype;
	}
	public void setOrdertype(int ordertype) {
		this.ordertype = ordertype;
	}
	

	public long getCdatetime() {
		return cdatetime;
	}
	public void setCdatetime(long cdatetime) {
		this.cdatetime = cdatetime;
	}
	long cdatetime;
	
	/**
	 * The constructor sets nothing, so the ints and longs start at 0, both enable flags start at
	 * false, and every String is null until a setter runs.
	 */
	public Praise() {
		super();
	}
	int rvalue5;
	int rvalue4;
	String  cremark;
	public int getRvalue5() {
		return rvalue5;
	}
	public void setRvalue5(int rvalue5) {
		this.rvalue5 = rvalue5;
	}
	public int getRvalue4() {
		return rvalue4;
	}
	public void setRvalue4(int rvalue4) {
		this.rvalue4 = rvalue4;
	}
	public String getCremark() {
		return cremark;
	}
	public void setCremark(String cremark) {
		this.cremark = cremark;
	}
	public int getRvalue3() {
		return rvalue3;
	}
	public void setRvalue3(int rvalue3) {
		this.rvalue3 = rvalue3;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getRremark() {
		return rremark;
	}
	public void setRremark(String rremark) {
		this.rremark = rremark;
	}
	public int getCvalue1() {
		return cvalue1;
	}
	public void setCvalue1(int cvalue1) {
		this.cvalue1 = cvalue1;
	}
	public long getRdatetime() {
		return rdatetime;
	}
	public void setRdatetime(long rdatetime) {
		this.rdatetime = rdatetime;
	}
	public int getCvalue2() {
		return cvalue2;
	}
	public void setCvalue2(int cvalue2) {
		this.cvalue2 = cvalue2;
	}
	/**
	 * The boolean accessors use the is prefix, so JavaBeans-style property lookup sees them as
	 * cenable and renable.
	 */
	public boolean isCenable() {
		return cenable;
	}
	public void setCenable(boolean cenable) {
		this.cenable = cenable;
	}
	public int getCvalue3() {
		return cvalue3;
	}
	public void setCvalue3(int cvalue3) {
		this.cvalue3 = cvalue3;
	}
	public int getCvalue4() {
		return cvalue4;
	}
	public void setCvalue4(int cvalue4) {
		this.cvalue4 = cvalue4;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getCvalue5() {
		return cvalue5;
	}
	public void setCvalue5(int cvalue5) {
		this.cvalue5 = cvalue5;
	}
	public boolean isRenable() {
		return renable;
	}
	public void setRenable(boolean renable) {
		this.renable = renable;
	}
	/**
	 * Fields declared here and above are package-private, so other classes in com.ralvato.model
	 * can assign them without going through the setters.
	 */
	int rvalue3;
	int cvalue4;
	int id;
	String rremark;
	int cvalue1;
	long rdatetime;
	int cvalue2;
	boolean cenable;
	int cvalue3;

	String name;
	int cvalue5;
	boolean renable;

}
