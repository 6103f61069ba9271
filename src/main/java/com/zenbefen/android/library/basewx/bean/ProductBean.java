/*
 * Plain record of one product's id, name and image address, set by callers and read back through
 * the accessors.
 */
package com.zenbefen.android.library.basewx.bean;

/**
 * 超市推荐商品（sc_get_product.php?is_recommend=1），幻灯片用。
 */
public class ProductBean {
	private String id;
	private String name;
	/**
	 * Spelled imgURL, unlike imgUrl in the other beans; any mapping keyed on field names must
	 * match this exact spelling.
	 */
	private String imgURL;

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

	public String getImgURL() {
		return imgURL;
	}

	public void setImgURL(String imgURL) {
		this.imgURL = imgURL;
	}
}
