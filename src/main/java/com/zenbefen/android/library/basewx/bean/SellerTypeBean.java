/*
 * Groups three filter lists into one Serializable object: categories, areas and sort options. The
 * two small nested types hold area and sort entries and are Serializable too, so the whole graph
 * can be written in one pass. Getters return the stored lists themselves, not copies.
 */
package com.zenbefen.android.library.basewx.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class SellerTypeBean implements Serializable {

	/**
	 * GroupBuyCategoryBean must also be Serializable, or serializing this object throws
	 * NotSerializableException.
	 */
	private ArrayList<GroupBuyCategoryBean> category;
	private ArrayList<AreaBean> area;
	private ArrayList<OrderbyBean> orderby;

	public ArrayList<GroupBuyCategoryBean> getCategory() {
		return category;
	}

	public void setCategory(ArrayList<GroupBuyCategoryBean> category) {
		this.category = category;
	}

	public ArrayList<AreaBean> getArea() {
		return area;
	}

	public void setArea(ArrayList<AreaBean> area) {
		this.area = area;
	}

	public ArrayList<OrderbyBean> getOrderby() {
		return orderby;
	}

	public void setOrderby(ArrayList<OrderbyBean> orderby) {
		this.orderby = orderby;
	}

	/**
	 * Static, so it holds no hidden reference to an outer SellerTypeBean; it can be built on its
	 * own and serialized without pulling in the outer object.
	 */
	public static class AreaBean implements Serializable {

		private String id;
		private String area;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getArea() {
			return area;
		}

		public void setArea(String area) {
			this.area = area;
		}
	}

	public static class OrderbyBean implements Serializable {

		/**
		 * value and title are independent strings; nothing here ties one to the other.
		 */
		private String value;
		private String title;

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}
	}

}
