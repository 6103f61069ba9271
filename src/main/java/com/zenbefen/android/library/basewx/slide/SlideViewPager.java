/*
 * After the base class handles each scroll step, every child page is passed to the transformer
 * with its offset from the current scroll position, measured in page widths.
 */
package com.zenbefen.android.library.basewx.slide;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * 轮播图用的ViewPager。support-v4 r7的ViewPager没有页面切换动画，这里自己提供
 * setPageTransformer：滑动时按每页相对当前位置的偏移调用PageTransformer。
 */
public class SlideViewPager extends ViewPager {

	/** 页面切换动画，position：0为当前页，-1为左边一页，1为右边一页 */
	public interface PageTransformer {
		void transformPage(View page, float position);
	}

	private PageTransformer mPageTransformer;

	public SlideViewPager(Context context) {
		super(context);
	}

	public SlideViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * reverseDrawingOrder保留调用方的写法；各页不重叠，绘制顺序不变
	 */
	public void setPageTransformer(boolean reverseDrawingOrder, PageTransformer transformer) {
		mPageTransformer = transformer;
	}

	@Override
	protected void onPageScrolled(int position, float offset, int offsetPixels) {
		super.onPageScrolled(position, offset, offsetPixels);
		// The width is 0 before layout and would make the division meaningless, so no transforms
		// run until the pager has a size.
		if (mPageTransformer != null && getWidth() > 0) {
			int scrollX = getScrollX();
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				// Example: with width 400 and scrollX 400, children at left 800, 400 and 0 get
				// 1.0, 0 and -1. Halfway through a swipe (scrollX 600) these become 0.5, -0.5 and
				// -1.5.
				float pagePosition = (float) (child.getLeft() - scrollX) / getWidth();
				mPageTransformer.transformPage(child, pagePosition);
			}
		}
	}
}
