/*
 * Ignores position and resets every transform property to its identity value, so pages move only
 * with the pager's own scrolling.
 */
package com.zenbefen.android.library.basewx.slide.transforms;

import android.view.View;

import com.zenbefen.android.library.basewx.slide.SlideViewPager;

/**
 * 默认的切换效果：页面平移滑过，不缩放、不透明
 */
public class DefaultTransformer implements SlideViewPager.PageTransformer {

	@Override
	public void transformPage(View page, float position) {
		page.setTranslationX(0);
		page.setAlpha(1);
		page.setScaleX(1);
		page.setScaleY(1);
		page.setRotation(0);
	}
}
