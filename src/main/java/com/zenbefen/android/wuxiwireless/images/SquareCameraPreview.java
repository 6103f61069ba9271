/*
 * Measures as a square whose side is the offered width, ignoring the height spec.
 */
package com.zenbefen.android.wuxiwireless.images;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/** 正方形的相机预览 */
public class SquareCameraPreview extends SurfaceView {

	public SquareCameraPreview(Context context) {
		super(context);
	}

	public SquareCameraPreview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// E.g. a 1080 px wide slot gives 1080x1080, however much height the parent allows.
		setMeasuredDimension(width, width);
	}
}
