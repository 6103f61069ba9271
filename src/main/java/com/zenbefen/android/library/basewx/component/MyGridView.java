/*
 * A NoScrollGridView subclass that only passes its arguments through. Because its only constructor
 * takes (Context, AttributeSet), it is built from XML or with explicit attributes.
 */
package com.zenbefen.android.library.basewx.component;

import android.content.Context;
import android.util.AttributeSet;

import com.zenbefen.android.wuxiwireless.views.NoScrollGridView;

/**
 * 放在列表项里的GridView：与NoScrollGridView相同，所有行都显示出来
 */
public class MyGridView extends NoScrollGridView {

	public MyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
