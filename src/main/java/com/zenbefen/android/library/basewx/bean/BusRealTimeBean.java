/*
 * Serializable snapshot of a bus's live status: a station name, a date-time, a station number, a
 * bus id, a stop count and two display flags, all stored as strings.
 */
package com.zenbefen.android.library.basewx.bean;

import java.io.Serializable;

public class BusRealTimeBean implements Serializable {

	private static final long serialVersionUID = -7346504418098295437L;

	private String stationname;
	/**
	 * Kept unparsed, so it has to be converted to a date type before two readings can be compared.
	 */
	private String actdatetime;
	private String stationnum;
	private String busselfid;
	private String lastBus;//距离最后一辆公交射程多少站
	/**
	 * flag_title and flag_pic are stored as given; nothing here links the two or checks their
	 * values.
	 */
	private String flag_title;
	private String flag_pic;
	
	public String getStationname() {
		return stationname;
	}
	public void setStationname(String stationname) {
		this.stationname = stationname;
	}
	public String getActdatetime() {
		return actdatetime;
	}
	public void setActdatetime(String actdatetime) {
		this.actdatetime = actdatetime;
	}
	public String getStationnum() {
		return stationnum;
	}
	public void setStationnum(String stationnum) {
		this.stationnum = stationnum;
	}
	public String getBusselfid() {
		return busselfid;
	}
	public void setBusselfid(String busselfid) {
		this.busselfid = busselfid;
	}
	public String getLastBus() {
		return lastBus;
	}
	public void setLastBus(String lastBus) {
		this.lastBus = lastBus;
	}
	public String getFlag_title() {
		return flag_title;
	}
	public void setFlag_title(String flag_title) {
		this.flag_title = flag_title;
	}
	public String getFlag_pic() {
		return flag_pic;
	}
	public void setFlag_pic(String flag_pic) {
		this.flag_pic = flag_pic;
	}


	
}
