/*
 * Logging helpers whose overloads all call the three-argument log, with the default tag and a
 * level chosen by the helper's name.
 */
package com.zenbefen.android.library.basewx.utils;

import android.util.Log;

import com.zenbefen.android.library.basewx.common.Variable;

public class LogUtil {

	private final static String TAG = Variable.DEFAULT_LOG_TAG;

	// 日志输出已关闭
	public static void log(String tag, String msg, int level) {
	}

	public static void log(String tag, String msg) {
		// The two-argument form uses WARN. Appending "" turns a null msg into the text "null".
		log(tag, msg + "", Log.WARN);
	}

	public static void log(String msg) {
		log(TAG, msg + "");
	}

	public static void i(String msg) {
		log(TAG, msg + "", Log.INFO);
	}

	public static void e(String msg) {
		log(TAG, msg + "", Log.ERROR);
	}

	public static void d(String msg) {
		log(TAG, msg + "", Log.DEBUG);
	}

}
