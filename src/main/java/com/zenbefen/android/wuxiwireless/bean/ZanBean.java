/*
 * Record keyed by id, module_id and user_id; the no-argument constructor leaves all three null to
 * be filled through setters, and the other sets all three at once.
 */
package com.zenbefen.android.wuxiwireless.bean;

/**
 * 点赞记录，按 id、module_id、user_id 存取，FinalDb 存储；id 是内容id。
 */
public class ZanBean {
	private String id;
	private String module_id;
	private String user_id;

	public ZanBean() {
	}

	public ZanBean(String id, String module_id, String user_id) {
		this.id = id;
		this.module_id = module_id;
		this.user_id = user_id;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getModule_id() {
		return module_id;
	}

	public void setModule_id(String module_id) {
		this.module_id = module_id;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
}
