/*
 * Holds a name, a value and a title as three independent strings. Nothing ties them together or
 * checks them, and each stays null until its setter runs.
 */
package com.zenbefen.android.library.basewx.bean;

import java.io.Serializable;

public class GroupBuyOrderTagBean implements Serializable {

	private String name;
	private String value;
	private String title;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

}
