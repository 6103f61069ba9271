/*
 * Turns the lottery API's JSON replies into ShakeRadiovisorBean objects and lists. Each method
 * creates its result before parsing and catches parse errors itself, so callers get an empty list,
 * a shorter list or a partly filled bean instead of an exception. Field values are read through
 * JsonUtil.parseJsonBykey, and picture objects go through parseImages. A failure there leaves
 * indexpic null without losing the rest of the item. Some JSON keys differ from the bean names:
 * use_status fills user_status, qrcodeurl fills qucodeurl and award_brief fills brief.
 */
package com.zenbefen.android.wuxiwireless.shake.util;

import android.text.TextUtils;

import com.zenbefen.android.library.basewx.utils.JsonUtil;
import com.zenbefen.android.wuxiwireless.bean.PicBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShakeRadiovisorJsonUtil {

	/**
	 * 获取中奖列表
	 * 
	 * @param json
	 * @return
	 */
	public static ArrayList<ShakeRadiovisorBean> getWinningList(String json) {
		// Each item reads only create_time, id, title, user_name and win_value. A bad element ends
		// the loop, and the items parsed before it are kept.
		ArrayList<ShakeRadiovisorBean> list = new ArrayList<ShakeRadiovisorBean>();
		try {
			JSONArray array = new JSONArray(json);
			int length = array.length();
			for (int i = 0; i < length; i++) {
				ShakeRadiovisorBean shakeAddressBean = new ShakeRadiovisorBean();
				JSONObject objs = array.getJSONObject(i);
				shakeAddressBean.setCreate_time(JsonUtil.parseJsonBykey(objs, "create_time"));
				shakeAddressBean.setId(JsonUtil.parseJsonBykey(objs, "id"));
				shakeAddressBean.setTitle(JsonUtil.parseJsonBykey(objs, "title"));
				shakeAddressBean.setUser_name(JsonUtil.parseJsonBykey(objs, "user_name"));
				shakeAddressBean.setWin_value(JsonUtil.parseJsonBykey(objs, "win_value"));
				list.add(shakeAddressBean);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 摇一摇中奖
	 * 
	 * @param json
	 * @return
	 */
	public static ShakeRadiovisorBean getShakeWin(String json) {
		// code and msg are set for any object reply; the prize fields are parsed only when code is
		// "0".
		ShakeRadiovisorBean bean = new ShakeRadiovisorBean();
		try {
			JSONObject object = new JSONObject(json);
			if (object != null) {
				bean.setCode(JsonUtil.parseJsonBykey(object, "code"));
				bean.setMsg(JsonUtil.parseJsonBykey(object, "msg"));
				if (TextUtils.equals("0", JsonUtil.parseJsonBykey(object, "code"))) {
					// getJSONObject throws when prize is missing; the outer catch then returns the
					// bean with only code and msg set.
					JSONObject objs = object.getJSONObject("prize");
					if (objs != null) {
						bean.setTitle(JsonUtil.parseJsonBykey(objs, "title"));
						bean.setId(JsonUtil.parseJsonBykey(objs, "id"));
						bean.setBrief(JsonUtil.parseJsonBykey(objs, "award_brief"));
						bean.setType(JsonUtil.parseJsonBykey(objs, "type"));
						bean.setWin_value(JsonUtil.parseJsonBykey(objs, "win_value"));
						bean.setWin_temp_id(JsonUtil.parseJsonBykey(objs, "win_temp_id"));
						// A separate try means a missing or malformed indexpic leaves the picture
						// null but keeps the other prize fields.
						try {
							if (objs.getJSONObject("indexpic") != null) {
								JSONObject pic_obj;
								pic_obj = objs.getJSONObject("indexpic");
								PicBean imageData = parseImages(pic_obj);
								bean.setIndexpic(imageData);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return bean;
	}

	/**
	 * 中奖纪录列表
	 * 
	 * @param json
	 * @return
	 */
	public static ArrayList<ShakeRadiovisorBean> getRecordList(String json) {
		// Reads the fields the record list needs, including validity_period, type and status. Each
		// item's picture is parsed in its own try, so a missing indexpic does not drop the item.
		ArrayList<ShakeRadiovisorBean> list = new ArrayList<ShakeRadiovisorBean>();
		try {
			JSONArray array = new JSONArray(json);
			int length = array.length();
			for (int i = 0; i < length; i++) {
				ShakeRadiovisorBean shakeAddressBean = new ShakeRadiovisorBean();
				JSONObject objs = array.getJSONObject(i);
				shakeAddressBean.setCreate_time(JsonUtil.parseJsonBykey(objs, "create_time"));
				shakeAddressBean.setId(JsonUtil.parseJsonBykey(objs, "id"));
				shakeAddressBean.setTitle(JsonUtil.parseJsonBykey(objs, "title"));
				shakeAddressBean.setValidity_period(JsonUtil.parseJsonBykey(objs, "validity_period"));
				shakeAddressBean.setType(JsonUtil.parseJsonBykey(objs, "type"));
				shakeAddressBean.setUser_status(JsonUtil.parseJsonBykey(objs, "use_status"));
				try {
					if (objs.getJSONObject("indexpic") != null) {
						JSONObject pic_obj;
						pic_obj = objs.getJSONObject("indexpic");
						PicBean imageData = parseImages(pic_obj);
						shakeAddressBean.setIndexpic(imageData);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				list.add(shakeAddressBean);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 中奖纪录详情
	 * 
	 * @param json
	 * @return
	 */
	public static ShakeRadiovisorBean getRecordDetail(String json) {
		// Parses the single-record reply used by the detail screen, including the contact fields
		// that decide whether the prize counts as used. On invalid JSON the empty bean is
		// returned, not null.
		ShakeRadiovisorBean shakeAddressBean = new ShakeRadiovisorBean();
		try {
			JSONObject objs = new JSONObject(json);
			if (objs != null) {
				shakeAddressBean.setAddress(JsonUtil.parseJsonBykey(objs, "address"));
				shakeAddressBean.setQucodeurl(JsonUtil.parseJsonBykey(objs, "qrcodeurl"));
				shakeAddressBean.setReceive_type(JsonUtil.parseJsonBykey(objs, "receive_type"));
				shakeAddressBean.setReceive_user_name(JsonUtil.parseJsonBykey(objs, "receive_user_name"));
				shakeAddressBean.setPhone(JsonUtil.parseJsonBykey(objs, "phone"));
				shakeAddressBean.setCreate_time(JsonUtil.parseJsonBykey(objs, "create_time"));
				shakeAddressBean.setId(JsonUtil.parseJsonBykey(objs, "id"));
				shakeAddressBean.setWin_temp_id(JsonUtil.parseJsonBykey(objs, "win_temp_id"));
				shakeAddressBean.setTitle(JsonUtil.parseJsonBykey(objs, "title"));
				shakeAddressBean.setValidity_period(JsonUtil.parseJsonBykey(objs, "validity_period"));
				shakeAddressBean.setType(JsonUtil.parseJsonBykey(objs, "type"));
				shakeAddressBean.setUser_status(JsonUtil.parseJsonBykey(objs, "use_status"));
				shakeAddressBean.setBrief(JsonUtil.parseJsonBykey(objs, "award_brief"));
				try {
					if (objs.getJSONObject("indexpic") != null) {
						JSONObject pic_obj;
						pic_obj = objs.getJSONObject("indexpic");
						PicBean imageData = parseImages(pic_obj);
						shakeAddressBean.setIndexpic(imageData);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return shakeAddressBean;
	}

	/**
	 * Builds the picture URL by joining host, dir, filepath and filename with no separators added;
	 * for example "h/" + "d/" + "p/" + "f.jpg" gives "h/d/p/f.jpg".
	 */
	public static PicBean parseImages(JSONObject pic_obj) {
		PicBean bean = new PicBean();
		String url = JsonUtil.parseJsonBykey(pic_obj, "host") + JsonUtil.parseJsonBykey(pic_obj, "dir") + JsonUtil.parseJsonBykey(pic_obj, "filepath") + JsonUtil.parseJsonBykey(pic_obj, "filename");
		bean.setUrl(url);

		try {
			// Height and width are set only when their key exists; if reading fails they are set
			// to "".
			if (pic_obj.has("imgheight")) {
				String imgheight = JsonUtil.parseJsonBykey(pic_obj, "imgheight");
				bean.setImgheight(imgheight);
			}
		} catch (Exception e) {
			bean.setImgheight("");
		}

		try {
			if (pic_obj.has("imgwidth")) {
				String imgwidth = JsonUtil.parseJsonBykey(pic_obj, "imgwidth");
				bean.setImgwidth(imgwidth);
			}
		} catch (Exception e) {
			bean.setImgwidth("");
		}
		return bean;
	}
}
