/*
 * Plain record of one scenic area's id, name, keywords and image address.
 */
package com.zenbefen.android.library.basewx.bean;

/**
 * 旅游景区（travel_area.php）。
 */
public class TravelBean {
	private String id;
	private String name;
	/**
	 * A single string, never split or parsed here.
	 */
	private String keywords;
	private String imgUrl;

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

	public String getKeywords() {
		return keywords;
	}

	public void setKeywords(String keywords) {
		this.keywords = keywords;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
}
