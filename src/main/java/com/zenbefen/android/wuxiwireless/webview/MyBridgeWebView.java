/*
 * WebView that decides, once per gesture, whether a drag is vertical or horizontal and tells every
 * ancestor whether it may steal the touch. On down, all ancestors are blocked from intercepting.
 * The first move past 5 pixels fixes the direction in abc until up or cancel resets it. Vertical
 * drags release the ancestors, while horizontal drags keep them blocked so this view gets the
 * swipe.
 */
package com.zenbefen.android.wuxiwireless.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.widget.RelativeLayout;

public class MyBridgeWebView extends BridgeWebView {

    public float mLastMotionX;
    public float mLastMotionY;
    public RelativeLayout mParentLayout;
    public MyBridgeWebView(Context context) {
        super(context);
    }

    /**
     * Gesture direction state: 0 means undecided, 1 vertical, 2 horizontal. It is reset to 0 at
     * the end of each gesture.
     */
    public int abc = 0;
    public MyBridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RelativeLayout getParentLayout() {
        return mParentLayout;
    }

    public void setParentLayout(RelativeLayout mParentLayout) {
        this.mParentLayout = mParentLayout;
    }
    String TAG="@";

    /**
     * Walks up the parent chain recursively, applying the same disallow flag to each ancestor
     * until it reaches null.
     */
    private void InterceptTouchEvent(ViewParent parent, boolean interceptTouch) {

        if (parent == null) {
            return;
        } else {
            parent.requestDisallowInterceptTouchEvent(interceptTouch);
            InterceptTouchEvent(parent.getParent(), interceptTouch);
        }
    }
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        final float x = ev.getX();
        final float y = ev.getY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:

                InterceptTouchEvent(getParent(), true);
                mLastMotionY = y;
                mLastMotionX = x;

                break;
            case MotionEvent.ACTION_MOVE:
                if (abc == 0) {
                    // If both axes pass 5 pixels on the same move, the horizontal check runs
                    // second and wins. For example, dy=8 and dx=3 gives 1, while dy=8 and dx=7
                    // gives 2.
                    if (Math.abs(y - mLastMotionY) > 5) {
                        abc = 1;
                    }
                    if (Math.abs(x-mLastMotionX)>5){
                        abc = 2;
                    }

                }
                if (abc==1){
                    InterceptTouchEvent(getParent(),false);
                }
                if (abc==2){
                    InterceptTouchEvent(getParent(),true);
                }



                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:

                abc = 0;
                break;
        }

        // Touch events still reach the normal WebView handling. This method only adjusts ancestor
        // interception.
        return super.dispatchTouchEvent(ev);
    }



    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {


        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {


        return super.onTouchEvent(event);
    }
}
