/*
 * Adds nothing to WheelView: the same constructors and behaviour, under a distinct type.
 */
package com.zenbefen.android.wuxiwireless.shake.wheel;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 第二种滚轮（监听接口的另一组回调以此区分）；行为同WheelView
 */
public class WheelView3 extends WheelView {

	public WheelView3(Context context) {
		super(context);
	}

	public WheelView3(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
