/*
 * Holds one gate record: three strings plus two lists.
 */
package com.zenbefen.android.library.basewx.bean;

import java.util.ArrayList;

/**
 * 地铁站的一个出入口（subwaySiteGate.php）：标识、名称、说明、周边站点和图片。
 */
public class MetroGateBean {
	private String sign;
	private String title;
	private String brief;
	/**
	 * list holds DataBean entries and imgs holds image strings. Both getters return the stored
	 * lists, so changes through them alter the bean, and either can be null when unset.
	 */
	private ArrayList<DataBean> list;
	private ArrayList<String> imgs;

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getBrief() {
		return brief;
	}

	public void setBrief(String brief) {
		this.brief = brief;
	}

	public ArrayList<DataBean> getList() {
		return list;
	}

	public void setList(ArrayList<DataBean> list) {
		this.list = list;
	}

	public ArrayList<String> getImgs() {
		return imgs;
	}

	public void setImgs(ArrayList<String> imgs) {
		this.imgs = imgs;
	}
}
