/*
 * Describes one update entry (id, type, lot number, remark, timestamp and app name) plus a list of
 * Advertisment items. The four-argument constructor fills type, lotno, remark and updatetime,
 * leaving id, app and updateList null until set; getKey combines app and type into one lookup
 * string.
 */
package com.ralvato.model;

import java.util.List;

public class UpdateInfo {
	private Long id;
	private String type;
	private Integer lotno;
	private String remark;
	private Long updatetime;
	private String app;
	private List<Advertisment> updateList;
	
	public String getApp() {
		return app;
	}

	public void setApp(String app) {
		this.app = app;
	}

	public List<Advertisment> getUpdateList() {
		return updateList;
	}

	public void setUpdateList(List<Advertisment> updateList) {
		this.updateList = updateList;
	}

	public UpdateInfo() {

	}
	
	public UpdateInfo(String type, Integer lotno, String remark, Long updatetime) {
		super();
		this.type = type;
		this.lotno = lotno;
		this.remark = remark;
		this.updatetime = updatetime;
	}

	public Long getId() {
		return id;
	}


	public void setId(Long id) {
		this.id = id;
	}


	public String getType() {
		return type;
	}


	public void setType(String type) {
		this.type = type;
	}


	public Integer getLotno() {
		return lotno;
	}


	public void setLotno(Integer lotno) {
		this.lotno = lotno;
	}


	public String getRemark() {
		return remark;
	}


	public void setRemark(String remark) {
		this.remark = remark;
	}


	public Long getUpdatetime() {
		return updatetime;
	}


	public void setUpdatetime(Long updatetime) {
		this.updatetime = updatetime;
	}

	/**
	 * Joins app and type with an underscore, e.g. app "mail" and type "ad" give "mail_ad"; a null
	 * field is appended as the text "null".
	 */
	public String getKey() {
	    return new StringBuilder().append(app).append("_").append(type).toString();
	}
}
