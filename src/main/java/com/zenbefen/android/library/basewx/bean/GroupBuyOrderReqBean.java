/*
 * Carries a count, a moduleSign string and an id for a group-buy order request, with no checks on
 * any of them.
 */
package com.zenbefen.android.library.basewx.bean;

import java.io.Serializable;

public class GroupBuyOrderReqBean implements Serializable {

	/**
	 * A primitive int, so it reads 0 when never set.
	 */
	private int num;
	private String moduleSign;

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public String getModuleSign() {
		return moduleSign;
	}

	public void setModuleSign(String moduleSign) {
		this.moduleSign = moduleSign;
	}

	private String id;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

}
