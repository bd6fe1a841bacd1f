/*
 * Mutable holder of six string fields, read and written only through paired getters and setters,
 * with no validation, copying or formatting; every field starts null until set, so callers must
 * fill each one they later read.
 */
package com.ralvato.model;

public class Register {
	private String username;
	private String psw;
	private String recommander;
	private String imei;
	private String smscode;
	private String device;
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getPsw() {
		return psw;
	}
	public void setPsw(String psw) {
		this.psw = psw;
	}
	public String getRecommander() {
		return recommander;
	}
	public void setRecommander(String recommander) {
		this.recommander = recommander;
	}
	public String getImei() {
		return imei;
	}
	public void setImei(String imei) {
		this.imei = imei;
	}
	public String getSmscode() {
		return smscode;
	}
	public void setSmscode(String smscode) {
		this.smscode = smscode;
	}
	public String getDevice() {
		return device;
	}
	public void setDevice(String device) {
		this.device = device;
	}
}
