/*
 * Plain record of a tag's id, name and image address.
 */
package com.zenbefen.android.library.basewx.bean;

/**
 * 栏目标签。
 */
public class TagBean {
	private String id;
	private String name;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Declared after the other accessors; it stays null when no image is set.
	 */
	private String img_url;

	public String getImg_url() {
		return img_url;
	}

	public void setImg_url(String img_url) {
		this.img_url = img_url;
	}
}
