/*
 * Central group-buy goods record covering several groups of data, all as Strings: identity,
 * pictures and image size, title and description, promoted and original price, business, address
 * and coordinates, rating and comment figures, and order details. It nests lists of GoodsPackages
 * and AttentionInfos, and through goods_info further GroupBuyGoodsBean objects, so one instance
 * can describe a bundle of goods. It is Serializable without a fixed version id, so every nested
 * type must be Serializable too, and any field change alters the derived id.
 */
package com.zenbefen.android.library.basewx.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class GroupBuyGoodsBean implements Serializable {

	private String id;
	private IndexPicBean indexpic;
	/**
	 * imgwidth and imgheight are text, so parse both before computing an aspect ratio. For
	 * example, "640" and "480" give 480/640 = 0.75 height per unit of width.
	 */
	private String imgwidth;
	private String imgheight;
	private String picurl;
	private String title;
	private String desc;
	/**
	 * Prices are strings. With original "100" and promote "80", both must be parsed to get the 20
	 * difference, and comparing them as text would not order them by value.
	 */
	private String promote_price;
	private String original_price;
	private String business_id;
	private String business_name;
	private String addr;
	private String latitude;
	private String longitude;
	/**
	 * is_collect and ishistory are flags kept as text, so a new instance holds null for each, not
	 * false.
	 */
	private String is_collect;
	private String degree_praise;
	private String comment_num;
	private String mark;
	/**
	 * packages, attention and goods_info start null, so a record without them needs a null check
	 * before looping.
	 */
	private ArrayList<GoodsPackages> packages;
	private ArrayList<AttentionInfos> attention;
	/**
	 * goods_info nests the same type, so each member may nest further, and serializing an instance
	 * walks the whole tree.
	 */
	private ArrayList<GroupBuyGoodsBean> goods_info;
	private String savetime;
	private String ishistory;
	private String sign;
	/**
	 * goods_num and limitnum are counts as strings. Compare them only after parsing, since as text
	 * "5" is greater than "12".
	 */
	private String goods_num;
	private String limitnum;
	private String fee;
	private String distance;
	/**
	 * phone holds several numbers as a list. The setter keeps the caller's list itself, so later
	 * edits to it show here.
	 */
	private ArrayList<String> phone;
	private String which_order;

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

	public String getImgwidth() {
		return imgwidth;
	}

	public void setImgwidth(String imgwidth) {
		this.imgwidth = imgwidth;
	}

	public String getImgheight() {
		return imgheight;
	}

	public void setImgheight(String imgheight) {
		this.imgheight = imgheight;
	}

	public String getPicurl() {
		return picurl;
	}

	public void setPicurl(String picurl) {
		this.picurl = picurl;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getPromote_price() {
		return promote_price;
	}

	public void setPromote_price(String promote_price) {
		this.promote_price = promote_price;
	}

	public String getOriginal_price() {
		return original_price;
	}

	public void setOriginal_price(String original_price) {
		this.original_price = original_price;
	}

	public String getBusiness_id() {
		return business_id;
	}

	public void setBusiness_id(String business_id) {
		this.business_id = business_id;
	}

	public String getBusiness_name() {
		return business_name;
	}

	public void setBusiness_name(String business_name) {
		this.business_name = business_name;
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

	public String getIs_collect() {
		return is_collect;
	}

	public void setIs_collect(String is_collect) {
		this.is_collect = is_collect;
	}

	public String getDegree_praise() {
		return degree_praise;
	}

	public void setDegree_praise(String degree_praise) {
		this.degree_praise = degree_praise;
	}

	public String getComment_num() {
		return comment_num;
	}

	public void setComment_num(String comment_num) {
		this.comment_num = comment_num;
	}

	public String getMark() {
		return mark;
	}

	public void setMark(String mark) {
		this.mark = mark;
	}

	public ArrayList<GoodsPackages> getPackages() {
		return packages;
	}

	public void setPackages(ArrayList<GoodsPackages> packages) {
		this.packages = packages;
	}

	public ArrayList<AttentionInfos> getAttention() {
		return attention;
	}

	public void setAttention(ArrayList<AttentionInfos> attention) {
		this.attention = attention;
	}

	public ArrayList<GroupBuyGoodsBean> getGoods_info() {
		return goods_info;
	}

	public void setGoods_info(ArrayList<GroupBuyGoodsBean> goods_info) {
		this.goods_info = goods_info;
	}

	public String getSavetime() {
		return savetime;
	}

	public void setSavetime(String savetime) {
		this.savetime = savetime;
	}

	public String getIshistory() {
		return ishistory;
	}

	public void setIshistory(String ishistory) {
		this.ishistory = ishistory;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getGoods_num() {
		return goods_num;
	}

	public void setGoods_num(String goods_num) {
		this.goods_num = goods_num;
	}

	public String getLimitnum() {
		return limitnum;
	}

	public void setLimitnum(String limitnum) {
		this.limitnum = limitnum;
	}

	public String getFee() {
		return fee;
	}

	public void setFee(String fee) {
		this.fee = fee;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public ArrayList<String> getPhone() {
		return phone;
	}

	public void setPhone(ArrayList<String> phone) {
		this.phone = phone;
	}

	public String getWhich_order() {
		return which_order;
	}

	public void setWhich_order(String which_order) {
		this.which_order = which_order;
	}

	/**
	 * good_type is declared after the accessors but is serialized like every other field.
	 */
	private String good_type;

	public String getGood_type() {
		return good_type;
	}

	public void setGood_type(String good_type) {
		this.good_type = good_type;
	}

}
