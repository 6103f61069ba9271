/*
 * Builds and immediately shows AlertDialog-based pop-ups, returning each dialog so the caller can
 * dismiss it later. The options are a titled item list with a cancel button, a wrapper for a
 * caller's view with an optional fixed size, a full-width sheet anchored to the bottom, and
 * confirm dialogs using either plain listeners or an OnDialogClick callback with optional text
 * input. Every method calls show() itself, so it must run on the UI thread with a context that can
 * host a window.
 */
package com.zenbefen.android.library.basewx.component;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * 弹出框：选择列表、自定义内容框和底部弹出框，都基于AlertDialog。
 */
public class CustomAlert {

	/** 列表框的选择回调，whichButton为选中项的下标；点取消时为items.length */
	public interface OnAlertSelectId {
		void onClick(int whichButton);
	}

	/**
	 * 带标题的选择列表，末尾有一个取消按钮(cancel为空时显示"取消")
	 */
	public static Dialog showAlert(Context context, String title, final String[] items, String cancel,
			final OnAlertSelectId alertDo) {
		// Both listeners report through one callback: item i gives i, and the cancel button gives
		// items.length, so three items yield 0, 1, 2 and 3. The back key calls neither listener,
		// and a null alertDo just closes the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (alertDo != null) {
					alertDo.onClick(which);
				}
			}
		});
		builder.setNegativeButton(cancel == null ? "取消" : cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (alertDo != null) {
					alertDo.onClick(items.length);
				}
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
		return dialog;
	}

	/**
	 * 显示自定义内容的对话框，width、height为窗口宽高，0表示按内容
	 */
	public static Dialog showAlert(Context context, View view, boolean cancelable, int width, int height) {
		AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.setView(view);
		dialog.setCancelable(cancelable);
		dialog.setCanceledOnTouchOutside(cancelable);
		dialog.show();
		// The size is applied after show(), once the window exists. A width or height of 0 or less
		// falls back to WRAP_CONTENT, so width 600 with height 0 gives a window 600px wide and as
		// tall as its content.
		dialog.getWindow().setLayout(width > 0 ? width : ViewGroup.LayoutParams.WRAP_CONTENT,
				height > 0 ? height : ViewGroup.LayoutParams.WRAP_CONTENT);
		return dialog;
	}

	/**
	 * 从底部弹出的整宽对话框
	 */
	public static Dialog showWXAlert(Context context, View view, boolean cancelable,
			DialogInterface.OnDismissListener dismissListener) {
		// Delegates with a null button text, so no close button is added.
		return showWXAlert(context, view, null, cancelable, dismissListener);
	}

	/**
	 * 从底部弹出的整宽对话框，buttonText不为空时内容下方有一个关闭按钮
	 */
	public static Dialog showWXAlert(Context context, View view, String buttonText, boolean cancelable,
			DialogInterface.OnDismissListener dismissListener) {
		// Declared final because the close button's listener dismisses this same dialog, and that
		// dismissal also reaches dismissListener.
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(view);
		if (buttonText != null) {
			Button button = new Button(context);
			button.setText(buttonText);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			layout.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		dialog.setView(layout);
		dialog.setCancelable(cancelable);
		dialog.setCanceledOnTouchOutside(cancelable);
		dialog.setOnDismissListener(dismissListener);
		dialog.show();
		Window window = dialog.getWindow();
		// Gravity and the full-width size are set on the shown window, which is what pins the
		// sheet to the bottom edge.
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		return dialog;
	}

	/**
	 * 确认框：message为内容，title为标题，确定、取消各有回调
	 */
	public static Dialog showAlert(Context context, String message, String title,
			DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {
		// A null listener still closes the dialog, because AlertDialog dismisses itself after any
		// of its buttons is tapped.
		AlertDialog dialog = new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton("确定", okListener).setNegativeButton("取消", cancelListener).create();
		dialog.show();
		return dialog;
	}

	/** 确认框的回调：onClickPreListener在确定时先于onOkListener调用，content为输入框的内容（没有输入框时为message） */
	public interface OnDialogClick {
		void onOkListener(String content);

		void onClickPreListener(android.widget.EditText editText);

		void onCancelListener(android.widget.EditText editText);
	}

	/** 确认框（可取消） */
	public static Dialog showAlert(Context context, String hint, String message, String title, String ok, String cancel,
			OnDialogClick click) {
		return showAlert(context, hint, message, title, ok, cancel, click, true);
	}

	/**
	 * 确认框：hint不为null时有一个输入框；ok、cancel为空时显示"确定"、"取消"
	 */
	public static Dialog showAlert(Context context, String hint, final String message, String title, String ok,
			String cancel, final OnDialogClick click, boolean cancelable) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(message);
		// Without a hint there is no input box and editText stays null, so onClickPreListener and
		// onCancelListener receive null. For example, hint null and message "Delete?" makes
		// onOkListener receive "Delete?".
		final android.widget.EditText editText = hint == null ? null : new android.widget.EditText(context);
		if (editText != null) {
			editText.setHint(hint);
			builder.setView(editText);
		}
		builder.setPositiveButton(ok == null ? "确定" : ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (click != null) {
					click.onClickPreListener(editText);
					click.onOkListener(editText == null ? message : editText.getText().toString());
				}
			}
		});
		builder.setNegativeButton(cancel == null ? "取消" : cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (click != null) {
					click.onCancelListener(editText);
				}
			}
		});
		// Cancelling with the back key calls none of the OnDialogClick methods.
		builder.setCancelable(cancelable);
		AlertDialog dialog = builder.create();
		dialog.show();
		return dialog;
	}
}
