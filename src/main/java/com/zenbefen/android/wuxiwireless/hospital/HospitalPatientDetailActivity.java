/*
 * Screen for adding or editing one hospital patient: with no "id" extra it shows an empty form and
 * submits to patient_add.php; with an id it reloads patient_detail.php on every resume, fills the
 * form, lists the patient's cards and submits changes to patient_update.php. The fields name, sex,
 * id_card, cellphone and birthday are written both by parseData and by the submit methods, and the
 * card-screen intents read whichever values were written last. Submit comes from the action bar
 * menu, delete asks for confirmation first, and failed checks or requests report through toasts.
 */
package com.zenbefen.android.wuxiwireless.hospital;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenbefen.android.library.basewx.BaseDetailActivity;
import com.zenbefen.android.library.basewx.bean.HospitalPatientCardBean;
import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.component.CustomAlert;
import com.zenbefen.android.library.basewx.utils.DataRequestUtil;
import com.zenbefen.android.library.basewx.utils.HospitalJsonParse;
import com.zenbefen.android.library.basewx.utils.JsonUtil;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.utils.InjectByName;
import com.zenbefen.android.wuxiwireless.utils.Injection;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * actionBar, mRequestLayout, mDataRequestUtil and showToast are not declared in this class and
 * come from BaseDetailActivity.
 */
public class HospitalPatientDetailActivity extends BaseDetailActivity {
	/**
	 * These five hold server values after parseData and trimmed form text after a submit attempt,
	 * so the card intents can carry edits that were never saved.
	 */
	private String name;
	private String sex;
	private String id_card;
	private String cellphone;
	private String birthday;
	/**
	 * Patient id from the launching intent; when Util.isEmpty says it is empty, onCreate,
	 * initActionBar and onResume all take the add path.
	 */
	private String id;
	/**
	 * When non-empty, the add-card button also forwards it together with from=select and id_card.
	 */
	private String hospital_id;
	/**
	 * Injection.init(this) in onCreate binds these views, so they are null before that call.
	 */
	@InjectByName
	private LinearLayout patient_edit_patient_card_info_container,
			patient_edit_patient_card_info_layout;
	@InjectByName
	private EditText patient_edit_name, patient_edit_card, patient_edit_phone;
	@InjectByName
	private ScrollView patient_edit_layout;
	@InjectByName
	private TextView patient_edit_sex, patient_edit_brithday,
			patient_edit_add_card_btn, patient_edit_delete_btn;
	/**
	 * The same fragment instance is shown on every birthday tap; its pick listener is set once in
	 * setListeners.
	 */
	private DatePickerFragment dialog;
	/**
	 * Cards parsed from card_info; keeps its previous value if that parse throws.
	 */
	private List<HospitalPatientCardBean> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Extras are read before super.onCreate so id is already set if the base class calls
		// overridden hooks during it.
		id = getIntent().getStringExtra("id");
		hospital_id = getIntent().getStringExtra("hospital_id");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hospital_patient_detail, false);
		dialog = new DatePickerFragment();
		// Must run before setListeners, which calls setOnClickListener on the injected views.
		Injection.init(this);
		initBaseViews();
		setListeners();
		// Add mode shows the form at once and hides the loading layout because no detail request
		// is made; delete and add-card are hidden since there is no id for them to use.
		if (Util.isEmpty(id)) {
			setTitle("添加就诊人");
			patient_edit_layout.setVisibility(View.VISIBLE);
			mRequestLayout.setVisibility(View.GONE);
			patient_edit_delete_btn.setVisibility(View.GONE);
			patient_edit_add_card_btn.setVisibility(View.GONE);
		} else {
			// In edit mode setData makes the form visible once the detail request answers.
			setTitle("编辑就诊人");
		}
	}

	@Override
	public void initActionBar() {
		super.initActionBar();
		// Picks add or update with the same id check that onCreate uses.
		actionBar.addSubmitMenu(null, new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Util.isEmpty(id)) {
					addPatient();

				} else {
					updatePatient();
				}
			}
		});
	}

	@Override
	protected void onResume() {
		// Reloading on each resume refreshes the card list after returning from the card screen.
		if (!Util.isEmpty(id)) {
			getData();
		}
		super.onResume();
	}

	public void setListeners() {
		patient_edit_delete_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// deletePatient runs only from the positive button; the other button just
				// dismisses.
				CustomAlert.showAlert(HospitalPatientDetailActivity.this,
						"是否删除该就诊人信息？", "警告", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								deletePatient();
								dialog.dismiss();
							}

						}, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});

			}
		});

		patient_edit_add_card_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HospitalPatientDetailActivity.this,
						HospitalPatientCardDetailActivity.class);
				intent.putExtra("patient_id", id);
				intent.putExtra("name", name);
				intent.putExtra("cellphone", cellphone);
				// from=select and id_card are sent only when this screen was opened with a
				// hospital_id.
				if(!TextUtils.isEmpty(hospital_id)) {
					intent.putExtra("hospital_id", hospital_id);
					intent.putExtra("from", "select");
					intent.putExtra("id_card", id_card);
				}
				startActivity(intent);

			}
		});

		patient_edit_sex.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// This local array shadows the sex field; item 0 is preselected, but the text
				// changes only when an item is tapped.
				final String[] sex = { "男", "女" };
				AlertDialog.Builder builder = new AlertDialog.Builder(
						HospitalPatientDetailActivity.this);
				builder.setTitle("选择性别");
				builder.setSingleChoiceItems(sex, 0,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								patient_edit_sex.setText(sex[which]);
								dialog.dismiss();
							}
						});
				builder.create().show();
			}
		});

		patient_edit_brithday.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.show(getSupportFragmentManager(), "datepicker");
			}
		});

		dialog.setOnPickDateListener(new DatePickerFragment.OnPickDate() {

			@Override
			public void onPick(int year, int monthOfYear, int dayOfMonth) {
				// Parts are joined without padding, e.g. year 1990, month 5, day 3 gives
				// "1990-5-3".
				patient_edit_brithday
						.setText(year + "-" + monthOfYear + "-" + dayOfMonth);

			}
		});

	}

	private void addPatient() {
		name = patient_edit_name.getText().toString().trim();
		sex = patient_edit_sex.getText().toString().trim();
		id_card = patient_edit_card.getText().toString().trim();
		cellphone = patient_edit_phone.getText().toString().trim();
		birthday = patient_edit_brithday.getText().toString().trim();
		// Checks run in this order and the first failure shows its toast and sends nothing, so
		// format checks only see non-empty values.
		if (Util.isEmpty(name)) {
			showToast("姓名不能为空");
		} else if (Util.isEmpty(sex)) {
			showToast("性别不能为空");
		} else if (Util.isEmpty(id_card)) {
			showToast("身份证号码不能为空");
		} else if (Util.isEmpty(cellphone)) {
			showToast("手机号不能为空");
		} else if (!checkPhoneNumber(cellphone)) {
			showToast("手机号格式不正确");
		} else if (!checkIDCard(id_card)) {
			showToast("身份证号码格式不正确");
		} else if (Util.isEmpty(birthday)) {
			showToast("生日不能为空");
		} else {
			String url = "";
			try {
				// Each form value passes through Util.enCodeUtf8 before it is joined into the
				// query; the access token is appended as it is.
				url = Util.getUrl("patient_add.php?patient_name="
						+ Util.enCodeUtf8(name) + "&sex="
						+ Util.enCodeUtf8(sex) + "&id_card="
						+ Util.enCodeUtf8(id_card) + "&cellphone="
						+ Util.enCodeUtf8(cellphone) + "&birthday="
						+ Util.enCodeUtf8(birthday) + "&access_token="
						+ Variable.SETTING_USER_TOKEN, null);
			} catch (UnsupportedEncodingException e) {

				e.printStackTrace();
			}

			mDataRequestUtil.request(url,
					new DataRequestUtil.SuccessResponseListener() {

						@Override
						public void successResponse(String response) {

							// Util.isValidData decides success; on success the screen closes so
							// the caller shows the new patient.
							if (Util.isValidData(response)) {
								showToast("添加成功");
								finish();
							} else {
								showToast("添加失败");
							}
						}
					}, new DataRequestUtil.ErrorResponseListener() {

						@Override
						public void errorResponse(String error) {
							// The failure toast always shows, and the connection toast follows
							// only when Util.isConnected() returns true.
							showToast("添加失败");
							if (Util.isConnected()) {
								showToast(R.string.error_connection);
							}
						}
					});

		}
	}

	/**
	 * matches() needs the whole string to fit, e.g. "13812345678" (11 digits), "0510-1234567",
	 * "1234567" and "0510-12345678-123" pass, while "12345" fails every branch.
	 */
	private boolean checkPhoneNumber(String string) {
		boolean toReturn = false;
		String regex = "((\\d{11})|^((\\d{7,8})|(\\d{4}|\\d{3})-(\\d{7,8})|(\\d{4}|\\d{3})-(\\d{7,8})-(\\d{4}|\\d{3}|\\d{2}|\\d{1})|(\\d{7,8})-(\\d{4}|\\d{3}|\\d{2}|\\d{1}))$)";
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(string);
		if (m.matches()) {
			toReturn = true;
		}
		return toReturn;
	}

	private boolean checkIDCard(String string) {
		boolean toReturn = false;
		// Whole-string match of 15 digits, or 17 digits followed by a digit, x or X, e.g. 18
		// characters ending in X pass and 16 digits fail.
		String regex = "(^\\d{15}$)|(\\d{17}(?:\\d|x|X)$)";
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(string);
		if (m.matches()) {
			toReturn = true;
		}
		return toReturn;
	}

	private void deletePatient() {
		// The request names the patient only by id, appended without encoding.
		String url = Util.getUrl("patient_delete.php?id=" + id, null);
		mDataRequestUtil.request(url,
				new DataRequestUtil.SuccessResponseListener() {

					@Override
					public void successResponse(String response) {

						if (Util.isValidData(response)) {
							showToast("删除成功");
							finish();
						} else {
							showToast("删除失败");
						}
					}
				}, new DataRequestUtil.ErrorResponseListener() {

					@Override
					public void errorResponse(String error) {
						showToast("删除失败");
						if (Util.isConnected()) {
							showToast(R.string.error_connection);
						}
					}
				});
	}

	/**
	 * Same checks and order as addPatient; the update URL also carries &id and the toasts say edit
	 * instead of add.
	 */
	private void updatePatient() {

		name = patient_edit_name.getText().toString().trim();
		sex = patient_edit_sex.getText().toString().trim();
		id_card = patient_edit_card.getText().toString().trim();
		cellphone = patient_edit_phone.getText().toString().trim();
		birthday = patient_edit_brithday.getText().toString().trim();
		if (Util.isEmpty(name)) {
			showToast("姓名不能为空");
		} else if (Util.isEmpty(sex)) {
			showToast("性别不能为空");
		} else if (Util.isEmpty(id_card)) {
			showToast("身份证号码不能为空");
		} else if (Util.isEmpty(cellphone)) {
			showToast("手机号不能为空");
		} else if (!checkPhoneNumber(cellphone)) {
			showToast("手机号格式不正确");
		} else if (!checkIDCard(id_card)) {
			showToast("身份证号码格式不正确");
		} else if (Util.isEmpty(birthday)) {
			showToast("生日不能为空");
		} else {
			String url = null;
			try {
				url = Util.getUrl("patient_update.php?patient_name="
						+ Util.enCodeUtf8(name) + "&sex="
						+ Util.enCodeUtf8(sex) + "&id_card="
						+ Util.enCodeUtf8(id_card) + "&cellphone="
						+ Util.enCodeUtf8(cellphone) + "&birthday="
						+ Util.enCodeUtf8(birthday) + "&access_token="
						+ Variable.SETTING_USER_TOKEN + "&id=" + id, null);
			} catch (UnsupportedEncodingException e) {

			}

			mDataRequestUtil.request(url,
					new DataRequestUtil.SuccessResponseListener() {

						@Override
						public void successResponse(String response) {

							if (Util.isValidData(response)) {
								showToast("编辑成功");
								finish();

							} else {
								showToast("编辑失败");
							}
						}
					}, new DataRequestUtil.ErrorResponseListener() {

						@Override
						public void errorResponse(String error) {
							showToast("编辑失败");
							if (Util.isConnected()) {
								showToast(R.string.error_connection);
							}
						}
					});
		}
	}

	/**
	 * Both callbacks hide the loading layout; only a response that passes Util.isValidData reaches
	 * setData, otherwise the form keeps its current content.
	 */
	private void getData() {
		String url = Util.getUrl("patient_detail.php?id=" + id, null);
		Log.d("wuxi", "url = " + url);
		mDataRequestUtil.request(url,
				new DataRequestUtil.SuccessResponseListener() {

					@Override
					public void successResponse(String response) {
						mRequestLayout.setVisibility(View.GONE);
						if (Util.isValidData(response)) {
							setData(response);
						}

					}
				}, new DataRequestUtil.ErrorResponseListener() {

					@Override
					public void errorResponse(String error) {
						mRequestLayout.setVisibility(View.GONE);
						if (Util.isConnected()) {
							showToast(R.string.error_connection);
						}
					}
				});
	}

	/**
	 * Expects a JSON array whose first element is the patient. Any exception while reading it or
	 * the five keys returns false, and fields assigned before the throw keep their new values. A
	 * card_info failure is ignored and still returns true.
	 */
	private boolean parseData(String data) {
		boolean result = false;
		JSONObject obj = null;
		try {
			obj = new JSONArray(data).getJSONObject(0);
			name = JsonUtil.parseJsonBykey(obj, "name");
			sex = JsonUtil.parseJsonBykey(obj, "sex");
			id_card = JsonUtil.parseJsonBykey(obj, "id_card");
			cellphone = JsonUtil.parseJsonBykey(obj, "cellphone");
			birthday = JsonUtil.parseJsonBykey(obj, "birthday");
		} catch (Exception e) {
			return result;
		}
		try {
			list = HospitalJsonParse
					.getPatientCardList(obj.getString("card_info"));
		} catch (Exception e) {
		}
		return true;
	}

	private void setData(String data) {
		// The form is shown before parsing, so it stays visible even when parseData fails.
		patient_edit_layout.setVisibility(View.VISIBLE);
		if (parseData(data)) {
			patient_edit_name.setText(name);
			patient_edit_sex.setText(sex);
			patient_edit_card.setText(id_card);
			patient_edit_phone.setText(cellphone);
			patient_edit_brithday.setText(birthday);

			if (list != null && list.size() > 0) {
				patient_edit_patient_card_info_layout.setVisibility(View.VISIBLE);
				// setData runs after every resume, so the container is cleared first; otherwise
				// each reload would append a second copy of every card.
				patient_edit_patient_card_info_container.removeAllViews();
				int size = list.size();
				for (int i = 0; i < size; i++) {
					HospitalPatientCardBean bean = list.get(i);
					View view = getLayoutInflater().inflate(
							R.layout.hospital_patient_card_item, null);
					TextView item_name = (TextView) view
							.findViewById(R.id.item_name);
					item_name.setText(bean.getHospital_name());
					patient_edit_patient_card_info_container.addView(view);
					// The bean is stored as the tag so the click handler reads the tapped row's
					// card.
					view.setTag(bean);
					view.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							HospitalPatientCardBean bean = (HospitalPatientCardBean) v
									.getTag();
							Intent intent = new Intent(
									HospitalPatientDetailActivity.this,
									HospitalPatientCardDetailActivity.class);
							intent.putExtra("id", bean.getId());
							intent.putExtra("patient_id", bean.getPatient_id());
							// Name and cellphone come from the patient fields, while the other
							// extras come from the card bean.
							intent.putExtra("name", name);
							intent.putExtra("cellphone", cellphone);
							intent.putExtra("card_num", bean.getCard_num());
							intent.putExtra("hospital_name",
									bean.getHospital_name());
							intent.putExtra("hospital_id",
									bean.getHospital_id());
							startActivity(intent);
						}
					});
				}
			}else {
				// Hidden when list is null or empty.
				patient_edit_patient_card_info_layout.setVisibility(View.GONE);
			}
		}
	}
}
