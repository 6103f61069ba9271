/*
 * Groups ad entries into four lists, one per placement, as a Serializable bean. Each entry pairs
 * an ad id with the id of the container it is shown in. The getters and setters store and return
 * the lists as given, with no copying.
 */
package com.zenbefen.android.library.basewx.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 有道广告bean
 * 
 */
public class YoudaoAdBean implements Serializable {

	private ArrayList<YouDaoeChildAdBean> launch;// 闪屏广告
	private ArrayList<YouDaoeChildAdBean> slider;// 幻灯广告
	private ArrayList<YouDaoeChildAdBean> card;// 文章末尾”精彩推荐“广告位
	private ArrayList<YouDaoeChildAdBean> textdetail;// 文章详情页广告

	/**
	 * This is a non-static inner class, so each entry holds a hidden reference to its enclosing
	 * bean. An entry is created as outer.new YouDaoeChildAdBean(), and serializing an entry also
	 * serializes that enclosing bean.
	 */
	public class YouDaoeChildAdBean implements Serializable {
		private String ad_id;// 广告id
		private String cssid;// 广告位css容器ID标识

		public String getAd_id() {
			return ad_id;
		}

		public void setAd_id(String ad_id) {
			this.ad_id = ad_id;
		}

		public String getCssid() {
			return cssid;
		}

		public void setCssid(String cssid) {
			this.cssid = cssid;
		}

	}

	public ArrayList<YouDaoeChildAdBean> getLaunch() {
		return launch;
	}

	public void setLaunch(ArrayList<YouDaoeChildAdBean> launch) {
		this.launch = launch;
	}

	public ArrayList<YouDaoeChildAdBean> getSlider() {
		return slider;
	}

	public void setSlider(ArrayList<YouDaoeChildAdBean> slider) {
		this.slider = slider;
	}

	public ArrayList<YouDaoeChildAdBean> getCard() {
		return card;
	}

	public void setCard(ArrayList<YouDaoeChildAdBean> card) {
		this.card = card;
	}

	public ArrayList<YouDaoeChildAdBean> getTextdetail() {
		return textdetail;
	}

	public void setTextdetail(ArrayList<YouDaoeChildAdBean> textdetail) {
		this.textdetail = textdetail;
	}

}
