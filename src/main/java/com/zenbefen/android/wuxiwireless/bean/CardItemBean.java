/*
 * Describes one item within a card: ids linking it to its card and module, display text and a
 * link, mark and colour strings, a lead picture, a list of child pictures, and two boolean view
 * flags. It extends CustomAdBean, so it carries that parent's members in addition to these
 * accessors. The accessors here only store and return values.
 */
package com.zenbefen.android.wuxiwireless.bean;

import com.zenbefen.android.library.basewx.bean.CustomAdBean;

import java.util.List;

public class CardItemBean extends CustomAdBean {

	private String content_id;
	/**
	 * cardId is a separate copy of the owning card's id. Nothing in this class keeps it in step
	 * with CardBean.
	 */
	private String cardId;
	private String module_id;
	private String module_name;
	private String title;
	private String brief;
	private String outlink;
	/**
	 * isRead and isLastItem are primitives, so they read as false until set, while every String
	 * field reads as null. Their accessors follow the boolean bean pattern, isRead/setRead and
	 * isLastItem/setLastItem.
	 */
	private boolean isRead;
	private String material;
	private String card_mark;
	private String card_mark_color;
	private String cssid;
	/**
	 * indexpic is one picture and childs_data is a list of pictures. Both stay null until set, and
	 * the list is stored and returned by reference.
	 */
	private PicBean indexpic;
	private List<PicBean> childs_data;
	private boolean isLastItem;
	/**
	 * These three fields share their names with fields on CardBean, but this class copies nothing
	 * from the card, so each item holds its own values.
	 */
	private String is_title;
	private String is_front_title;
	private String front_color;

	public String getContent_id() {
		return content_id;
	}

	public void setContent_id(String content_id) {
		this.content_id = content_id;
	}

	public String getCardId() {
		return cardId;
	}

	public void setCardId(String cardId) {
		this.cardId = cardId;
	}

	public String getModule_id() {
		return module_id;
	}

	public void setModule_id(String module_id) {
		this.module_id = module_id;
	}

	public String getModule_name() {
		return module_name;
	}

	public void setModule_name(String module_name) {
		this.module_name = module_name;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getBrief() {
		return brief;
	}

	public void setBrief(String brief) {
		this.brief = brief;
	}

	public String getOutlink() {
		return outlink;
	}

	public void setOutlink(String outlink) {
		this.outlink = outlink;
	}

	public boolean isRead() {
		return isRead;
	}

	public void setRead(boolean isRead) {
		this.isRead = isRead;
	}

	public String getMaterial() {
		return material;
	}

	public void setMaterial(String material) {
		this.material = material;
	}

	public String getCard_mark() {
		return card_mark;
	}

	public void setCard_mark(String card_mark) {
		this.card_mark = card_mark;
	}

	public String getCard_mark_color() {
		return card_mark_color;
	}

	public void setCard_mark_color(String card_mark_color) {
		this.card_mark_color = card_mark_color;
	}

	public String getCssid() {
		return cssid;
	}

	public void setCssid(String cssid) {
		this.cssid = cssid;
	}

	public PicBean getIndexpic() {
		return indexpic;
	}

	public void setIndexpic(PicBean indexpic) {
		this.indexpic = indexpic;
	}

	public List<PicBean> getChilds_data() {
		return childs_data;
	}

	public void setChilds_data(List<PicBean> childs_data) {
		this.childs_data = childs_data;
	}

	public boolean isLastItem() {
		return isLastItem;
	}

	public void setLastItem(boolean isLastItem) {
		this.isLastItem = isLastItem;
	}

	public String getIs_title() {
		return is_title;
	}

	public void setIs_title(String is_title) {
		this.is_title = is_title;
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
