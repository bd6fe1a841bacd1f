/*
 * Holds one waybill tracking step: its time, process text and waybill number.
 */
package com.ralvato.model;

public class OrderTrail {
	public OrderTrail() {
	}
	
	private String Upload_Time;
	
	public String getmTrailTime() {
		return Upload_Time;
	}

	public void setmTrailTime(String mTrailTime) {
		this.Upload_Time = mTrailTime;
	}

	/**
	 * Turns HTML line breaks into newlines and drops non-breaking-space entities; ProcessInfo must
	 * be set first, because replace is called on it directly.
	 */
	public String getmTrailState() {
		return ProcessInfo.replace("<br/>", "\n").replace("&nbsp;", "");
	}

	public void setmTrailState(String mTrailState) {
		this.ProcessInfo = mTrailState;
	}

	private String ProcessInfo;

	private String Waybill_No;

	public String getWaybill_No() {
		return Waybill_No;
	}
	
	public void setWaybill_No(String waybill_No) {
		this.Waybill_No = waybill_No;
	}

}
