/*
 * Describes one module channel: its name, module_id, sort position and whether it belongs to the
 * user's own set. It also carries a display-only padding flag.
 */
package com.zenbefen.android.library.basewx.bean;

/**
 * 首页/生活页的模块频道项，按 selected 存取，FinalDb 存储。
 */
public class ChannelItem {
	private int id; // FinalDb主键
	private String name;
	private String module_id;
	private int orderId; // 排序
	private int selected; // 1 用户频道, 0 其他频道
	private transient String isNull; // "1" 为宫格补位的空项，只在界面上用，不存库

	/**
	 * Needed because declaring the four-argument constructor removes Java's implicit no-argument
	 * one, which reflective creation of rows depends on.
	 */
	public ChannelItem() {
	}

	/**
	 * Sets only name, module_id, orderId and selected, leaving id at 0 and isNull at null.
	 */
	public ChannelItem(String name, String module_id, int orderId, int selected) {
		this.name = name;
		this.module_id = module_id;
		this.orderId = orderId;
		this.selected = selected;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getModule_id() {
		return module_id;
	}

	public void setModule_id(String module_id) {
		this.module_id = module_id;
	}

	public int getOrderId() {
		return orderId;
	}

	public void setOrderId(int orderId) {
		this.orderId = orderId;
	}

	public int getSelected() {
		return selected;
	}

	public void setSelected(int selected) {
		this.selected = selected;
	}

	/**
	 * Returns the String flag, not a boolean, despite the is prefix. Compare it with "1" instead
	 * of testing for true.
	 */
	public String isNull() {
		return isNull;
	}

	public void setNull(String isNull) {
		this.isNull = isNull;
	}
}
