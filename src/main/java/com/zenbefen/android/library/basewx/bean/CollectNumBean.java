/*
 * Pairs a title with collect_num, a count carried as a String. It is Serializable without a fixed
 * version id, so changing its fields changes the derived id.
 */
package com.zenbefen.android.library.basewx.bean;

import java.io.Serializable;

public class CollectNumBean implements Serializable {

	private String title;
	private String collect_num;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCollect_num() {
		return collect_num;
	}

	public void setCollect_num(String collect_num) {
		this.collect_num = collect_num;
	}

}
