/*
 * Holds two lists of SearchFliterBean options, one under type and one under time, with plain
 * getters and setters.
 */
package com.zenbefen.android.wuxiwireless.bean;

import java.util.ArrayList;

public class SearchFliterBaseBean {

	/**
	 * Both lists are null until set, and each is stored and returned by reference.
	 */
	private ArrayList<SearchFliterBean> type ;
	
	private ArrayList<SearchFliterBean> time ;

	public ArrayList<SearchFliterBean> getType() {
		return type;
	}

	public void setType(ArrayList<SearchFliterBean> type) {
		this.type = type;
	}

	public ArrayList<SearchFliterBean> getTime() {
		return time;
	}

	public void setTime(ArrayList<SearchFliterBean> time) {
		this.time = time;
	}
	
}
