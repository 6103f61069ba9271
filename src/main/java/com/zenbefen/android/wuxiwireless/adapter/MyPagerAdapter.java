/*
 * Subclass that adds nothing to the live package's MyPagerAdapter and only passes the view list to
 * its constructor.
 */
package com.zenbefen.android.wuxiwireless.adapter;

import android.view.View;

import java.util.List;

/**
 * A PagerAdapter over a fixed list of page views (the one in live, under the name the bike screens use).
 */
public class MyPagerAdapter extends com.zenbefen.android.wuxiwireless.live.MyPagerAdapter {

	public MyPagerAdapter(List<View> views) {
		super(views);
	}
}
