/*
 * A ViewPager whose touch paging can be turned off. While the flag is false, both touch handling
 * and touch interception return false, so the pager neither swipes nor takes touch events from its
 * children.
 */
package com.zenbefen.android.wuxiwireless.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class BusViewPager extends ViewPager {
    /**
     * Defaults to false, so touch paging stays off until setScrollable(true) is called.
     */
    private boolean isScrollable ;//是否允许滚动
    public BusViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BusViewPager(Context context) {
        super(context);
    }
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isScrollable) {//如果不允许滑动
            return false;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * 不允许滚动时不拦截触摸事件
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false here leaves the events with the child views and never starts a drag in
        // the pager.
        if (!isScrollable) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    public boolean isScrollable() {
        return isScrollable;
    }

    public void setScrollable(boolean isScrollable) {
        this.isScrollable = isScrollable;
    }
}
