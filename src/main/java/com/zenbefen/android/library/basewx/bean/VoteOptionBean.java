/*
 * Represents one choice in a poll, with its data id, display name and vote count.
 */
package com.zenbefen.android.library.basewx.bean;

import java.io.Serializable;

/**
 * 投票选项，count为得票数
 */
public class VoteOptionBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String dataId;
	private String name;
	/**
	 * The count is a String, so it must be parsed before totals or percentages are computed, and a
	 * null or non-numeric value makes that parsing fail.
	 */
	private String count;

	public String getDataId() {
		return dataId;
	}

	public void setDataId(String dataId) {
		this.dataId = dataId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}
}
