/*
 * Passes every size change of this LinearLayout to the single listener set by setOnResizeListener.
 * It reports the new and old width and height in pixels, after the base layout has handled the
 * change.
 */
package com.zenbefen.android.wuxiwireless.submit;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A LinearLayout that tells its listener when its size changes (e.g. the soft keyboard opens).
 */
public class ResizeLayout extends LinearLayout {
	private OnResizeListener mListener;

	public ResizeLayout(Context context) {
		super(context);
	}

	public ResizeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnResizeListener(OnResizeListener l) {
		mListener = l;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// The base class runs first; on the first layout oldw and oldh are 0.
		super.onSizeChanged(w, h, oldw, oldh);
		if (mListener != null) {
			mListener.OnResize(w, h, oldw, oldh);
		}
	}

	public interface OnResizeListener {
		public void OnResize(int w, int h, int oldw, int oldh);
	}
}
