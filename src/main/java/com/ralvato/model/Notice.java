/*
 * Read-only title and link with no setter or constructor.
 */
package com.ralvato.model;

/**
 * 系统通知，由 Gson 填充。
 */
public class Notice {
	private String title;
	private String url;

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}
}
