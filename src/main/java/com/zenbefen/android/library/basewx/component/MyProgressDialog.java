/*
 * A ProgressDialog with no behaviour of its own; its constructor only passes a theme resource
 * through.
 */
package com.zenbefen.android.library.basewx.component;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 带提示文字的进度对话框，theme为对话框样式（如MyDialogStyle）
 */
public class MyProgressDialog extends ProgressDialog {

	public MyProgressDialog(Context context, int theme) {
		super(context, theme);
	}
}
