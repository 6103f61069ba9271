/*
 * An ImageView that spins about its own centre once every four seconds, without end, after
 * resetRoatate is called.
 */
package com.zenbefen.android.wuxiwireless.shake.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

/**
 * 绕中心不停旋转的图标（音效开关）
 */
public class CircleRotateImageView extends ImageView {

	public CircleRotateImageView(Context context) {
		super(context);
	}

	public CircleRotateImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 从0度重新开始旋转 */
	public void resetRoatate() {
		// Clearing first drops any running rotation, so the turn restarts at 0 degrees instead of
		// stacking on the old one.
		clearAnimation();
		RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotate.setDuration(4000);
		rotate.setRepeatCount(Animation.INFINITE);
		// A linear interpolator keeps the angular speed constant, so each repeat joins the next
		// without a visible slowdown.
		rotate.setInterpolator(new LinearInterpolator());
		startAnimation(rotate);
	}
}
