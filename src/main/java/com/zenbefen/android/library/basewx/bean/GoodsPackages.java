/*
 * One package option of a group-buy item, with title, num and price as Strings. A list of these
 * hangs off GroupBuyGoodsBean's packages field and is serialized with it.
 */
package com.zenbefen.android.library.basewx.bean;

import java.io.Serializable;

public class GoodsPackages implements Serializable {

	private String title;
	private String num;
	private String price;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

}
