/*
 * A VideoView whose measured size can be pinned by setDimensions. While both stored values are
 * positive they replace whatever the parent's measure specs ask for; otherwise the base VideoView
 * measures as usual.
 */
package com.zenbefen.android.library.basewx.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * 可指定显示宽高的VideoView(横竖屏切换时用)
 */
public class MyVideoView extends VideoView {

	private int mWidth;
	private int mHeight;

	public MyVideoView(Context context) {
		super(context);
	}

	public MyVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 设置视频区域的宽高，之后按这个大小测量
	 */
	public void setDimensions(int width, int height) {
		mWidth = width;
		mHeight = height;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Passing 0 or a negative value for either side returns the view to normal measuring.
		if (mWidth > 0 && mHeight > 0) {
			setMeasuredDimension(mWidth, mHeight);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
