/*
 * Holds an image string with its width and height, all as strings. It is Serializable, so it can
 * travel inside HomeCategoryBean.
 */
package com.zenbefen.android.library.basewx.bean;

import java.io.Serializable;

public class IndexPicBean implements Serializable {

	private String url;
	/**
	 * Width and height need parsing before they can be used as numbers.
	 */
	private String imgwidth;
	private String imgheight;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getImgwidth() {
		return imgwidth;
	}

	public void setImgwidth(String imgwidth) {
		this.imgwidth = imgwidth;
	}

	public String getImgheight() {
		return imgheight;
	}

	public void setImgheight(String imgheight) {
		this.imgheight = imgheight;
	}

}
