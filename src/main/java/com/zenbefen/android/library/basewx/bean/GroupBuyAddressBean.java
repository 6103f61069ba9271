/*
 * Delivery address record: contact name, telephone, province, city and area as display text, and
 * the street address, plus its id and an is_default flag. It is Serializable without a fixed
 * version id, so the runtime derives one from the class shape, and editing fields invalidates
 * earlier serialized copies.
 */
package com.zenbefen.android.library.basewx.bean;

import java.io.Serializable;

public class GroupBuyAddressBean implements Serializable {

	private String id;
	/**
	 * is_default is a String flag, so check it by string comparison. A fresh instance holds null,
	 * not false.
	 */
	private String is_default;
	private String consignee_name;
	private String telephone;
	private String province_text;
	private String city_text;
	private String area_text;
	private String address;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getIs_default() {
		return is_default;
	}

	public void setIs_default(String is_default) {
		this.is_default = is_default;
	}

	public String getConsignee_name() {
		return consignee_name;
	}

	public void setConsignee_name(String consignee_name) {
		this.consignee_name = consignee_name;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public String getProvince_text() {
		return province_text;
	}

	public void setProvince_text(String province_text) {
		this.province_text = province_text;
	}

	public String getCity_text() {
		return city_text;
	}

	public void setCity_text(String city_text) {
		this.city_text = city_text;
	}

	public String getArea_text() {
		return area_text;
	}

	public void setArea_text(String area_text) {
		this.area_text = area_text;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

}
