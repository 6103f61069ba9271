/*
 * Static checks that a whole string fits a mobile number, landline or e-mail pattern. Each check
 * uses a precompiled Pattern with matches(), so the full input must fit, not just part of it.
 */
package com.zenbefen.android.wuxiwireless.utils;

import java.util.regex.Pattern;

/**
 * Checks the form of phone numbers and e-mail addresses that users type in.
 */
public class CheckUtil {

	/** 手机号：1开头的11位数字 */
	private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");
	/** 固定电话：可带区号(0开头3-4位)，号码7-8位 */
	private static final Pattern TEL = Pattern.compile("^(0\\d{2,3}-?)?\\d{7,8}$");
	/** 邮箱 */
	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

	/**
	 * 是否为手机号，如 13812345678
	 */
	public static boolean checkPHONE(String phone) {
		return PHONE.matcher(phone).matches();
	}

	/**
	 * 是否为固定电话，如 0510-82345678 或 82345678
	 */
	public static boolean checkTEL(String tel) {
		return TEL.matcher(tel).matches();
	}

	/**
	 * 是否为邮箱地址，如 name@example.com
	 */
	public static boolean checkEMAIL(String email) {
		return EMAIL.matcher(email).matches();
	}
}
