/*
 * Mutable holder of four user strings; the services read getUserkey, getUsercode and getCellphone
 * from the shared AppContext.userinfo instance when building requests.
 */
package com.ralvato.model;

public class UserInfo {
	private String usercode;
	private String userkey;
	private String organization;
	private String cellphone;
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
	public String getOrganization() {
		return organization;
	}
	public void setOrganization(String organization) {
		this.organization = organization;
	}
	public String getCellphone() {
		return cellphone;
	}
	public void setCellphone(String cellphone) {
		this.cellphone = cellphone;
	}
}
