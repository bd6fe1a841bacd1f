/*
 * Mutable address with an int _id and four strings, sheng, shi, qu and detail, each with a getter
 * and a setter; the id keeps its leading underscore in get_id and set_id.
 */
package com.ralvato.model;

/**
 * 常用寄件地址（surface 库的 address 表）：省、市、区、详细地址。
 */
public class SurfaceCity {
	private int _id;
	private String sheng;
	private String shi;
	private String qu;
	private String detail;

	public int get_id() {
		return _id;
	}
	public void set_id(int _id) {
		this._id = _id;
	}
	public String getSheng() {
		return sheng;
	}
	public void setSheng(String sheng) {
		this.sheng = sheng;
	}
	public String getShi() {
		return shi;
	}
	public void setShi(String shi) {
		this.shi = shi;
	}
	public String getQu() {
		return qu;
	}
	public void setQu(String qu) {
		this.qu = qu;
	}
	public String getDetail() {
		return detail;
	}
	public void setDetail(String detail) {
		this.detail = detail;
	}
}
