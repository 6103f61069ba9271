/*
 * Plain FinalDb row for one reading item with its identifier, currentNper value, cover image, new
 * flag and name; it has only accessors.
 */
package com.zenbefen.android.library.basewx.bean;

/**
 * 阅读表，FinalDb 存储。
 */
public class ReadBean {
	private int id; // FinalDb主键
	private String dataId;
	private String currentNper;
	private String indexPic;
	/**
	 * A string rather than a boolean, so its meaning depends on the exact stored text, and an
	 * unset field reads back as null.
	 */
	private String isNew;
	private String name;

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

	public String getCurrentNper() {
		return currentNper;
	}

	public void setCurrentNper(String currentNper) {
		this.currentNper = currentNper;
	}

	public String getIndexPic() {
		return indexPic;
	}

	public void setIndexPic(String indexPic) {
		this.indexPic = indexPic;
	}

	public String getIsNew() {
		return isNew;
	}

	public void setIsNew(String isNew) {
		this.isNew = isNew;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
