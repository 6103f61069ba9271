/* Stand-in for the Baidu map SDK's UiSettings: keeps the gesture switches, which change nothing here. */
package com.baidu.mapapi.map;

/** Map gesture switches. */
public class UiSettings {
	private boolean mRotateGesturesEnabled = true;
	private boolean mOverlookingGesturesEnabled = true;

	public void setRotateGesturesEnabled(boolean enabled) {
		mRotateGesturesEnabled = enabled;
	}

	public boolean isRotateGesturesEnabled() {
		return mRotateGesturesEnabled;
	}

	public void setOverlookingGesturesEnabled(boolean enabled) {
		mOverlookingGesturesEnabled = enabled;
	}

	public boolean isOverlookingGesturesEnabled() {
		return mOverlookingGesturesEnabled;
	}

	/**
	 * Ignored and not kept, unlike the rotate switch, while the SDK turns scroll gestures on or
	 * off.
	 */
	public void setScrollGesturesEnabled(boolean enabled) {
	}

	public void setZoomGesturesEnabled(boolean enabled) {
	}
}
