/*
 * Creates and shows ProgressDialog instances; callers keep the returned dialog and later pass it
 * to dismissProgress.
 */
package com.zenbefen.android.library.basewx.component;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 加载中的进度对话框
 */
public class MMProgress {

	/**
	 * Shows an indeterminate dialog that the back key can cancel, with no cancel callback.
	 */
	public static ProgressDialog showProgressDlg(Context context, String title, String message) {
		return showProgressDlg(context, title, message, true, true, null);
	}

	/**
	 * 显示进度对话框，cancelable为true时可按返回键取消，取消时回调cancelListener
	 */
	public static ProgressDialog showProgressDlg(Context context, String title, String message,
			boolean indeterminate, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setIndeterminate(indeterminate);
		dialog.setCancelable(cancelable);
		// Touching outside never cancels, whatever cancelable says; only the back key can, and
		// only when cancelable is true.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnCancelListener(cancelListener);
		dialog.show();
		return dialog;
	}

	/**
	 * 只带提示文字的进度对话框
	 */
	public static Dialog showProgress(Context context, String message, boolean cancelable) {
		return showProgressDlg(context, null, message, true, cancelable, null);
	}

	public static void dismissProgress(Dialog dialog) {
		// Ignores a null or already hidden dialog, so it can be called more than once for the same
		// dialog.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
