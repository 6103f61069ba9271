/*
 * Holds one schedule slot for a doctor. It has the ids of the schedule, hospital, department and
 * doctor, the date, weekday and time, a price, and an order status with its text. All values are
 * strings, and nothing here checks them.
 */
package com.zenbefen.android.library.basewx.bean;

/**
 * 医生排班（可预约号源）；order_status为1时可预约。
 */
public class HospitalDoctorReserveBean {
	private String id;
	private String schedule_id;
	private String hospital_id;
	private String department_id;
	private String doctor_id;
	private String reg_date;
	private String week_day;
	private String reg_time;
	/**
	 * Price is a string. Convert it with a decimal type before any sum, and expect parsing to fail
	 * on empty or null text.
	 */
	private String price;
	/**
	 * Status is a string, so test it with "1".equals(getOrder_status()) rather than ==; this form
	 * also gives false on null.
	 */
	private String order_status;
	/**
	 * Text to show for the status. It is not derived from order_status here, so the two can
	 * disagree if they are set separately.
	 */
	private String order_text;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSchedule_id() {
		return schedule_id;
	}

	public void setSchedule_id(String schedule_id) {
		this.schedule_id = schedule_id;
	}

	public String getHospital_id() {
		return hospital_id;
	}

	public void setHospital_id(String hospital_id) {
		this.hospital_id = hospital_id;
	}

	public String getDepartment_id() {
		return department_id;
	}

	public void setDepartment_id(String department_id) {
		this.department_id = department_id;
	}

	public String getDoctor_id() {
		return doctor_id;
	}

	public void setDoctor_id(String doctor_id) {
		this.doctor_id = doctor_id;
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

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getOrder_status() {
		return order_status;
	}

	public void setOrder_status(String order_status) {
		this.order_status = order_status;
	}

	public String getOrder_text() {
		return order_text;
	}

	public void setOrder_text(String order_text) {
		this.order_text = order_text;
	}
}
