/*
 * Stand-in for the GifView library (com.ant.liao.GifView), which no registry serves. The app only
 * finds it in a layout, casts it and sets a click listener, so it is a plain working View.
 */
package com.ant.liao;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class GifView extends View {

	public GifView(Context context) {
		super(context);
	}

	public GifView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
