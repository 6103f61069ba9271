/*
 * Plain record of the strings id, rules_name, type_name and is_type plus a nested CreditDetailBean
 * holding credit_num and credit_name. Every field has a getter and a setter, and the nested class
 * is static, so it can be created without an outer instance.
 */
package com.zenbefen.android.wuxiwireless.bean;

/**
 * 我的任务列表项，由 fastjson 解析。
 */
public class MyMisssionBean {
	private String id;
	private String rules_name;
	private String type_name;
	private String is_type;
	private CreditDetailBean credit_detail;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getRules_name() {
		return rules_name;
	}

	public void setRules_name(String rules_name) {
		this.rules_name = rules_name;
	}

	public String getType_name() {
		return type_name;
	}

	public void setType_name(String type_name) {
		this.type_name = type_name;
	}

	public String getIs_type() {
		return is_type;
	}

	public void setIs_type(String is_type) {
		this.is_type = is_type;
	}

	public CreditDetailBean getCredit_detail() {
		return credit_detail;
	}

	public void setCredit_detail(CreditDetailBean credit_detail) {
		this.credit_detail = credit_detail;
	}

	/**
	 * 任务奖励的积分。
	 */
	public static class CreditDetailBean {
		/**
		 * Kept as text, so any arithmetic on it needs parsing first, and a null or empty value
		 * will not parse.
		 */
		private String credit_num;
		private String credit_name;

		public String getCredit_num() {
			return credit_num;
		}

		public void setCredit_num(String credit_num) {
			this.credit_num = credit_num;
		}

		public String getCredit_name() {
			return credit_name;
		}

		public void setCredit_name(String credit_name) {
			this.credit_name = credit_name;
		}
	}
}
