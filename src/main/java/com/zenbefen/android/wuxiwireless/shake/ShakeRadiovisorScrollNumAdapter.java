/*
 * A ten-item wheel adapter whose item text is the index itself, so item 7 shows "7".
 */
package com.zenbefen.android.wuxiwireless.shake;

import android.content.Context;

import com.zenbefen.android.wuxiwireless.shake.wheel.AbstractWheelTextAdapter;

/**
 * 金币转盘一位数字的滚轮适配器：0~9
 */
public class ShakeRadiovisorScrollNumAdapter extends AbstractWheelTextAdapter {

	public ShakeRadiovisorScrollNumAdapter(Context context, int color) {
		super(context);
		// This is set after super so that newTextView, which reads textColor when it builds a
		// view, uses this colour.
		textColor = color;
	}

	@Override
	protected CharSequence getItemText(int index) {
		return String.valueOf(index);
	}

	@Override
	public int getItemsCount() {
		return 10;
	}
}
