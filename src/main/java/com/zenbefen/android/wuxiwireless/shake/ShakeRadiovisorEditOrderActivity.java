/*
 * A form screen that loads a prize or win-record detail and submits the recipient's name, phone
 * and address for it. onCreate reads id, win_temp_id and from_shake from the extras and registers
 * the activity in ShakeRadiovisorFragment.activity_map. onResume fetches the detail until one
 * valid response has arrived, and setData2view fills the views from it. The update flag that
 * setData2view sets decides which endpoint submmit posts to. from_shake decides both which detail
 * endpoint is read and where the user goes after a successful save.
 */
package com.zenbefen.android.wuxiwireless.shake;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbefen.android.library.basewx.BaseDetailActivity;
import com.zenbefen.android.library.basewx.actionbar.HogeActionBar;
import com.zenbefen.android.library.basewx.component.CustomToast;
import com.zenbefen.android.library.basewx.utils.DataRequestUtil;
import com.zenbefen.android.library.basewx.utils.JsonUtil;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.bean.PicBean;
import com.zenbefen.android.wuxiwireless.shake.util.ShakeRadiovisorBean;
import com.zenbefen.android.wuxiwireless.shake.util.ShakeRadiovisorJsonUtil;
import com.zenbefen.android.wuxiwireless.shake.util.ShakeRadiovisorUtils;
import com.zenbefen.android.wuxiwireless.utils.DataConvertUtil;
import com.zenbefen.android.wuxiwireless.utils.InjectByName;
import com.zenbefen.android.wuxiwireless.utils.Injection;
import com.zenbefen.android.wuxiwireless.utils.ValidateHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 编辑订单信息
 *
 */
public class ShakeRadiovisorEditOrderActivity extends BaseDetailActivity {
	private View mContentView;

	/**
	 * Nothing in this class assigns these views directly; they are filled through Injection.init
	 * in onCreate, which is why setListener runs after it.
	 */
	@InjectByName
	private Button input_btn;
	@InjectByName
	private TextView input_city;
	@InjectByName
	private TextView input_type;
	@InjectByName
	private EditText input_name;
	@InjectByName
	private EditText input_tel;
	@InjectByName
	private EditText input_detail;
	@InjectByName
	private EditText input_postcode;

	@InjectByName
	private ImageView ticket_iv;
	@InjectByName
	private TextView ticket_name;
	@InjectByName
	private TextView ticket_brief;
	
	private String id;// 详情id
	/**
	 * Used as given in the extras when from_shake is true; otherwise setData2view replaces it with
	 * the record's value before a submit can use it.
	 */
	private String win_temp_id;// 奖品信息类别id--用于提交

	/**
	 * Holds the last submit URL built by submmit; getDetail uses its own local variable and does
	 * not change it.
	 */
	private String url;
	private boolean from_shake;
	/**
	 * True once the loaded record already has a name and a phone; submmit then posts to
	 * MY_RECORD_UPDATE instead of REG_PRIZE.
	 */
	private boolean update = false;
	/**
	 * Set only by a valid detail response and cleared after a successful submit, so onResume
	 * fetches again after a failed load or a saved change.
	 */
	private boolean detailLoaded = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (mContentView == null) {
			mContentView = LayoutInflater.from(this).inflate(
					R.layout.shake_edit_order, null);
		}
		// The same key is removed on the action bar icon and in onDestroy, so other screens can
		// reach this instance only while it is open.
		ShakeRadiovisorFragment.activity_map.put("EditOrderActivity", this);
		mContentView.setBackgroundColor(Color.WHITE);
		setContentView(mContentView);
		Injection.init(this, mContentView);
		Bundle b = getIntent().getExtras();
		// Without extras, id stays null and is sent as the text "null" in the detail request, and
		// from_shake stays false.
		if (b != null) {
			id = b.getString("id");
			win_temp_id = b.getString("win_temp_id");
			from_shake = b.getBoolean("from_shake",false);
		}
		setListener();
	}
	/**
	 * Picks the endpoint by from_shake: for example, from_shake true and id "12" gives
	 * PRIZE_DETAIL + "&id=12", which is then passed through Util.getUrlForShake with a null sign.
	 */
	private void getDetail(){
		String url;
		if(from_shake){
			url = ShakeRadiovisorApi.PRIZE_DETAIL + "&id="
					+ id;
			url = Util.getUrlForShake(url,null);
		}else{
			url = ShakeRadiovisorApi.MY_RECORD_DETAIL + "&id="
					+ id;
			url = Util.getUrlForShake(url,null);
		}
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {

			@Override
			public void successResponse(String response) {
				// An invalid response leaves detailLoaded false, so the next onResume requests the
				// detail again.
				if (ValidateHelper.isHogeValidData(mContext, response)) {

					detailLoaded = true;
					setData2view(response);

				}
			}
		}, new DataRequestUtil.ErrorResponseListener() {

			@Override
			public void errorResponse(String error) {
				// A toast appears only when offline; other request errors are silent, and the next
				// resume retries.
				if (!Util.isConnected()) {
					CustomToast.showToast(mContext, R.string.error_connection,
							100);
				}
			}
		});
	}
	@Override
	public void onMenuClick(int mid, View v) {
		switch (mid) {
		case HogeActionBar.ACTIONBAR_ICON:
			ShakeRadiovisorFragment.activity_map
					.remove("EditOrderActivity");
			goBack();
			break;
		default:
			super.onMenuClick(mid, v);
		}
	}

	private void setListener() {
		input_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				submmit();
			}
		});
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ShakeRadiovisorFragment.activity_map
		.remove("EditOrderActivity");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// An order-info screen still registered in the shared map is closed whenever this screen
		// comes to the front again.
		if (ShakeRadiovisorFragment.activity_map
				.get("ShowOrderInfoActivity") != null) {
			ShakeRadiovisorFragment.activity_map
					.get("ShowOrderInfoActivity").finish();
		}
		if (!detailLoaded) {
			getDetail();
		}
	}

	/**
	 * Checks the name, then the phone, then the address; the first failing check shows a toast and
	 * nothing is sent.
	 */
	protected void submmit() {
		String name = input_name.getText().toString();
		if (TextUtils.isEmpty(name)) {
			showToast("姓名不能为空", 100);
		} else {
			String tel = input_tel.getText().toString();
			if (TextUtils.isEmpty(tel)) {
				showToast("手机号不能为空", 100);
			} else {
				// Only the length is checked, so "1380013800" (10 characters) is rejected and any
				// 11 characters pass.
				if (tel.length() != 11) {
					showToast("请填入正确手机号", 100);
				} else {
					String address = input_detail.getText().toString();
					if (TextUtils.isEmpty(address)) {
						showToast("地址不能为空", 100);
					} else {
						if (update) {
							url = Util.getUrlForShake(ShakeRadiovisorApi.MY_RECORD_UPDATE, null);
						} else {
							url = Util.getUrlForShake(ShakeRadiovisorApi.REG_PRIZE, null);
						}
						// The user's text is URL-encoded, so "a b" is sent as "a+b", while
						// win_temp_id is appended as it is and receive_type is always 0.
						url = url + "&win_temp_id=" + win_temp_id
								+ "&receive_type=0" + "&receive_user_name="
								+ encodeParam(name) + "&phone=" + encodeParam(tel)
								+ "&address=" + encodeParam(address);

						mDataRequestUtil.request(url,
								new DataRequestUtil.SuccessResponseListener() {

									@Override
									public void successResponse(String response) {
										if (ValidateHelper
												.isHogeValidData(mContext,
														response, "提交失败")) {
											// Success needs code "0"; a different code, a missing
											// code or unparsable JSON falls through to the failure
											// toast below.
											if (response.contains("code")) {

												try {
													JSONObject json = new JSONObject(
															response);
													if (json != null) {
														String code = JsonUtil
																.parseJsonBykey(
																		json,
																		"code");
														String msg = JsonUtil
																.parseJsonBykey(
																		json,
																		"msg");
														if (TextUtils.equals(
																"0", code)) {
															// The saved record is read again when this screen comes back.
															detailLoaded = false;
															showToast(
																	TextUtils
																			.isEmpty(msg) ? "提交成功"
																			: msg,
																	102);
															// Coming from the record list, the saved order opens
															// in ShowOrderInfoActivity with the same id; coming
															// from a shake, the winning-information screen is
															// closed and this one returns.
															if(from_shake == false){

																Bundle bundle = new Bundle();
																bundle.putString(
																		"id", id);
																Intent intent = new Intent(
																		mContext,
																		ShakeRadiovisorShowOrderInfoActivity.class);
																intent.putExtras(bundle);

																startActivity(intent);
															}else{
																if (ShakeRadiovisorWinningInformationActivity.activity != null) {
																	ShakeRadiovisorWinningInformationActivity.activity
																	.finish();
																}
																goBack();
															}

															// Skips the failure toast that every other path
															// reaches.
															return;
														}
													}
												} catch (JSONException e) {
													e.printStackTrace();
												}
											}
											showToast("提交失败", 101);
										}
									}
								}, new DataRequestUtil.ErrorResponseListener() {

									@Override
									public void errorResponse(String error) {
										// Tells the user whether the failure came from being
										// offline or from the request itself.
										if (!Util.isConnected()) {
											CustomToast
													.showToast(
															mContext,
															R.string.error_connection,
															100);
										} else {
											showToast("提交失败", 101);
										}
									}
								});
					}
				}
			}
		}
	}

	/**
	 * UTF-8 is always supported on Java, so the fallback of returning the raw value is not
	 * expected to run.
	 */
	private static String encodeParam(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	/**
	 * A null bean leaves every view unchanged. A record with both a name and a phone switches to
	 * update mode and pre-fills the form. Otherwise the form stays in first-submit mode.
	 */
	private void setData2view(String response) {
		ShakeRadiovisorBean srb = ShakeRadiovisorJsonUtil
				.getRecordDetail(response);
		if (srb != null) {
			if(!TextUtils.isEmpty(srb.getReceive_user_name())
					&& !TextUtils.isEmpty(srb.getPhone())){
				update = true;
				input_btn.setText("确认修改");
				input_name.setText(srb.getReceive_user_name());
				
				input_tel.setText(srb.getPhone());
				input_detail.setText(TextUtils.isEmpty(srb.getAddress())?"":srb.getAddress());
			}else{
				update = false;
				input_btn.setText("确认提交");
			}
			ticket_name.setText(srb.getTitle());
			// Records opened from the list carry their own template id, which the later submit
			// needs.
			if(!from_shake){
				win_temp_id = srb
						.getWin_temp_id();
			}
			// The image is loaded at 70 dp square; without a picture the default background is
			// shown.
			if (srb.getIndexpic() != null) {
				PicBean bean = srb
						.getIndexpic();
				ShakeRadiovisorUtils.loadImage(mContext, bean, ticket_iv, Util.toDip(70),
						Util.toDip(70), 0);
			} else {
				ticket_iv
						.setImageResource(R.drawable.default_bg);
			}

			String type = srb.getType();
			String df_time = srb.getValidity_period();

			// validity_period holds seconds, and appending "000" makes milliseconds, for example
			// "1700000000" becomes 1700000000000. Empty, "0" or unparsable values leave the text
			// empty.
			String use_time_f = "";
			if (!TextUtils.isEmpty(df_time)
					&& !TextUtils.equals("0", df_time)) {
				try {
					use_time_f = DataConvertUtil
							.timestampToString(
									Long.parseLong(df_time
											+ "000"),
									"yyyy年MM月dd日");
				} catch (Exception e) {
					use_time_f = "";
					e.printStackTrace();
				}
			}
			// Type 1 shows a validity period and type 2 a claim deadline; any other type, or a
			// missing date, hides the brief but keeps its space.
			if (TextUtils.equals("1", type)) {
				if (!TextUtils.isEmpty(use_time_f)) {
					String txt = "使用有效期"
							+ use_time_f;
					ticket_brief.setText(txt);
				} else {
					ticket_brief.setVisibility(View.INVISIBLE);
				}
			} else if (TextUtils.equals("2", type)) {
				if (!TextUtils.isEmpty(use_time_f)) {
					String txt = "领取截止时间"
							+ use_time_f;
					ticket_brief.setText(txt);
				} else {
					ticket_brief.setVisibility(View.INVISIBLE);
				}
				// 类别3 相关字段不显示
			} else if (TextUtils.equals("3", type)) {
				ticket_brief.setVisibility(View.INVISIBLE);
			} else {
				ticket_brief.setVisibility(View.INVISIBLE);
			}
		}
	}
}
