/*
 * Helpers that build coloured text and GradientDrawable backgrounds; the alpha overload folds an
 * opacity from 0 to 1 into the fill colour and then delegates.
 */
package com.zenbefen.android.wuxiwireless.shake.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

/**
 * Builds coloured text spans and rounded background shapes in code.
 */
public class SpannableStringUtil {

	/**
	 * 给 text 的 [start, end) 部分着色
	 */
	public static SpannableString addColor(Context context, String text, int start, int end, int color) {
		SpannableString ss = new SpannableString(text);
		// With EXCLUSIVE_EXCLUSIVE, text inserted later exactly at start or end is not coloured.
		ss.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return ss;
	}

	/**
	 * 圆角背景：radius 圆角(px)，fillColor 填充色，strokeWidth 边框宽(px，0为无边框)，strokeColor 边框色
	 */
	public static Drawable myCustomShape(int radius, int fillColor, int strokeWidth, int strokeColor) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setCornerRadius(radius);
		drawable.setColor(fillColor);
		drawable.setStroke(strokeWidth, strokeColor);
		return drawable;
	}

	/**
	 * 圆角背景，填充色带透明度：alpha 0.0 为全透明，1.0 为不透明
	 */
	public static Drawable myCustomShape(int radius, int fillColor, double alpha, int strokeWidth, int strokeColor) {
		// The fill colour's own alpha byte is replaced. For example, alpha 0.5 with 0xffff3366
		// gives (int)127.5 = 0x7f, so the fill becomes 0x7fff3366.
		return myCustomShape(radius, ((int) (alpha * 255) << 24) | (fillColor & 0xffffff), strokeWidth, strokeColor);
	}
}
