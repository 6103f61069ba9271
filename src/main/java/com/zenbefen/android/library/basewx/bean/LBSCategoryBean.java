/*
 * Holds a category with its id, name, default flag and a list of TagBean children.
 */
package com.zenbefen.android.library.basewx.bean;

import java.util.List;

/**
 * 身边的分类或区域（lbs_sort_all.php），selected为"1"时默认选中。
 */
public class LBSCategoryBean {
	private String id;
	private String name;
	/**
	 * A string, so compare it with "1".equals(selected). Null and any other value then test as not
	 * selected.
	 */
	private String selected;
	/**
	 * Stays null when unset, so check before iterating.
	 */
	private List<TagBean> subset;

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

	public String getSelected() {
		return selected;
	}

	public void setSelected(String selected) {
		this.selected = selected;
	}

	public List<TagBean> getSubset() {
		return subset;
	}

	public void setSubset(List<TagBean> subset) {
		this.subset = subset;
	}
}
