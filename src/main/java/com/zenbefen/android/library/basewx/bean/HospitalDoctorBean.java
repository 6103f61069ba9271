/*
 * Holds one doctor list item as eight strings. The hospital and department appear by name only;
 * this bean holds no ids for them.
 */
package com.zenbefen.android.library.basewx.bean;

/**
 * 医生列表项；id为记录id，doctor_id为医生编号。
 */
public class HospitalDoctorBean {
	private String id;
	/**
	 * Pass this, not getId, wherever a doctor number is expected. Both are Strings, so a mix-up
	 * still compiles.
	 */
	private String doctor_id;
	private String name;
	private String title;
	/**
	 * title and speciality are display text, stored as given.
	 */
	private String speciality;
	/**
	 * Holds an image string and stays null if it is never set.
	 */
	private String index_pic;
	private String hospital_name;
	private String department_name;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDoctor_id() {
		return doctor_id;
	}

	public void setDoctor_id(String doctor_id) {
		this.doctor_id = doctor_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSpeciality() {
		return speciality;
	}

	public void setSpeciality(String speciality) {
		this.speciality = speciality;
	}

	public String getIndex_pic() {
		return index_pic;
	}

	public void setIndex_pic(String index_pic) {
		this.index_pic = index_pic;
	}

	public String getHospital_name() {
		return hospital_name;
	}

	public void setHospital_name(String hospital_name) {
		this.hospital_name = hospital_name;
	}

	public String getDepartment_name() {
		return department_name;
	}

	public void setDepartment_name(String department_name) {
		this.department_name = department_name;
	}
}
