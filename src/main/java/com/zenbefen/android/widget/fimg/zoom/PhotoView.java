/*
 * ImageView that flips a hidden flag on every click, calling the hide listener on the first tap
 * and the show listener on the next, and so on. Each of the three constructors runs init, so the
 * toggle is installed however the view is built.
 */
package com.zenbefen.android.widget.fimg.zoom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.zenbefen.android.widget.fimg.interfaces.OnImageViewHideListener;
import com.zenbefen.android.widget.fimg.interfaces.OnImageViewShowListener;

/**
 * 看大图的ImageView：每点一下轮流回调隐藏、显示周围的界面(第一次点为隐藏)
 */
public class PhotoView extends ImageView {

	private OnImageViewShowListener mShowListener;
	private OnImageViewHideListener mHideListener;
	/** 周围界面是否已隐藏 */
	private boolean mHidden = false;

	public PhotoView(Context context) {
		super(context);
		init();
	}

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PhotoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * A click listener set on this view from outside replaces this one, and the toggling stops.
	 */
	private void init() {
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mHidden) {
					mHidden = false;
					if (mShowListener != null) {
						mShowListener.show();
					}
				} else {
					// The flag flips even when no listener is set, so the next tap still counts as
					// a show.
					mHidden = true;
					if (mHideListener != null) {
						mHideListener.hide();
					}
				}
			}
		});
	}

	public void setOnImageViewShowListener(OnImageViewShowListener listener) {
		mShowListener = listener;
	}

	public void setOnImageViewHideListener(OnImageViewHideListener listener) {
		mHideListener = listener;
	}
}
