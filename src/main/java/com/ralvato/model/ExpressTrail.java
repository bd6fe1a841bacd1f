package com.ralvato.model;

/**
 * 运单轨迹的一步，由 Gson 从 wayBills 填充（键与 OrderTrail 相同）。
 */
public class ExpressTrail {
	private String Upload_Time;
	private String ProcessInfo;

	public String getUpload_Time() {
		return Upload_Time;
	}

	public String getProcessInfo() {
		return ProcessInfo;
	}
}
