/*
 * Holds one scenic-area column entry or scenic spot as the server returns it: id, title, brief,
 * image address, content, a content URL and the column name. Every field is a plain String that is
 * null until set. Unlike most sibling beans it does not implement Serializable, so it cannot
 * travel as a Serializable Intent extra.
 */
package com.zenbefen.android.library.basewx.bean;

/**
 * 景区栏目内容与景点（travel_spot.php、travel_detail.php）。
 */
public class TravelDetailBean {
	private String id;
	private String title;
	private String brief;
	private String imgUrl;
	private String content;
	private String content_url;
	private String column_name;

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

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getContent_url() {
		return content_url;
	}

	public void setContent_url(String content_url) {
		this.content_url = content_url;
	}

	public String getColumn_name() {
		return column_name;
	}

	public void setColumn_name(String column_name) {
		this.column_name = column_name;
	}
}
