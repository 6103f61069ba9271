/*
 * Turns the stock horizontal SeekBar upright: measuring and layout swap width and height, drawing
 * rotates the canvas a quarter turn, and touches are mapped from the y coordinate to progress. The
 * class handles the whole touch gesture itself and never passes it to the base class, so the base
 * class's own tracking callbacks are never reached. Start and stop reach mListener directly from
 * onTouchEvent, while progress changes arrive through the bridge listener installed in init.
 * mFromTouch is raised only around the setProgress calls made from setProgressByY, so that those
 * changes are reported as user changes.
 */
package com.zenbefen.android.library.basewx.component;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * 竖直的SeekBar(底部为0，顶部为最大值)，如音量条
 */
public class MySeekBar extends SeekBar {

	public interface OnSeekBarChangeListener {
		void onProgressChanged(MySeekBar seekBar, int progress, boolean fromUser);

		void onStartTrackingTouch(MySeekBar seekBar);

		void onStopTrackingTouch(MySeekBar seekBar);
	}

	private OnSeekBarChangeListener mListener;
	/** 正在按触摸位置设置进度 */
	private boolean mFromTouch;

	public MySeekBar(Context context) {
		super(context);
		init();
	}

	public MySeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MySeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// Installed on the base class so that every progress change, programmatic or touch-driven,
		// is forwarded to mListener. Calling the inherited setOnSeekBarChangeListener with a
		// SeekBar.OnSeekBarChangeListener would replace this bridge.
		super.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (mListener != null) {
					// Touch input reaches the bar through setProgress rather than the base class's
					// touch handling, so fromUser alone would be false; mFromTouch marks those
					// calls.
					mListener.onProgressChanged(MySeekBar.this, progress, fromUser || mFromTouch);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
	}

	/**
	 * An overload rather than an override, because it takes this class's own listener type;
	 * passing null stops all forwarding.
	 */
	public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
		mListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Width and height are exchanged so that the base class lays out its track and thumb for
		// the lying-down shape that onDraw later rotates.
		super.onSizeChanged(h, w, oldh, oldw);
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The base class measures with the specs exchanged and the result is swapped back. For
		// example, a 40×300 slot is measured as 300 wide by 40 high and reported as 40×300.
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		canvas.rotate(-90);
		// After the -90 degree rotation the drawing would fall above the view. Shifting it by
		// -height brings it back, so the start of the horizontal track lies on the bottom edge and
		// its end on the top edge.
		canvas.translate(-getHeight(), 0);
		super.onDraw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A disabled bar consumes nothing, so the touch goes on to other views.
		if (!isEnabled()) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (mListener != null) {
				mListener.onStartTrackingTouch(this);
			}
			setProgressByY(event.getY());
			break;
		case MotionEvent.ACTION_MOVE:
			setProgressByY(event.getY());
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			setProgressByY(event.getY());
			if (mListener != null) {
				mListener.onStopTrackingTouch(this);
			}
			break;
		}
		// Returning true for every action while enabled keeps the rest of the gesture coming to
		// this view.
		return true;
	}

	@Override
	public synchronized void setProgress(int progress) {
		super.setProgress(progress);
		// 父类按横向的宽度放滑块，布局后按竖直的尺寸重新放
		if (getWidth() > 0) {
			onSizeChanged(getWidth(), getHeight(), 0, 0);
		}
	}

	/** 按触摸的y坐标设置进度，底部为0 */
	private void setProgressByY(float y) {
		// Example: with height 200 and max 100, y = 50 gives a ratio of 0.75 and progress 75. A
		// finger below the bottom (y > 200) gives a negative ratio, clamped to 0, and a finger
		// above the top clamps to max.
		float ratio = 1 - y / getHeight();
		// Set only for the length of this one call, so programmatic setProgress calls are still
		// reported with fromUser false.
		mFromTouch = true;
		setProgress(Math.round(Math.max(0, Math.min(1, ratio)) * getMax()));
		mFromTouch = false;
	}
}
