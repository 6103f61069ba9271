/*
 * Callback for a tap that should show the surrounding interface again.
 */
package com.zenbefen.android.widget.fimg.interfaces;

/**
 * 点击图片要重新显示周围界面时的回调
 */
public interface OnImageViewShowListener {
	void show();
}
