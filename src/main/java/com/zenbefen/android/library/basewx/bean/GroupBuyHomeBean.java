/*
 * Holds the group-buy home data as two lists, one of category entries and one of goods entries,
 * with plain getters and setters and no logic. Each getter returns the stored list itself and each
 * setter keeps the caller's list, so changes through either side show in the bean. Both lists stay
 * null until set.
 */
package com.zenbefen.android.library.basewx.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class GroupBuyHomeBean implements Serializable {

	private ArrayList<HomeCategoryBean> groupbuy_category_show;
	private ArrayList<GroupBuyGoodsBean> groupbuy_goods_show;

	public ArrayList<HomeCategoryBean> getGroupbuy_category_show() {
		return groupbuy_category_show;
	}

	public void setGroupbuy_category_show(ArrayList<HomeCategoryBean> groupbuy_category_show) {
		this.groupbuy_category_show = groupbuy_category_show;
	}

	public ArrayList<GroupBuyGoodsBean> getGroupbuy_goods_show() {
		return groupbuy_goods_show;
	}

	public void setGroupbuy_goods_show(ArrayList<GroupBuyGoodsBean> groupbuy_goods_show) {
		this.groupbuy_goods_show = groupbuy_goods_show;
	}

	/**
	 * Nested category entry. It and its IndexPicBean both implement Serializable, so an entry can
	 * be serialized as a whole along with its picture.
	 */
	public static class HomeCategoryBean implements Serializable {

		private String title;
		private IndexPicBean indexpic;
		private String id;

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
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
	}

}
