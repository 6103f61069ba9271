/*
 * Minimal station record of id, display name and coordinate strings. It uses the same four names
 * as BusStationDetailBean, so values copy field for field.
 */
package com.zenbefen.android.library.basewx.bean;

import java.io.Serializable;

/**
 * 公交站点；经 intent 传递，所以可序列化。
 */
public class BusStationsBean implements Serializable {
	/**
	 * Kept at 1 so an instance written before a compatible field change can still be read back. A
	 * runtime-derived id would change with the class shape.
	 */
	private static final long serialVersionUID = 1L;

	private String stationid;
	private String stationname;
	private String blatitude;
	private String blongitude;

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
