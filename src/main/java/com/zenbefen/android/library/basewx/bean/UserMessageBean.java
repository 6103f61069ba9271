/*
 * Carries one user message (id, title, detail, time and a read flag) as plain getter and setter
 * pairs with no logic.
 */
package com.zenbefen.android.library.basewx.bean;

import java.io.Serializable;

/**
 * 用户消息；经 intent 传给详情页，所以可序列化。
 */
public class UserMessageBean implements Serializable {
	/**
	 * Fixed at 1L, so data written before a field was added still deserializes, and the new field
	 * comes back as null or false.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String title;
	private String detail;
	private String time; // 秒时间字符串
	/**
	 * Defaults to false, so a message counts as unread until setRead(true) is called; the getter
	 * is isRead() and the setter setRead().
	 */
	private boolean isRead;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public boolean isRead() {
		return isRead;
	}

	public void setRead(boolean isRead) {
		this.isRead = isRead;
	}
}
