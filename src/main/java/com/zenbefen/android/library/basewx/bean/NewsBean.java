/*
 * Carries one news list entry as plain fields with accessors and no logic of its own. The read
 * flag is a primitive boolean, so a new instance starts unread (false) until setRead(true) is
 * called, while every other field starts null.
 */
package com.zenbefen.android.library.basewx.bean;

import java.util.List;

/**
 * 新闻列表项。
 */
public class NewsBean {
	private String id;
	private String title;
	private String imgUrl;
	private String module_id;
	private String outlink;
	private boolean isRead;
	/**
	 * Getter and setter hand over the same list object with no copy, so changes made through
	 * either are seen by both sides. It stays null until set, so check it before iterating.
	 */
	private List<String> childDatas;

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

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getModule_id() {
		return module_id;
	}

	public void setModule_id(String module_id) {
		this.module_id = module_id;
	}

	public String getOutlink() {
		return outlink;
	}

	public void setOutlink(String outlink) {
		this.outlink = outlink;
	}

	public boolean isRead() {
		return isRead;
	}

	public void setRead(boolean isRead) {
		this.isRead = isRead;
	}

	public List<String> getChildDatas() {
		return childDatas;
	}

	public void setChildDatas(List<String> childDatas) {
		this.childDatas = childDatas;
	}

	/**
	 * Declared after the accessors but ordinary instance fields of the same entry; publish_time is
	 * kept as raw text and never parsed here.
	 */
	private String column_name;
	private String publish_time;

	public String getColumn_name() {
		return column_name;
	}

	public void setColumn_name(String column_name) {
		this.column_name = column_name;
	}

	public String getPublish_time() {
		return publish_time;
	}

	public void setPublish_time(String publish_time) {
		this.publish_time = publish_time;
	}
}
