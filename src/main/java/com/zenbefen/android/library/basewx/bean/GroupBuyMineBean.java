/*
 * Serializable summary of a user's group-buy account: an avatar picture, the user id and name, and
 * counts of orders, vouchers and comments. Each count is a String, so totals and differences must
 * be computed by the caller after parsing, and a field that was never set stays null.
 */
package com.zenbefen.android.library.basewx.bean;

import java.io.Serializable;

public class GroupBuyMineBean implements Serializable {
	/**
	 * The avatar uses the IndexPicBean picture type, not a plain address string.
	 */
	private IndexPicBean avatar;
	private String user_id;
	private String user_name;
	/**
	 * order_num is the overall total; the pending-payment and pending-use counts are separate
	 * fields, and nothing here keeps them within it.
	 */
	private String order_num;// 全部订单数目
	private String pay_order_num;// 待付款订单数目
	/**
	 * With voucher_num "5" and useful_voucher_num "3", a caller parses both to find 2 vouchers
	 * that cannot be used.
	 */
	private String voucher_num;// 全部抵用券数量
	private String useful_voucher_num;// 可使用抵用券数据
	/**
	 * comment_num and no_comment_num are independent fields, and their sum is not stored.
	 */
	private String comment_num;// 已点评
	private String no_comment_num;// 未点评
	private String use_order_num;// 待使用订单数目

	public IndexPicBean getAvatar() {
		return avatar;
	}

	public void setAvatar(IndexPicBean avatar) {
		this.avatar = avatar;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public String getOrder_num() {
		return order_num;
	}

	public void setOrder_num(String order_num) {
		this.order_num = order_num;
	}

	public String getPay_order_num() {
		return pay_order_num;
	}

	public void setPay_order_num(String pay_order_num) {
		this.pay_order_num = pay_order_num;
	}

	public String getVoucher_num() {
		return voucher_num;
	}

	public void setVoucher_num(String voucher_num) {
		this.voucher_num = voucher_num;
	}

	public String getUseful_voucher_num() {
		return useful_voucher_num;
	}

	public void setUseful_voucher_num(String useful_voucher_num) {
		this.useful_voucher_num = useful_voucher_num;
	}

	public String getComment_num() {
		return comment_num;
	}

	public void setComment_num(String comment_num) {
		this.comment_num = comment_num;
	}

	public String getNo_comment_num() {
		return no_comment_num;
	}

	public void setNo_comment_num(String no_comment_num) {
		this.no_comment_num = no_comment_num;
	}

	public String getUse_order_num() {
		return use_order_num;
	}

	public void setUse_order_num(String use_order_num) {
		this.use_order_num = use_order_num;
	}

}
