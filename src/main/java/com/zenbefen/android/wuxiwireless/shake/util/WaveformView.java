/*
 * Draws three sine curves, each 1.5 periods across the width and centred vertically. The view
 * redraws only when updateAmplitude is called, and each call also moves the phase, so repeated
 * updates make the curves drift.
 */
package com.zenbefen.android.wuxiwireless.shake.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * 识别中的声波：按振幅（0~1）画几条相位错开的正弦线
 */
public class WaveformView extends View {
	private static final int WAVES = 3;
	private float amplitude = 0f;
	private float phase = 0f;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Path path = new Path();

	public WaveformView(Context context) {
		this(context, null);
	}

	public WaveformView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(3);
		paint.setColor(0xffff4c83);
	}

	/** 更新振幅并重画 */
	public void updateAmplitude(float amplitude) {
		this.amplitude = amplitude;
		// Lowering the phase by 0.15 rad on each update shifts the curves toward larger x.
		phase -= 0.15f;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		float mid = getHeight() / 2f;
		for (int i = 0; i < WAVES; i++) {
			// The three waves get 1, 2/3 and 1/3 of amplitude times half the height, so with
			// amplitude 1 the first wave touches the top and bottom edges.
			float scale = amplitude * (1f - i / (float) WAVES) * mid;
			path.reset();
			for (int x = 0; x <= width; x += 4) {
				float y = mid + scale * (float) Math.sin(2 * Math.PI * x / Math.max(width, 1) * 1.5 + phase + i);
				if (x == 0) {
					path.moveTo(x, y);
				} else {
					path.lineTo(x, y);
				}
			}
			// Alpha steps down through 255, 185 and 115, so each later wave is fainter.
			paint.setAlpha(255 - i * 70);
			canvas.drawPath(path, paint);
		}
	}
}
