/*
 * Holds a saved taxi address: an int key, name, address text and an icon reference.
 */
package com.zenbefen.android.library.basewx.bean;

/**
 * 打车常用地址项。
 */
public class TaxiCommonAddrBean {
	private int _id;
	private String name;
	private String address;
	/**
	 * Left at 0 when unset, and 0 is never a valid resource id, so check it before loading the
	 * icon.
	 */
	private int icon; // 图标资源id

	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public int getIcon() {
		return icon;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}
}
