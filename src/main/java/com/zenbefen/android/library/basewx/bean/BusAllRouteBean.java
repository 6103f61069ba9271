/*
 * Row shape for one bus route, pairing routeid with routename under an int id that is 0 on a fresh
 * instance. It has plain fields only and no serialization support.
 */
package com.zenbefen.android.library.basewx.bean;

/**
 * 公交全部线路（all_line），FinalDb 存储，供线路输入提示。
 */
public class BusAllRouteBean {
	private int id;
	private String routeid;
	private String routename;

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

	public String getRoutename() {
		return routename;
	}

	public void setRoutename(String routename) {
		this.routename = routename;
	}
}
