/*
 * Serializable holder for an order's id, title, brief and iS_BC value, so the whole object can be
 * passed between components in one piece.
 */
package com.zenbefen.android.library.basewx.bean;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class shape; adding or renaming a
 * field changes it and makes older serialized copies unreadable.
 */
public class OrderPayBean implements Serializable {

	private String uniqueid;
	private String title;
	private String brief;
	private String iS_BC;

	public String getUniqueid() {
		return uniqueid;
	}

	public void setUniqueid(String uniqueid) {
		this.uniqueid = uniqueid;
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

	public String getIS_BC() {
		return iS_BC;
	}

	public void setIS_BC(String iS_BC) {
		this.iS_BC = iS_BC;
	}

}
