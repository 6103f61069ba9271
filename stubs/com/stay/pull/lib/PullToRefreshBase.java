/*
 * Replacement for the com.stay.pull.lib pull-to-refresh base view: a vertical LinearLayout holding
 * a header and the refreshable view the subclass creates. Pulling down while the subclass says it
 * is at the top opens the header with the finger; letting go past the threshold (minH, or 60dp)
 * keeps it open and calls OnRefreshListener.onRefresh() until onRefreshComplete(). With maxH > 0
 * the header holds an ad ImageView of that height (getAdImageView). Only pulling down is handled.
 */
package com.stay.pull.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A view that refreshes when pulled down. */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
	public static final int MODE_PULL_DOWN_TO_REFRESH = 1;

	private static final String PULL_LABEL = "下拉刷新";
	private static final String RELEASE_LABEL = "松开刷新";
	private static final String REFRESHING_LABEL = "正在刷新...";

	private int mMode;
	private int mThreshold;
	private int mTouchSlop;
	private T mRefreshableView;
	private LinearLayout mHeader;
	private ImageView mAdImageView;
	private TextView mHeaderText;
	private TextView mTimeText;
	private OnRefreshListener mOnRefreshListener;
	private boolean mRefreshing;
	private boolean mDragging;
	private float mInitialY;
	private int mPullDistance;

	public interface OnRefreshListener {
		void onRefresh();
	}

	public PullToRefreshBase(Context context) {
		this(context, MODE_PULL_DOWN_TO_REFRESH);
	}

	public PullToRefreshBase(Context context, int mode) {
		this(context, mode, 0, 0);
	}

	public PullToRefreshBase(Context context, int mode, int minH, int maxH) {
		super(context);
		init(context, null, mode, minH, maxH);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs, MODE_PULL_DOWN_TO_REFRESH, 0, 0);
	}

	private void init(Context context, AttributeSet attrs, int mode, int minH, int maxH) {
		mMode = mode;
		mThreshold = minH > 0 ? minH : (int) (60 * context.getResources().getDisplayMetrics().density);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		setOrientation(VERTICAL);

		mHeader = new LinearLayout(context);
		mHeader.setOrientation(VERTICAL);
		mHeader.setGravity(Gravity.BOTTOM);
		mHeader.setVisibility(GONE);
		if (maxH > 0) {
			mAdImageView = new ImageView(context);
			mAdImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			mHeader.addView(mAdImageView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, maxH));
		}
		mHeaderText = new TextView(context);
		mHeaderText.setGravity(Gravity.CENTER);
		mHeader.addView(mHeaderText, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mTimeText = new TextView(context);
		mTimeText.setGravity(Gravity.CENTER);
		mHeader.addView(mTimeText, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(mHeader, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));

		mRefreshableView = createRefreshableView(context, attrs);
		addView(mRefreshableView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
	}

	/** The view inside, e.g. the WebView. */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** True when the refreshable view shows its top. */
	protected abstract boolean isReadyForPullDown();

	/** True when the refreshable view shows its bottom. */
	protected abstract boolean isReadyForPullUp();

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	/** The ad image in the header; null unless made with maxH > 0. */
	public ImageView getAdImageView() {
		return mAdImageView;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mOnRefreshListener = listener;
	}

	public boolean isRefreshing() {
		return mRefreshing;
	}

	/** Shows when the content was last refreshed, under the header's label. */
	protected void setLastRefreshText(CharSequence text) {
		mTimeText.setText(text);
	}

	/** Closes the header after a refresh. */
	public void onRefreshComplete() {
		mRefreshing = false;
		setHeaderHeight(0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (!canPull()) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mInitialY = event.getY();
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			startDragIfPulled(event);
			break;
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!canPull()) {
			return super.onTouchEvent(event);
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Taken only at the top, so the following moves come here when no child takes them.
			mInitialY = event.getY();
			mDragging = false;
			return isReadyForPullDown();
		case MotionEvent.ACTION_MOVE:
			startDragIfPulled(event);
			if (mDragging) {
				// Half the finger's travel, so the header follows a little slower.
				mPullDistance = (int) Math.max(0, (event.getY() - mInitialY) / 2);
				setHeaderHeight(mPullDistance);
				mHeaderText.setText(mPullDistance >= mThreshold ? RELEASE_LABEL : PULL_LABEL);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mDragging) {
				mDragging = false;
				if (mPullDistance >= mThreshold) {
					mRefreshing = true;
					setHeaderHeight(mThreshold);
					mHeaderText.setText(REFRESHING_LABEL);
					if (mOnRefreshListener != null) {
						mOnRefreshListener.onRefresh();
					}
				} else {
					setHeaderHeight(0);
				}
				mPullDistance = 0;
			}
			return true;
		}
		return true;
	}

	private boolean canPull() {
		return !mRefreshing && (mMode & MODE_PULL_DOWN_TO_REFRESH) != 0;
	}

	private void startDragIfPulled(MotionEvent event) {
		if (!mDragging && event.getY() - mInitialY > mTouchSlop && isReadyForPullDown()) {
			mDragging = true;
		}
	}

	private void setHeaderHeight(int height) {
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mHeader.getLayoutParams();
		params.height = height;
		mHeader.setLayoutParams(params);
		mHeader.setVisibility(height > 0 ? VISIBLE : GONE);
	}
}
