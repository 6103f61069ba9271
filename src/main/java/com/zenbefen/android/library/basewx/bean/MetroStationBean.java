/*
 * Holds one station as strings plus an array of color strings. It is Serializable, so it can be
 * passed whole.
 */
package com.zenbefen.android.library.basewx.bean;

import java.io.Serializable;

/**
 * 地铁线路上的一个站（subwayInfo.php 的 site_info）。
 */
public class MetroStationBean implements Serializable {
	/**
	 * Fixed at 1L, so serialized copies still load after fields change. Without it, Java derives
	 * the id from the class shape, and a mismatch throws InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	private String sid;
	private String title;
	private String egname;
	private String in_time;
	private String has_toilet;
	/**
	 * getSub_color returns the array itself, so writing into the returned array changes this bean.
	 */
	private String[] sub_color;

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getEgname() {
		return egname;
	}

	public void setEgname(String egname) {
		this.egname = egname;
	}

	public String getIn_time() {
		return in_time;
	}

	public void setIn_time(String in_time) {
		this.in_time = in_time;
	}

	public String getHas_toilet() {
		return has_toilet;
	}

	public void setHas_toilet(String has_toilet) {
		this.has_toilet = has_toilet;
	}

	public String[] getSub_color() {
		return sub_color;
	}

	public void setSub_color(String[] sub_color) {
		this.sub_color = sub_color;
	}
}
