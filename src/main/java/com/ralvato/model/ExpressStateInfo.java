/*
 * Plain holder for an update flag, an integer lotono and a remark text, each with a getter and
 * setter and no checks.
 */
package com.ralvato.model;

public class ExpressStateInfo {
	private boolean isupdate;
	private int lotono;
	private String remark;
	
	public boolean isIsupdate() {
		return isupdate;
	}
	public void setIsupdate(boolean isupdate) {
		this.isupdate = isupdate;
	}
	public int getLotono() {
		return lotono;
	}
	public void setLotono(int lotono) {
		this.lotono = lotono;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	
}
