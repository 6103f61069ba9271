/*
 * Marks one item as read under an int id. dataId names the item and module_id its module, so equal
 * dataIds from different modules are told apart by the pair.
 */
package com.zenbefen.android.library.basewx.bean;

/**
 * 已读记录，按 dataId 存取，FinalDb 存储。
 */
public class DBReadedBean {
	private int id; // FinalDb主键
	private String dataId;
	private String module_id;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getDataId() {
		return dataId;
	}

	public void setDataId(String dataId) {
		this.dataId = dataId;
	}

	public String getModule_id() {
		return module_id;
	}

	public void setModule_id(String module_id) {
		this.module_id = module_id;
	}
}
