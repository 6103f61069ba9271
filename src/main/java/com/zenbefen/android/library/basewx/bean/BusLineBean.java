/*
 * Serializable holder for one bus route segment: route and segment ids, two segment names and a
 * start time, all stored as strings with plain getters and setters.
 */
package com.zenbefen.android.library.basewx.bean;

import java.io.Serializable;

public class BusLineBean implements Serializable {

	/**
	 * The declared version id stays the same when fields change, so stored instances still load
	 * and any added fields come back null.
	 */
	private static final long serialVersionUID = 7208448215769709477L;
	private String routeid;
	private String segmentid;
	private String segmentname;
	private String segmentname2;
	private String starttime;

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

	public String getSegmentname2() {
		return segmentname2;
	}

	public void setSegmentname2(String segmentname2) {
		this.segmentname2 = segmentname2;
	}

	public String getStarttime() {
		return starttime;
	}

	public void setStarttime(String starttime) {
		this.starttime = starttime;
	}

}
