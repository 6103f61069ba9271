/*
 * Pairs a module sign with a limit, both kept as strings behind plain accessors.
 */
package com.zenbefen.android.wuxiwireless.bean;

import java.io.Serializable;

public class RedDotBean implements Serializable {

	private String modulesign;

	/**
	 * limit_num is text, so it must be parsed before any numeric comparison.
	 */
	private String limit_num;

	public String getModulesign() {
		return modulesign;
	}

	public void setModulesign(String modulesign) {
		this.modulesign = modulesign;
	}

	public String getLimit_num() {
		return limit_num;
	}

	public void setLimit_num(String limit_num) {
		this.limit_num = limit_num;
	}
}
