package com.zenbefen.android.library.basewx.utils;

import com.zenbefen.android.library.basewx.bean.HospitalOrderBean;

import java.util.ArrayList;
import java.util.List;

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
			JSONArray array = new JSONArray(data);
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
			beanList.clear();
		}
		return beanList;
	}
}
