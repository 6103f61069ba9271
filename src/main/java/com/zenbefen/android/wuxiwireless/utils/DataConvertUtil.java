/*
 * Converts between second-based timestamp strings, millisecond longs and the text shown to users.
 * getRefrshTime falls back to timestampToString for anything a day or more old or in the future.
 */
package com.zenbefen.android.wuxiwireless.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间格式转换
 */
public class DataConvertUtil {

	/** 毫秒时间戳按pattern格式化，如 (0, "yyyy-MM-dd") 为本地时区的 1970-01-01 */
	public static String timestampToString(long time, String pattern) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
	}

	/** 秒时间戳字符串转为毫秒；不能转换时为0 */
	public static long timestampToLong(String time) {
		try {
			// Surrounding spaces are trimmed: " 1400000000 " gives 1400000000000. Null or
			// non-numeric input lands in the catch.
			return Long.parseLong(time.trim()) * 1000;
		} catch (Exception e) {
			return 0;
		}
	}

	/** 毫秒时间戳：一分钟内为"刚刚"，一小时内为"N分钟前"，一天内为"N小时前"，更早按pattern格式化 */
	public static String getRefrshTime(long time, String pattern) {
		long diff = System.currentTimeMillis() - time;
		// diff >= 0 sends future times to the formatted date. For example, 90 minutes ago gives
		// 5400000 / 3600000 = 1, shown as "1小时前".
		if (diff >= 0 && diff < 60 * 1000L) {
			return "刚刚";
		} else if (diff >= 0 && diff < 60 * 60 * 1000L) {
			return diff / (60 * 1000L) + "分钟前";
		} else if (diff >= 0 && diff < 24 * 60 * 60 * 1000L) {
			return diff / (60 * 60 * 1000L) + "小时前";
		}
		return timestampToString(time, pattern);
	}

}
