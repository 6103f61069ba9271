/*
 * Product record: name, specification, vendor, unit, brief text, one image address and a list of
 * picture addresses, with old, new and saved prices all as Strings. The int id is separate from
 * dataId, which holds the product's own identifier.
 */
package com.zenbefen.android.library.basewx.bean;

/**
 * 商品表，FinalDb 存储。
 */
public class GoodsBean {
	private int id; // FinalDb主键

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	private String dataId;
	private String name;
	private String standard;
	/**
	 * Prices are kept as the text received. "12.50" and "12.5" are different strings, so compare
	 * prices only after parsing them to numbers.
	 */
	private String oldPrice;
	private String newPrice;
	private String savePrice;
	private String vender;
	private String product_unit;
	private String brief;
	private String imgURL;
	/**
	 * pics stays null until set. The setter keeps the caller's list rather than a copy, so later
	 * changes to that list show here.
	 */
	private java.util.List<String> pics;

	/**
	 * Accessor names spell Dataid with a lower-case i, so bean-based tools see a property called
	 * dataid even though the field is dataId.
	 */
	public String getDataid() {
		return dataId;
	}

	public void setDataid(String dataId) {
		this.dataId = dataId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getStandard() {
		return standard;
	}

	public void setStandard(String standard) {
		this.standard = standard;
	}

	public String getOldPrice() {
		return oldPrice;
	}

	public void setOldPrice(String oldPrice) {
		this.oldPrice = oldPrice;
	}

	public String getNewPrice() {
		return newPrice;
	}

	public void setNewPrice(String newPrice) {
		this.newPrice = newPrice;
	}

	public String getSavePrice() {
		return savePrice;
	}

	public void setSavePrice(String savePrice) {
		this.savePrice = savePrice;
	}

	public String getVender() {
		return vender;
	}

	public void setVender(String vender) {
		this.vender = vender;
	}

	public String getProduct_unit() {
		return product_unit;
	}

	public void setProduct_unit(String product_unit) {
		this.product_unit = product_unit;
	}

	public String getBrief() {
		return brief;
	}

	public void setBrief(String brief) {
		this.brief = brief;
	}

	public String getImgURL() {
		return imgURL;
	}

	public void setImgURL(String imgURL) {
		this.imgURL = imgURL;
	}

	public java.util.List<String> getPics() {
		return pics;
	}

	public void setPics(java.util.List<String> pics) {
		this.pics = pics;
	}
}
