/*
 * Part of the replacement for the com.stay.pull.lib pull-to-refresh views: told when an
 * ObservableScrollView scrolls.
 */
package com.stay.pull.lib;

public interface ScrollViewListener {
	void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy);
}
