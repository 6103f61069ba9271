/*
 * A horizontal ProgressBar whose maximum is fixed at 100.
 */
package com.zenbefen.android.library.basewx.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * 水平进度条，进度0-100
 */
public class MyProgressBar extends ProgressBar {

	public MyProgressBar(Context context) {
		this(context, null);
	}

	public MyProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs, android.R.attr.progressBarStyleHorizontal);
		// This runs after the super constructor, so it overrides any max set in XML, and progress
		// values become percentages.
		setMax(100);
	}
}
