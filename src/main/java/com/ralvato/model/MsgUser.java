package com.ralvato.model;

/**
 * 会话的对方，由 Gson 填充：usertype 为 "order" 或 "system"。
 */
public class MsgUser {
	private String usertype;
	private String usercode;
	private String alias;

	public String getUsertype() {
		return usertype;
	}
	public String getUsercode() {
		return usercode;
	}
	public String getAlias() {
		return alias;
	}
}
