/*
 * Record of a button title and two filter values, bundle_id and day, all kept as strings with
 * getters and setters.
 */
package com.zenbefen.android.wuxiwireless.bean;

/**
 * 搜索筛选项：分类（bundle_id）或时间段（day），title为按钮文字
 */
public class SearchFliterBean {

	private String title;

	private String bundle_id;

	private String day;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getBundle_id() {
		return bundle_id;
	}

	public void setBundle_id(String bundle_id) {
		this.bundle_id = bundle_id;
	}

	public String getDay() {
		return day;
	}

	public void setDay(String day) {
		this.day = day;
	}
}
