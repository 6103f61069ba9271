/*
 * Lenient conversions from strings: each parse trims first and turns any failure, including a null
 * argument, into a default instead of an exception. The class also formats floats and durations
 * for display and percent-encodes only the non-ASCII characters of a url.
 */
package com.zenbefen.android.library.basewx.utils;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 类型转换
 */
public class ConvertUtils {

	/**
	 * "1"、"true"、"yes"（不分大小写）为true，其余（含null）为false
	 */
	public static boolean toBoolean(String str) {
		return toBoolean(str, false);
	}

	/** str为空时返回defValue */
	public static boolean toBoolean(String str, boolean defValue) {
		if (TextUtils.isEmpty(str)) {
			return defValue;
		}
		String s = str.trim();
		// Only these three words count as true, so "no", "0" or "abc" give false even when
		// defValue is true. A string of spaces is not empty, trims to "", and also gives false.
		return "1".equals(s) || "true".equalsIgnoreCase(s) || "yes".equalsIgnoreCase(s);
	}

	/** 不能转换时为0 */
	public static int toInt(String str) {
		return toInt(str, 0);
	}

	public static int toInt(String str, int defValue) {
		try {
			// A null str throws on trim and lands in the catch, as does a value beyond int range
			// such as "3000000000".
			return Integer.parseInt(str.trim());
		} catch (Exception e) {
			return defValue;
		}
	}

	/** 不能转换时为0 */
	public static long toLong(String str) {
		try {
			return Long.parseLong(str.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * 把url中的非ASCII字符（如中文）编码为UTF-8的%XX，其余字符不变
	 */
	public static String convertChinese(String url) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < url.length(); i++) {
			char c = url.charAt(i);
			// ASCII characters, including spaces and reserved characters such as '?', are kept as
			// they are; only characters from 0x80 up are encoded.
			if (c < 0x80) {
				sb.append(c);
			} else {
				int end = i + 1;
				// 代理对的两个char一起编码
				if (Character.isHighSurrogate(c) && end < url.length()) {
					end++;
				}
				try {
					sb.append(URLEncoder.encode(url.substring(i, end), "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					sb.append(url, i, end);
				}
				// Moves i to the last char consumed, so the loop's i++ steps past a whole
				// surrogate pair.
				i = end - 1;
			}
		}
		return sb.toString();
	}

	/** 不能转换时为0 */
	public static float toFloat(String str) {
		try {
			return Float.parseFloat(str.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/** 四舍五入保留scale位小数，如 (2.345f, 2) 为 "2.35"，(98.6f, 0) 为 "99" */
	public static String round(float value, int scale) {
		// Float.toString gives the shortest decimal form, so 2.345f is rounded from "2.345" rather
		// than from its slightly smaller binary value.
		return new java.math.BigDecimal(Float.toString(value)).setScale(scale, java.math.BigDecimal.ROUND_HALF_UP).toPlainString();
	}

	/** 毫秒数显示为时长，如 "1小时5分钟"，不足一分钟为 "1分钟" */
	public static String formatDuring(float millis) {
		// Example: 7,200,000 ms is 120 minutes and is shown as "2小时", because a zero minute part
		// is left out. 20,000 ms rounds to 0 minutes and is raised to 1.
		long minutes = Math.max(1, Math.round(millis / 60000));
		long hours = minutes / 60;
		return hours > 0 ? hours + "小时" + (minutes % 60 > 0 ? minutes % 60 + "分钟" : "") : minutes + "分钟";
	}

	/** 不能转换时为defValue */
	public static float toFloat(String str, float defValue) {
		try {
			return Float.parseFloat(str.trim());
		} catch (Exception e) {
			return defValue;
		}
	}
}
