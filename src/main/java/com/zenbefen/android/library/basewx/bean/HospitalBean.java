/*
 * Holds one hospital list item as six strings with getters and setters only.
 */
package com.zenbefen.android.library.basewx.bean;

/**
 * 医院列表项；id为接口的记录id，hospital_id为医院编号，两者不同。
 */
public class HospitalBean {
	/**
	 * Code that looks a hospital up by number must read getHospital_id, not getId. Mixing them up
	 * still compiles, because both are Strings.
	 */
	private String id;
	private String hospital_id;
	private String name;
	/**
	 * level and address are free text and are not checked here.
	 */
	private String level;
	private String address;
	private String index_pic;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getHospital_id() {
		return hospital_id;
	}

	public void setHospital_id(String hospital_id) {
		this.hospital_id = hospital_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getIndex_pic() {
		return index_pic;
	}

	public void setIndex_pic(String index_pic) {
		this.index_pic = index_pic;
	}
}
