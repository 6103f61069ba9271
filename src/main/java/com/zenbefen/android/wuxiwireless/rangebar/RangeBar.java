/*
 * Draws a bar with evenly spaced ticks and one round thumb, and turns touches into a tick index.
 * Tick x positions are computed in onSizeChanged and shared with the label listener; until then
 * drawing and touches do nothing. During a drag the thumb follows the finger freely; on release it
 * snaps to the nearest tick and the change listener gets the new index, with the last tick as the
 * right index.
 */
package com.zenbefen.android.wuxiwireless.rangebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 刻度条：一条横线上等距的4个刻度，拖动或点击滑块选一个刻度(如字号)。
 * 滑块为左滑块，右滑块固定在最后一个刻度。
 */
public class RangeBar extends View {

	/** 选中刻度变化的回调 */
	public interface OnRangeBarChangeListener {
		void onIndexChangeListener(RangeBar rangeBar, int leftThumbIndex, int rightThumbIndex);
	}

	/** 布局后回调每个刻度的x坐标，用来摆放刻度下的文字 */
	public interface OnSetLabelListener {
		void onSetLabelListener(List<Float> mBarPosition);
	}

	private static final int TICK_COUNT = 4;

	private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mThumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Pixel x of each tick, left to right; the label listener gets this same list object, which
	 * each layout clears and refills.
	 */
	private final List<Float> mBarPosition = new ArrayList<Float>();
	private float mDensity;
	private int mLeftIndex = 0;
	/** 拖动中滑块的x坐标，小于0表示没在拖动 */
	private float mDragX = -1;
	private OnRangeBarChangeListener mChangeListener;
	private OnSetLabelListener mLabelListener;

	public RangeBar(Context context) {
		super(context);
		init();
	}

	public RangeBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public RangeBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mDensity = getResources().getDisplayMetrics().density;
		mBarPaint.setColor(0xffdddddd);
		mBarPaint.setStrokeWidth(2 * mDensity);
		mThumbPaint.setColor(0xff23aee6);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 40 dp high unless the parent constrains it, and always the offered width.
		int height = resolveSize((int) (40 * mDensity), heightMeasureSpec);
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// 刻度两端各留一个滑块半径的边距
		float margin = getThumbRadius() + getPaddingLeft();
		// At 1080 px wide, density 3 and no padding: radius 30, margin 30, length 1020, ticks at
		// 30, 370, 710 and 1050.
		float length = w - getPaddingLeft() - getPaddingRight() - 2 * getThumbRadius();
		mBarPosition.clear();
		for (int i = 0; i < TICK_COUNT; i++) {
			mBarPosition.add(margin + length * i / (TICK_COUNT - 1));
		}
		if (mLabelListener != null) {
			mLabelListener.onSetLabelListener(mBarPosition);
		}
	}

	private float getThumbRadius() {
		return 10 * mDensity;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mBarPosition.isEmpty()) {
			return;
		}
		float cy = getHeight() / 2f;
		float tick = 6 * mDensity;
		canvas.drawLine(mBarPosition.get(0), cy, mBarPosition.get(TICK_COUNT - 1), cy, mBarPaint);
		for (float x : mBarPosition) {
			canvas.drawLine(x, cy - tick, x, cy + tick, mBarPaint);
		}
		// During a drag the thumb is drawn at the finger, otherwise at its tick.
		float thumbX = mDragX >= 0 ? mDragX : mBarPosition.get(mLeftIndex);
		canvas.drawCircle(thumbX, cy, getThumbRadius(), mThumbPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mBarPosition.isEmpty()) {
			return false;
		}
		// Clamped to the bar's ends, so dragging past either end pins the thumb there.
		float x = Math.max(mBarPosition.get(0), Math.min(mBarPosition.get(TICK_COUNT - 1), event.getX()));
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Keeps a scrolling parent from taking over the drag.
			getParent().requestDisallowInterceptTouchEvent(true);
			mDragX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			mDragX = x;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragX = -1;
			int index = getNearestIndex(x);
			// The listener fires only when the tick changes; a cancelled gesture snaps and reports
			// just like a release.
			if (index != mLeftIndex) {
				mLeftIndex = index;
				if (mChangeListener != null) {
					mChangeListener.onIndexChangeListener(this, mLeftIndex, TICK_COUNT - 1);
				}
			}
			break;
		}
		invalidate();
		// Returning true claims the gesture, so the MOVE and UP events that follow arrive here.
		return true;
	}

	private int getNearestIndex(float x) {
		int index = 0;
		for (int i = 1; i < TICK_COUNT; i++) {
			// Strict less-than keeps the lower index on a tie: with ticks at 30 and 370, x 200
			// gives 0.
			if (Math.abs(mBarPosition.get(i) - x) < Math.abs(mBarPosition.get(index) - x)) {
				index = i;
			}
		}
		return index;
	}

	/**
	 * 设置左滑块所在刻度(0到3)，不回调
	 */
	public void setLeftIndex(int index) {
		mLeftIndex = index;
		invalidate();
	}

	public void setBarColor(int color) {
		mBarPaint.setColor(color);
		invalidate();
	}

	public void setOnRangeBarChangeListener(OnRangeBarChangeListener listener) {
		mChangeListener = listener;
	}

	/**
	 * 已布局时马上回调一次刻度位置，否则在布局后回调
	 */
	public void setOnSetLabelListener(OnSetLabelListener listener) {
		mLabelListener = listener;
		if (listener != null && !mBarPosition.isEmpty()) {
			listener.onSetLabelListener(mBarPosition);
		}
	}
}
