/*
 * Plain record of one comment entry: username, pub_time, content and content_title, plus
 * ori_username and ori_content. All six fields are strings, each with a getter and a setter, and
 * any of them is null until it is set.
 */
package com.zenbefen.android.wuxiwireless.bean;

/**
 * 我的评论列表项，由 fastjson 解析。
 */
public class MyCommentBean {
	private String username;
	private String pub_time; // 秒时间字符串
	private String content;
	private String content_title;
	private String ori_username;
	private String ori_content;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPub_time() {
		return pub_time;
	}

	public void setPub_time(String pub_time) {
		this.pub_time = pub_time;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getContent_title() {
		return content_title;
	}

	public void setContent_title(String content_title) {
		this.content_title = content_title;
	}

	public String getOri_username() {
		return ori_username;
	}

	public void setOri_username(String ori_username) {
		this.ori_username = ori_username;
	}

	public String getOri_content() {
		return ori_content;
	}

	public void setOri_content(String ori_content) {
		this.ori_content = ori_content;
	}
}
