/*
 * Holds one module entry: id and title, a type that chooses between a module and outlink, several
 * flags and three icons, an optional ad and the two class names. Every flag is a string except
 * isNull, which is a primitive boolean.
 */
package com.zenbefen.android.library.basewx.bean;

/**
 * 模块数据bean：应用目录的模块项，normal/detail 为模块注册表里的列表Fragment类名和详情Activity类名。
 */
public class ModuleBean {
	private String id;
	private String title;
	private String module_id;
	/**
	 * Stored as a string, so compare it with "1".equals(type) or "2".equals(type). Any other
	 * value, including null, matches neither.
	 */
	private String type; // 1 模块, 2 web
	private String outlink;
	/**
	 * is_new_module, is_open and force are string flags with no default; null means never set.
	 */
	private String is_new_module;
	private String is_open;
	private String force;
	/**
	 * Three icon strings are kept side by side, and nothing here chooses which one to show.
	 */
	private String icon;
	private String icon1;
	private String icon2;
	private CustomAdBean adBean; // web 类型跳转时附带的广告
	/**
	 * Defaults to false, so only beans marked with setNull(true) count as filler.
	 */
	private boolean isNull; // 宫格补位的空项
	/**
	 * Nothing here checks that normal or detail names an existing class.
	 */
	private String normal; // 列表Fragment类名
	private String detail; // 详情Activity类名

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getModule_id() {
		return module_id;
	}

	public void setModule_id(String module_id) {
		this.module_id = module_id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getOutlink() {
		return outlink;
	}

	public void setOutlink(String outlink) {
		this.outlink = outlink;
	}

	public String getIs_new_module() {
		return is_new_module;
	}

	public void setIs_new_module(String is_new_module) {
		this.is_new_module = is_new_module;
	}

	public String getIs_open() {
		return is_open;
	}

	public void setIs_open(String is_open) {
		this.is_open = is_open;
	}

	public String getForce() {
		return force;
	}

	public void setForce(String force) {
		this.force = force;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getIcon1() {
		return icon1;
	}

	public void setIcon1(String icon1) {
		this.icon1 = icon1;
	}

	public String getIcon2() {
		return icon2;
	}

	public void setIcon2(String icon2) {
		this.icon2 = icon2;
	}

	public CustomAdBean getAdBean() {
		return adBean;
	}

	public void setAdBean(CustomAdBean adBean) {
		this.adBean = adBean;
	}

	public boolean isNull() {
		return isNull;
	}

	public void setNull(boolean isNull) {
		this.isNull = isNull;
	}

	public String getNormal() {
		return normal;
	}

	public void setNormal(String normal) {
		this.normal = normal;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}
}
