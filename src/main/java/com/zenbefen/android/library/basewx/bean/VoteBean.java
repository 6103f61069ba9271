/*
 * Describes one poll or survey in the vote list by its data id, title, status flag and picture
 * address, all stored as Strings.
 */
package com.zenbefen.android.library.basewx.bean;

import java.io.Serializable;

/**
 * 投票调查列表项
 */
public class VoteBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String dataID;
	private String title;
	/**
	 * Stored as the raw String from the server; nothing here parses or checks its value.
	 */
	private String status_flag;
	private String picUrl;

	public String getDataID() {
		return dataID;
	}

	public void setDataID(String dataID) {
		this.dataID = dataID;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getStatus_flag() {
		return status_flag;
	}

	public void setStatus_flag(String status_flag) {
		this.status_flag = status_flag;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}
}
