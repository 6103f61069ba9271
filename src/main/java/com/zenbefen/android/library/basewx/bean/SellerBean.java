/*
 * Carries one seller's listing and detail data: cover image, category, location text, coordinates,
 * phones, collect flag, description and two lists of goods. It is Serializable so the whole object
 * graph can be passed in one piece. Getters hand back the stored lists themselves, not copies, so
 * changes made through them reach this bean.
 */
package com.zenbefen.android.library.basewx.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * No serialVersionUID is declared, so the derived one shifts whenever fields change, and copies
 * serialized by an older build stop deserializing.
 */
public class SellerBean implements Serializable {

	private String id;
	/**
	 * Serializing this bean also serializes the referenced object, so IndexPicBean must be
	 * Serializable or writing throws NotSerializableException; the same holds for the element
	 * types of goodsData and goods_info.
	 */
	private IndexPicBean indexpic;
	/**
	 * distance, latitude and longitude are strings; parse them with Double.parseDouble before any
	 * arithmetic, which throws NumberFormatException on empty or non-numeric text.
	 */
	private String distance;
	private String category_name;
	private String street;
	private String area_show;
	private String business_name;
	private String title;
	private String mark;
	/**
	 * goodsData holds GroupBuyCouponsBean while goods_info holds GroupBuyGoodsBean; the two lists
	 * have different element types and must not be swapped.
	 */
	private ArrayList<GroupBuyCouponsBean> goodsData;
	private String addr;
	private String latitude;
	private String longitude;
	/**
	 * May be null or empty; check before taking the first number.
	 */
	private ArrayList<String> phone;
	/**
	 * A text flag compared by its exact value, and null when unset.
	 */
	private String is_collect;
	private String desc;
	private ArrayList<GroupBuyGoodsBean> goods_info;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public IndexPicBean getIndexpic() {
		return indexpic;
	}

	public void setIndexpic(IndexPicBean indexpic) {
		this.indexpic = indexpic;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getCategory_name() {
		return category_name;
	}

	public void setCategory_name(String category_name) {
		this.category_name = category_name;
	}

	public String getStreet() {
		return street;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public String getArea_show() {
		return area_show;
	}

	public void setArea_show(String area_show) {
		this.area_show = area_show;
	}

	public String getBusiness_name() {
		return business_name;
	}

	public void setBusiness_name(String business_name) {
		this.business_name = business_name;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMark() {
		return mark;
	}

	public void setMark(String mark) {
		this.mark = mark;
	}

	public ArrayList<GroupBuyCouponsBean> getGoodsData() {
		return goodsData;
	}

	public void setGoodsData(ArrayList<GroupBuyCouponsBean> goodsData) {
		this.goodsData = goodsData;
	}

	public String getAddr() {
		return addr;
	}

	public void setAddr(String addr) {
		this.addr = addr;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public ArrayList<String> getPhone() {
		return phone;
	}

	public void setPhone(ArrayList<String> phone) {
		this.phone = phone;
	}

	public String getIs_collect() {
		return is_collect;
	}

	public void setIs_collect(String is_collect) {
		this.is_collect = is_collect;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public ArrayList<GroupBuyGoodsBean> getGoods_info() {
		return goods_info;
	}

	public void setGoods_info(ArrayList<GroupBuyGoodsBean> goods_info) {
		this.goods_info = goods_info;
	}

}
