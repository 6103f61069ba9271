/*
 * Holds an id, a name and a logo string, with plain accessors.
 */
package com.zenbefen.android.library.basewx.bean;

/**
 * 超市信息（sc_get_supermarket.php）。
 */
public class MarketBean {
	private String id;
	private String name;
	/**
	 * logo is kept as a raw string and stays null until set.
	 */
	private String logo;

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

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}
}
