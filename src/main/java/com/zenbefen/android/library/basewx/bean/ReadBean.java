package com.zenbefen.android.library.basewx.bean;

/**
 * 阅读表，FinalDb 存储。
 */
public class ReadBean {
	private int id; // FinalDb主键

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
}
