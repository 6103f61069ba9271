/*
 * Holder for a check-in result: the member id, the time, several day counters, reward and credit
 * figures, a status and display texts. Unlike the other beans here it does not implement
 * Serializable, so it cannot be passed in an Intent or Bundle as a Serializable extra. Every value
 * is a String with a plain getter and setter, and none of them is checked.
 */
package com.zenbefen.android.library.basewx.bean;

public class CheckInBean {
	private String member_id;
	private String time;
	/**
	 * days, lasted and mdays are separate counters kept as text; nothing here keeps them
	 * consistent with one another.
	 */
	private String days;
	private String lasted;
	private String mdays;
	private String qdxq;
	private String todaysay;
	private String reward;
	/**
	 * credit1 and credit2 each sit beside a reward_credit field; to combine "120" with "5", parse
	 * both and add them, which gives 125.
	 */
	private String credit1;
	private String reward_credit1;
	private String credit2;
	private String reward_credit2;
	/**
	 * updatecredit is stored apart from the credit fields and is not computed from them here.
	 */
	private String updatecredit;
	/**
	 * status is free text; the bean never checks its value.
	 */
	private String status;
	/**
	 * copywriting_credit and copywriting are separate strings, and nothing here links the two.
	 */
	private String copywriting_credit;
	private String copywriting;

	public String getMember_id() {
		return member_id;
	}

	public void setMember_id(String member_id) {
		this.member_id = member_id;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getDays() {
		return days;
	}

	public void setDays(String days) {
		this.days = days;
	}

	public String getLasted() {
		return lasted;
	}

	public void setLasted(String lasted) {
		this.lasted = lasted;
	}

	public String getMdays() {
		return mdays;
	}

	public void setMdays(String mdays) {
		this.mdays = mdays;
	}

	public String getQdxq() {
		return qdxq;
	}

	public void setQdxq(String qdxq) {
		this.qdxq = qdxq;
	}

	public String getTodaysay() {
		return todaysay;
	}

	public void setTodaysay(String todaysay) {
		this.todaysay = todaysay;
	}

	public String getCredit1() {
		return credit1;
	}

	public void setCredit1(String credit1) {
		this.credit1 = credit1;
	}

	public String getReward_credit1() {
		return reward_credit1;
	}

	public void setReward_credit1(String reward_credit1) {
		this.reward_credit1 = reward_credit1;
	}

	public String getCredit2() {
		return credit2;
	}

	public void setCredit2(String credit2) {
		this.credit2 = credit2;
	}

	public String getReward_credit2() {
		return reward_credit2;
	}

	public void setReward_credit2(String reward_credit2) {
		this.reward_credit2 = reward_credit2;
	}

	public String getReward() {
		return reward;
	}

	public void setReward(String reward) {
		this.reward = reward;
	}

	public String getUpdatecredit() {
		return updatecredit;
	}

	public void setUpdatecredit(String updatecredit) {
		this.updatecredit = updatecredit;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getCopywriting_credit() {
		return copywriting_credit;
	}

	public void setCopywriting_credit(String copywriting_credit) {
		this.copywriting_credit = copywriting_credit;
	}

	public String getCopywriting() {
		return copywriting;
	}

	public void setCopywriting(String copywriting) {
		this.copywriting = copywriting;
	}

}
