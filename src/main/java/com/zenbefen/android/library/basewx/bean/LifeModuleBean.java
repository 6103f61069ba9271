/*
 * Groups a named list of ModuleBean entries.
 */
package com.zenbefen.android.library.basewx.bean;

import java.util.List;

/**
 * 生活页的一组模块。
 */
public class LifeModuleBean {
	private String name;
	/**
	 * The list is stored and returned as is, and stays null until set.
	 */
	private List<ModuleBean> modules;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<ModuleBean> getModules() {
		return modules;
	}

	public void setModules(List<ModuleBean> modules) {
		this.modules = modules;
	}
}
