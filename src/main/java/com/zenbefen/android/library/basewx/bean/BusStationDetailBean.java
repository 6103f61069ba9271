/*
 * Describes one route passing a station: the route and segment ids and segment name, the station's
 * id, name and sequence number along the route, and its coordinates. It also holds the first
 * departure time and the segment's start and end stations. All values are Strings. The class is
 * not Serializable, so it cannot be put into an Intent extra as it is.
 */
package com.zenbefen.android.library.basewx.bean;

/**
 * 站点上的一条线路的站点信息。
 */
public class BusStationDetailBean {
	private String routeid;
	private String segmentid;
	private String segmentname;
	private String stationid;
	/**
	 * stationseq is a position held as text. Compare positions only after Integer.parseInt,
	 * because as strings "10" sorts before "9".
	 */
	private String stationseq;
	private String stationname;
	/**
	 * blatitude and blongitude share their names with BusStationsBean's fields, so a station's
	 * coordinates copy across field for field. Parse both before use.
	 */
	private String blatitude;
	private String blongitude;
	private String starttime;
	private String start_station;
	private String end_station;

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

	public String getStarttime() {
		return starttime;
	}

	public void setStarttime(String starttime) {
		this.starttime = starttime;
	}

	public String getStart_station() {
		return start_station;
	}

	public void setStart_station(String start_station) {
		this.start_station = start_station;
	}

	public String getEnd_station() {
		return end_station;
	}

	public void setEnd_station(String end_station) {
		this.end_station = end_station;
	}

	/**
	 * removing and station_flag sit after the other accessors, but like the rest they are plain
	 * Strings that start as null.
	 */
	private String removing;

	public String getRemoving() {
		return removing;
	}

	public void setRemoving(String removing) {
		this.removing = removing;
	}

	private String station_flag;

	public String getStation_flag() {
		return station_flag;
	}

	public void setStation_flag(String station_flag) {
		this.station_flag = station_flag;
	}
}
