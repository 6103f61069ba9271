/*
 * Draws three rings that grow and fade, and schedules its own redraw every 40 ms while visible.
 * Each frame advances progress by 0.01, so a ring grows for about four seconds.
 */
package com.zenbefen.android.wuxiwireless.shake.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 摇一摇图标外向外扩散的圆环；圆心在水平中点，纵坐标由resetY设定
 */
public class CircleWaveView extends View {
	private static final int RINGS = 3;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int centerY = -1;
	private float progress = 0f;

	public CircleWaveView(Context context) {
		this(context, null);
	}

	public CircleWaveView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2);
	}

	public void setWaveColor(int color) {
		paint.setColor(color);
		invalidate();
	}

	/** 圆心纵坐标（px） */
	public void resetY(int y) {
		centerY = y;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cx = getWidth() / 2f;
		// centerY stays -1 until resetY is called; until then the centre sits at half the height.
		float cy = centerY < 0 ? getHeight() / 2f : centerY;
		float max = Math.max(getWidth(), 1) / 2f;
		int color = paint.getColor();
		for (int i = 0; i < RINGS; i++) {
			// The rings are a third apart. At progress 0.5 the fractions are 0.5, 0.83 and 0.17;
			// each ring's radius is that share of half the width and its alpha is 255*(1-f).
			float f = (progress + i / (float) RINGS) % 1f;
			paint.setAlpha((int) (255 * (1f - f)));
			canvas.drawCircle(cx, cy, max * f, paint);
		}
		// setAlpha changed the alpha of the paint colour, so the saved colour is restored for the
		// next frame.
		paint.setColor(color);
		progress = (progress + 0.01f) % 1f;
		if (getVisibility() == VISIBLE) {
			postInvalidateDelayed(40);
		}
	}
}
