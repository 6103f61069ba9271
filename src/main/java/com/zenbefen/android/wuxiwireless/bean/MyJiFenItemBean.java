/*
 * Serializable record of the strings title, remark, credit1, credit2 and dateline plus a PicBean
 * icon, each read and written through a getter and setter.
 */
package com.zenbefen.android.wuxiwireless.bean;

import java.io.Serializable;

/**
 * 积分明细的一条；放在 MyJiFenBean 里，所以可序列化。
 */
public class MyJiFenItemBean implements Serializable {
	/**
	 * A fixed value keeps the stream class id stable across recompiles; without it, Java derives
	 * one from the class's shape.
	 */
	private static final long serialVersionUID = 1L;

	private String title;
	private String remark;
	private String credit1;
	private String credit2;
	private String dateline;
	private PicBean icon;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getCredit1() {
		return credit1;
	}

	public void setCredit1(String credit1) {
		this.credit1 = credit1;
	}

	public String getCredit2() {
		return credit2;
	}

	public void setCredit2(String credit2) {
		this.credit2 = credit2;
	}

	public String getDateline() {
		return dateline;
	}

	public void setDateline(String dateline) {
		this.dateline = dateline;
	}

	public PicBean getIcon() {
		return icon;
	}

	public void setIcon(PicBean icon) {
		this.icon = icon;
	}
}
