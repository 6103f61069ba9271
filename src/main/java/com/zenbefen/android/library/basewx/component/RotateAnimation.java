/*
 * A card-flip animation: each frame turns the view about a vertical axis through (centerX,
 * centerY) using a Camera. Before that, the frame's interpolated time goes to the optional
 * listener, so the listener also sees the halfway point, where the angle jumps from 90 to -90.
 */
package com.zenbefen.android.library.basewx.component;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 以 (centerX, centerY) 为轴心绕 Y 轴翻转一周的动画；每一帧把进度交给 InterpolatedTimeListener。
 */
public class RotateAnimation extends Animation {

	public static final long DURATION = 800;

	private final float centerX;
	private final float centerY;
	/** 为 true 时顺时针翻转 */
	private final boolean forward;
	private final Camera camera = new Camera();
	private InterpolatedTimeListener listener;

	public RotateAnimation(float centerX, float centerY, boolean forward) {
		this.centerX = centerX;
		this.centerY = centerY;
		this.forward = forward;
		setDuration(DURATION);
	}

	public void setInterpolatedTimeListener(InterpolatedTimeListener listener) {
		this.listener = listener;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		if (listener != null) {
			listener.interpolatedTime(interpolatedTime);
		}
		// 前半程转到 90 度，后半程从 -90 度转回，翻过去的一面不倒着显示
		float degrees = interpolatedTime <= 0.5f ? 180 * interpolatedTime : 180 * interpolatedTime - 180;
		if (!forward) {
			degrees = -degrees;
		}
		Matrix matrix = t.getMatrix();
		// save and restore stop each frame's rotation from adding to the camera state used by the
		// next frame.
		camera.save();
		camera.rotateY(degrees);
		camera.getMatrix(matrix);
		camera.restore();
		// The camera rotates about the origin. Moving the centre to the origin first and back
		// afterwards makes the view turn about (centerX, centerY) instead.
		matrix.preTranslate(-centerX, -centerY);
		matrix.postTranslate(centerX, centerY);
	}

	/** 动画进度（0 到 1）的回调 */
	public interface InterpolatedTimeListener {
		public void interpolatedTime(float interpolatedTime);
	}
}
