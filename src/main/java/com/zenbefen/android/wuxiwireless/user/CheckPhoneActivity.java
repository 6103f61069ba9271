/*
 * Collects a phone number and sends it into either the bind flow or the phone-login flow. The
 * entry extras set the mode. The OK button checks connectivity and number format. Bind mode then
 * goes straight to ConfirmTelAcvity, while login mode asks the server whether the number is
 * already bound and picks the next screen from the answer. The static activityList is shared with
 * ConfirmTelAcvity, so goBack2CheckPhone can finish the screens of the flow together.
 */
package com.zenbefen.android.wuxiwireless.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zenbefen.android.library.basewx.BaseDetailActivity;
import com.zenbefen.android.library.basewx.bean.SettingBean;
import com.zenbefen.android.library.basewx.utils.DataRequestUtil;
import com.zenbefen.android.library.basewx.utils.JsonUtil;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.mine.MineFragment;
import com.zenbefen.android.wuxiwireless.utils.CheckUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckPhoneActivity extends BaseDetailActivity {
    /**
     * Static so that the static goBack2CheckPhone can reach it to hide the soft keyboard.
     */
    private static EditText mPhoneEt;
    private Button mOkBtn;
    /**
     * Unwrapped from the "telBean" bundle extra and only forwarded to LoginByPhoneActivity in the
     * login path.
     */
    private SettingBean bean;
    private boolean isFromBind = false;
    private boolean bind2UCenter = true;
    private String old_num;

    /**
     * Screens of the bind and confirm flow that goBack2CheckPhone finishes. This class adds itself
     * before starting ConfirmTelAcvity, and ConfirmTelAcvity adds itself when created; nothing
     * here removes entries.
     */
    public static ArrayList<Activity> activityList = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Extras are read before super.onCreate, so isFromBind already holds its value in any
        // initActionBar call made while the base class is being created.
        isFromBind = getIntent().getBooleanExtra("from", false);
        old_num = getIntent().getStringExtra("old_num");
        bind2UCenter = getIntent().getBooleanExtra("bind2UCenter", true);
        Bundle bundle = this.getIntent().getBundleExtra("telBean");
        if (null != bundle) {
            bean = (SettingBean) bundle.getSerializable("telBean");
        }
        super.onCreate(savedInstanceState);
        // Registered in two shared lists, but onDestroy only removes it from LOGIN_ACTIVITYS.
        MineFragment.activityList.add(this);
        LoginActivity.LOGIN_ACTIVITYS.add(this);
        setContentView(R.layout.user_login_tel_1);
        initView();
    }

    @Override
    protected void onDestroy() {
        LoginActivity.LOGIN_ACTIVITYS.remove(this);
        super.onDestroy();
    }

    @Override
    public void initActionBar() {
        super.initActionBar();
        if (isFromBind) {
            setTitle("绑定手机号");
        } else {
            setTitle("手机号登录");
        }
    }


    private void initView() {
        mPhoneEt = (EditText) findViewById(R.id.tel_login_input_et);
        mOkBtn = (Button) findViewById(R.id.tel_login_ok_btn);
        mOkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The number is trimmed before the checks, so input of only spaces counts as empty
                // and shows the prompt to enter a number.
                String tel = mPhoneEt.getText().toString().trim();
                if (!Util.isConnected()) {
                    showToast(getResources().getString(R.string.no_connection));
                    return;
                }
                if(TextUtils.isEmpty(tel)){
                    showToast("请输入手机号");
                } else if (!CheckUtil.checkPHONE(tel)) {
                    showToast("手机号格式不正确");
                } else {
                    if (isFromBind) {//绑定手机号
                        Intent intent = new Intent(mContext, ConfirmTelAcvity.class);
                        intent.putExtra("tel", tel);
                        intent.putExtra("from", isFromBind);
                        intent.putExtra("bind2UCenter", bind2UCenter);
                        if (!TextUtils.isEmpty(old_num)) {
                            intent.putExtra("old_num", old_num);
                        }
                        // The contains check keeps repeated OK taps from adding this activity to
                        // the list more than once.
                        if (!activityList.contains(CheckPhoneActivity.this)) {
                            activityList.add(CheckPhoneActivity.this);
                        }
                        startActivity(intent);
                    } else {//登录
                        action(tel);
                    }
                }
            }
        });
    }

    /**
     * Asks the server whether tel is already bound; the reply is a JSON array whose first object
     * carries is_bind. For example, [{"is_bind":"1"}] leads to LoginByPhoneActivity, while a
     * missing, empty or "0" value leads to code verification in ConfirmTelAcvity. A reply that
     * fails to parse only prints a stack trace, so the user sees nothing. Unlike the bind path,
     * bind2UCenter is not forwarded here.
     */
    private void action(final String tel) {
        String urlStr = Util.getUrl("m_check_mobile_bind.php?tel=" + tel, null);
        mDataRequestUtil.request(urlStr, new DataRequestUtil.SuccessResponseListener() {
            @Override
            public void successResponse(String response) {
                try {
                    JSONArray arr = new JSONArray(response);
                    JSONObject object = arr.getJSONObject(0);
                    String is_bind = JsonUtil.parseJsonBykey(object, "is_bind");
                    if (TextUtils.isEmpty(is_bind) || "0".equals(is_bind)) {//跳转到验证码页
                        Intent intent = new Intent(mContext, ConfirmTelAcvity.class);
                        intent.putExtra("tel", tel);
                        intent.putExtra("from", isFromBind);
                        if (!TextUtils.isEmpty(old_num)) {
                            intent.putExtra("old_num", old_num);
                        }
                        startActivity(intent);
                    } else {
                        // The bean is wrapped in a Bundle under the same "telBean" key that
                        // onCreate unwraps.
                        Intent intent = new Intent(mContext, LoginByPhoneActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("telBean", bean);
                        intent.putExtra("telBean", bundle);
                        intent.putExtra("tel", tel);
                        intent.putExtra("from", isFromBind);
                        startActivity(intent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new DataRequestUtil.ErrorResponseListener() {
            @Override
            public void errorResponse(String errorMessage) {
                // Connectivity is checked again when the request fails, to choose between the
                // offline message and the generic error message.
                if (!Util.isConnected()) {
                    showToast(getResources().getString(R.string.no_connection));
                } else {
                    showToast(getResources().getString(R.string.error_connection));
                }
            }
        });
    }


    /**
     * Finishes every non-null activity in activityList and hides the keyboard through mPhoneEt
     * once for each one finished. The list itself is left as it is.
     */
    public static void goBack2CheckPhone() {
        for (Activity activity : activityList) {
            if (activity != null) {
                activity.finish();
                if (mPhoneEt != null) {
                    Util.hideSoftInput(mPhoneEt);
                }
            }
        }
    }
}
