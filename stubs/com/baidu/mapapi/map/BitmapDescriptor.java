/* Stand-in for the Baidu map SDK's BitmapDescriptor: holds the drawable resource id or the view it was made from. */
package com.baidu.mapapi.map;

import android.view.View;

/** A marker image. */
public class BitmapDescriptor {
	private final int mResourceId;
	private View mView;

	BitmapDescriptor(int resourceId) {
		mResourceId = resourceId;
	}

	BitmapDescriptor(View view) {
		mResourceId = 0;
		mView = view;
	}

	public int getResourceId() {
		return mResourceId;
	}

	/** The view it was made from (fromView), else null. */
	public View getView() {
		return mView;
	}

	/**
	 * Does nothing, unlike the SDK, where recycle frees the bitmap behind the descriptor.
	 */
	public void recycle() {
	}
}
