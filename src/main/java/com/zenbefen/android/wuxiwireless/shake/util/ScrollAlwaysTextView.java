/*
 * A single-line TextView whose marquee scrolls without end and does not need real focus.
 */
package com.zenbefen.android.wuxiwireless.shake.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 一直滚动的单行文字（跑马灯），不需要获得焦点
 */
public class ScrollAlwaysTextView extends TextView {

	public ScrollAlwaysTextView(Context context) {
		this(context, null);
	}

	public ScrollAlwaysTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSingleLine(true);
		setEllipsize(TextUtils.TruncateAt.MARQUEE);
		setMarqueeRepeatLimit(-1);
	}

	@Override
	public boolean isFocused() {
		// The marquee runs only for a focused or selected view, so always reporting focus keeps it
		// moving.
		return true;
	}
}
