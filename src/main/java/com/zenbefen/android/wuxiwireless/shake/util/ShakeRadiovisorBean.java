/*
 * Carries one prize record, filled by ShakeRadiovisorJsonUtil and read by the detail screen. Every
 * value except the picture is kept as a String, including amounts and epoch-second timestamps, so
 * callers convert them where needed. Each parser method sets only its own subset of fields and
 * leaves the rest null.
 */
package com.zenbefen.android.wuxiwireless.shake.util;

import com.zenbefen.android.wuxiwireless.bean.PicBean;

import java.io.Serializable;

public class ShakeRadiovisorBean implements Serializable {
	private String id;// eg:"5005",
	/**
	 * Fixed serialization version for this Serializable class.
	 */
	private static final long serialVersionUID = 1L;
	private String rc_id;// eg:"1",
	private String live_id;// eg:"0",
	private String sort_id;// eg:"0",
	private String title;
	private String do_time;// eg:"1461665519",
	private String user_name;
	private String create_time;// eg:"1461665300",
	private String win_value;// eg:"0.01",

	/**
	 * Filled from the JSON key use_status; the detail screen treats "1" and "2" as finished
	 * states.
	 */
	private String user_status;
	/**
	 * Epoch seconds as text; empty or "0" means no date is shown.
	 */
	private String validity_period;
	private String win_temp_id;

	/**
	 * Together with receive_user_name, a non-empty value makes the detail screen treat the prize
	 * as already filled in.
	 */
	private String phone;
	private String receive_user_name;
	private String receive_type;
	private String msg;
	/**
	 * Filled from the JSON key qrcodeurl.
	 */
	private String qucodeurl;
	private String address;
	/**
	 * Picture data built by parseImages; stays null when the reply has no usable indexpic.
	 */
	private PicBean indexpic;
	/**
	 * Reply status from getShakeWin; "0" means a prize object follows.
	 */
	private String code;
	/**
	 * Filled from the JSON key award_brief.
	 */
	private String brief;
	/**
	 * Prize type text; "1" and "2" decide how the detail screen labels validity_period.
	 */
	private String type;

	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getQucodeurl() {
		return qucodeurl;
	}
	public void setQucodeurl(String qucodeurl) {
		this.qucodeurl = qucodeurl;
	}
	public String getReceive_type() {
		return receive_type;
	}
	public void setReceive_type(String receive_type) {
		this.receive_type = receive_type;
	}
	public String getReceive_user_name() {
		return receive_user_name;
	}
	public void setReceive_user_name(String receive_user_name) {
		this.receive_user_name = receive_user_name;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getWin_temp_id() {
		return win_temp_id;
	}
	public void setWin_temp_id(String win_temp_id) {
		this.win_temp_id = win_temp_id;
	}
	public String getValidity_period() {
		return validity_period;
	}
	public void setValidity_period(String validity_period) {
		this.validity_period = validity_period;
	}
	public String getUser_status() {
		return user_status;
	}
	public void setUser_status(String user_status) {
		this.user_status = user_status;
	}
	public String getMsg() {
		return msg;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
	public PicBean getIndexpic() {
		return indexpic;
	}
	public void setIndexpic(PicBean indexpic) {
		this.indexpic = indexpic;
	}
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public String getBrief() {
		return brief;
	}
	public void setBrief(String brief) {
		this.brief = brief;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	/**
	 * Static getter that returns the constant 1.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getRc_id() {
		return rc_id;
	}
	public void setRc_id(String rc_id) {
		this.rc_id = rc_id;
	}
	public String getLive_id() {
		return live_id;
	}
	public void setLive_id(String live_id) {
		this.live_id = live_id;
	}
	public String getSort_id() {
		return sort_id;
	}
	public void setSort_id(String sort_id) {
		this.sort_id = sort_id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getDo_time() {
		return do_time;
	}
	public void setDo_time(String do_time) {
		this.do_time = do_time;
	}
	public String getUser_name() {
		return user_name;
	}
	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}
	public String getCreate_time() {
		return create_time;
	}
	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}
	public String getWin_value() {
		return win_value;
	}
	public void setWin_value(String win_value) {
		this.win_value = win_value;
	}
}
