/*
 * Plain holder for one call record: an int ID, the call id, the call's JSON text, an int state and
 * the owning user key, filled through the five-argument constructor or the setters.
 */
package com.ralvato.model;

/**
 * 呼叫记录（表 order_his）：callid→orderno，calljson→remark，state→status。
 */
public class CallInfo {
	/**
	 * Set only by the five-argument constructor; there is no setter, so a no-argument instance
	 * reports 0.
	 */
	private int ID;
	private String callid;
	private String calljson;
	private int state;
	private String key;

	public CallInfo() {
	}

	public CallInfo(int ID, String callid, String calljson, int state, String key) {
		this.ID = ID;
		this.callid = callid;
		this.calljson = calljson;
		this.state = state;
		this.key = key;
	}

	public int getID() {
		return ID;
	}
	public String getCallid() {
		return callid;
	}
	public void setCallid(String callid) {
		this.callid = callid;
	}
	public String getCalljson() {
		return calljson;
	}
	public void setCalljson(String calljson) {
		this.calljson = calljson;
	}
	public int getState() {
		return state;
	}
	public void setState(int state) {
		this.state = state;
	}
	public String getKey() {
		return key;
	}
	public void setKey(String key) {
		this.key = key;
	}
}
