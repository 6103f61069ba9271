/*
 * A Gallery subclass that only forwards its constructors, so all scrolling and selection are the
 * Gallery's own.
 */
package com.zenbefen.android.library.basewx.component.flow;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * 封面画廊：横向滑动、居中项为选中项，项由FancyCoverFlowAdapter提供
 */
@SuppressWarnings("deprecation")
public class FancyCoverFlow extends Gallery {

	public FancyCoverFlow(Context context) {
		super(context);
	}

	public FancyCoverFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
