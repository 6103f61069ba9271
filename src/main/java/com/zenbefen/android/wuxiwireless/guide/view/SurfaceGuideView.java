/*
 * A SurfaceView that registers itself as its own holder callback and, while its surface exists,
 * runs an ArcTask every 20 ms on a Timer. Creating the surface resets isGuideFinished and starts
 * the timer, and destroying the surface cancels it.
 */
package com.zenbefen.android.wuxiwireless.guide.view;

import android.content.Context;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.Timer;

public class SurfaceGuideView extends SurfaceView implements SurfaceHolder.Callback{

	public static boolean isGuideFinished = false;
	private Timer timer;
	private Context c;

	public SurfaceGuideView(Context context) {
		super(context);
		c = context;
		this.getHolder().addCallback(this); 
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		isGuideFinished = false;
		// A new Timer is made on every creation, because a cancelled Timer cannot schedule tasks
		// again.
		timer = new Timer();  
		timer.schedule(new ArcTask(c, this), 0, 20);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		timer.cancel();
	}

}
