/*
 * Part of the replacement for the com.stay.pull.lib pull-to-refresh views: pull-to-refresh around an
 * ObservableScrollView, made from XML; setRefreshTime shows the last refresh under the header.
 */
package com.stay.pull.lib;

import android.content.Context;
import android.util.AttributeSet;

public class PullToRefreshScrollView extends PullToRefreshBase<ObservableScrollView> {

	public PullToRefreshScrollView(Context context) {
		super(context);
	}

	public PullToRefreshScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ObservableScrollView createRefreshableView(Context context, AttributeSet attrs) {
		return new ObservableScrollView(context);
	}

	@Override
	protected boolean isReadyForPullDown() {
		return getRefreshableView().getScrollY() == 0;
	}

	@Override
	protected boolean isReadyForPullUp() {
		return false;
	}

	public void setRefreshTime(String time) {
		setLastRefreshText("最后更新：" + time);
	}
}
