/*
 * Holds one patient as five strings with plain accessors.
 */
package com.zenbefen.android.library.basewx.bean;

/**
 * 就诊人；card_tag非空表示已绑定就诊卡。
 */
public class HospitalPatientBean {
	private String id;
	private String name;
	private String sex;
	/**
	 * Stored as given, with no format or check-digit validation.
	 */
	private String id_card;
	/**
	 * When testing for a bound card, treat both null and empty as unbound, for example with
	 * TextUtils.isEmpty.
	 */
	private String card_tag;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getId_card() {
		return id_card;
	}

	public void setId_card(String id_card) {
		this.id_card = id_card;
	}

	public String getCard_tag() {
		return card_tag;
	}

	public void setCard_tag(String card_tag) {
		this.card_tag = card_tag;
	}
}
