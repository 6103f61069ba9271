/*
 * Holds three shapes of record in one class. A category uses id, name, icon and is_last; an entry
 * uses title, mobile and indexPic; a detail uses net, net_name, brief and map. Each record fills
 * some fields and leaves the rest null.
 */
package com.zenbefen.android.library.basewx.bean;

import java.util.LinkedHashMap;

/**
 * 电话黄页(phone_know)的分类、条目和详情，由 fastjson 解析。
 */
public class MobileBean {
	private String id;
	private String name;
	private String icon;
	/**
	 * Compared as a string, so "0".equals(is_last) is the null-safe test.
	 */
	private String is_last; // 0 还有下级分类
	private String title;
	private String mobile;
	private String indexPic;
	private String net;
	private String net_name;
	private String brief;
	/**
	 * LinkedHashMap keeps entries in the order they were put in, so iterating lists the names in
	 * that order; a plain HashMap would not keep it.
	 */
	private LinkedHashMap<String, String> map; // 名称 -> 电话

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getIs_last() {
		return is_last;
	}

	public void setIs_last(String is_last) {
		this.is_last = is_last;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getIndexPic() {
		return indexPic;
	}

	public void setIndexPic(String indexPic) {
		this.indexPic = indexPic;
	}

	public String getNet() {
		return net;
	}

	public void setNet(String net) {
		this.net = net;
	}

	public String getNet_name() {
		return net_name;
	}

	public void setNet_name(String net_name) {
		this.net_name = net_name;
	}

	public String getBrief() {
		return brief;
	}

	public void setBrief(String brief) {
		this.brief = brief;
	}

	public LinkedHashMap<String, String> getMap() {
		return map;
	}

	public void setMap(LinkedHashMap<String, String> map) {
		this.map = map;
	}
}
