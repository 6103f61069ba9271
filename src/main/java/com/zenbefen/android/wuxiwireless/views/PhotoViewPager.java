/*
 * A plain ViewPager subclass with no behaviour of its own, only the two constructors passed
 * through to ViewPager.
 */
package com.zenbefen.android.wuxiwireless.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 图集详情页用的ViewPager，每页一张PhotoView
 */
public class PhotoViewPager extends ViewPager {

	public PhotoViewPager(Context context) {
		super(context);
	}

	public PhotoViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
