/*
 * Describes one extra field of a detail record. It holds an id, the field key, batch, remark, a
 * type, a display name, and either a value or a list of image strings.
 */
package com.zenbefen.android.library.basewx.bean;

import java.util.ArrayList;

/**
 * 身边详情的扩展字段（lbs_detail.php的field）；type为img时imgs为图片地址，否则selected为值。
 */
public class LBSFieldBean {
	private String id;
	private String field;
	private String batch;
	private String remark;
	/**
	 * Branch on "img".equals(type), so a null type falls to the value case instead of throwing.
	 */
	private String type;
	private String zh_name;
	private String selected;
	/**
	 * Only filled for the img type and otherwise may be null, so check before iterating. The
	 * getter returns the stored list itself.
	 */
	private ArrayList<String> imgs;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getField() {
		return field;
	}

	public void setField(String field) {
		this.field = field;
	}

	public String getBatch() {
		return batch;
	}

	public void setBatch(String batch) {
		this.batch = batch;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getZh_name() {
		return zh_name;
	}

	public void setZh_name(String zh_name) {
		this.zh_name = zh_name;
	}

	public String getSelected() {
		return selected;
	}

	public void setSelected(String selected) {
		this.selected = selected;
	}

	public ArrayList<String> getImgs() {
		return imgs;
	}

	public void setImgs(ArrayList<String> imgs) {
		this.imgs = imgs;
	}
}
