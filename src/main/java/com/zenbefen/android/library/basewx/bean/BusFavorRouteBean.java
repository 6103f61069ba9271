/*
 * Saved favourite bus route: the route id, one segment's id and name, and a brief line of text.
 * The int id stays 0 on a new instance until one is assigned.
 */
package com.zenbefen.android.library.basewx.bean;

/**
 * 收藏的公交线路，按 routeid 存取，FinalDb 存储。
 */
public class BusFavorRouteBean {
	private int id; // FinalDb主键
	/**
	 * routeid is the lookup key for a favourite. Nothing here stops two rows from sharing a
	 * routeid, so keeping it unique rests on the code that saves them.
	 */
	private String routeid;
	private String segmentid;
	private String segmentname;
	private String brief; // 首班车时间

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getRouteid() {
		return routeid;
	}

	public void setRouteid(String routeid) {
		this.routeid = routeid;
	}

	public String getSegmentid() {
		return segmentid;
	}

	public void setSegmentid(String segmentid) {
		this.segmentid = segmentid;
	}

	public String getSegmentname() {
		return segmentname;
	}

	public void setSegmentname(String segmentname) {
		this.segmentname = segmentname;
	}

	public String getBrief() {
		return brief;
	}

	public void setBrief(String brief) {
		this.brief = brief;
	}
}
