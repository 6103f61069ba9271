/*
 * Records one vehicle that has already been queried for violations. It keeps the plate type and
 * number, engine and frame numbers, province, city, a note, the totals and two time values. Every
 * field is a String except the int key, and the class is not Serializable, so it cannot be passed
 * as a Serializable Intent extra.
 */
package com.zenbefen.android.library.basewx.bean;

/**
 * 违章查询过的车辆，FinalDb存储（id为主键），time为查询时间
 */
public class WeiZhangHistoryBean {
	/**
	 * Defaults to 0 before the object is given a key, while the String fields default to null.
	 */
	private int id;
	private String filepath;
	private String city;
	private String hpzl;
	private String hphm;
	private String engineno;
	private String car_province;
	private String classno;
	private String note;
	/**
	 * The totals and times are kept exactly as supplied, and nothing here parses them, so sorting
	 * by time or adding totals needs an explicit conversion.
	 */
	private String total;
	private String totalmoney;
	private String totalfen;
	private String time;
	private String last_date;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getFilepath() {
		return filepath;
	}

	public void setFilepath(String filepath) {
		this.filepath = filepath;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getHpzl() {
		return hpzl;
	}

	public void setHpzl(String hpzl) {
		this.hpzl = hpzl;
	}

	public String getHphm() {
		return hphm;
	}

	public void setHphm(String hphm) {
		this.hphm = hphm;
	}

	public String getEngineno() {
		return engineno;
	}

	public void setEngineno(String engineno) {
		this.engineno = engineno;
	}

	public String getCar_province() {
		return car_province;
	}

	public void setCar_province(String car_province) {
		this.car_province = car_province;
	}

	public String getClassno() {
		return classno;
	}

	public void setClassno(String classno) {
		this.classno = classno;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}

	public String getTotalmoney() {
		return totalmoney;
	}

	public void setTotalmoney(String totalmoney) {
		this.totalmoney = totalmoney;
	}

	public String getTotalfen() {
		return totalfen;
	}

	public void setTotalfen(String totalfen) {
		this.totalfen = totalfen;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getLast_date() {
		return last_date;
	}

	public void setLast_date(String last_date) {
		this.last_date = last_date;
	}
}
