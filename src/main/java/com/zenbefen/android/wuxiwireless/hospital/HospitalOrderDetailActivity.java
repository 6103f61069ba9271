/*
 * Shows one appointment order, found by the "id" extra that the list screen passes, and offers an
 * action that depends on the order's status. getData fetches the order, and setData renders it
 * only when parseData can read the first object of the returned JSON array. The status string
 * parsed there also drives the action button: "0" asks for confirmation and then calls cancel, "1"
 * opens sharing, and "2" hides the button. A successful cancel finishes the activity, and the list
 * screen's onResume then reloads its orders.
 */
package com.zenbefen.android.wuxiwireless.hospital;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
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
import com.zenbefen.android.wuxiwireless.utils.InjectByName;
import com.zenbefen.android.wuxiwireless.utils.Injection;

import org.json.JSONArray;
import org.json.JSONObject;

public class HospitalOrderDetailActivity extends BaseDetailActivity {
	private String id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order id is read from the "id" extra; the detail and cancel requests both put it in
		// their URLs.
		id = getIntent().getStringExtra("id");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hospital_order_detail);
		// setListeners and setData use the @InjectByName fields, so Injection.init(this) runs
		// before both.
		Injection.init(this);
		initBaseViews();
		setListeners();
		getData();
	}

	@Override
	public void initActionBar() {
		super.initActionBar();
		setTitle("预约单详情");
		// Adds an action bar icon that opens HospitalRulesActivity.
		actionBar.addSubmitMenu(getResources().getDrawable(R.drawable.navbar_icon_jifen_2x), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HospitalOrderDetailActivity.this, HospitalRulesActivity.class);
				startActivity(intent);
			}
		});
	}

	@InjectByName
	private ScrollView order_layout;
	@InjectByName
	private LinearLayout order_status_layout;
	@InjectByName
	private TextView order_hospital_name;
	@InjectByName
	private TextView order_department_name;
	@InjectByName
	private TextView order_doctor_name;
	@InjectByName
	private TextView order_doctor_level;
	@InjectByName
	private TextView order_price;
	@InjectByName
	private TextView order_time;
	@InjectByName
	private TextView order_patient_name;
	@InjectByName
	private TextView order_patient_card_no;
	@InjectByName
	private LinearLayout order_number_layout;
	@InjectByName
	private TextView order_number;
	@InjectByName
	private TextView order_status;
	@InjectByName
	private TextView order_cancel_btn;

	public void setListeners() {
		order_cancel_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The action follows the status from the last parsed response; a status other than
				// "0" or "1" does nothing.
				if (status.equals("0")) {
					AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					builder.setTitle("提示");
					builder.setMessage("确定取消我的预约？");
					builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The negative button only dismisses the dialog; only the positive
							// button sends the cancel request.
							if (dialog != null) {
								dialog.dismiss();
							}
						}
					});
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							cancel();
						}
					});
					builder.create();
					builder.show();
				} else if (status.equals("1")) {
					String content = "智慧无锡手机客户端能预约挂号啦！告别去医院排队奔波、问询等待，选择你信任的专家，健康生活便捷就医！小伙伴们快来试试！http://www.city-portal.example/";
					// The share screen receives the text, an image URL and the module name
					// "hospital" in one bundle.
					Bundle bundle = new Bundle();
					bundle.putString("content", content);
					bundle.putString("pic_url", "http://app.city-portal.example/hospital/assets/share-img.jpg");
					bundle.putString("module", "hospital");
					ShareUtils.GoToShareActivity(mContext, bundle);
				}
			}
		});
		mLoadingFailureLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retrying shows the request layout, hides the order content and the failure view,
				// and then fetches again.
				mRequestLayout.setVisibility(View.VISIBLE);
				order_layout.setVisibility(View.GONE);
				mLoadingFailureLayout.setVisibility(View.GONE);
				getData();
			}
		});
	}

	private void getData() {
		String url = Util.getUrl("yuyue_order_detail.php?id=" + id + "&access_token=" + Variable.SETTING_USER_TOKEN, null);
		Log.d("wuxi", "url = " + url);
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
			@Override
			public void successResponse(String response) {
				mRequestLayout.setVisibility(View.GONE);
				// A response that fails Util.isValidData only hides the request layout; neither
				// the content nor the failure view is shown.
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

	/**
	 * Order fields are filled by parseData and read by setData and the cancel button listener.
	 */
	private String yuyue_id;
	private String status;
	private String status_text;
	private String patient_name;
	private String id_card;

	private String hospital_name;
	private String doctor_name;
	private String doctor_title;
	private String department_name;
	private String price;

	private String reg_date;
	private String reg_time;
	private String week_day;

	private boolean parseData(String json) {
		try {
			// The response must be a JSON array, and only its first object is read. An empty array
			// such as "[]" makes getJSONObject(0) throw, so the method returns false. Fields
			// assigned before a failure keep their new values.
			JSONArray jsonArray = new JSONArray(json);
			JSONObject jsonObj = jsonArray.getJSONObject(0);
			yuyue_id = JsonUtil.parseJsonBykey(jsonObj, "yuyue_id");
			status = JsonUtil.parseJsonBykey(jsonObj, "status");
			status_text = JsonUtil.parseJsonBykey(jsonObj, "status_text");
			patient_name = JsonUtil.parseJsonBykey(jsonObj, "patient_name");
			id_card = JsonUtil.parseJsonBykey(jsonObj, "id_card");

			hospital_name = JsonUtil.parseJsonBykey(jsonObj, "hospital_name");
			doctor_name = JsonUtil.parseJsonBykey(jsonObj, "doctor_name");
			doctor_title = JsonUtil.parseJsonBykey(jsonObj, "doctor_title");
			department_name = JsonUtil.parseJsonBykey(jsonObj, "department_name");
			price = JsonUtil.parseJsonBykey(jsonObj, "price");

			reg_date = JsonUtil.parseJsonBykey(jsonObj, "reg_date");
			reg_time = JsonUtil.parseJsonBykey(jsonObj, "reg_time");
			week_day = JsonUtil.parseJsonBykey(jsonObj, "week_day");

			return true;
		} catch (Exception e) {
		}
		return false;
	}

	private void setData(String json) {
		// A parse failure shows the failure layout, so the user can retry.
		if (parseData(json)) {
			order_layout.setVisibility(View.VISIBLE);
			mLoadingFailureLayout.setVisibility(View.GONE);
			Util.setText(hospital_name, order_hospital_name);
			Util.setText(department_name, order_department_name);
			Util.setText(doctor_name, order_doctor_name);
			Util.setText(doctor_title, order_doctor_level);
			Util.setText("挂号费用：￥" + price, order_price);
			Util.setText("就诊时间：" + reg_date + " " + week_day + " " + reg_time, order_time);
			Util.setText(patient_name, order_patient_name);
			Util.setText(id_card, order_patient_card_no);
			// The three-argument Util.setText calls also pass the layout that holds the order
			// number or the status.
			Util.setText(yuyue_id, order_number, order_number_layout);
			Util.setText(status_text, order_status, order_status_layout);

			// Status "0" styles the button for cancelling, "1" styles it for sharing, and "2"
			// hides it. These are the same three values the click listener branches on.
			if (status.equals("0")) {
				order_status.setTextColor(Color.parseColor("#dd5858"));
				order_cancel_btn.setBackgroundResource(R.drawable.read_book_download_btn);
				order_cancel_btn.setText("取消预约");
			} else if (status.equals("1")) {
				order_status.setTextColor(Color.parseColor("#3BC697"));
				order_cancel_btn.setBackgroundResource(R.drawable.hospital_share_btn_bg);
				order_cancel_btn.setText("分享就医经验");
			} else if (status.equals("2")) {
				order_status.setTextColor(Color.parseColor("#bbbbbb"));
				order_cancel_btn.setVisibility(View.GONE);
			}
		} else {
			mLoadingFailureLayout.setVisibility(View.VISIBLE);
		}
	}

	private void cancel() {
		String url = Util.getUrl("yuyue_cancel.php?id=" + id + "&access_token=" + Variable.SETTING_USER_TOKEN, null);
		Log.d("wuxi", "url = " + url);
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
			@Override
			public void successResponse(String response) {
				// Only a response that passes Util.isValidData counts as cancelled and closes the
				// screen; any other response shows the failure toast.
				if (Util.isValidData(response)) {
					showToast("取消预约成功");
					finish();
				} else {
					showToast("取消预约失败");
				}
			}
		}, new DataRequestUtil.ErrorResponseListener() {
			@Override
			public void errorResponse(String error) {
				// A request error shows the cancel failure toast, followed by the connection error
				// toast when the device reports it is connected.
				showToast("取消预约失败");
				if (Util.isConnected()) {
					showToast(R.string.error_connection);
				}
			}
		});
	}
}
