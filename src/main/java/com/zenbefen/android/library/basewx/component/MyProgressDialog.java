package com.zenbefen.android.library.basewx.component;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 带提示文字的等待框，主题由调用方给出（如 R.style.MyDialogStyle）。
 */
public class MyProgressDialog extends ProgressDialog {

	public MyProgressDialog(Context context, int theme) {
		super(context, theme);
	}
}
