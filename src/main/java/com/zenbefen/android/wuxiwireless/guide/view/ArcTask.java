/*
 * Timer task for the first animation phase. Each tick draws the next ArcView frame onto the
 * SurfaceView. Once the arcs have swept past 360 degrees, the task cancels itself and starts a
 * CircleTask every 20 ms on a new Timer.
 */
package com.zenbefen.android.wuxiwireless.guide.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.Timer;
import java.util.TimerTask;

public class ArcTask extends TimerTask {

    private SurfaceHolder surfaceHolder;
    private Canvas canvas;
    private ArcView circle;
    private Context mContext;
    private SurfaceView mSurfaceView;

    public ArcTask(Context mContext, SurfaceView mSurfaceView) {
        this.mContext = mContext;
        this.mSurfaceView = mSurfaceView;
        surfaceHolder = mSurfaceView.getHolder();
        circle = new ArcView(mContext);
    }

    @Override
    @SuppressLint("NewApi")
    public void run() {
        try {
            // The sweep grows 5 degrees per drawn frame, so it passes 360 after 73 frames (365);
            // that tick still draws one more frame.
            if (circle.getNextPos() > 360) {
                cancel();
                Timer mTimer2 = new Timer();
                mTimer2.schedule(new CircleTask(mContext, mSurfaceView), 0, 20);
            }
            canvas = surfaceHolder.lockCanvas();
            circle.drawSelf(canvas);
            surfaceHolder.unlockCanvasAndPost(canvas);
        } catch (Exception e) {
            // Any failure while drawing stops this task.
            cancel();
        }
    }
}
