/*
 * Shows a window of adapter items stacked vertically with equal weight, and rebuilds every view
 * from scratch on each change. Setting the adapter, the item, cyclic mode or the visible count
 * each calls rebuild. scroll moves setCurrentItem one step at a time through a Handler bound to
 * the creating thread's looper.
 */
package com.zenbefen.android.wuxiwireless.shake.wheel;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 滚轮：竖直显示当前项及上下共visibleItems项；scroll按时间逐项滚动，stopScrolling停下
 */
public class WheelView extends LinearLayout {
	private WheelViewAdapter viewAdapter;
	private int currentItem = 0;
	private int visibleItems = 1;
	private boolean cyclic = false;
	private Handler handler = new Handler();
	private Runnable scroller;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
	}

	public void setViewAdapter(WheelViewAdapter adapter) {
		viewAdapter = adapter;
		rebuild();
	}

	public WheelViewAdapter getViewAdapter() {
		return viewAdapter;
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
			return;
		}
		int count = viewAdapter.getItemsCount();
		if (cyclic) {
			// The cyclic wrap also works for negatives: index -1 with 10 items gives ((-1 % 10) +
			// 10) % 10 = 9. A non-cyclic wheel clamps instead, so -1 becomes 0.
			index = ((index % count) + count) % count;
		} else {
			index = Math.max(0, Math.min(index, count - 1));
		}
		currentItem = index;
		rebuild();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		rebuild();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		rebuild();
	}

	public void setWheelBackground(Drawable drawable) {
		setBackgroundDrawable(drawable);
	}

	/**
	 * 在time毫秒内向下滚动itemsToScroll项
	 */
	public void scroll(final int itemsToScroll, int time) {
		stopScrolling();
		if (itemsToScroll <= 0) {
			return;
		}
		// Steps are spaced evenly: 20 items in 1000 ms move every 50 ms. The step is at least 1
		// ms, so a time shorter than the item count still advances.
		final long step = Math.max(1, time / itemsToScroll);
		scroller = new Runnable() {
			int left = itemsToScroll;

			@Override
			public void run() {
				// A non-cyclic wheel stops at the last item, because setCurrentItem clamps any
				// further steps.
				setCurrentItem(currentItem + 1);
				if (--left > 0) {
					handler.postDelayed(this, step);
				}
			}
		};
		handler.postDelayed(scroller, step);
	}

	public void stopScrolling() {
		if (scroller != null) {
			handler.removeCallbacks(scroller);
			scroller = null;
		}
	}

	private void rebuild() {
		removeAllViews();
		if (viewAdapter == null) {
			return;
		}
		int count = viewAdapter.getItemsCount();
		int half = visibleItems / 2;
		// With visibleItems 3 and currentItem 0, i runs from -1 to 1. In a non-cyclic wheel -1 is
		// out of range, so the adapter returns null and an empty item fills that slot.
		for (int i = currentItem - half; i < currentItem - half + visibleItems; i++) {
			int index = cyclic && count > 0 ? ((i % count) + count) % count : i;
			View item = viewAdapter.getItem(index, null, this);
			if (item == null) {
				item = viewAdapter.getEmptyItem(null, this);
			}
			// Height 0 with weight 1 shares the height equally among the visible items.
			addView(item, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		}
	}
}
