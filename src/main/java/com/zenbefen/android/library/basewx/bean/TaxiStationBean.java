/*
 * Holds one taxi booking record as a plain serializable bean: ids, addresses, times, state, rating
 * text, the customer's and the car's positions, a phone number and a list of TaxiInfoBean entries.
 * Each getter returns its field as stored and each setter only assigns it, so no field is derived
 * from another and no call order is needed.
 */
package com.zenbefen.android.library.basewx.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 上车点信息返回对象
 * 
 */
public class TaxiStationBean implements Serializable {
	/**
	 * Fixed version stamp for Java serialization. Keeping it at 1 lets data written by an earlier
	 * build of this class be read back after compatible changes, while changing it makes that data
	 * fail to load with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	/*** 发车地方数据库表总记录id ***/
	private int _id;
	/**
	 * String id kept apart from the int _id. Nothing here links the two, so setting one leaves the
	 * other at its old value, or at 0 or null if it was never set.
	 */
	private String id;
	private String orderId;//叫车后系统返回的唯一订单id
	private String name;
	private String startAddr;// 发车地点
	private String endAddr;// 下车地点
	private String create_time;// 叫车时间
	private String use_taxi_time;// 乘车日期
	private String state;// 状态 
	private String taxi_name;// 订单类型
	private String gotonaddress;  //目的地
	private String waitedcartime; //预计等待时长
	private String score; // 评价分数
	private String content; //评价内容
	/**
	 * Primitive coordinates start at 0.0 and are never null, so a position that was never set
	 * reads as 0.0, 0.0 and cannot be told apart from a real zero.
	 */
	private double custLongitude; // 定位经度
	private double custLatitude;// 定位纬度
	private double carLatitude; //车辆纬度
	private double carLongitude; //车辆经度
	private String mdtTelphone; //司机手机号
	/**
	 * Text copies of the customer position are separate fields: setCustLongitude does not update
	 * this one, nor the reverse, so whoever fills the bean keeps both forms in step if both are
	 * read.
	 */
	private String custLongitudeStr; // 定位经度-字符串
	private String custLatitudeStr;// 定位纬度 - 字符串
	
	/**
	 * The setter stores the caller's list itself, not a copy, so later changes the caller makes to
	 * that list show through getList, and a null list stays null.
	 */
	private ArrayList<TaxiInfoBean> list;
	
	/**
	 * Further coordinate pair held as text, with no link in this class to the double position
	 * fields.
	 */
	private String baiduLat;
	private String baiduLng;
	private String carNo;
	
	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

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
	public String getStartAddr() {
		return startAddr;
	}

	public void setStartAddr(String startAddr) {
		this.startAddr = startAddr;
	}


	public String getEndAddr() {
		return endAddr;
	}

	public void setEndAddr(String endAddr) {
		this.endAddr = endAddr;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}
	
	public String getUse_taxi_time() {
		return use_taxi_time;
	}

	public void setUse_taxi_time(String use_taxi_time) {
		this.use_taxi_time = use_taxi_time;
	}
	
	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}
	
	public String getTaxi_name() {
		return taxi_name;
	}

	public void setTaxi_name(String taxi_name) {
		this.taxi_name = taxi_name;
	}
	/**
	 * 取唯一订单id
	 * @return
	 */
	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public double getCustLongitude() {
		return custLongitude;
	}

	public void setCustLongitude(double custLongitude) {
		this.custLongitude = custLongitude;
	}

	public double getCustLatitude() {
		return custLatitude;
	}

	public void setCustLatitude(double custLatitude) {
		this.custLatitude = custLatitude;
	}
	
	

	public ArrayList<TaxiInfoBean> getList() {
		return list;
	}
	/**
	 * 叫车时附近车辆的信息
	 * @param list
	 */
	public void setList(ArrayList<TaxiInfoBean> list) {
		this.list = list;
	}
	

	public double getCarLongitude() {
		return carLongitude;
	}
	/**
	 * 实时车辆经度
	 * @param carLongitude
	 */
	public void setCarLongitude(double carLongitude) {
		this.carLongitude = carLongitude;
	}

	public double getCarLatitude() {
		return carLatitude;
	}
	/**
	 * 实时车辆纬度
	 * @param carLatitude
	 */
	public void setCarLatitude(double carLatitude) {
		this.carLatitude = carLatitude;
	}
	
	
	
	public String getGotonaddress() {
		return gotonaddress;
	}

	public void setGotonaddress(String gotonaddress) {
		this.gotonaddress = gotonaddress;
	}
	
	public String getWaitedcartime() {
		return waitedcartime;
	}
	/**
	 * 预计等待时间
	 * @param waitedcartime
	 */
	public void setWaitedcartime(String waitedcartime) {
		this.waitedcartime = waitedcartime;
	}
	
	public String getScore() {
		return score;
	}
	/**
	 * 评价分数
	 * @param score
	 */

	public void setScore(String score) {
		this.score = score;
	}
	
	public String getContent() {
		return content;
	}
	/**
	 * 评价内容
	 * @param content
	 */

	public void setContent(String content) {
		this.content = content;
	}
	public String getMdtTelphone() {
		return mdtTelphone;
	}
	/**
	 * 司机手机号
	 * @param mdtTelphone
	 */

	public void setMdtTelphone(String mdtTelphone) {
		this.mdtTelphone = mdtTelphone;
	}

	public String getCustLongitudeStr() {
		return custLongitudeStr;
	}

	public void setCustLongitudeStr(String custLongitudeStr) {
		this.custLongitudeStr = custLongitudeStr;
	}

	public String getCustLatitudeStr() {
		return custLatitudeStr;
	}

	public void setCustLatitudeStr(String custLatitudeStr) {
		this.custLatitudeStr = custLatitudeStr;
	}

	public String getBaiduLat() {
		return baiduLat;
	}

	public void setBaiduLat(String baiduLat) {
		this.baiduLat = baiduLat;
	}

	public String getBaiduLng() {
		return baiduLng;
	}

	public void setBaiduLng(String baiduLng) {
		this.baiduLng = baiduLng;
	}

	public String getCarNo() {
		return carNo;
	}

	public void setCarNo(String carNo) {
		this.carNo = carNo;
	}
}
