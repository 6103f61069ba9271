/*
 * Serializable group-buy product record holding listing text, stock and purchase limits, prices,
 * the sale window, a picture and several switches. Apart from the int id, every field is a String,
 * including the counts, prices, times and yes/no switches. Any arithmetic or comparison therefore
 * needs parsing first, and the caller must handle null or non-numeric values.
 */
package com.zenbefen.android.library.basewx.bean;

import java.io.Serializable;

public class BuyProductBean implements Serializable {
	private static final long serialVersionUID = 772547917917798536L;
	/**
	 * Numeric id kept apart from dataId, which holds a string id; this class never relates the
	 * two.
	 */
	private int id;
	private String dataId;
	private String title;// 团购标题
	private String brief;// 简介
	/**
	 * count_type, id_limit and front_money are strings rather than booleans, so they hold whatever
	 * text the source sends.
	 */
	private String count_type; // 是否计数限制
	/**
	 * Remaining stock is not derived here: with amount "100" and group_num "40", a caller parses
	 * both and subtracts to get 60.
	 */
	private String amount;// 总库存
	private String group_num;// 已团购份数
	private String max_num;// 单个用户限购数量
	private String id_limit;// 是否实名购买
	private String front_money;// 是否交定金
	/**
	 * Prices are text; to show the saving from list_price "99" and youhui_price "79", parse both
	 * first, which gives 20.
	 */
	private String list_price;// 原价
	private String youhui_price;// 优惠价
	private String fare;// 运费
	/**
	 * Start and end times are unparsed text, so checking whether a sale is open means parsing both
	 * into a date type.
	 */
	private String start_time;// 开始时间
	private String end_time;// 结束时间
	private String index_pic;// 团购图片
	private String cheap_status;// 是否能够预定
	private String cheap_state;// 团购开始状态
	private String sort_name;// 类别名称
	private String company_name;// 商家名称
	/**
	 * need_address and need_email are unchecked flag strings, and sale_num is a count that is also
	 * stored as text.
	 */
	private String need_address;
	private String need_email;
	private String sale_num;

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

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getBrief() {
		return brief;
	}

	public void setBrief(String brief) {
		this.brief = brief;
	}

	public String getCount_type() {
		return count_type;
	}

	public void setCount_type(String count_type) {
		this.count_type = count_type;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getGroup_num() {
		return group_num;
	}

	public void setGroup_num(String group_num) {
		this.group_num = group_num;
	}

	public String getMax_num() {
		return max_num;
	}

	public void setMax_num(String max_num) {
		this.max_num = max_num;
	}

	public String getId_limit() {
		return id_limit;
	}

	public void setId_limit(String id_limit) {
		this.id_limit = id_limit;
	}

	public String getFront_money() {
		return front_money;
	}

	public void setFront_money(String front_money) {
		this.front_money = front_money;
	}

	public String getList_price() {
		return list_price;
	}

	public void setList_price(String list_price) {
		this.list_price = list_price;
	}

	public String getYouhui_price() {
		return youhui_price;
	}

	public void setYouhui_price(String youhui_price) {
		this.youhui_price = youhui_price;
	}

	public String getFare() {
		return fare;
	}

	public void setFare(String fare) {
		this.fare = fare;
	}

	public String getStart_time() {
		return start_time;
	}

	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}

	public String getEnd_time() {
		return end_time;
	}

	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}

	public String getIndex_pic() {
		return index_pic;
	}

	public void setIndex_pic(String index_pic) {
		this.index_pic = index_pic;
	}

	public String getCheap_status() {
		return cheap_status;
	}

	public void setCheap_status(String cheap_status) {
		this.cheap_status = cheap_status;
	}

	public String getCheap_state() {
		return cheap_state;
	}

	public void setCheap_state(String cheap_state) {
		this.cheap_state = cheap_state;
	}

	public String getSort_name() {
		return sort_name;
	}

	public void setSort_name(String sort_name) {
		this.sort_name = sort_name;
	}

	public String getCompany_name() {
		return company_name;
	}

	public void setCompany_name(String company_name) {
		this.company_name = company_name;
	}

	public String getNeed_address() {
		return need_address;
	}

	public void setNeed_address(String need_address) {
		this.need_address = need_address;
	}

	public String getNeed_email() {
		return need_email;
	}

	public void setNeed_email(String need_email) {
		this.need_email = need_email;
	}

	public String getSale_num() {
		return sale_num;
	}

	public void setSale_num(String sale_num) {
		this.sale_num = sale_num;
	}
}
