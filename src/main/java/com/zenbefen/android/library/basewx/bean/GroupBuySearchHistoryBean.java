/*
 * Holds one search history entry: an int id, a title and a keyword.
 */
package com.zenbefen.android.library.basewx.bean;

import java.io.Serializable;

public class GroupBuySearchHistoryBean implements Serializable {

	/**
	 * Unlike the string ids in most beans here, this is an int and reads 0 when unset.
	 */
	private int id;
	private String title;
	private String keyword;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

}
