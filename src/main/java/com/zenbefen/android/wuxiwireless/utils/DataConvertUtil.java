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
}
