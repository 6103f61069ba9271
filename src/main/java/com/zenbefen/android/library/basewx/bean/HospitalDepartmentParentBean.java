/*
 * Groups child departments under a name through a map of lists.
 */
package com.zenbefen.android.library.basewx.bean;

import java.util.List;
import java.util.Map;

/**
 * 医院父科室；map以父科室名称为键，值为其子科室。
 */
public class HospitalDepartmentParentBean {
	private String name;
	/**
	 * getMap returns the stored map itself, so edits made through it change this bean. It is null
	 * until setMap runs.
	 */
	private Map<String, List<HospitalDepartmentChildBean>> map;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Map<String, List<HospitalDepartmentChildBean>> getMap() {
		return map;
	}

	public void setMap(Map<String, List<HospitalDepartmentChildBean>> map) {
		this.map = map;
	}
}
