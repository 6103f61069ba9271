/*
 * Scroller whose scrolls all last one fixed time, 1000 ms until setScrollDuration changes it,
 * whatever duration the caller asks for.
 */
package com.zenbefen.android.library.basewx.utils;

import android.content.Context;
import android.widget.Scroller;

/**
 * ViewPager的Scroller，滑动时长固定为mScrollDuration（通过反射替换ViewPager的mScroller）
 */
public class ViewPagerScroller extends Scroller {

	private int mScrollDuration = 1000;

	public ViewPagerScroller(Context context) {
		super(context);
	}

	public void setScrollDuration(int duration) {
		mScrollDuration = duration;
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy) {
		super.startScroll(startX, startY, dx, dy, mScrollDuration);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int duration) {
		// The duration argument is ignored, so even a caller that passes its own time gets
		// mScrollDuration.
		super.startScroll(startX, startY, dx, dy, mScrollDuration);
	}

}
