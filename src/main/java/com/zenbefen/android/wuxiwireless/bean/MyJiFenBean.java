/*
 * Groups a list of MyJiFenItemBean entries under one dateline string, with plain getters and
 * setters.
 */
package com.zenbefen.android.wuxiwireless.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class MyJiFenBean implements Serializable{
	private static final long serialVersionUID = 1L;

	private String dateline;
	/**
	 * Typed as ArrayList, which is itself serializable. The setter keeps the caller's list rather
	 * than a copy.
	 */
	private ArrayList<MyJiFenItemBean> lists;
	
	public String getDateline() {
		return dateline;
	}
	public void setDateline(String dateline) {
		this.dateline = dateline;
	}
	public ArrayList<MyJiFenItemBean> getLists() {
		return lists;
	}
	public void setLists(ArrayList<MyJiFenItemBean> lists) {
		this.lists = lists;
	}
}
