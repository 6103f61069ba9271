/*
 * Cache row holding a url and the data string kept for it as one unparsed text, under an int id
 * that is 0 until assigned.
 */
package com.zenbefen.android.library.basewx.bean;

/**
 * 应用目录(app.php)的数据库缓存，FinalDb 存储。
 */
public class DBAppBean {
	private int id; // FinalDb主键
	private String url;
	private String data;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}
}
