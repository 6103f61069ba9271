/*
 * Click callback for wheel items, overloaded for WheelView and WheelView3.
 */
package com.zenbefen.android.wuxiwireless.shake.wheel;

public interface OnWheelClickedListener {
	void onItemClicked(WheelView wheel, int itemIndex);
	void onItemClicked(WheelView3 wheel, int itemIndex);
}
