/*
 * Colours every @name and #topic# run in a text blue by putting one ForegroundColorSpan over each
 * regex match; a null text gives an empty SpannableString.
 */
package com.zenbefen.android.library.basewx.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

/**
 * 微博正文：@用户名 与 #话题# 以蓝色显示。
 */
public class WeiboTool {

	/**
	 * Either @ followed by word, CJK or hyphen characters, or a # pair with at least one non-#
	 * between; in "#a#b#" only "#a#" matches.
	 */
	private static final Pattern WEIBO_PATTERN = Pattern.compile("@[\\w\\u4e00-\\u9fa5-]+|#[^#]+#");

	public static SpannableString getWeiboSpannableString(String content) {
		SpannableString spannableString = new SpannableString(content == null ? "" : content);
		Matcher matcher = WEIBO_PATTERN.matcher(spannableString);
		while (matcher.find()) {
			spannableString.setSpan(new ForegroundColorSpan(0xff2f7fcf), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return spannableString;
	}
}
