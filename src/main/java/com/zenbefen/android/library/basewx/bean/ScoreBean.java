/*
 * Wraps one text field returned after an action; nothing here parses or formats it.
 */
package com.zenbefen.android.library.basewx.bean;

/**
 * 操作后返回的积分文案。
 */
public class ScoreBean {
	private String copywriting_credit;

	public String getCopywriting_credit() {
		return copywriting_credit;
	}

	public void setCopywriting_credit(String copywriting_credit) {
		this.copywriting_credit = copywriting_credit;
	}
}
