/*
 * Product category with an id and a display name, both Strings.
 */
package com.zenbefen.android.library.basewx.bean;

/**
 * 商品分类（sc_get_product_sort.php）。
 */
public class GoodsTypeBean {
	private String id;
	private String name;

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
}
