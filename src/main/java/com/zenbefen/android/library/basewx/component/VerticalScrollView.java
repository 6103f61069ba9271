/*
 * A ScrollView subclass that only passes each constructor through to the base class and adds no
 * behaviour, so it scrolls exactly like ScrollView.
 */
package com.zenbefen.android.library.basewx.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 竖直滚动的内容区（身边详情页）。
 */
public class VerticalScrollView extends ScrollView {

	public VerticalScrollView(Context context) {
		super(context);
	}

	public VerticalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VerticalScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
