/*
 * Plain holder for one waybill lookup: the express company code and name, the waybill number, a
 * spare text field, a text status, an int type and the owning user key, all readable and writable
 * except the ID.
 */
package com.ralvato.model;

/**
 * 运单查询记录（表 checkrecord）。
 */
public class CheckRecord {
	/**
	 * Written only by the eight-argument constructor; no accessor exposes it.
	 */
	private int ID;
	private String expresscode;
	private String expressname;
	private String recordno;
	private String bak;
	/**
	 * Status is kept as text while type is an int, so callers compare the two differently.
	 */
	private String status;
	private int type;
	private String key;

	public CheckRecord() {
	}

	public CheckRecord(int ID, String expresscode, String expressname, String recordno,
			String bak, String status, int type, String key) {
		this.ID = ID;
		this.expresscode = expresscode;
		this.expressname = expressname;
		this.recordno = recordno;
		this.bak = bak;
		this.status = status;
		this.type = type;
		this.key = key;
	}

	public String getExpresscode() {
		return expresscode;
	}
	public void setExpresscode(String expresscode) {
		this.expresscode = expresscode;
	}
	public String getExpressname() {
		return expressname;
	}
	public void setExpressname(String expressname) {
		this.expressname = expressname;
	}
	public String getRecordno() {
		return recordno;
	}
	public void setRecordno(String recordno) {
		this.recordno = recordno;
	}
	public String getBak() {
		return bak;
	}
	public void setBak(String bak) {
		this.bak = bak;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getKey() {
		return key;
	}
	public void setKey(String key) {
		this.key = key;
	}
}
