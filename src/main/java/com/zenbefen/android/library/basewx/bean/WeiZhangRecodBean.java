/*
 * Models a violation query response for one plate number: an error code, the cumulative and
 * unhandled counts, fines and points, and the list of individual violations. Every number arrives
 * as a String and must be parsed before any arithmetic. The outer holder is not Serializable, but
 * each WeiZhangRecodDetailBean is, so the details can be serialized on their own after a
 * successful query.
 */
package com.zenbefen.android.library.basewx.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 违章查询结果（weizhang_get_query.php）：error_code为0时有效；累计和未处理的次数、罚款、扣分，及违章记录
 */
public class WeiZhangRecodBean {
	/**
	 * This is a String, so test it with "0".equals(error_code), which also copes with a null code,
	 * rather than with == or a numeric cast.
	 */
	private String error_code;
	private String hphm;
	private String total;
	private String total_money;
	private String total_fen;
	private String untreated;
	private String untreated_money;
	private String untreated_fen;
	/**
	 * Null until set, so check it before iterating; an empty list simply means no records were
	 * supplied.
	 */
	private List<WeiZhangRecodDetailBean> lists;

	public String getError_code() {
		return error_code;
	}

	public void setError_code(String error_code) {
		this.error_code = error_code;
	}

	public String getHphm() {
		return hphm;
	}

	public void setHphm(String hphm) {
		this.hphm = hphm;
	}

	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}

	public String getTotal_money() {
		return total_money;
	}

	public void setTotal_money(String total_money) {
		this.total_money = total_money;
	}

	public String getTotal_fen() {
		return total_fen;
	}

	public void setTotal_fen(String total_fen) {
		this.total_fen = total_fen;
	}

	public String getUntreated() {
		return untreated;
	}

	public void setUntreated(String untreated) {
		this.untreated = untreated;
	}

	public String getUntreated_money() {
		return untreated_money;
	}

	public void setUntreated_money(String untreated_money) {
		this.untreated_money = untreated_money;
	}

	public String getUntreated_fen() {
		return untreated_fen;
	}

	public void setUntreated_fen(String untreated_fen) {
		this.untreated_fen = untreated_fen;
	}

	public List<WeiZhangRecodDetailBean> getLists() {
		return lists;
	}

	public void setLists(List<WeiZhangRecodDetailBean> lists) {
		this.lists = lists;
	}

	/** 一条违章：时间、地点、行为、罚款、扣分、是否处理（1已处理）、图片 */
	public static class WeiZhangRecodDetailBean implements Serializable {
		private static final long serialVersionUID = 1L;

		private String date;
		private String area;
		private String act;
		private String money;
		private String fen;
		/**
		 * Compare this as text, for example "1".equals(handled), so that a null or missing value
		 * counts as not handled.
		 */
		private String handled;
		private String xh_pic;

		public String getDate() {
			return date;
		}

		public void setDate(String date) {
			this.date = date;
		}

		public String getArea() {
			return area;
		}

		public void setArea(String area) {
			this.area = area;
		}

		public String getAct() {
			return act;
		}

		public void setAct(String act) {
			this.act = act;
		}

		public String getMoney() {
			return money;
		}

		public void setMoney(String money) {
			this.money = money;
		}

		public String getFen() {
			return fen;
		}

		public void setFen(String fen) {
			this.fen = fen;
		}

		public String getHandled() {
			return handled;
		}

		public void setHandled(String handled) {
			this.handled = handled;
		}

		public String getXh_pic() {
			return xh_pic;
		}

		public void setXh_pic(String xh_pic) {
			this.xh_pic = xh_pic;
		}
	}
}
