/*
 * Serializable goods detail holding a description, a title, two prices as strings, a main picture
 * and a list of further pictures, with both picture kinds held as IndexPicBean.
 */
package com.zenbefen.android.library.basewx.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * With no declared serialVersionUID, Java derives one from the class structure, so any field
 * change alters the id and older serialized instances no longer load.
 */
public class GoodsMoreBean implements Serializable {
	private String desc;
	private String title;
	private String original_price;
	private String promote_price;
	private IndexPicBean indexpic;
	/**
	 * The getter returns the stored list itself, so changes a caller makes to it show up in this
	 * bean.
	 */
	private ArrayList<IndexPicBean> materials_detail;

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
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

	public IndexPicBean getIndexpic() {
		return indexpic;
	}

	public void setIndexpic(IndexPicBean indexpic) {
		this.indexpic = indexpic;
	}

	public ArrayList<IndexPicBean> getMaterials_detail() {
		return materials_detail;
	}

	public void setMaterials_detail(ArrayList<IndexPicBean> materials_detail) {
		this.materials_detail = materials_detail;
	}

}
