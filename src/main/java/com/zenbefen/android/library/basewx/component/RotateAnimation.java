package com.zenbefen.android.library.basewx.component;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 3D翻转动画：绕过(centerX, centerY)的竖轴转半圈（forward 向前，否则向后），每帧把进度告诉 InterpolatedTimeListener。
 */
public class RotateAnimation extends Animation {
	private final float mCenterX;
	private final float mCenterY;
	private final boolean mForward;
	private Camera mCamera;
	private InterpolatedTimeListener mListener;

	public RotateAnimation(float centerX, float centerY, boolean forward) {
		mCenterX = centerX;
		mCenterY = centerY;
		mForward = forward;
		setDuration(600);
	}

	/** 动画每帧的进度（0到1） */
	public interface InterpolatedTimeListener {
		public void interpolatedTime(float interpolatedTime);
	}

	public void setInterpolatedTimeListener(InterpolatedTimeListener listener) {
		mListener = listener;
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		mCamera = new Camera();
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		if (mListener != null) {
			mListener.interpolatedTime(interpolatedTime);
		}
		// 过了一半时把角度接到另一面，翻完时内容不是反的
		float degrees = 180 * interpolatedTime;
		if (interpolatedTime > 0.5f) {
			degrees -= 180;
		}
		if (!mForward) {
			degrees = -degrees;
		}
		Matrix matrix = t.getMatrix();
		mCamera.save();
		mCamera.rotateY(degrees);
		mCamera.getMatrix(matrix);
		mCamera.restore();
		matrix.preTranslate(-mCenterX, -mCenterY);
		matrix.postTranslate(mCenterX, mCenterY);
	}
}
