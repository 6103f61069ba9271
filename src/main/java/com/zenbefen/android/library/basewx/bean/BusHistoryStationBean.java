/*
 * One remembered station query, mirroring BusHistoryRouteBean. It holds the station text used as
 * its key, the matching stationid, and an int id left 0 until assigned.
 */
package com.zenbefen.android.library.basewx.bean;

/**
 * 查询过的公交站点，按 station 存取，FinalDb 存储。
 */
public class BusHistoryStationBean {
	private int id; // FinalDb主键
	private String station;
	private String stationid;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getStation() {
		return station;
	}

	public void setStation(String station) {
		this.station = station;
	}

	public String getStationid() {
		return stationid;
	}

	public void setStationid(String stationid) {
		this.stationid = stationid;
	}
}
