/*
 * An ImageView that clips its drawing to a rounded rectangle the size of the view. The corner
 * radii come from XML attributes or a density-scaled default, and either top corner can be kept
 * square. The clip path is rebuilt on every draw from the current width and height, so it follows
 * size changes without extra work.
 */
package com.zenbefen.android.library.basewx.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zenbefen.android.library.basewx.R;

/**
 * 圆角图片。roundWidth、roundHeight为圆角的横、纵半径(默认5dp)；
 * keep_top_left、keep_top_right为true时该角保持直角。
 */
public class RoundAngleImageView extends ImageView {

	private final Path mPath = new Path();
	private final RectF mRect = new RectF();
	private float roundWidth;
	private float roundHeight;
	private boolean keepTopLeft;
	private boolean keepTopRight;

	public RoundAngleImageView(Context context) {
		super(context);
		// 5dp in pixels: on a screen with density 2.0 both radii are 10 pixels.
		roundWidth = roundHeight = 5 * getResources().getDisplayMetrics().density;
	}

	public RoundAngleImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundAngleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		float def = 5 * getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundAngleImageView, defStyle, 0);
		roundWidth = a.getDimension(R.styleable.RoundAngleImageView_roundWidth, def);
		roundHeight = a.getDimension(R.styleable.RoundAngleImageView_roundHeight, def);
		keepTopLeft = a.getBoolean(R.styleable.RoundAngleImageView_keep_top_left, false);
		keepTopRight = a.getBoolean(R.styleable.RoundAngleImageView_keep_top_right, false);
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// 左上、右上、右下、左下四个角的x、y半径
		float[] radii = new float[] {
				keepTopLeft ? 0 : roundWidth, keepTopLeft ? 0 : roundHeight,
				keepTopRight ? 0 : roundWidth, keepTopRight ? 0 : roundHeight,
				roundWidth, roundHeight, roundWidth, roundHeight };
		mRect.set(0, 0, getWidth(), getHeight());
		mPath.reset();
		// Only the two top corners can be squared; the bottom pair always uses roundWidth and
		// roundHeight.
		mPath.addRoundRect(mRect, radii, Path.Direction.CW);
		canvas.save();
		// Clipping before super.onDraw means the image appears only inside the rounded shape. save
		// and restore keep the clip from affecting later drawing on the same canvas.
		canvas.clipPath(mPath);
		super.onDraw(canvas);
		canvas.restore();
	}
}
