/*
 * Plain data holder with read-only getters; lotno is an Integer, so it stays null when the key is
 * absent.
 */
package com.ralvato.model;

/**
 * UpdateInfo.updateList 的元素，由 Gson 填充（键 downloadurl、lotno）。
 */
public class Advertisment {
	private String downloadurl;
	private Integer lotno;

	public String getDownloadurl() {
		return downloadurl;
	}

	public Integer getLotno() {
		return lotno;
	}
}
