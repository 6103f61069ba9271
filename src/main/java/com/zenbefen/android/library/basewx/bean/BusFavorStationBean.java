/*
 * Saved favourite bus station with its display name and a brief text. The int id is 0 on a new
 * object until assigned.
 */
package com.zenbefen.android.library.basewx.bean;

/**
 * 收藏的公交站点，按 stationid 存取，FinalDb 存储。
 */
public class BusFavorStationBean {
	private int id; // FinalDb主键
	/**
	 * Nothing in this class blocks two rows with the same stationid, so keeping it unique is up to
	 * the code that saves them.
	 */
	private String stationid;
	private String stationname;
	private String brief; // 站点简介

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getStationid() {
		return stationid;
	}

	public void setStationid(String stationid) {
		this.stationid = stationid;
	}

	public String getStationname() {
		return stationname;
	}

	public void setStationname(String stationname) {
		this.stationname = stationname;
	}

	public String getBrief() {
		return brief;
	}

	public void setBrief(String brief) {
		this.brief = brief;
	}
}
