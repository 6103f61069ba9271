/*
 * Timer task for the second animation phase. Each tick locks the SurfaceView's canvas, draws the
 * next CircleView frame and posts it. The task has no end condition of its own and cancels itself
 * only when a step throws.
 */
package com.zenbefen.android.wuxiwireless.guide.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.TimerTask;

public class CircleTask extends TimerTask {

    private SurfaceHolder surfaceHolder;
    private Canvas canvas;
    private CircleView circle;

    public CircleTask(Context mContext, SurfaceView mSurfaceView) {
        surfaceHolder = mSurfaceView.getHolder();
        circle = new CircleView(mContext);
    }

    @Override
    @SuppressLint("NewApi")
    public void run() {
        try {
            canvas = surfaceHolder.lockCanvas();
            circle.drawSelf(canvas);
            surfaceHolder.unlockCanvasAndPost(canvas);
        } catch (Exception e) {
            cancel();
        }
    }
}
