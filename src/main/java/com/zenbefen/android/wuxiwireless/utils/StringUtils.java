/*
 * Formats durations for the players' time labels.
 */
package com.zenbefen.android.wuxiwireless.utils;

import java.text.DecimalFormat;

/**
 * String formatting for the players.
 */
public class StringUtils {

	/**
	 * 毫秒转为 hh:mm:ss，小时为总小时数，如 3725000 ms 为 01:02:05
	 */
	public static String generateTime(long time) {
		// Partial seconds are truncated, so 1999 ms shows as 00:00:01.
		long totalSeconds = time / 1000;
		long hour = totalSeconds / 3600;
		long minute = totalSeconds / 60 % 60;
		long second = totalSeconds % 60;
		DecimalFormat df = new DecimalFormat("00");
		return df.format(hour) + ":" + df.format(minute) + ":" + df.format(second);
	}
}
