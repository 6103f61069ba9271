package com.zenbefen.android.wuxiwireless.shake.wheel;

/** 
 * Wheel scrolled listener interface.
 * <p>The onScrollStarts method is called when scrolling starts. The onFinished method is called when scrolling is over
 */
public interface OnWheelScrollListener {
    /**
     * Callback method to be invoked when scrolling started
     * @param wheel the wheel view whose state has changed
     */
    void onScrollingStarted(WheelView wheel);
    /**
     * Overloads for WheelView3 sit beside the WheelView ones; an implementer must supply all four
     * methods, even if it uses only one wheel type.
     */
    void onScrollingStarted(WheelView3 wheel);
    /**
     * Callback method to be invoked when scrolling finished
     * @param wheel the wheel view whose state has changed
     */
    void onScrollingFinished(WheelView wheel);
    void onScrollingFinished(WheelView3 wheel);
}
