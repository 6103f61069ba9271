/*
 * Holds one category with an id, a name, an is_last flag, an image string and a list of TagBean
 * children.
 */
package com.zenbefen.android.library.basewx.bean;

import java.util.List;

/**
 * 身边的门类（lbs_sort_new.php），subset为其下的子门类。
 */
public class LBSListBean {
	private String id;
	private String name;
	/**
	 * is_last and subset are stored separately, and nothing here keeps them consistent. Check
	 * subset for null or empty even when is_last suggests children exist.
	 */
	private String is_last;
	private String image;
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

	public String getIs_last() {
		return is_last;
	}

	public void setIs_last(String is_last) {
		this.is_last = is_last;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public List<TagBean> getSubset() {
		return subset;
	}

	public void setSubset(List<TagBean> subset) {
		this.subset = subset;
	}
}
