/*
 * Both checks apply the same pattern; a null phone throws NullPointerException from matcher rather
 * than returning false.
 */
package com.ralvato.utils;

import java.util.regex.Pattern;

/**
 * 手机号码校验：11 位，以 1 开头，第二位为 3 至 9。
 */
public class InfoCheckUtils {
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	public static boolean isCellphoneNoCorrect(String phone) {
		return MOBILE.matcher(phone).matches();
	}

	public static boolean isMobileNO(String phone) {
		return isCellphoneNoCorrect(phone);
	}
}
