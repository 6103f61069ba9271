/*
 * Record of an image's id, url, imgwidth, imgheight, title, brief and outlink strings, added to
 * whatever CustomAdBean carries; width and height are strings, so any sizing needs parsing first.
 */
package com.zenbefen.android.wuxiwireless.bean;

import com.zenbefen.android.library.basewx.bean.CustomAdBean;

/**
 * 图片项；幻灯里的广告也用它，所以继承 CustomAdBean。
 */
public class PicBean extends CustomAdBean {
	private String id;
	private String url;
	/**
	 * Integer.parseInt on a null or empty value throws, so check before converting.
	 */
	private String imgwidth;
	private String imgheight;
	private String title;
	private String brief;
	private String outlink;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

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

	public String getOutlink() {
		return outlink;
	}

	public void setOutlink(String outlink) {
		this.outlink = outlink;
	}
}
