/*
 * Serializable coupon or group-buy listing holding a type, a picture, an id, a title, the original
 * and promoted prices, category and business ids, a description, a sales count and a mark. Every
 * field except the IndexPicBean picture is a String, and none is checked.
 */
package com.zenbefen.android.library.basewx.bean;

import java.io.Serializable;

public class GroupBuyCouponsBean implements Serializable {
	/**
	 * good_type is free text; nothing here limits it to known values.
	 */
	private String good_type;
	private IndexPicBean indexpic;
	private String id;
	private String title;
	/**
	 * Both prices are strings: a saving of "50" minus "35" = 15 needs parsing first, and either
	 * price is null if it was never set.
	 */
	private String original_price;
	private String promote_price;
	private String category_id;
	private String business_id;
	private String desc;
	/**
	 * The sales count is kept as text; compared as strings, "9" ranks above "10".
	 */
	private String sale_num;
	private String mark;

	public String getGood_type() {
		return good_type;
	}

	public void setGood_type(String good_type) {
		this.good_type = good_type;
	}

	public IndexPicBean getIndexpic() {
		return indexpic;
	}

	public void setIndexpic(IndexPicBean indexpic) {
		this.indexpic = indexpic;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getOriginal_price() {
		return original_price;
	}

	public void setOriginal_price(String original_price) {
		this.original_price = original_price;
	}

	public String getPromote_price() {
		return promote_price;
	}

	public void setPromote_price(String promote_price) {
		this.promote_price = promote_price;
	}

	public String getCategory_id() {
		return category_id;
	}

	public void setCategory_id(String category_id) {
		this.category_id = category_id;
	}

	public String getBusiness_id() {
		return business_id;
	}

	public void setBusiness_id(String business_id) {
		this.business_id = business_id;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getSale_num() {
		return sale_num;
	}

	public void setSale_num(String sale_num) {
		this.sale_num = sale_num;
	}

	public String getMark() {
		return mark;
	}

	public void setMark(String mark) {
		this.mark = mark;
	}

}
