/*
 * Holds one topic's id, title, brief, image and an array of Summary sections. Fields the caller
 * never sets stay null, so summary can be null and readers must check it before looping.
 */
package com.zenbefen.android.library.basewx.bean;

/**
 * 专题：列表（special.php）与详情（special_detail.php）共用
 */
public class SpecialBean {

	private String id;
	private String title;
	private String brief;
	private String imgUrl;
	/**
	 * The getter and setter pass the same array, so writing an element through either one changes
	 * this bean.
	 */
	private Summary[] summary;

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

	public String getBrief() {
		return brief;
	}

	public void setBrief(String brief) {
		this.brief = brief;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public Summary[] getSummary() {
		return summary;
	}

	public void setSummary(Summary[] summary) {
		this.summary = summary;
	}
}
