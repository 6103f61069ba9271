/*
 * An ImageView drawn only inside the largest circle centred in the view. The path is rebuilt on
 * each draw, and restore removes the clip again once the image is drawn.
 */
package com.zenbefen.android.library.basewx.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形图片(头像)：只画出控件内切圆里的部分
 */
public class RoundImageView extends ImageView {

	private final Path mPath = new Path();

	public RoundImageView(Context context) {
		super(context);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		mPath.reset();
		// The radius is the smaller half-side. For example, a 100×60 view clips to a circle of
		// radius 30 centred at (50, 30).
		mPath.addCircle(cx, cy, Math.min(cx, cy), Path.Direction.CW);
		canvas.save();
		canvas.clipPath(mPath);
		super.onDraw(canvas);
		canvas.restore();
	}
}
