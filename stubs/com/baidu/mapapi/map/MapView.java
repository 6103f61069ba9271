/*
 * Stand-in for the Baidu map SDK's MapView: a plain FrameLayout that draws no tiles. getMap() gives
 * one BaiduMap per view; info-window views are added to this layout as children. The life-cycle
 * calls do nothing.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** The map view. */
public class MapView extends FrameLayout {
	private final BaiduMap mMap = new BaiduMap(this);

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public BaiduMap getMap() {
		return mMap;
	}

	/**
	 * The argument is ignored because this view has no zoom buttons, unlike the SDK's view, which
	 * shows or hides them.
	 */
	public void showZoomControls(boolean show) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}
}
