package com.zenbefen.android.library.basewx.bean;

/**
 * 阅读文章详情表，FinalDb 存储。
 */
public class ReadArticleDetailBean {
	private int id; // FinalDb主键

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
}
