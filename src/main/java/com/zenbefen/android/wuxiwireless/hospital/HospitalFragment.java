/*
 * Shows the user's saved hospital, department and doctor on the hospital home screen, and opens
 * the screens for choosing them, booking, and viewing orders, followed doctors and patients. When
 * the view is built, three ids are read from shared preferences and used to request hospital,
 * department and doctor lists. Each response is scanned for the bean whose id matches the stored
 * one, and that bean's fields are shown. The server-side ids of the matched beans (id,
 * departmentId, doctorId) are kept in fields, and the click listeners check them before opening
 * the next selection step. The three requests run independently, so a later step can show before
 * an earlier one.
 */
package com.zenbefen.android.wuxiwireless.hospital;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbefen.android.library.basewx.BaseFragment;
import com.zenbefen.android.library.basewx.bean.HospitalBean;
import com.zenbefen.android.library.basewx.bean.HospitalDepartmentChildBean;
import com.zenbefen.android.library.basewx.bean.HospitalDepartmentParentBean;
import com.zenbefen.android.library.basewx.bean.HospitalDoctorBean;
import com.zenbefen.android.library.basewx.utils.DataRequestUtil;
import com.zenbefen.android.library.basewx.utils.HospitalJsonParse;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.utils.InjectByName;
import com.zenbefen.android.wuxiwireless.utils.Injection;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class HospitalFragment extends BaseFragment {
	/**
	 * Server id of the matched hospital bean, passed as the "id" extra to department selection;
	 * stays null until setHospitalData finds a match.
	 */
	private String id;
	
	/**
	 * Ids read from shared preferences and compared against the list responses; empty when nothing
	 * has been chosen yet.
	 */
	private String hospital_id;
	private String department_id;
	private String doctor_id;
	
	/**
	 * Server ids of the matched department and doctor beans, set by setDepartmentData and
	 * setDoctorData and used by the doctor-selection and booking buttons.
	 */
	private String departmentId;
	private String doctorId;
	
	@InjectByName
	private TextView data_source;
	@InjectByName
	private TextView hospital_name;
	@InjectByName
	private TextView hospital_address;
	@InjectByName
	private TextView department_name;
	@InjectByName
	private TextView doctor_name;
	@InjectByName
	private TextView doctor_level;
	@InjectByName
	private TextView doctor_specialty;
	@InjectByName
	private TextView registered_btn;
	
	@InjectByName
	private TextView hospital_name_hint;
	@InjectByName
	private TextView department_name_hint;
	@InjectByName
	private TextView doctor_name_hint;
	
	@InjectByName
	private RelativeLayout hospital_selected_btn;
	@InjectByName
	private RelativeLayout department_selected_btn;
	@InjectByName
	private RelativeLayout doctor_selected_btn;
	
	@InjectByName
	private LinearLayout reservations_layout;
	@InjectByName
	private LinearLayout focus_layout;
	@InjectByName
	private LinearLayout patient_layout;
	
	public HospitalFragment() {
		super();
	}
	
	public HospitalFragment(String content) {
		super(content);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected View getContentView(LayoutInflater inflater) {
		// An empty string is the default, so an id that has never been saved counts as "not
		// chosen" in the TextUtils.isEmpty checks below.
		hospital_id = mSharedPreferenceService.get("hospital_hospital_id", "");
		department_id = mSharedPreferenceService.get("hospital_department_id", "");
		doctor_id = mSharedPreferenceService.get("hospital_doctor_id", "");
		
		mInflater = inflater;
		mContentView = inflater.inflate(R.layout.hospital, null);
		
		initBaseViews();
		// Binds the @InjectByName fields from the inflated view, so it must follow the inflate
		// call; every view field used below is null before this point.
		Injection.init(this, mContentView);
		
		// The data-source label comes from an online config parameter fetched through the
		// analytics SDK, not from the layout.
		data_source.setText(MobclickAgent.getConfigParams(mContext, "hospital_info"));
		
		/* 医院初次默认显示 */
		if(TextUtils.isEmpty(hospital_id)){
			hospital_name_hint.setText("请选择医院...");
		} else {
			getHospitalData();
		}
		
		/* 科室初次默认显示 */
		if(TextUtils.isEmpty(department_id) || TextUtils.isEmpty(hospital_id)){
			department_name_hint.setText("请选择科室...");
		} else {
			getDepartmentData(hospital_id);
		}
		
		/* 医生初次默认显示 */
		if(TextUtils.isEmpty(doctor_id) || TextUtils.isEmpty(department_id) || TextUtils.isEmpty(hospital_id)){
			doctor_name_hint.setText("请选择医生...");
		} else {
			getDoctorData(hospital_id, department_id);
		}
		
		/* set listeners */
		setListeners();
		return mContentView;
	}
	
	private void setListeners(){
		hospital_selected_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, HospitalSelectActivity.class);
				mContext.startActivity(intent);
			}
		});
		
		department_selected_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// id is set only once the hospital response has matched the stored hospital, so
				// until then this button shows a prompt to choose a hospital.
				if(!TextUtils.isEmpty(id)){
					Intent intent = new Intent(mContext, HospitalDepartmentSelectActivity.class);
					intent.putExtra("id", id);
					mContext.startActivity(intent);
				} else {
					showToast("请选择医院");
				}
			}
		});
		
		doctor_selected_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!TextUtils.isEmpty(departmentId)){
					Intent intent = new Intent(mContext, HospitalDoctorSelectActivity.class);
					intent.putExtra("id", departmentId);
					mContext.startActivity(intent);
				} else {
					showToast("请选择科室");
				}
			}
		});
		
		registered_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a matched doctor the booking button falls back to starting the selection
				// flow from the hospital step.
				if(!TextUtils.isEmpty(doctorId)){
					Intent intent = new Intent(mContext, HospitalDoctorDetailActivity.class);
					intent.putExtra("id", doctorId);
					mContext.startActivity(intent);
				} else {
					Intent intent = new Intent(mContext, HospitalSelectActivity.class);
					mContext.startActivity(intent);
				}
			}
		});
		
		reservations_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mContext.startActivity(new Intent(mContext, HospitalMyOrderListActivity.class));
			}
		});
		
		focus_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mContext.startActivity(new Intent(mContext, HospitalMyDoctorListActivity.class));
			}
		});
		
		patient_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, HospitalPatientListActivity.class);
				// Passes "from"="edit" to the patient list screen.
				intent.putExtra("from", "edit");
				mContext.startActivity(intent);
			}
		});
	}
	
	private void getHospitalData(){
		String url = Util.getUrl("hospital_list.php", null);
		Log.d("wuxi", "url = " + url);
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
			@Override
			public void successResponse(String response) {
				// Invalid data and request errors both leave the select-hospital prompt in place
				// of a name.
				if(Util.isValidData(response)){
					setHospitalData(response);
				} else {
					hospital_name_hint.setText("请选择医院...");
				}
			}
 		}, new DataRequestUtil.ErrorResponseListener() {
			@Override
			public void errorResponse(String error) {
				hospital_name_hint.setText("请选择医院...");
			}
 		});
	}
	
	private void setHospitalData(String data){
		List<HospitalBean> hospital_list = HospitalJsonParse.getHospitalList(data);
		if(hospital_list != null && hospital_list.size() > 0){
			// The loop does not stop at the first match, so if several beans share the stored
			// hospital id, the last one wins. If none matches, nothing is changed and id stays
			// null.
			for(HospitalBean bean : hospital_list){
				if(bean.getHospital_id().equals(hospital_id)){
					hospital_name_hint.setText("");
					Util.setText(bean.getName(), hospital_name);
					Util.setText(bean.getAddress(), hospital_address);
					id = bean.getId();
				}
			}
		} else {
			hospital_name_hint.setText("请选择医院...");
		}
	}
	
	private void getDepartmentData(String hospital_id){
		String url = Util.getUrl("depart_list.php?hospital_id=" + hospital_id, null);
		Log.d("wuxi", "url = " + url);
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
			@Override
			public void successResponse(String response) {
				if(Util.isValidData(response)){
					setDepartmentData(response);
				} else {
					department_name_hint.setText("请选择科室...");
				}
			}
 		}, new DataRequestUtil.ErrorResponseListener() {
			@Override
			public void errorResponse(String error) {
				department_name_hint.setText("请选择科室...");
			}
 		});
	}
	
	private void setDepartmentData(String data){
		List<HospitalDepartmentParentBean> department_parent_list = HospitalJsonParse.getDepartmentList(data);
		if(department_parent_list != null && department_parent_list.size() > 0){
			// Children of every parent group are searched. Each group's children are found through
			// the map entry keyed by that parent's name.
			List<HospitalDepartmentChildBean> department_child_list = new ArrayList<HospitalDepartmentChildBean>();
			for(HospitalDepartmentParentBean parent : department_parent_list){
				List<HospitalDepartmentChildBean> children = (List) parent.getMap().get(parent.getName());
				if(children != null){
					department_child_list.addAll(children);
				}
			}
			// An empty flattened list, for example when every parent has no children entry, is
			// handled like an empty response and shows the select-department prompt.
			if(department_child_list != null && department_child_list.size() > 0){
				for(HospitalDepartmentChildBean bean : department_child_list){
					// Matches on the department id saved in preferences, then stores the bean's
					// own id for the doctor-selection button.
					if(bean.getDepartment_id().equals(department_id)){
						department_name_hint.setText("");
						departmentId = bean.getId();
						Util.setText(bean.getName(), department_name);
					}
				}
			} else {
				department_name_hint.setText("请选择科室...");
			}
		} else {
			department_name_hint.setText("请选择科室...");
		}
	}
	
	private void getDoctorData(String hospital_id, String department_id){
		// Both saved ids go into the query, so the doctor list is limited to the saved hospital
		// and department.
		String url = Util.getUrl("doctor_list.php?hospital_id=" + hospital_id + "&department_id=" + department_id, null);
		Log.d("wuxi", "url = " + url);
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
			@Override
			public void successResponse(String response) {
				if(Util.isValidData(response)){
					setDoctorData(response);
				} else {
					doctor_name_hint.setText("请选择医生...");
				}
			}
 		}, new DataRequestUtil.ErrorResponseListener() {
			@Override
			public void errorResponse(String error) {
				doctor_name_hint.setText("请选择医生...");
			}
 		});
	}
	
	private void setDoctorData(String data){
		List<HospitalDoctorBean> doctor_list = HospitalJsonParse.getDoctorList(data);
		if(doctor_list != null && doctor_list.size() > 0){
			for(HospitalDoctorBean bean : doctor_list){
				// Works like the hospital match: the last bean whose doctor id equals the saved
				// one sets doctorId and fills the name, title and specialty views.
				if(bean.getDoctor_id().equals(doctor_id)){
					doctor_name_hint.setText("");
					doctorId = bean.getId();
					Util.setText(bean.getName(), doctor_name);
					Util.setText(bean.getTitle(), doctor_level);
					Util.setText(bean.getSpeciality(), doctor_specialty);
				}
			}
		} else {
			doctor_name_hint.setText("请选择医生...");
		}
	}
}
