/*
 * Adds no behaviour to MyPagerAdapter; the constructor only passes the view list on, so pages work
 * the same.
 */
package com.zenbefen.android.wuxiwireless.news;

import android.view.View;

import com.zenbefen.android.wuxiwireless.live.MyPagerAdapter;

import java.util.List;

/**
 * The slide pages' adapter: the same PagerAdapter over views as live.MyPagerAdapter.
 */
public class HomeSlidPagerAdapter extends MyPagerAdapter {

	public HomeSlidPagerAdapter(List<View> views) {
		super(views);
	}
}
