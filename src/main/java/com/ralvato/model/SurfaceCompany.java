/*
 * Mutable record for one company entry shown to the user: a logo reference, a name, two
 * description texts, a phone, a code and a display flag, all kept as strings. Nothing here parses
 * or checks them; each getter returns exactly what the matching setter last stored, or null.
 */
package com.ralvato.model;

public class SurfaceCompany {
	private String company_logo; //公司logo
	
	private String company_name; //名称
	
	private String company_content1; //描述1
	
	private String company_content2; //描述2
	
	private String company_phone;  //电话
	
	private String company_code; //编码
	
	/**
	 * The display flag is a string rather than a boolean, so whatever values mark an entry as
	 * shown must be compared as text.
	 */
	private String select_flag; //是否显示
	
	public String getSelect_flag() {
		return select_flag;
	}

	public void setSelect_flag(String select_flag) {
		this.select_flag = select_flag;
	}

	public String getCompany_logo() {
		return company_logo;
	}

	public void setCompany_logo(String company_logo) {
		this.company_logo = company_logo;
	}

	public String getCompany_name() {
		return company_name;
	}

	public void setCompany_name(String company_name) {
		this.company_name = company_name;
	}

	public String getCompany_content1() {
		return company_content1;
	}

	public void setCompany_content1(String company_content1) {
		this.company_content1 = company_content1;
	}

	public String getCompany_content2() {
		return company_content2;
	}

	public void setCompany_content2(String company_content2) {
		this.company_content2 = company_content2;
	}

	public String getCompany_phone() {
		return company_phone;
	}

	public void setCompany_phone(String company_phone) {
		this.company_phone = company_phone;
	}

	public String getCompany_code() {
		return company_code;
	}

	public void setCompany_code(String company_code) {
		this.company_code = company_code;
	}
}
