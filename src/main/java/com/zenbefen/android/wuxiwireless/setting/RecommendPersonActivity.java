/*
 * Takes a recommender's phone number from the user and submits it. The button checks connectivity
 * and the number's format, then stores the number under recommend_user_tel in shared preferences,
 * where it later shows as the field's hint. sendRecommedPersonAction then builds a request to
 * mobile_client.php carrying app and device details. Either reply shows a toast and closes the
 * screen. MobclickAgent gets an event on open and is told when the screen pauses and resumes.
 */
package com.zenbefen.android.wuxiwireless.setting;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zenbefen.android.library.basewx.BaseDetailActivity;
import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.utils.DataRequestUtil;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.utils.CheckUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class RecommendPersonActivity extends BaseDetailActivity {
	private TextView mDetail = null;

	private EditText userTel;
	private Button okBtn;
	private String tel = "";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onEvent(this, "recommended");
		setContentView(R.layout.setting_recommend_person);
		userTel = (EditText)findViewById(R.id.user_tel);
		okBtn = (Button) findViewById(R.id.edit_ok_recom_btn);
		String defaultString = "请输入推荐人电话号码";
		// Shows the last saved number as the hint, or the prompt text before anything has been
		// saved.
		String hintTel = mSharedPreferenceService.get("recommend_user_tel", defaultString);
		userTel.setHint(hintTel);
		okBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(!Util.isConnected()){
					showToast(R.string.no_connection);
				}else{
					tel = userTel.getText().toString();
					// Empty input is ignored without any message.
					if (!TextUtils.isEmpty(tel)) {
						if (!CheckUtil.checkPHONE(tel)) {
							showToast("您输入的手机号码不合法");
						} else {
							// Disabling the button keeps a second tap from sending another
							// request; the screen closes once a reply arrives.
							okBtn.setClickable(false);
							mSharedPreferenceService.put("recommend_user_tel", tel);
							sendRecommedPersonAction();
						}
					}
				}				
			}
		});
	}	



	@Override
	public void initActionBar() {
		super.initActionBar();
		setTitle(R.string.setting_recommendpeople);
	}


	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the onPause call below so MobclickAgent sees when this screen is active.
		MobclickAgent.onResume(this);
	}



	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	private void sendRecommedPersonAction() {
		
		// Each parameter is UTF-8 encoded inside its own try, so a failure leaves out only that
		// key and the request still goes out with the rest.
		Map<String,String> map = new HashMap<String, String>();
		try {
			map.put("system", Util.enCodeUtf8(Util.getSystem()));
		} catch (Exception e) {}
		try {
			map.put("program_name", Util.enCodeUtf8(Util.getProgramName(mContext)));
		} catch (Exception e) {}
		try {
			map.put("types", Util.enCodeUtf8(Util.getTypes()));
		} catch (Exception e) {}
		try {
			map.put("debug", Util.enCodeUtf8(Util.getDebug()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			map.put("program_version",
					Util.enCodeUtf8(Util.getVersionName(mContext)));
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			map.put("device_token",
					Util.enCodeUtf8(Util.getDeviceToken(mContext)));
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			map.put("long", Util.enCodeUtf8(Variable.LNG));
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			map.put("lat", Util.enCodeUtf8(Variable.LAT));
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			map.put("imei", Util.enCodeUtf8(Util.getIMEI(mContext)));
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			map.put("iccid", Util.enCodeUtf8(Util.getICCID(mContext)));
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			map.put("phone_num",
					Util.enCodeUtf8(Util.getPhoneNum(mContext)));
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			map.put("umeng_channel", Util.enCodeUtf8(mContext.getResources()
					.getString(R.string.umeng_channel)));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// The collected map goes to Util.getUrl, which builds the request URL from it.
		String url = Util.getUrl("mobile_client.php", map);
		
		// Logs the full request URL.
		Util.i("推荐联系人：" + url);
		
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {

			@Override
			public void successResponse(String response) {
				// Success and failure both close the screen with the same slide animation; only
				// the toast text differs.
				showToast("设置成功");
				finish();
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			}

		}, new DataRequestUtil.ErrorResponseListener() {

			@Override
			public void errorResponse(String error) {
				showToast("设置失败");
				finish();
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			}
		});
	}
}
