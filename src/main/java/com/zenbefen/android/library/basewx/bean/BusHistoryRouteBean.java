/*
 * One remembered route query: the line text used as its key, the routeid it matched, and an int id
 * left 0 until assigned.
 */
package com.zenbefen.android.library.basewx.bean;

/**
 * 查询过的公交线路，按 line 存取，FinalDb 存储。
 */
public class BusHistoryRouteBean {
	private int id; // FinalDb主键
	private String line;
	private String routeid;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getLine() {
		return line;
	}

	public void setLine(String line) {
		this.line = line;
	}

	public String getRouteid() {
		return routeid;
	}

	public void setRouteid(String routeid) {
		this.routeid = routeid;
	}
}
