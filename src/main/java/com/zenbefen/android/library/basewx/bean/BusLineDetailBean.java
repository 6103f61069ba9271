package com.zenbefen.android.library.basewx.bean;

import java.io.Serializable;

/**
 * Serializable record of one station on a route segment, keyed by route, segment and station ids,
 * with a sequence number, a name and two coordinate pairs. Every value is a String, so callers
 * must parse the sequence and coordinates before doing any arithmetic with them.
 */
public class BusLineDetailBean implements Serializable {

	private static final long serialVersionUID = -5400597555980027960L;
	private String routeid;
	private String segmentid;
	private String stationid;
	/**
	 * The sequence is kept as text, so sorting by it as a String puts "10" before "2"; parse it to
	 * an int before ordering stations.
	 */
	private String stationseq;
	private String stationname;

	private String latitude;
	private String longitude;
	/**
	 * A second latitude/longitude pair stored next to the first; nothing here converts between the
	 * two pairs or checks them against each other.
	 */
	private String blatitude;
	private String blongitude;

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

	public String getStationid() {
		return stationid;
	}

	public void setStationid(String stationid) {
		this.stationid = stationid;
	}

	public String getStationseq() {
		return stationseq;
	}

	public void setStationseq(String stationseq) {
		this.stationseq = stationseq;
	}

	public String getStationname() {
		return stationname;
	}

	public void setStationname(String stationname) {
		this.stationname = stationname;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getBlatitude() {
		return blatitude;
	}

	public void setBlatitude(String blatitude) {
		this.blatitude = blatitude;
	}

	public String getBlongitude() {
		return blongitude;
	}

	public void setBlongitude(String blongitude) {
		this.blongitude = blongitude;
	}
}
