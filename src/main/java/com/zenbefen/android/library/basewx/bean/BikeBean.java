/*
 * Carries one public-bike record parsed from JSON. Its fields cover station, region and notice
 * data, so one type serves all three lists and a given record fills only some of them. Every value
 * is kept as a String, counts and coordinates included, so callers parse before doing arithmetic.
 * It is Serializable with a fixed version id, so a whole record can be stored or passed on as one
 * object.
 */
package com.zenbefen.android.library.basewx.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * 公共自行车的站点、区域和公告（get_station/get_region/get_notice.php 等的数组项）。
 */
public class BikeBean implements Serializable {
	/**
	 * Fixed at 1 so serialized records stay readable after compatible field changes. Without it,
	 * the runtime derives the id from the class shape, and adding a field would make older
	 * serialized data unreadable.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * The JSON key id fills dataId, and getDataId reads it back.
	 */
	@JSONField(name = "id")
	private String dataId;
	private String name;
	private String title;
	private String content;
	private String address;
	private String distance;
	/**
	 * Latitude and longitude stay as the text received. Parse both before placing a point, and
	 * expect null when a record lacks them.
	 */
	private String latitude;
	private String longitude;
	/**
	 * currentNum and parkNum are counts held as strings. An absent key leaves them null rather
	 * than zero, so check for null before Integer.parseInt.
	 */
	private String currentNum;
	private String parkNum;
	/**
	 * Snake_case names such as station_icon, company_id and create_time must match the JSON keys
	 * as they stand, because only dataId carries a mapping annotation.
	 */
	private String station_icon;
	private String company_id;
	private String stationName;
	private String regionName;
	private String districtName;
	private String carparkName;
	private String station;
	private String stationNum;
	private String create_time;

	public String getDataId() {
		return dataId;
	}

	public void setDataId(String dataId) {
		this.dataId = dataId;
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

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getCurrentNum() {
		return currentNum;
	}

	public void setCurrentNum(String currentNum) {
		this.currentNum = currentNum;
	}

	public String getParkNum() {
		return parkNum;
	}

	public void setParkNum(String parkNum) {
		this.parkNum = parkNum;
	}

	public String getStation_icon() {
		return station_icon;
	}

	public void setStation_icon(String station_icon) {
		this.station_icon = station_icon;
	}

	public String getCompany_id() {
		return company_id;
	}

	public void setCompany_id(String company_id) {
		this.company_id = company_id;
	}

	public String getStationName() {
		return stationName;
	}

	public void setStationName(String stationName) {
		this.stationName = stationName;
	}

	public String getRegionName() {
		return regionName;
	}

	public void setRegionName(String regionName) {
		this.regionName = regionName;
	}

	public String getDistrictName() {
		return districtName;
	}

	public void setDistrictName(String districtName) {
		this.districtName = districtName;
	}

	public String getCarparkName() {
		return carparkName;
	}

	public void setCarparkName(String carparkName) {
		this.carparkName = carparkName;
	}

	public String getStation() {
		return station;
	}

	public void setStation(String station) {
		this.station = station;
	}

	public String getStationNum() {
		return stationNum;
	}

	public void setStationNum(String stationNum) {
		this.stationNum = stationNum;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}
}
