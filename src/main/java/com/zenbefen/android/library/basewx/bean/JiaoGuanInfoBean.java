/*
 * Holds one traffic information item in a single flat class shared by several kinds of entry. For
 * any one item only some fields are filled, and the rest stay null. Accessors only, no logic.
 */
package com.zenbefen.android.library.basewx.bean;

/**
 * 交管信息：车讯文章、路况摄像点（location、dwbh）、车辆进出（pageTitle、remark、process、status）；read为本地已读
 */
public class JiaoGuanInfoBean {
	private String id;
	private String infoTitle;
	private String infoTime;
	private String img_url;
	/**
	 * module_id and outlink are plain strings, and their form is not checked.
	 */
	private String module_id;
	private String outlink;
	private String location;
	private String dwbh;
	private String pageTitle;
	private String remark;
	private String process;
	/**
	 * process and status are raw strings, so compare them with equals.
	 */
	private String status;
	/**
	 * A primitive boolean, so every new instance reads false until setRead(true) is called. It is
	 * never derived from status or any other field here.
	 */
	private boolean read;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getInfoTitle() {
		return infoTitle;
	}

	public void setInfoTitle(String infoTitle) {
		this.infoTitle = infoTitle;
	}

	public String getInfoTime() {
		return infoTime;
	}

	public void setInfoTime(String infoTime) {
		this.infoTime = infoTime;
	}

	public String getImg_url() {
		return img_url;
	}

	public void setImg_url(String img_url) {
		this.img_url = img_url;
	}

	public String getModule_id() {
		return module_id;
	}

	public void setModule_id(String module_id) {
		this.module_id = module_id;
	}

	public String getOutlink() {
		return outlink;
	}

	public void setOutlink(String outlink) {
		this.outlink = outlink;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getDwbh() {
		return dwbh;
	}

	public void setDwbh(String dwbh) {
		this.dwbh = dwbh;
	}

	public String getPageTitle() {
		return pageTitle;
	}

	public void setPageTitle(String pageTitle) {
		this.pageTitle = pageTitle;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getProcess() {
		return process;
	}

	public void setProcess(String process) {
		this.process = process;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public boolean isRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
	}
}
