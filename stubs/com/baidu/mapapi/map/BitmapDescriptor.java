/* Stand-in for the Baidu map SDK's BitmapDescriptor: holds the drawable resource id it was made from. */
package com.baidu.mapapi.map;

/** A marker image. */
public class BitmapDescriptor {
	private final int mResourceId;

	BitmapDescriptor(int resourceId) {
		mResourceId = resourceId;
	}

	public int getResourceId() {
		return mResourceId;
	}

	public void recycle() {
	}
}
