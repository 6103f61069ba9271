package com.zenbefen.android.library.basewx.component;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 绕竖直中轴翻转半圈的3D动画（列表、地图样式切换）。每一帧把进度告诉InterpolatedTimeListener，
 * 过半时视图侧立，调用方在这时换内容；后半圈从另一侧转回，内容不镜像。
 */
public class RotateAnimation extends Animation {

	/** 每一帧的进度，0到1 */
	public interface InterpolatedTimeListener {
		void interpolatedTime(float interpolatedTime);
	}

	private final float centerX;
	private final float centerY;
	/** true向左翻，false向右翻 */
	private final boolean turnLeft;
	private final Camera camera = new Camera();
	private InterpolatedTimeListener listener;

	public RotateAnimation(float centerX, float centerY, boolean turnLeft) {
		this.centerX = centerX;
		this.centerY = centerY;
		this.turnLeft = turnLeft;
		setDuration(800);
	}

	public void setInterpolatedTimeListener(InterpolatedTimeListener listener) {
		this.listener = listener;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		if (listener != null) {
			listener.interpolatedTime(interpolatedTime);
		}
		float degrees = 180 * interpolatedTime;
		if (interpolatedTime > 0.5f) {
			degrees -= 180;
		}
		if (!turnLeft) {
			degrees = -degrees;
		}
		Matrix matrix = t.getMatrix();
		camera.save();
		camera.rotateY(degrees);
		camera.getMatrix(matrix);
		camera.restore();
		matrix.preTranslate(-centerX, -centerY);
		matrix.postTranslate(centerX, centerY);
	}
}
