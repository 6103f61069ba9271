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
		dialog.getWindow().setLayout(width > 0 ? width : ViewGroup.LayoutParams.WRAP_CONTENT,
				height > 0 ? height : ViewGroup.LayoutParams.WRAP_CONTENT);
		return dialog;
	}

	/**
	 * 从底部弹出的整宽对话框
	 */
	public static Dialog showWXAlert(Context context, View view, boolean cancelable,
			DialogInterface.OnDismissListener dismissListener) {
		return showWXAlert(context, view, null, cancelable, dismissListener);
	}

	/**
	 * 从底部弹出的整宽对话框，buttonText不为空时内容下方有一个关闭按钮
	 */
	public static Dialog showWXAlert(Context context, View view, String buttonText, boolean cancelable,
			DialogInterface.OnDismissListener dismissListener) {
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
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		return dialog;
	}

	/**
	 * 确认框：message为内容，title为标题，确定、取消各有回调
	 */
	public static Dialog showAlert(Context context, String message, String title,
			DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {
		AlertDialog dialog = new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton("确定", okListener).setNegativeButton("取消", cancelListener).create();
		dialog.show();
		return dialog;
	}
}
