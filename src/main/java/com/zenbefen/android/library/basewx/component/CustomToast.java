/*
 * Shows a short or long system Toast from a string or a string resource; every overload ends in
 * the four-argument method.
 */
package com.zenbefen.android.library.basewx.component;

import android.content.Context;
import android.widget.Toast;

/**
 * 统一的Toast提示。type是调用方给的提示类别(如100出错、101失败、102成功)，提示只显示文字。
 */
public class CustomToast {

	public static void showToast(Context context, String msg, int type) {
		showToast(context, msg, Toast.LENGTH_SHORT, type);
	}

	public static void showToast(Context context, int resId, int type) {
		showToast(context, context.getString(resId), Toast.LENGTH_SHORT, type);
	}

	public static void showToast(Context context, int resId, int duration, int type) {
		showToast(context, context.getString(resId), duration, type);
	}

	/**
	 * duration为Toast.LENGTH_LONG时长显示，其他值都按短显示
	 */
	public static void showToast(Context context, String msg, int duration, int type) {
		// Any duration other than LENGTH_LONG is treated as short, so passing a millisecond value
		// such as 5000 still shows a short toast.
		Toast.makeText(context, msg, duration == Toast.LENGTH_LONG ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
	}
}
