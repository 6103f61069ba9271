/*
 * Holds one card's settings as plain string fields plus a list of CardItemBean entries, with a
 * getter and setter for each field and no logic between them. The class is Serializable, so a
 * whole card can be put in an Intent or Bundle. Its items are carried along only when the objects
 * in cardItems can themselves be serialized.
 */
package com.zenbefen.android.wuxiwireless.bean;

import java.io.Serializable;
import java.util.List;

public class CardBean implements Serializable {

	/**
	 * This is a fixed serialization version. Changing it makes copies serialized under the old
	 * value fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	private String cardId;
	private String title;
	/**
	 * Flag-like fields such as is_title, is_html and is_front_title are kept as text, so any check
	 * on them must compare strings. Each setter stores whatever it is given, null included.
	 */
	private String is_title;
	private String validtime;
	private String contentnumber;
	private String create_time;
	private String update_time;
	/**
	 * The list is held by reference: setCardItems keeps the caller's list and getCardItems returns
	 * that same list, so a change made through either side shows in the card.
	 */
	private List<CardItemBean> cardItems;
	private String is_html;
	/**
	 * htmltext, htmlwidth and htmlheigh are stored unparsed. A caller that needs numeric sizes
	 * must convert the width and height strings itself.
	 */
	private String htmltext;
	private String htmlwidth;
	private String htmlheigh;
	private String is_front_title;
	private String front_color;

	public String getCardId() {
		return cardId;
	}

	public void setCardId(String cardId) {
		this.cardId = cardId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getIs_title() {
		return is_title;
	}

	public void setIs_title(String is_title) {
		this.is_title = is_title;
	}

	public String getValidtime() {
		return validtime;
	}

	public void setValidtime(String validtime) {
		this.validtime = validtime;
	}

	public String getContentnumber() {
		return contentnumber;
	}

	public void setContentnumber(String contentnumber) {
		this.contentnumber = contentnumber;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getUpdate_time() {
		return update_time;
	}

	public void setUpdate_time(String update_time) {
		this.update_time = update_time;
	}

	public List<CardItemBean> getCardItems() {
		return cardItems;
	}

	public void setCardItems(List<CardItemBean> cardItems) {
		this.cardItems = cardItems;
	}

	public String getIs_html() {
		return is_html;
	}

	public void setIs_html(String is_html) {
		this.is_html = is_html;
	}

	public String getHtmltext() {
		return htmltext;
	}

	public void setHtmltext(String htmltext) {
		this.htmltext = htmltext;
	}

	public String getHtmlwidth() {
		return htmlwidth;
	}

	public void setHtmlwidth(String htmlwidth) {
		this.htmlwidth = htmlwidth;
	}

	public String getHtmlheigh() {
		return htmlheigh;
	}

	public void setHtmlheigh(String htmlheigh) {
		this.htmlheigh = htmlheigh;
	}

	public String getIs_front_title() {
		return is_front_title;
	}

	public void setIs_front_title(String is_front_title) {
		this.is_front_title = is_front_title;
	}

	public String getFront_color() {
		return front_color;
	}

	public void setFront_color(String front_color) {
		this.front_color = front_color;
	}
}
