/*
 * Plain record for one show: id, title, image, phone, time, venue, address and content text, all
 * kept as strings with no parsing.
 */
package com.zenbefen.android.library.basewx.bean;

/**
 * 演出（ticket.php、ticket_detail.php）。
 */
public class ShowBean {
	private String id;
	private String title;
	private String imgUrl;
	private String tel;
	/**
	 * Raw time text; any date handling must parse it and cope with a null or unexpected format.
	 */
	private String show_time;
	private String venue;
	private String address;
	/**
	 * Kept exactly as set; any rendering or escaping of this text happens outside this class.
	 */
	private String content;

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

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getShow_time() {
		return show_time;
	}

	public void setShow_time(String show_time) {
		this.show_time = show_time;
	}

	public String getVenue() {
		return venue;
	}

	public void setVenue(String venue) {
		this.venue = venue;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
