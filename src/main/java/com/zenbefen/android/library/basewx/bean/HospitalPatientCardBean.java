/*
 * Links a patient to a hospital through a card record. It holds the card id, the patient id, the
 * hospital id and name, and the card number, all as strings.
 */
package com.zenbefen.android.library.basewx.bean;

/**
 * 就诊人的就诊卡。
 */
public class HospitalPatientCardBean {
	private String id;
	private String patient_id;
	private String hospital_id;
	private String hospital_name;
	/**
	 * Kept as a string, so leading zeros survive.
	 */
	private String card_num;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPatient_id() {
		return patient_id;
	}

	public void setPatient_id(String patient_id) {
		this.patient_id = patient_id;
	}

	public String getHospital_id() {
		return hospital_id;
	}

	public void setHospital_id(String hospital_id) {
		this.hospital_id = hospital_id;
	}

	public String getHospital_name() {
		return hospital_name;
	}

	public void setHospital_name(String hospital_name) {
		this.hospital_name = hospital_name;
	}

	public String getCard_num() {
		return card_num;
	}

	public void setCard_num(String card_num) {
		this.card_num = card_num;
	}
}
