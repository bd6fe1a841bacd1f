/*
 * Holds one chat message record: sender identity fields, content, a timestamp and type codes. It
 * is built either empty or all at once by the sixteen-argument constructor, then read or changed
 * through plain getters and setters. It extends BaseMessage, but every field it uses is declared
 * privately here, and no method derives or checks a value.
 */
package com.ralvato.model;

public class Message extends BaseMessage{

	/**
	 * The no-argument constructor leaves the int fields at 0 and the reference fields, including
	 * msgdatetime, at null.
	 */
	public Message() {
		
	}
	/**
	 * Arguments are copied one to one into the fields. msgtype goes into imsgtype and evttype goes
	 * into ieventtype, so those two fields are reached through getMsgtype and getEvttype rather
	 * than by names matching their own.
	 */
	public Message(int iD, String usercode, String userkey, String username,
			int usertype, int userlevel, String userhead, String phone,
			String msgcontent, Long msgdatetime, int msgtype, int chattype,
			int evttype, String eventcontent, String eventremark, String remark) {
		super();
		ID = iD;
		this.usercode = usercode;
		this.userkey = userkey;
		this.username = username;
		this.usertype = usertype;
		this.userlevel = userlevel;
		this.userhead = userhead;
		this.phone = phone;
		this.msgcontent = msgcontent;
		this.msgdatetime = msgdatetime;
		this.imsgtype = msgtype;
		this.chattype = chattype;
		this.ieventtype = evttype;
		this.eventcontent = eventcontent;
		this.eventremark = eventremark;
		this.remark = remark;
	}	
	private int ID;
	private String usercode;
	private String userkey;
	private String username;
	private int usertype;
	private int userlevel;
	private String userhead;
	private String phone;
	private String msgcontent;
	/**
	 * This is a boxed Long rather than a long, so it can be null when neither the constructor nor
	 * the setter supplied a time; callers that unbox it into a long must check for null first.
	 */
	private Long msgdatetime;
	/**
	 * Read and written only through getMsgtype and setMsgtype, whose names differ from the
	 * field's.
	 */
	private int  imsgtype;
	private int chattype;
	private int ieventtype;
	private String eventcontent;
	private String eventremark;
	private String remark;
	
	public int getID() {
		return ID;
	}
	public void setID(int iD) {
		ID = iD;
	}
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
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public int getUsertype() {
		return usertype;
	}
	public void setUsertype(int usertype) {
		this.usertype = usertype;
	}
	public int getUserlevel() {
		return userlevel;
	}
	public void setUserlevel(int userlevel) {
		this.userlevel = userlevel;
	}
	public String getUserhead() {
		return userhead;
	}
	public void setUserhead(String userhead) {
		this.userhead = userhead;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getMsgcontent() {
		return msgcontent;
	}
	public void setMsgcontent(String msgcontent) {
		this.msgcontent = msgcontent;
	}
	public Long getMsgdatetime() {
		return msgdatetime;
	}
	public void setMsgdatetime(Long msgdatetime) {
		this.msgdatetime = msgdatetime;
	}
	public int getMsgtype() {
		return imsgtype;
	}
	public void setMsgtype(int msgtype) {
		this.imsgtype = msgtype;
	}
	public int getChattype() {
		return chattype;
	}
	public void setChattype(int chattype) {
		this.chattype = chattype;
	}
	public int getEvttype() {
		return ieventtype;
	}
	public void setEvttype(int evttype) {
		this.ieventtype = evttype;
	}
	public String getEventcontent() {
		return eventcontent;
	}
	public void setEventcontent(String eventcontent) {
		this.eventcontent = eventcontent;
	}
	public String getEventremark() {
		return eventremark;
	}
	public void setEventremark(String eventremark) {
		this.eventremark = eventremark;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	
}
