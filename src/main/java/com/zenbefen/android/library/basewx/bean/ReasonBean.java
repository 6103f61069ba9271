/*
 * Pairs a reason id with its display text; both are strings, set and read only through the
 * accessors.
 */
package com.zenbefen.android.library.basewx.bean;

/**
 * 评论举报理由。
 */
public class ReasonBean {
	private String reason_id;
	private String reason;

	public String getReason_id() {
		return reason_id;
	}

	public void setReason_id(String reason_id) {
		this.reason_id = reason_id;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}
}
