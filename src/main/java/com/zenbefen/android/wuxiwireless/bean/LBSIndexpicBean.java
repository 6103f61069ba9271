/*
 * Plain record with an int id, a sort_id string and an image URL string, each read and written
 * through its own getter and setter.
 */
package com.zenbefen.android.wuxiwireless.bean;

/**
 * 身边门类的图片，按sort_id缓存，FinalDb 存储。
 */
public class LBSIndexpicBean {
	private int id;
	private String sort_id;
	private String img_url;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getSort_id() {
		return sort_id;
	}

	public void setSort_id(String sort_id) {
		this.sort_id = sort_id;
	}

	public String getImg_url() {
		return img_url;
	}

	public void setImg_url(String img_url) {
		this.img_url = img_url;
	}
}
