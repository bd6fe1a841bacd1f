/*
 * Summarises one message conversation: the peer's usercode, a message count, two timestamps, the
 * last message's title, abstract and image, a type code, a MsgUser and two free strings. Fields
 * are package-private, and the getters and setters only copy values.
 */
package com.ralvato.model;

public class  MsgSession {
	public String getUsercode() {
		return usercode;
	}
	public void setUsercode(String usercode) {
		this.usercode = usercode;
	}
	/**
	 * Text fields start as empty strings and numbers start at 0, so a fresh session can be shown
	 * without null checks; user, status and items01 are the exceptions and start as null.
	 */
	String usercode = "";
	public int getMsgcount() {
		return msgcount;
	}
	public void setMsgcount(int msgcount) {
		this.msgcount = msgcount;
	}
	public long getLasttime() {
		return lasttime;
	}
	public void setLasttime(long lasttime) {
		this.lasttime = lasttime;
	}
	public long getLastmsgtime() {
		
		return lastmsgtime;
	}
	public void setLastmsgtime(long lastmsgtime) {
		this.lastmsgtime = lastmsgtime;
		
	}
	int msgcount = 0;
	long lasttime = 0;	
	long lastmsgtime = 0;
	
	public String getLastMsgTitle() {
		return lastMsgTitle;
	}
	public void setLastMsgTitle(String lastMsgTitle) {
		this.lastMsgTitle = lastMsgTitle;
	}
	public String getLastMsgAbtract() {
		return lastMsgAbtract;
	}
	public void setLastMsgAbtract(String lastMsgAbtract) {
		this.lastMsgAbtract = lastMsgAbtract;
	}
	public String getLastMsgImg() {
		return lastMsgImg;
	}
	public void setLastMsgImg(String lastMsgImg) {
		this.lastMsgImg = lastMsgImg;
	}
	String lastMsgTitle = "";
	String lastMsgAbtract = "";
	String lastMsgImg = "";
	MsgUser user = null;
	public int getMsgtype() {
		return msgtype;
	}
	public void setMsgtype(int msgtype) {
		this.msgtype = msgtype;
	}
	int msgtype = 0;
	public MsgUser getUser() {
		return user;
	}
	public void setUser(MsgUser user) {
		this.user = user;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getItems01() {
		return items01;
	}
	public void setItems01(String items01) {
		this.items01 = items01;
	}
	private String status;
	private String items01;

	
}
