/*
 * Draws a circular progress indicator with three parts: a full grey ring, a white arc that sweeps
 * clockwise from the top in proportion to current over maximum, and the current value with a
 * percent sign near the centre. The setters store values under the object's lock and call
 * invalidate, and onDraw reads those fields on the next draw pass. Stroke widths and text offsets
 * scale with the screen density, which is read once during construction.
 */
package com.zenbefen.android.library.basewx.component;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.zenbefen.android.library.basewx.common.Variable;

/**
 * 圆形进度视图
 */
@SuppressLint("DrawAllocation")
public class ProgressView extends View {

	/** 当前进度 */
	private int curParogress = 0;
	/**
	 * Denominator of the sweep in onDraw; setMax only accepts positive values, so this never
	 * becomes zero.
	 */
	private int maxProgress = 100;

	/** 整个进度条画笔 */
	private Paint paint;
	/** 当前进度画笔 */
	private Paint paint2;
	/** 进度显示画笔 */
	private Paint paint3;

	/** 屏幕密度 */
	private float density;

	public ProgressView(Context context) {
		super(context);
		initView();
	}

	public ProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public ProgressView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	/**
	 * All three constructors end here, so every instance gets its density and paints before its
	 * first draw.
	 */
	private void initView() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		density = dm.density;

		paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setAntiAlias(true); // 锯齿不显示
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(3*density);

		paint2 = new Paint();
		paint2.setColor(0xFF353535); // 灰色
		paint2.setAntiAlias(true); // 锯齿不显示
		paint2.setStyle(Paint.Style.STROKE);
		paint2.setStrokeWidth(3*density);

		paint3 = new Paint();
		paint3.setAntiAlias(true); // 锯齿不显示
		paint3.setColor(Color.WHITE);
		// The text size uses Variable.DESITY, while the stroke widths and text offsets use the
		// density read above.
		paint3.setTextSize(10*Variable.DESITY);
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The rectangle is inset by half the stroke width so the stroke stays inside the padding;
		// with a 3dp stroke at density 2 the stroke is 6px and the inset is 3px.
		canvas.drawArc(new RectF(
				getPaddingLeft()+paint.getStrokeWidth() / 2, 
				getPaddingTop()+paint.getStrokeWidth() / 2,
				getWidth() - getPaddingRight() - paint.getStrokeWidth() / 2,
				getHeight() - getPaddingBottom() - paint.getStrokeWidth() / 2), 
				-90,
				360, false, paint2);
		
		// The float cast avoids integer division; for example, 25 of 100 gives 0.25, a 90 degree
		// arc starting at -90 (the top).
		float sweep=(float)curParogress/maxProgress;
		canvas.drawArc(new RectF(
				getPaddingLeft()+paint.getStrokeWidth() / 2, 
				getPaddingTop()+paint.getStrokeWidth() / 2,
				getWidth() - getPaddingRight() - paint.getStrokeWidth() / 2,
				getHeight() - getPaddingBottom() - paint.getStrokeWidth() / 2), 
				-90, sweep*360, 
				false, paint);
		
		// Moves the text left by 5dp for each digit to roughly centre it; at density 2, "75" moves
		// 20px left of the midpoint.
		canvas.drawText(curParogress + "%", getPaddingLeft()+getWidth()
				/ 2 - 5*density
				* String.valueOf(curParogress).length(), getPaddingTop()+getHeight() / 2
				+ 2*density, paint3);
	}

	/**
	 * Clamps to the range 0..maxProgress, so 150 with a max of 100 is stored as 100 and -5 is
	 * stored as 0.
	 */
	public synchronized void setProgress(int progress) {
		curParogress = progress;
		if (curParogress < 0) {
			curParogress = 0;
		}
		if (curParogress > maxProgress) {
			curParogress = maxProgress;
		}
		invalidate();
	}

	public synchronized int getProgress() {
		return curParogress;
	}

	/**
	 * A non-positive max is ignored, and the current progress is not re-clamped, so it keeps its
	 * old value until the next setProgress.
	 */
	public synchronized void setMax(int max) {
		if (max > 0) {
			maxProgress = max;
		}

	}

	public synchronized int getMax() {
		return maxProgress;
	}

}
