package com.zenbefen.android.library.basewx.bean;

/**
 * 阅读杂志表，FinalDb 存储。
 */
public class ReadMagazineBean {
	private int id; // FinalDb主键

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
}
