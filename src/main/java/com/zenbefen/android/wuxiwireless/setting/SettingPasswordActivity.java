/*
 * Lets the user set a password after phone verification, and the boolean "flag" extra picks the
 * path. When flag is true the code resets an existing account's password, then logs in, then
 * fetches the member profile. When flag is false it registers a new account directly. The button
 * handler opens the shared mDialog before any request, and each network callback that ends the
 * flow cancels it. tel and code come from the launching intent and are reused by every request.
 */
package com.zenbefen.android.wuxiwireless.setting;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zenbefen.android.library.basewx.BaseDetailActivity;
import com.zenbefen.android.library.basewx.bean.SettingBean;
import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.component.MMProgress;
import com.zenbefen.android.library.basewx.utils.DataRequestUtil;
import com.zenbefen.android.library.basewx.utils.JsonUtil;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.mine.MineFragment;
import com.zenbefen.android.wuxiwireless.share.ShareCallBack;
import com.zenbefen.android.wuxiwireless.user.CheckPhoneActivity;
import com.zenbefen.android.wuxiwireless.user.LoginActivity;
import com.zenbefen.android.wuxiwireless.user.LoginUtil;
import com.zenbefen.android.wuxiwireless.utils.InitUtil;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SettingPasswordActivity extends BaseDetailActivity {
	private EditText mPwdEt,mRePwdEt;
	private Button mLoginBtn;
	private TextView mText;
	private ProgressDialog mDialog;
	/**手机号码*/
	private String tel = "";
	/**验证码*/
	private String code = "";
	/**
	 * true selects the reset-then-login path and hides mText; false selects registration and shows
	 * mText.
	 */
	private boolean flag = false;
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		// Adds this screen to three static lists owned by other classes, so their list-based
		// handling includes it.
		CheckPhoneActivity.activityList.add(this);
		MineFragment.activityList.add(this);
		LoginActivity.LOGIN_ACTIVITYS.add(this);
		setContentView(R.layout.user_update_pwd);
		// getStringExtra returns null when the extra is absent, replacing the "" defaults above.
		tel = getIntent().getStringExtra("tel");
		code = getIntent().getStringExtra("code");
		flag = getIntent().getBooleanExtra("flag", false);
		initView();
	}
	
	@Override
	public void initActionBar() {
		super.initActionBar();
		setTitle("设置密码");
	}
	
	private void initView() {
		mPwdEt = (EditText) findViewById(R.id.set_pwd_et);
		mRePwdEt = (EditText) findViewById(R.id.set_pwd_again_et);
		mLoginBtn = (Button) findViewById(R.id.set_pwd_login_btn);
		mText = (TextView) findViewById(R.id.set_pwd_text);
		if (flag) {
			mText.setVisibility(View.GONE);
		} else {
			mText.setVisibility(View.VISIBLE);
		}
		mLoginBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				String pwd = mPwdEt.getText().toString().trim();
				String repwd = mRePwdEt.getText().toString().trim();
				
				// Connectivity is checked first, so an offline device gets the no-connection
				// message even when both fields are empty.
				if (!Util.isConnected()) {
					showToast(getResources().getString(
							R.string.no_connection));
				} else if (!TextUtils.isEmpty(pwd) && !TextUtils.isEmpty(repwd)) {
					// A mismatch clears both fields, so the user must retype the password from
					// scratch.
					if (!pwd.equals(repwd)) {
						showToast("两次密码没输入不一致，请重新输入");
						mPwdEt.setText("");
						mRePwdEt.setText("");
					} else {
						// The dialog is created before either request so that callbacks in the
						// methods below can cancel it.
						mDialog = MMProgress.showProgressDlg(mContext,
								null, "正在登陆...", false, true, null);
						if (flag) {
							/**重置密码*/
							onResetAction(pwd);
						} else {
							/**注册*/
							onRegistAction(pwd);
						}
					}
				}else {
					showToast("密码输入不能为空");
				}
			}
		});
		
	}

	/**
	 * Sends tel, code and pwd as UTF-8-encoded query parameters. If encoding fails, the dialog is
	 * cancelled and no request is made.
	 */
	private void onResetAction(final String pwd) {
		String url;
		try {
			url = Util.getUrl("m_reset_password.php?member_name=" + Util.enCodeUtf8(tel)
					+ "&verifycode=" + Util.enCodeUtf8(code)
					+ "&password=" + Util.enCodeUtf8(pwd), null);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			mDialog.cancel();
			return;
		}
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
			
			@Override
			public void successResponse(String arg0) {
				// An empty response only dismisses the dialog and shows no message.
				if (TextUtils.isEmpty(arg0)) {
					mDialog.cancel();
				}else {
					
					try {
						// An error is detected by the presence of both key names in the raw text,
						// and only then is the text parsed as JSON.
						if (arg0.contains("ErrorCode") && arg0.contains("ErrorText")) {
							mDialog.cancel();
							JSONObject obj = new JSONObject(arg0);
							String error = JsonUtil.parseJsonBykey(obj, "ErrorCode");
							// ErrorCode is shown unless it is empty, the literal "null", or starts
							// with "0x". For example, an ErrorCode of "0x12" shows ErrorText
							// instead.
							if (TextUtils.isEmpty(error) || "null".equals(error) || error.startsWith("0x")) {
								error = JsonUtil.parseJsonBykey(obj, "ErrorText");
							}
							showToast(error);
						}else {
							// On success the dialog stays open, and onLoginAction logs in with the
							// same password and cancels it.
							onLoginAction(pwd);
						}
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}, new DataRequestUtil.ErrorResponseListener() {
			
			@Override
			public void errorResponse(String arg0) {
				mDialog.cancel();
				if (!Util.isConnected()) {
					showToast(getResources().getString(R.string.no_connection));
				}else {
					showToast(getResources().getString(R.string.error_connection));
				}
				
			}
		});
	}
	
	/**
	 * Called only after a successful login, with the token it returned. The token is appended to
	 * the query unencoded.
	 */
	private void getUserInfo(final String access_token) {
		String url = Util
				.getUrl("m_member.php?access_token=" + access_token, null);
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
			@Override
			public void successResponse(String result) {
				try {
					// Only the first parsed bean is used. An empty list throws, and the catch
					// below just prints it.
					SettingBean bean = (SettingBean) JsonUtil.getSettingList(result).get(0);
					if (bean != null) {
						// The token from login is stored on the profile bean before it is
						// persisted and copied into Variable.
						bean.setAccess_token(access_token);
						InitUtil.setVariableDate(bean);
						
						// Removes stored SettingBean entries (with no condition) before saving
						// this one, so the saved profile replaces the earlier ones.
						fdb.deleteByWhere(SettingBean.class, null);
						fdb.save(bean);
						
						 // clearLoginActivities runs only when callBackLoginState returns 0.
						 if(LoginUtil.getInstance().callBackLoginState(mContext) == 0){
							LoginActivity.clearLoginActivities();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, new DataRequestUtil.ErrorResponseListener() {
			@Override
			public void errorResponse(String arg0) {
				if (!Util.isConnected()) {
					showToast(getResources()
							.getString(R.string.no_connection));
				} else {
					showToast(getResources().getString(
							R.string.error_connection));
				}
			}
		});
	}
	/**
	 * Only password, type_name and device_token are encoded here; tel and code go in as they are.
	 */
	private void onLoginAction(final String password) {
		Map<String, String> map = new HashMap<String, String>();
		try {
			map.put("member_name",tel);
			map.put("password",Util.enCodeUtf8(password));
			map.put("type", "shouji");
			map.put("type_name", Util.enCodeUtf8("手机"));
			map.put("mobile_verifycode", code);
			map.put("avatar_url", "");
			map.put("platform_id", tel);
			map.put("nick_name", tel);
			// Has its own try, so a device-token encoding failure only omits that parameter and
			// the rest of the login still proceeds.
			try {
				map.put("device_token", Util.enCodeUtf8(Util.getDeviceToken(mContext)));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String url = Util.getUrl("m_login.php", map);
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {

			@Override
			public void successResponse(String arg0) {
				// Cancelled first, so the dialog closes whatever the response holds.
				mDialog.cancel();
				if (!TextUtils.isEmpty(arg0)) {
					try {
						if (arg0.contains("ErrorCode") && arg0.contains("ErrorText")) {
							JSONObject obj = new JSONObject(arg0);
							String error = JsonUtil.parseJsonBykey(obj, "ErrorCode");
							if (TextUtils.isEmpty(error) || "null".equals(error) || error.startsWith("0x")) {
								error = JsonUtil.parseJsonBykey(obj, "ErrorText");
							}
							showToast(error);
						}else {
							SettingBean bean = (SettingBean) JsonUtil.getSettingList(arg0).get(0);
							// The credit animation shows only for a non-empty value other than
							// "false" or "0". For example, "5" shows it and "0" does not.
							if(!TextUtils.isEmpty(bean.getCopywriting_credit()) && !"false".equals(bean.getCopywriting_credit()) && !"0".equals(bean.getCopywriting_credit())){
								ShareCallBack.showScoreAnimofCenterText(mContext,bean.getCopywriting_credit(), "", 0, true);
							}
							// The login response supplies the token that getUserInfo needs, so the
							// profile fetch must follow the login.
							getUserInfo(bean.getAccess_token());
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			
		}, new DataRequestUtil.ErrorResponseListener() {
			
			@Override
			public void errorResponse(String arg0) {
				mDialog.cancel();
				if (!Util.isConnected()) {
					showToast(getResources().getString(R.string.no_connection));
				}else {
					showToast(getResources().getString(R.string.error_connection));
				}
				
			}
		});
	}
	
	/**
	 * Registration needs no separate login afterwards, because the register response already
	 * carries the member id, name and token.
	 */
	private void onRegistAction(final String pwd) {
		Map<String, String> map = new HashMap<String, String>();
		try {
			map.put("member_name", tel);
			map.put("password", Util.enCodeUtf8(pwd));
			map.put("type", "shouji");
			map.put("type_name", Util.enCodeUtf8("手机"));
			map.put("mobile_verifycode", code);
			map.put("avatar", "");
			map.put("signature", "");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		String url = Util.getUrl("m_register.php", map);
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
			
			@Override
			public void successResponse(String arg0) {
				mDialog.cancel();
				if (!TextUtils.isEmpty(arg0)) {
					try {
						if (arg0.contains("ErrorCode") && arg0.contains("ErrorText")) {
							JSONObject obj = new JSONObject(arg0);
							String error = JsonUtil.parseJsonBykey(obj, "ErrorCode");
							// Unlike the reset and login paths, this path has no "0x" test, so a
							// hex-style ErrorCode is shown as it is.
							if (TextUtils.isEmpty(error) || "null".equals(error)) {
								error = JsonUtil.parseJsonBykey(obj, "ErrorText");
							}
							showToast(error);
						}else {
							SettingBean bean = (SettingBean) JsonUtil.getSettingList(arg0).get(0);
							// Fills the static Variable fields directly instead of going through
							// InitUtil.setVariableDate.
							Variable.SETTING_USER_ID = bean.getMember_id();
							Variable.SETTING_USER_NAME = bean.getMember_name();
							Variable.SETTING_USER_TOKEN = bean.getAccess_token();
							fdb.deleteByWhere(SettingBean.class, null);
							fdb.save(bean);
							if(!TextUtils.isEmpty(bean.getCopywriting_credit()) && !"false".equals(bean.getCopywriting_credit()) && !"0".equals(bean.getCopywriting_credit())){
								ShareCallBack.showScoreAnimofCenterText(mContext,bean.getCopywriting_credit(), "", 0, true);
							}
							showToast("注册成功");
							
							// The same state check as after login decides whether the login
							// screens are cleared.
							if(LoginUtil.getInstance().callBackLoginState(mContext) == 0){
								LoginActivity.clearLoginActivities();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}, new DataRequestUtil.ErrorResponseListener() {
			
			@Override
			public void errorResponse(String arg0) {
				mDialog.cancel();
				if (!Util.isConnected()) {
					showToast(getResources().getString(R.string.no_connection));
				}else {
					showToast(getResources().getString(R.string.error_connection));
				}
				
			}
		});
	}

	@Override
	public void goBack() {
		// Back returns to the phone-check step through CheckPhoneActivity's static helper, then
		// applies the slide-right animation.
		CheckPhoneActivity.goBack2CheckPhone();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only LOGIN_ACTIVITYS is updated here; the lists filled in onCreate are left to their
		// owning classes.
		LoginActivity.LOGIN_ACTIVITYS.remove(this);
	}
}
