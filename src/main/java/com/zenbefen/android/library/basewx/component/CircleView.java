/*
 * Fills the largest circle that fits the view with one colour; the paint keeps its default colour
 * until setColor is called.
 */
package com.zenbefen.android.library.basewx.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 实心圆：填满视图的圆，颜色由 setColor("#rrggbb") 设定（地铁线路色）。
 */
public class CircleView extends View {
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CircleView(Context context) {
		super(context);
	}

	public CircleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setColor(String color) {
		// Color.parseColor throws IllegalArgumentException for text it cannot parse, such as a
		// colour without a leading '#'. invalidate() then redraws the view with the new colour.
		mPaint.setColor(Color.parseColor(color));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, mPaint);
	}
}
