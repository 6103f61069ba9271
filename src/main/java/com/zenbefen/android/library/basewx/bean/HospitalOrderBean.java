/*
 * Holds one appointment order row as ten strings. These are the order id, the hospital,
 * department, doctor and patient names, a status with its display text, and the date, weekday and
 * time of the visit. It has no logic beyond accessors.
 */
package com.zenbefen.android.library.basewx.bean;

/**
 * 医院预约订单列表项。
 */
public class HospitalOrderBean {
	private String id;
	private String hospital_name;
	private String department_name;
	private String doctor_name;
	private String patient_name;
	/**
	 * status and status_text are stored independently, and nothing here keeps them matching.
	 */
	private String status;
	private String status_text;
	/**
	 * Date, weekday and time are three separate strings. Any combined display or sorting must join
	 * or parse them outside this bean.
	 */
	private String reg_date;
	private String week_day;
	private String reg_time;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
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

	public String getDoctor_name() {
		return doctor_name;
	}

	public void setDoctor_name(String doctor_name) {
		this.doctor_name = doctor_name;
	}

	public String getPatient_name() {
		return patient_name;
	}

	public void setPatient_name(String patient_name) {
		this.patient_name = patient_name;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getStatus_text() {
		return status_text;
	}

	public void setStatus_text(String status_text) {
		this.status_text = status_text;
	}

	public String getReg_date() {
		return reg_date;
	}

	public void setReg_date(String reg_date) {
		this.reg_date = reg_date;
	}

	public String getWeek_day() {
		return week_day;
	}

	public void setWeek_day(String week_day) {
		this.week_day = week_day;
	}

	public String getReg_time() {
		return reg_time;
	}

	public void setReg_time(String reg_time) {
		this.reg_time = reg_time;
	}
}
