/*
 * True for null, empty or whitespace-only strings; for example "  " gives true.
 */
package com.ralvato.jpush;

/**
 * 推送附加信息的判空。
 */
public class PushUtil {

	public static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}
}
