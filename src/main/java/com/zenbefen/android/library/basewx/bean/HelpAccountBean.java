/*
 * Plain holder of one account record's strings, with getters and setters and no logic.
 */
package com.zenbefen.android.library.basewx.bean;

/**
 * 互助：一位专家（seekhelp_account.php）；avatar 为图片地址。
 */
public class HelpAccountBean {
	private String id;
	private String name;
	private String brief;
	private String avatar;
	/**
	 * Kept as a String like id, so any numeric ordering needs parsing first. Comparing the raw
	 * strings puts "10" before "9".
	 */
	private String sort_id;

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

	public String getBrief() {
		return brief;
	}

	public void setBrief(String brief) {
		this.brief = brief;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getSort_id() {
		return sort_id;
	}

	public void setSort_id(String sort_id) {
		this.sort_id = sort_id;
	}
}
