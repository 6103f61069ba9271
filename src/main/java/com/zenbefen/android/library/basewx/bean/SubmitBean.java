package com.zenbefen.android.library.basewx.bean;

/**
 * 投稿栏目。
 */
public class SubmitBean {
	private String dataId;
	private String name;
	private String brief;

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

	public String getBrief() {
		return brief;
	}

	public void setBrief(String brief) {
		this.brief = brief;
	}
}
