/*
 * Drives a pull-to-refresh header and a load-more footer from its own touch and scroll events. The
 * header's visible height is simply its layout height, which setHeaderHeight changes. A pull grows
 * it by a fraction of the finger's travel, and releasing past the content height starts a refresh.
 * The footer starts loading on a click, or when a user scroll reaches the last row.
 * mPullRefreshing and mPullLoading stay true until the owner calls stopRefresh or stopLoadMore. A
 * running refresh blocks loading more.
 */
package com.zenbefen.android.wuxiwireless.xlistview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.utils.ImageLoaderUtil;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.R;

/**
 * A ListView with a pull-down refresh header and a load-more footer.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	/** Pull distance is divided by this, so the header follows the finger at about half speed. */
	private static final float OFFSET_RADIO = 1.8f;

	/**
	 * Shared by the header and the footer; the footer only tells LOADING apart from the other
	 * states.
	 */
	private static final int STATE_NORMAL = 0;
	private static final int STATE_READY = 1;
	private static final int STATE_LOADING = 2;

	private IXListViewListener mListViewListener;
	/**
	 * The caller's listener; the list stays registered as the real listener and forwards every
	 * callback to this one.
	 */
	private OnScrollListener mScrollListener;

	// header
	private LinearLayout mHeaderView;
	private View mHeaderContent;
	private ImageView mHeaderArrow;
	private ProgressBar mHeaderProgressBar;
	private TextView mHeaderHintView;
	private TextView mHeaderTimeView;
	/**
	 * Measured height of the header content, not counting the ad. Pulling past it arms a refresh,
	 * and a refresh holds the header at this height.
	 */
	private int mHeaderViewHeight;
	private boolean mEnablePullRefresh = true;
	/**
	 * True from a released pull or showRefreshProgress until stopRefresh; while it is true, pulls
	 * are ignored and load-more does not start.
	 */
	private boolean mPullRefreshing = false;

	// footer
	private View mFooterView;
	private View mFooterContent;
	private ProgressBar mFooterProgressBar;
	private TextView mFooterHintView;
	/**
	 * Makes setAdapter add the footer only on its first call.
	 */
	private boolean mIsFooterReady = false;
	private boolean mEnablePullLoad = true;
	private boolean mPullLoading = false;
	private boolean mIsShowBottom = false;

	/**
	 * -1 means no gesture is being tracked; it is reset at ACTION_UP and ACTION_CANCEL.
	 */
	private float mLastY = -1;
	/**
	 * Lets onScroll tell a user scroll from the calls the list makes while idle, such as after a
	 * layout.
	 */
	private int mScrollState = SCROLL_STATE_IDLE;

	public XListView(Context context) {
		super(context);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		// Calls super directly because this class's own setOnScrollListener only stores the
		// caller's listener.
		super.setOnScrollListener(this);
		LayoutInflater inflater = LayoutInflater.from(context);

		// The header starts 0 high and grows from its bottom edge while it is pulled.
		mHeaderView = (LinearLayout) inflater.inflate(R.layout.xlistview_header, null);
		mHeaderView.setGravity(Gravity.BOTTOM);
		mHeaderContent = mHeaderView.findViewById(R.id.xlistview_header_content);
		mHeaderArrow = (ImageView) mHeaderView.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgressBar = (ProgressBar) mHeaderView.findViewById(R.id.xlistview_header_progressbar);
		mHeaderHintView = (TextView) mHeaderView.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTimeView = (TextView) mHeaderView.findViewById(R.id.xlistview_header_time);
		ImageView adImage = (ImageView) mHeaderView.findViewById(R.id.xlistview_header_adimage);
		// The pull-down ad from app.php sits above the content and shows when pulled further.
		if (TextUtils.isEmpty(Variable.PULL_DOWN_AD)) {
			adImage.setVisibility(View.GONE);
		} else {
			// The ad is 30% of Variable.WIDTH tall; a width of 1080 gives 324 px.
			adImage.getLayoutParams().height = (int) (Variable.WIDTH * 0.3);
			ImageLoaderUtil.loadingImg(context, Variable.PULL_DOWN_AD, adImage, Variable.WIDTH, (int) (Variable.WIDTH * 0.3));
		}
		// Measured unconstrained, before the height is set to 0, so mHeaderViewHeight gets the
		// content's natural height.
		mHeaderView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		mHeaderViewHeight = mHeaderContent.getMeasuredHeight();
		mHeaderView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, 0));
		setHeaderState(STATE_NORMAL);
		// Headers are added here, before any setAdapter call, which older platform versions
		// require.
		addHeaderView(mHeaderView);
		// A blank second header row: the lists count two rows before their data.
		addHeaderView(new View(context), null, false);

		mFooterView = inflater.inflate(R.layout.xlistview_footer, null);
		mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
		mFooterProgressBar = (ProgressBar) mFooterView.findViewById(R.id.xlistview_footer_progressbar);
		mFooterHintView = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		setFooterState(STATE_NORMAL);
		// A click on the footer goes through the same checks as a scroll to the end.
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The footer goes last, after any footer the caller added before its adapter.
		if (!mIsFooterReady) {
			mIsFooterReady = true;
			addFooterView(mFooterView);
		}
		super.setAdapter(adapter);
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		// INVISIBLE keeps the header's layout; pulls stop growing it because onTouchEvent checks
		// mEnablePullRefresh.
		mHeaderContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (enable) {
			// Re-enabling also clears a load in progress, without stopLoadMore having to be
			// called.
			mPullLoading = false;
			mFooterContent.setVisibility(View.VISIBLE);
			setFooterState(STATE_NORMAL);
		} else {
			// With the bottom shown, the footer keeps its height as blank space below the rows.
			mFooterContent.setVisibility(mIsShowBottom ? View.INVISIBLE : View.GONE);
		}
	}

	/** The footer's height in pixels. */
	public void setFooterHeight(int height) {
		// Sets the height of the footer's content, not of the footer row; requestLayout applies
		// the change.
		mFooterContent.getLayoutParams().height = height;
		mFooterContent.requestLayout();
	}

	/** Whether the footer stays as blank space at the bottom once loading more is off. */
	public void setIsShowBottom(boolean show) {
		mIsShowBottom = show;
	}

	public void stopRefresh() {
		// Only a running refresh is reset, so a second call does nothing.
		if (mPullRefreshing) {
			mPullRefreshing = false;
			setHeaderState(STATE_NORMAL);
			// Collapses the header at once, with no animation.
			setHeaderHeight(0);
		}
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			setFooterState(STATE_NORMAL);
		}
	}

	/** Shows the last refresh time; time is in milliseconds, as the callers save it. */
	public void setRefreshTime(String time) {
		try {
			// A numeric string goes through Util.getRefrshTime; anything else, such as an already
			// formatted date, is shown as given.
			mHeaderTimeView.setText(Util.getRefrshTime(Long.parseLong(time)));
		} catch (NumberFormatException e) {
			mHeaderTimeView.setText(time);
		}
	}

	/** Opens the header to height in the refreshing state, without calling onRefresh. */
	public void showRefreshProgress(int height) {
		// Since mPullRefreshing is set, the caller must end this with stopRefresh; pulls and
		// load-more stay blocked until then.
		mPullRefreshing = true;
		setHeaderState(STATE_LOADING);
		setHeaderHeight(height);
		// Scrolls to the first row so the opened header can be seen.
		setSelection(0);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		mScrollListener = l;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The first event seen after a reset may not be ACTION_DOWN, so the start point is taken
		// from whichever event comes first.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// A positive deltaY is a downward move.
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			int visible = getHeaderHeight();
			// The header changes only when the list is at its top and the header is already open
			// or the finger moves down, so an upward move can shrink an open header. For example,
			// 90 px down adds 90 / 1.8 = 50 px.
			if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0 && (visible > 0 || deltaY > 0)) {
				setHeaderHeight(visible + (int) (deltaY / OFFSET_RADIO));
				// READY once the header is taller than its content: with 60 px of content, a 61 px
				// header is READY.
				setHeaderState(getHeaderHeight() > mHeaderViewHeight ? STATE_READY : STATE_NORMAL);
				// Pins the list to its first row so the rows do not scroll while the header grows.
				setSelection(0);
				if (mScrollListener instanceof OnXScrollListener) {
					((OnXScrollListener) mScrollListener).onXScrolling(this);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = -1;
			// A pull released short of the content height, or with refresh disabled, collapses to
			// 0.
			if (!mPullRefreshing && getHeaderHeight() > 0) {
				if (mEnablePullRefresh && getHeaderHeight() > mHeaderViewHeight) {
					// Released past the header height: refresh.
					mPullRefreshing = true;
					setHeaderState(STATE_LOADING);
					// Snaps the header to its content height while refreshing; stopRefresh closes
					// it.
					setHeaderHeight(mHeaderViewHeight);
					if (mListViewListener != null) {
						mListViewListener.onRefresh();
					}
				} else {
					setHeaderHeight(0);
				}
			}
			break;
		}
		// The event is always passed on, so the list also handles its own scrolling and clicks.
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		mScrollState = scrollState;
		if (mScrollListener != null) {
			mScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Scrolling the footer into view loads more, as a click on it does.
		if (mScrollState != SCROLL_STATE_IDLE && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
			startLoadMore();
		}
		if (mScrollListener != null) {
			mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	private void startLoadMore() {
		// Drops the request when loading is disabled, already running, or a refresh is on, so
		// callers can call it freely.
		if (!mEnablePullLoad || mPullLoading || mPullRefreshing) {
			return;
		}
		mPullLoading = true;
		setFooterState(STATE_LOADING);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	private int getHeaderHeight() {
		// The header's layout height is the only record of how far it is open.
		return mHeaderView.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		// Clamped at 0 because negative layout heights mean MATCH_PARENT (-1) or WRAP_CONTENT
		// (-2).
		if (height < 0) {
			height = 0;
		}
		mHeaderView.getLayoutParams().height = height;
		mHeaderView.requestLayout();
	}

	private void setHeaderState(int state) {
		if (state == STATE_LOADING) {
			mHeaderArrow.setVisibility(View.INVISIBLE);
			mHeaderProgressBar.setVisibility(View.VISIBLE);
			mHeaderHintView.setText(R.string.xlistview_header_hint_loading);
		} else {
			mHeaderArrow.setVisibility(View.VISIBLE);
			mHeaderProgressBar.setVisibility(View.INVISIBLE);
			// The arrow points up once a release would refresh.
			mHeaderArrow.setRotation(state == STATE_READY ? 180 : 0);
			mHeaderHintView.setText(state == STATE_READY ? R.string.xlistview_header_hint_ready : R.string.xlistview_header_hint_normal);
		}
	}

	private void setFooterState(int state) {
		if (state == STATE_LOADING) {
			mFooterHintView.setVisibility(View.INVISIBLE);
			mFooterProgressBar.setVisibility(View.VISIBLE);
		} else {
			mFooterHintView.setVisibility(View.VISIBLE);
			mFooterProgressBar.setVisibility(View.INVISIBLE);
			// The hint text is set here each time, since nothing else sets it.
			mFooterHintView.setText(R.string.xlistview_footer_hint_normal);
		}
	}

	/**
	 * Called when the list is pulled to refresh or asks for more rows.
	 */
	public interface IXListViewListener {
		/**
		 * Called on a released pull, but not on showRefreshProgress; the owner ends it with
		 * stopRefresh.
		 */
		public void onRefresh();

		/**
		 * Called on a footer click or a user scroll to the end; the owner ends it with
		 * stopLoadMore.
		 */
		public void onLoadMore();
	}

	/**
	 * A scroll listener that is also told while the header is pulled.
	 */
	public interface OnXScrollListener extends OnScrollListener {
		/**
		 * Called on every move that changes the header during a pull, with this list as the view.
		 */
		public void onXScrolling(View view);
	}
}
