package com.ralvato.model;

/**
 * 系统通知，由 Gson 填充。
 */
public class Notice {
	private String url;

	public String getUrl() {
		return url;
	}
}
