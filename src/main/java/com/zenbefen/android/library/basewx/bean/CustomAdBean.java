/*
 * Describes one custom advertisement: id, title, brief text, outbound link, two tracker addresses,
 * a flag and youdao_ad_id. Because it is Serializable, a whole instance can be handed to another
 * screen.
 */
package com.zenbefen.android.library.basewx.bean;

import java.io.Serializable;

/**
 * 自定义广告bean；经 intent 传给网页页面，所以可序列化。
 */
public class CustomAdBean implements Serializable {
	/**
	 * Fixed at 1 so a serialized ad stays readable across compatible field changes, instead of
	 * depending on an id derived from the class shape.
	 */
	private static final long serialVersionUID = 1L;

	private String ad_id;
	private String ad_title;
	private String ad_brief;
	private String ad_outlink;
	private String imptracker; // 展示上报地址
	private String clktracker; // 点击上报地址
	/**
	 * The field isAD yields accessors named isAD and setAD. Being a primitive, it reads false
	 * until set, unlike the String fields, which start null.
	 */
	private boolean isAD;
	private String youdao_ad_id; // 有道广告id

	public String getAd_id() {
		return ad_id;
	}

	public void setAd_id(String ad_id) {
		this.ad_id = ad_id;
	}

	public String getAd_title() {
		return ad_title;
	}

	public void setAd_title(String ad_title) {
		this.ad_title = ad_title;
	}

	public String getAd_brief() {
		return ad_brief;
	}

	public void setAd_brief(String ad_brief) {
		this.ad_brief = ad_brief;
	}

	public String getAd_outlink() {
		return ad_outlink;
	}

	public void setAd_outlink(String ad_outlink) {
		this.ad_outlink = ad_outlink;
	}

	public String getImptracker() {
		return imptracker;
	}

	public void setImptracker(String imptracker) {
		this.imptracker = imptracker;
	}

	public String getClktracker() {
		return clktracker;
	}

	public void setClktracker(String clktracker) {
		this.clktracker = clktracker;
	}

	public boolean isAD() {
		return isAD;
	}

	public void setAD(boolean isAD) {
		this.isAD = isAD;
	}

	public String getYoudao_ad_id() {
		return youdao_ad_id;
	}

	public void setYoudao_ad_id(String youdao_ad_id) {
		this.youdao_ad_id = youdao_ad_id;
	}
}
