/*
 * Callback for a tap that should hide the surrounding interface.
 */
package com.zenbefen.android.widget.fimg.interfaces;

/**
 * 点击图片要隐藏周围界面时的回调
 */
public interface OnImageViewHideListener {
	void hide();
}
