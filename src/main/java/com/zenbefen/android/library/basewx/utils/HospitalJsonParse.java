/*
 * Maps the hospital booking replies (orders, hospitals, departments, doctors, schedules, patients
 * and patient cards) from JSON arrays to bean lists. Every method follows one pattern: parse the
 * string as a JSONArray, copy named keys of each element through JsonUtil.parseJsonBykey, and
 * clear the list on any exception. All values stay strings, so a missing key arrives as "" and a
 * JSON null as "null". Callers do any number or date conversion themselves.
 */
package com.zenbefen.android.library.basewx.utils;

import com.zenbefen.android.library.basewx.bean.HospitalBean;
import com.zenbefen.android.library.basewx.bean.HospitalDepartmentChildBean;
import com.zenbefen.android.library.basewx.bean.HospitalDepartmentParentBean;
import com.zenbefen.android.library.basewx.bean.HospitalDoctorBean;
import com.zenbefen.android.library.basewx.bean.HospitalDoctorReserveBean;
import com.zenbefen.android.library.basewx.bean.HospitalOrderBean;
import com.zenbefen.android.library.basewx.bean.HospitalPatientBean;
import com.zenbefen.android.library.basewx.bean.HospitalPatientCardBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parses the hospital booking JSON into bean lists.
 */
public class HospitalJsonParse {

	/**
	 * 我的预约列表；解析失败时返回空列表，不返回部分数据
	 */
	public static List<HospitalOrderBean> getOrderList(String data) {
		List<HospitalOrderBean> beanList = new ArrayList<HospitalOrderBean>();
		try {
			// A top-level object or malformed text makes this constructor throw, and the catch
			// turns that into an empty list.
			JSONArray array = new JSONArray(data);
			// object and bean are declared once outside the loop, but a new bean is created for
			// every element, so list entries never share state.
			JSONObject object;
			HospitalOrderBean bean;
			for (int i = 0; i < array.length(); i++) {
				object = array.getJSONObject(i);
				bean = new HospitalOrderBean();
				bean.setId(JsonUtil.parseJsonBykey(object, "id"));
				bean.setStatus(JsonUtil.parseJsonBykey(object, "status"));
				bean.setStatus_text(JsonUtil.parseJsonBykey(object, "status_text"));
				bean.setHospital_name(JsonUtil.parseJsonBykey(object, "hospital_name"));
				bean.setDepartment_name(JsonUtil.parseJsonBykey(object, "department_name"));
				bean.setDoctor_name(JsonUtil.parseJsonBykey(object, "doctor_name"));
				bean.setPatient_name(JsonUtil.parseJsonBykey(object, "patient_name"));
				bean.setReg_date(JsonUtil.parseJsonBykey(object, "reg_date"));
				bean.setWeek_day(JsonUtil.parseJsonBykey(object, "week_day"));
				bean.setReg_time(JsonUtil.parseJsonBykey(object, "reg_time"));
				beanList.add(bean);
			}
		} catch (Exception e) {
			// Clearing discards the beans added before the failing element. One bad element, such
			// as a string where getJSONObject expects an object, therefore empties the whole
			// result.
			beanList.clear();
		}
		return beanList;
	}

	/**
	 * 医院列表
	 */
	public static List<HospitalBean> getHospitalList(String data) {
		List<HospitalBean> beanList = new ArrayList<HospitalBean>();
		try {
			// An empty array "[]" skips the loop and returns an empty list. This is the same
			// result the catch gives for bad input, so callers cannot tell the two apart from the
			// return value.
			JSONArray array = new JSONArray(data);
			JSONObject object;
			HospitalBean bean;
			for (int i = 0; i < array.length(); i++) {
				object = array.getJSONObject(i);
				bean = new HospitalBean();
				// id and hospital_id are kept as two separate strings from their own keys; neither
				// is derived from the other here.
				bean.setId(JsonUtil.parseJsonBykey(object, "id"));
				bean.setHospital_id(JsonUtil.parseJsonBykey(object, "hospital_id"));
				bean.setName(JsonUtil.parseJsonBykey(object, "name"));
				bean.setLevel(JsonUtil.parseJsonBykey(object, "level"));
				bean.setAddress(JsonUtil.parseJsonBykey(object, "address"));
				// index_pic is copied as the raw value. If the server sends an image object here,
				// the bean gets that object's JSON text rather than an address.
				bean.setIndex_pic(JsonUtil.parseJsonBykey(object, "index_pic"));
				beanList.add(bean);
			}
		} catch (Exception e) {
			beanList.clear();
		}
		return beanList;
	}

	/**
	 * 科室列表：每个父科室的子科室在child数组中，按父科室名称放入map
	 */
	public static List<HospitalDepartmentParentBean> getDepartmentList(String data) {
		List<HospitalDepartmentParentBean> beanList = new ArrayList<HospitalDepartmentParentBean>();
		try {
			JSONArray array = new JSONArray(data);
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				HospitalDepartmentParentBean bean = new HospitalDepartmentParentBean();
				bean.setName(JsonUtil.parseJsonBykey(object, "name"));
				List<HospitalDepartmentChildBean> children = new ArrayList<HospitalDepartmentChildBean>();
				// optJSONArray gives null when child is missing or not an array. The loop
				// condition checks for that, so such a parent gets an empty child list instead of
				// failing.
				JSONArray sub = object.optJSONArray("child");
				for (int j = 0; sub != null && j < sub.length(); j++) {
					// Children are read with getJSONObject too. A child that is not an object
					// throws and empties the whole department list, not just this parent.
					JSONObject o = sub.getJSONObject(j);
					HospitalDepartmentChildBean child = new HospitalDepartmentChildBean();
					child.setId(JsonUtil.parseJsonBykey(o, "id"));
					child.setDepartment_id(JsonUtil.parseJsonBykey(o, "department_id"));
					child.setName(JsonUtil.parseJsonBykey(o, "name"));
					children.add(child);
				}
				// A fresh map is made per parent and holds one entry keyed by that parent's name.
				// Two parents with the same name therefore keep separate child lists, and a parent
				// without a name is keyed by "".
				Map<String, List<HospitalDepartmentChildBean>> map = new HashMap<String, List<HospitalDepartmentChildBean>>();
				map.put(bean.getName(), children);
				bean.setMap(map);
				beanList.add(bean);
			}
		} catch (Exception e) {
			beanList.clear();
		}
		return beanList;
	}

	/**
	 * 医生列表
	 */
	public static List<HospitalDoctorBean> getDoctorList(String data) {
		List<HospitalDoctorBean> beanList = new ArrayList<HospitalDoctorBean>();
		try {
			JSONArray array = new JSONArray(data);
			JSONObject object;
			HospitalDoctorBean bean;
			for (int i = 0; i < array.length(); i++) {
				object = array.getJSONObject(i);
				bean = new HospitalDoctorBean();
				bean.setId(JsonUtil.parseJsonBykey(object, "id"));
				bean.setDoctor_id(JsonUtil.parseJsonBykey(object, "doctor_id"));
				bean.setName(JsonUtil.parseJsonBykey(object, "name"));
				bean.setTitle(JsonUtil.parseJsonBykey(object, "title"));
				bean.setSpeciality(JsonUtil.parseJsonBykey(object, "speciality"));
				bean.setIndex_pic(JsonUtil.parseJsonBykey(object, "index_pic"));
				bean.setHospital_name(JsonUtil.parseJsonBykey(object, "hospital_name"));
				bean.setDepartment_name(JsonUtil.parseJsonBykey(object, "department_name"));
				beanList.add(bean);
			}
		} catch (Exception e) {
			beanList.clear();
		}
		return beanList;
	}

	/**
	 * 医生排班列表
	 */
	public static List<HospitalDoctorReserveBean> getDoctorResrveList(String data) {
		List<HospitalDoctorReserveBean> beanList = new ArrayList<HospitalDoctorReserveBean>();
		try {
			JSONArray array = new JSONArray(data);
			JSONObject object;
			HospitalDoctorReserveBean bean;
			for (int i = 0; i < array.length(); i++) {
				object = array.getJSONObject(i);
				bean = new HospitalDoctorReserveBean();
				bean.setId(JsonUtil.parseJsonBykey(object, "id"));
				bean.setSchedule_id(JsonUtil.parseJsonBykey(object, "schedule_id"));
				bean.setHospital_id(JsonUtil.parseJsonBykey(object, "hospital_id"));
				bean.setDepartment_id(JsonUtil.parseJsonBykey(object, "department_id"));
				bean.setDoctor_id(JsonUtil.parseJsonBykey(object, "doctor_id"));
				bean.setReg_date(JsonUtil.parseJsonBykey(object, "reg_date"));
				bean.setWeek_day(JsonUtil.parseJsonBykey(object, "week_day"));
				bean.setReg_time(JsonUtil.parseJsonBykey(object, "reg_time"));
				// price stays the raw string, such as "12.50" or "12", with no rounding or numeric
				// check.
				bean.setPrice(JsonUtil.parseJsonBykey(object, "price"));
				// order_status and order_text are copied as two independent strings; nothing here
				// checks that they agree.
				bean.setOrder_status(JsonUtil.parseJsonBykey(object, "order_status"));
				bean.setOrder_text(JsonUtil.parseJsonBykey(object, "order_text"));
				beanList.add(bean);
			}
		} catch (Exception e) {
			beanList.clear();
		}
		return beanList;
	}

	/**
	 * 就诊人列表
	 */
	public static List<HospitalPatientBean> getPatientList(String data) {
		List<HospitalPatientBean> beanList = new ArrayList<HospitalPatientBean>();
		try {
			JSONArray array = new JSONArray(data);
			JSONObject object;
			HospitalPatientBean bean;
			for (int i = 0; i < array.length(); i++) {
				object = array.getJSONObject(i);
				bean = new HospitalPatientBean();
				bean.setId(JsonUtil.parseJsonBykey(object, "id"));
				bean.setName(JsonUtil.parseJsonBykey(object, "name"));
				bean.setSex(JsonUtil.parseJsonBykey(object, "sex"));
				bean.setId_card(JsonUtil.parseJsonBykey(object, "id_card"));
				bean.setCard_tag(JsonUtil.parseJsonBykey(object, "card_tag"));
				beanList.add(bean);
			}
		} catch (Exception e) {
			beanList.clear();
		}
		return beanList;
	}

	/**
	 * 就诊人的就诊卡列表
	 */
	public static List<HospitalPatientCardBean> getPatientCardList(String data) {
		List<HospitalPatientCardBean> beanList = new ArrayList<HospitalPatientCardBean>();
		try {
			JSONArray array = new JSONArray(data);
			JSONObject object;
			HospitalPatientCardBean bean;
			for (int i = 0; i < array.length(); i++) {
				object = array.getJSONObject(i);
				bean = new HospitalPatientCardBean();
				bean.setId(JsonUtil.parseJsonBykey(object, "id"));
				bean.setPatient_id(JsonUtil.parseJsonBykey(object, "patient_id"));
				bean.setHospital_id(JsonUtil.parseJsonBykey(object, "hospital_id"));
				bean.setHospital_name(JsonUtil.parseJsonBykey(object, "hospital_name"));
				bean.setCard_num(JsonUtil.parseJsonBykey(object, "card_num"));
				// card_num keeps any leading zeros because it is never converted to a number.
				beanList.add(bean);
			}
		} catch (Exception e) {
			beanList.clear();
		}
		return beanList;
	}
}
