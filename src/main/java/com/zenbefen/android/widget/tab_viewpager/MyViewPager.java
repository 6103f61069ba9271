/*
 * ViewPager subclass that adds nothing; TagViewPagerLayout2 casts its inflated pager to this type.
 */
package com.zenbefen.android.widget.tab_viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The ViewPager that TagViewPagerLayout2 pages with.
 */
public class MyViewPager extends ViewPager {

	public MyViewPager(Context context) {
		super(context);
	}

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
