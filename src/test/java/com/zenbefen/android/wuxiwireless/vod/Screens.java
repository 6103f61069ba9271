/*
 * Searches an activity's whole view tree depth first, starting at the window's decor view, for a
 * TextView whose text equals the given string exactly.
 */
package com.zenbefen.android.wuxiwireless.vod;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** Test helper: whether a screen shows a text anywhere in its views (the action bar's title included). */
public final class Screens {

	private Screens() {
	}

	public static boolean shows(Activity activity, String text) {
		return shows(activity.getWindow().getDecorView(), text);
	}

	public static boolean shows(View view, String text) {
		// Only an exact match counts, never a substring. The text must not be null, since equals
		// is called on it.
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return true;
		}
		// Returns at the first match without visiting the remaining children.
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				if (shows(group.getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}
}
