/*
 * Confirms one doctor appointment: it loads the schedule's details, lets the user pick a patient
 * and submits the booking. onCreate takes the ids from the intent and leaves the confirm button
 * disabled. onResume shows a login prompt or calls getData, whose response parseData reads into
 * fields that setData puts on screen. Picking a patient starts HospitalPatientListActivity for a
 * result, and onActivityResult or onNewIntent store patient_id and enable confirm when it is
 * non-empty. order sends the booking with the current ids; on a valid reply it switches the screen
 * to its share state and stores the hospital, department and doctor ids in shared preferences.
 */
package com.zenbefen.android.wuxiwireless.hospital;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenbefen.android.library.basewx.BaseDetailActivity;
import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.utils.DataRequestUtil;
import com.zenbefen.android.library.basewx.utils.JsonUtil;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.share.ShareUtils;
import com.zenbefen.android.wuxiwireless.user.LoginUtil;
import com.zenbefen.android.wuxiwireless.utils.InjectByName;
import com.zenbefen.android.wuxiwireless.utils.Injection;

import org.json.JSONArray;
import org.json.JSONObject;

public class HospitalReservationsActivity extends BaseDetailActivity {
	@InjectByName
	private TextView reservations_hospital_name;
	@InjectByName
	private TextView reservations_department_name;
	@InjectByName
	private TextView reservations_doctor_name;
	@InjectByName
	private TextView reservations_doctor_level;
	@InjectByName
	private TextView reservations_price;
	@InjectByName
	private TextView reservations_time;
	@InjectByName
	private LinearLayout reservations_patient_layout;
	@InjectByName
	private TextView reservations_patient_name;
	@InjectByName
	private TextView reservations_patient_card_no;
	@InjectByName
	private TextView reservations_comfirm_btn;
	@InjectByName
	private ScrollView reservations_layout;
	@InjectByName
	private LinearLayout reservations_share_layout;
	@InjectByName
	private TextView reservations_share_btn;
	@InjectByName
	private LinearLayout reservations_notice_layout;
	private String id;
	/**
	 * These ids come from the intent at first, parseData overwrites them with the server's values,
	 * and order sends whichever values are current.
	 */
	private String hospital_id;
	private String department_id;
	private String doctor_id;
	private String schedule_id;
	/**
	 * Set only from a picked patient; confirm stays disabled until it is non-empty.
	 */
	private String patient_id;
	/**
	 * Becomes true after a valid booking reply and from then on blocks changing the patient.
	 */
	private boolean isSussess = false;
	// 详情缓存数据
	private String hospital_name;
	private String department_name;
	private String doctor_name;
	private String doctor_title;
	private String price;
	private String reg_date;
	private String reg_time;
	private String week_day;
	private Button mLoginBtn;
	private View mLoginLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hospital_reservations, false);
		Injection.init(this);
		initBaseViews();
		getViews();
		setListeners();
		// Confirm starts disabled because no patient has been chosen yet.
		reservations_comfirm_btn.setEnabled(false);
		id = getIntent().getStringExtra("id");
		schedule_id = getIntent().getStringExtra("schedule_id");
		hospital_id = getIntent().getStringExtra("hospital_id");
		department_id = getIntent().getStringExtra("department_id");
		doctor_id = getIntent().getStringExtra("doctor_id");
	}

	@Override
	public void initActionBar() {
		super.initActionBar();
		setTitle("预约单确认");
		// The submit menu and the notice row both open the rules screen.
		actionBar.addSubmitMenu(
				getResources().getDrawable(R.drawable.navbar_icon_jifen_2x),
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(
								HospitalReservationsActivity.this,
								HospitalRulesActivity.class);
						startActivity(intent);
					}
				});
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Same handling as onActivityResult, for patient extras that arrive in a new intent to
		// this existing instance.
		patient_id = intent.getStringExtra("patient_id");
		reservations_patient_name.setText(intent.getStringExtra("name"));
		reservations_patient_card_no.setVisibility(View.VISIBLE);
		reservations_patient_card_no.setText(intent.getStringExtra("id_card"));
		if (!Util.isEmpty(patient_id)) {
			reservations_comfirm_btn
					.setBackgroundResource(R.drawable.mall_bg_button_confirm);
			reservations_comfirm_btn.setEnabled(true);
		}
		super.onNewIntent(intent);
	}

	@Override
	protected void onResume() {
		// getData runs on every resume, including the return from the patient list. setData
		// touches only schedule fields, so the chosen patient stays on screen.
		if (TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
			mLoginLayout.setVisibility(View.VISIBLE);
			mRequestLayout.setVisibility(View.GONE);
		} else {
			mRequestLayout.setVisibility(View.VISIBLE);
			mLoginLayout.setVisibility(View.GONE);
			getData();
		}
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Neither the request code nor the result code is checked, so any returned data counts;
		// leaving the list without a result returns null data and changes nothing.
		if (data != null) {
			patient_id = data.getStringExtra("patient_id");
			reservations_patient_name.setText(data.getStringExtra("name"));
			reservations_patient_card_no.setVisibility(View.VISIBLE);
			reservations_patient_card_no.setText(data.getStringExtra("id_card"));
			if (!Util.isEmpty(patient_id)) {
				reservations_comfirm_btn
						.setBackgroundResource(R.drawable.mall_bg_button_confirm);
				reservations_comfirm_btn.setEnabled(true);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void getViews() {
		mLoginLayout = findViewById(R.id.login_layout);
		mLoginBtn = (Button) mLoginLayout.findViewById(R.id.submit_login_btn);
	}

	public void setListeners() {
		mLoginBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LoginUtil.getInstance().goLogin(mContext, null);
			}
		});
		mLoadingFailureLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mRequestLayout.setVisibility(View.VISIBLE);
				// Retry hides the details and the failure layout while the schedule is requested
				// again.
				reservations_layout.setVisibility(View.GONE);
				mLoadingFailureLayout.setVisibility(View.GONE);
				getData();
			}
		});
		reservations_patient_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Once booked, the patient can no longer be changed.
				if (!isSussess) {
					Intent intent = new Intent(
							HospitalReservationsActivity.this,
							HospitalPatientListActivity.class);
					intent.putExtra("from", "selected");
					intent.putExtra("hospital_id", hospital_id);
					// Request code 111; the list answers with result code 222 and the patient
					// extras.
					startActivityForResult(intent, 111);
				}
			}
		});
		reservations_comfirm_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The button is greyed and disabled before the request so repeated taps cannot
				// send a second booking; both reply handlers enable it again.
				reservations_comfirm_btn.setBackgroundResource(R.drawable.read_book_download_btn);
				reservations_comfirm_btn.setEnabled(false);
				order();
			}
		});
		reservations_share_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String content = "智慧无锡手机客户端能预约挂号啦！告别去医院排队奔波、问询等待，选择你信任的专家，健康生活便捷就医！小伙伴们快来试试！"
						+ "http://www.cityapp.example/";
				Bundle bundle = new Bundle();
				// The share bundle carries the message, an image address and the module name
				// "hospital" for ShareUtils.
				bundle.putString("content", content);
				bundle.putString("pic_url", "http://app.cityapp.example/hospital/assets/share-img.jpg");
				bundle.putString("module", "hospital");
				ShareUtils.GoToShareActivity(mContext,bundle);
			}
		});
		reservations_notice_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HospitalReservationsActivity.this,
						HospitalRulesActivity.class);
				startActivity(intent);
			}
		});
	}

	private void getData() {
		// Looks up one schedule from the four current ids; no token is sent here, unlike in order.
		String url = Util.getUrl("schedules.php?schedule_id=" + schedule_id
				+ "&hospital_id=" + hospital_id + "&department_id="
				+ department_id + "&doctor_id=" + doctor_id, null);
		Log.d("wuxi", "url = " + url);
		mDataRequestUtil.request(url,
				new DataRequestUtil.SuccessResponseListener() {

					@Override
					public void successResponse(String response) {
						mRequestLayout.setVisibility(View.GONE);
						// An invalid response only hides the spinner, so neither the details nor
						// the failure layout is shown.
						if (Util.isValidData(response)) {
							setData(response);
						}
					}
				}, new DataRequestUtil.ErrorResponseListener() {

					@Override
					public void errorResponse(String error) {
						mRequestLayout.setVisibility(View.GONE);
						mLoadingFailureLayout.setVisibility(View.VISIBLE);
						if (Util.isConnected()) {
							showToast(R.string.error_connection);
						}
					}
				});
	}

	private boolean parseData(String response) {
		boolean res = false;
		try {
			// Only the first array element is read. An empty array or any JSON error goes to the
			// catch and returns false, and any fields assigned before the error keep their new
			// values.
			JSONArray array = new JSONArray(response);
			JSONObject obj = array.getJSONObject(0);
			hospital_id = JsonUtil.parseJsonBykey(obj, "hospital_id");
			department_id = JsonUtil.parseJsonBykey(obj, "department_id");
			doctor_id = JsonUtil.parseJsonBykey(obj, "doctor_id");
			schedule_id = JsonUtil.parseJsonBykey(obj, "schedule_id");
			hospital_name = JsonUtil.parseJsonBykey(obj, "hospital_name");
			doctor_name = JsonUtil.parseJsonBykey(obj, "doctor_name");
			doctor_title = JsonUtil.parseJsonBykey(obj, "doctor_title");
			department_name = JsonUtil.parseJsonBykey(obj, "department_name");
			price = JsonUtil.parseJsonBykey(obj, "price");
			reg_date = JsonUtil.parseJsonBykey(obj, "reg_date");
			reg_time = JsonUtil.parseJsonBykey(obj, "reg_time");
			week_day = JsonUtil.parseJsonBykey(obj, "week_day");
			res = true;
		} catch (Exception e) {
		}
		return res;
	}

	private void setData(String response) {
		if (parseData(response)) {
			reservations_layout.setVisibility(View.VISIBLE);
			mLoadingFailureLayout.setVisibility(View.GONE);
			Util.setText(hospital_name, reservations_hospital_name);
			Util.setText(department_name, reservations_department_name);
			Util.setText(doctor_name, reservations_doctor_name);
			Util.setText(doctor_title, reservations_doctor_level);
			// The price is appended after the fee label and currency sign; for example "20" shows
			// as ￥20.
			Util.setText("挂号费用：￥" + price, reservations_price);
			// Date, weekday and time are joined with single spaces.
			Util.setText("就诊时间：" + reg_date + " " + week_day + " " + reg_time,
					reservations_time);
		} else {
			// The failure layout's click handler retries getData.
			mLoadingFailureLayout.setVisibility(View.VISIBLE);
		}
	}

	private void order() {
		// Books with the picked patient_id plus the ids that parseData may have replaced, and the
		// user token.
		String url = Util.getUrl("yuyue_order.php?patient_id=" + patient_id
				+ "&hospital_id=" + hospital_id + "&department_id="
				+ department_id + "&doctor_id=" + doctor_id + "&schedule_id="
				+ schedule_id + "&access_token=" + Variable.SETTING_USER_TOKEN,
				null);
		mDataRequestUtil.request(url, 15000,
				new DataRequestUtil.SuccessResponseListener() {

					@Override
					public void successResponse(String response) {
						Log.d("wuxi", "response = " + response);
						// Every reply enables the button again; a valid reply then hides it at
						// once.
						reservations_comfirm_btn
								.setBackgroundResource(R.drawable.mall_bg_button_confirm);
						reservations_comfirm_btn.setEnabled(true);
						if (Util.isValidData(response)) {
							// Success switches the screen to its share state and locks the patient
							// choice.
							isSussess = true;
							reservations_share_layout.setVisibility(View.VISIBLE);
							reservations_notice_layout.setVisibility(View.GONE);
							reservations_comfirm_btn.setVisibility(View.GONE);
							// The booked hospital, department and doctor ids are stored under
							// fixed hospital_ keys.
							mSharedPreferenceService.put(
									"hospital_hospital_id", hospital_id);
							mSharedPreferenceService.put(
									"hospital_department_id", department_id);
							mSharedPreferenceService.put("hospital_doctor_id",
									doctor_id);
						}
					}
				}, new DataRequestUtil.ErrorResponseListener() {

					@Override
					public void errorResponse(String error) {
						// A failed booking only enables the button again and logs the error; no
						// toast is shown.
						reservations_comfirm_btn
								.setBackgroundResource(R.drawable.mall_bg_button_confirm);
						reservations_comfirm_btn.setEnabled(true);
						Log.d("wuxi", "VolleyError = " + error);
					}
				});
	}
}
