/*
 * Holds one Weibo comment for display: the raw fields from the server, plus a SpannableString
 * prepared for the list row.
 */
package com.zenbefen.android.library.basewx.bean;

import android.text.SpannableString;

/**
 * 微博评论：评论者、头像、时间（秒）、内容及其带话题与@的显示文本。
 */
public class WeiboCommentBean {
	private String user_name;
	private String user_img;
	private String update_time;
	private String content;
	/**
	 * setContent never updates this field, so code that changes content must also rebuild and set
	 * this, or the row keeps showing the old text.
	 */
	private SpannableString weiboCommentContentSpannableString;

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public String getUser_img() {
		return user_img;
	}

	public void setUser_img(String user_img) {
		this.user_img = user_img;
	}

	public String getUpdate_time() {
		return update_time;
	}

	public void setUpdate_time(String update_time) {
		this.update_time = update_time;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public SpannableString getWeiboCommentContentSpannableString() {
		return weiboCommentContentSpannableString;
	}

	public void setWeiboCommentContentSpannableString(SpannableString weiboCommentContentSpannableString) {
		this.weiboCommentContentSpannableString = weiboCommentContentSpannableString;
	}
}
