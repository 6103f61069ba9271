/*
 * Pairs two lists of NewsBean items with plain accessors. Unlike the group-buy beans, it does not
 * implement Serializable.
 */
package com.zenbefen.android.library.basewx.bean;

import java.util.ArrayList;

/**
 * 新闻头条：幻灯数据和列表数据。
 */
public class HeadLinesBean {
	/**
	 * Both lists stay null until set.
	 */
	private ArrayList<NewsBean> topList;
	private ArrayList<NewsBean> list;

	public ArrayList<NewsBean> getTopList() {
		return topList;
	}

	public void setTopList(ArrayList<NewsBean> topList) {
		this.topList = topList;
	}

	public ArrayList<NewsBean> getList() {
		return list;
	}

	public void setList(ArrayList<NewsBean> list) {
		this.list = list;
	}
}
