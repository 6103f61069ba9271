/*
 * Group-buy category tree node with a title, id and picture. son holds child nodes of the same
 * type, so a tree nests to any depth and is serialized in one piece.
 */
package com.zenbefen.android.library.basewx.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class GroupBuyCategoryBean implements Serializable {

	private IndexPicBean indexpic;
	private String title;
	/**
	 * son starts null, so check it before iterating a leaf node.
	 */
	private ArrayList<GroupBuyCategoryBean> son;
	private String id;

	public IndexPicBean getIndexpic() {
		return indexpic;
	}

	public void setIndexpic(IndexPicBean indexpic) {
		this.indexpic = indexpic;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public ArrayList<GroupBuyCategoryBean> getSon() {
		return son;
	}

	public void setSon(ArrayList<GroupBuyCategoryBean> son) {
		this.son = son;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

}
