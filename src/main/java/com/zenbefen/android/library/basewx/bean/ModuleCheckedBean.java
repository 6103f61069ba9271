/*
 * Plain record of one module's checked flag, read and written only through its accessors; it has
 * no logic of its own.
 */
package com.zenbefen.android.library.basewx.bean;

/**
 * 新模块的勾选状态，按 module_id 存取，FinalDb 存储。
 */
public class ModuleCheckedBean {
	private int id; // FinalDb主键
	private String module_id;
	/**
	 * Kept as text rather than a boolean, so compare it with equals("1") and treat null, which an
	 * unset field holds, separately.
	 */
	private String is_checked; // 0 未勾选, 1 已勾选

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getModule_id() {
		return module_id;
	}

	public void setModule_id(String module_id) {
		this.module_id = module_id;
	}

	public String getIs_checked() {
		return is_checked;
	}

	public void setIs_checked(String is_checked) {
		this.is_checked = is_checked;
	}
}
