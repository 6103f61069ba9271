/*
 * Saved favourite transfer plan: the station name shown, the plan text used as its lookup key, and
 * num, all as Strings. They sit under an int id that starts at 0.
 */
package com.zenbefen.android.library.basewx.bean;

/**
 * 收藏的换乘方案，按 plan 存取，FinalDb 存储。
 */
public class BusFavorTransferBean {
	private int id;
	private String stationname;
	private String plan;
	private String num;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getStationname() {
		return stationname;
	}

	public void setStationname(String stationname) {
		this.stationname = stationname;
	}

	public String getPlan() {
		return plan;
	}

	public void setPlan(String plan) {
		this.plan = plan;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}
}
