/*
 * Checks the verification code sent to the number passed in as "tel", in one of two modes set by
 * the "from" extra. On creation it joins the shared flow lists, requests a code and starts a
 * countdown that keeps the send button hidden. A Timer thread ticks once a second and posts to
 * handler, which updates the label and brings back the send button at zero. OK then either binds
 * the number to the signed-in account or checks the code and moves on to SettingPasswordActivity.
 * onDestroy cancels the Timer.
 */
package com.zenbefen.android.wuxiwireless.user;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zenbefen.android.library.basewx.BaseDetailActivity;
import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.component.MMProgress;
import com.zenbefen.android.library.basewx.utils.DataRequestUtil;
import com.zenbefen.android.library.basewx.utils.JsonUtil;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.mine.MineFragment;
import com.zenbefen.android.wuxiwireless.setting.SettingPasswordActivity;
import com.zenbefen.android.wuxiwireless.utils.WUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConfirmTelAcvity extends BaseDetailActivity {
    private TextView mTelTv;
    private EditText mCodeEt;
    private Button mOkBtn, mSendTimeBtn, mSendBtn;
    /**
     * Target number from the "tel" extra; it is sent with every request and shown in mTelTv.
     */
    private String tel = "";
    private String verifyCode = "";
    /**
     * The initial instance is never scheduled, because showTimeBtn replaces it. onDestroy and the
     * send-error path cancel whichever instance is current.
     */
    private Timer timer = new Timer();
    private TimerTask task;
    /**
     * Read from the "flag" extra and only forwarded to SettingPasswordActivity.
     */
    private boolean flag = false;
    /**
     * Seconds left in the resend countdown. The Timer thread decrements it and handler reads it on
     * the main thread; showTimeBtn and hideTimeBtn reset it to 60.
     */
    private int TIME = 60;
    private boolean isFromBind = false;
    private boolean bind2UCenter = true;
    private String old_num;
    ProgressDialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_tel_confirm);
        // Joining CheckPhoneActivity.activityList lets goBack2CheckPhone finish this screen along
        // with the phone entry screen.
        if (!CheckPhoneActivity.activityList.contains(this)) {
            CheckPhoneActivity.activityList.add(this);
        }
        MineFragment.activityList.add(this);
        LoginActivity.LOGIN_ACTIVITYS.add(this);
        tel = getIntent().getStringExtra("tel");
        flag = getIntent().getBooleanExtra("flag", false);
        isFromBind = getIntent().getBooleanExtra("from", false);
        old_num = getIntent().getStringExtra("old_num");
        bind2UCenter = getIntent().getBooleanExtra("bind2UCenter", true);
        // initView must run before showTimeBtn, which swaps the buttons that initView looks up.
        initView();
        // When offline, no code is sent, but both buttons still get their listeners so the
        // user can send once the connection returns.
        if (!Util.isConnected()) {
            showToast(getResources().getString(R.string.no_connection));
        } else {
            showTimeBtn();
            sendCodeAction();
        }
        setListener();
    }

    @Override
    public void initActionBar() {
        super.initActionBar();
        setTitle("验证码");
    }

    private void initView() {
        mTelTv = (TextView) findViewById(R.id.tel_confirm_tel_tv);
        mCodeEt = (EditText) findViewById(R.id.tel_confirm_code_et);
        mOkBtn = (Button) findViewById(R.id.tel_confirm_ok_btn);
        mSendTimeBtn = (Button) findViewById(R.id.tel_confirm_send_time_btn);
        mSendBtn = (Button) findViewById(R.id.tel_confirm_send_btn);
        mTelTv.setText("你的手机  " + tel);
        // The countdown button never reacts to taps; it only shows the seconds remaining.
        mSendTimeBtn.setClickable(false);

        // Starts in the idle state, with the send button shown and the countdown hidden, until
        // showTimeBtn swaps them.
        mSendTimeBtn.setVisibility(View.GONE);
        mSendBtn.setVisibility(View.VISIBLE);
    }

    private void setListener() {
        mSendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Util.isConnected()) {
                    showToast(getResources().getString(R.string.no_connection));
                    return;
                }
                // mSendBtn is hidden while a countdown runs, so a new Timer is only made here
                // after the previous one was cancelled at zero or by a send error.
                showTimeBtn();
                sendCodeAction();
            }
        });

        mOkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The code is read before the connectivity check; a code that is blank after
                // trimming only shows the prompt.
                verifyCode = mCodeEt.getText().toString().trim();
                if (!Util.isConnected()) {
                    showToast(getResources().getString(R.string.no_connection));
                    return;
                }
                if (Util.isEmpty(verifyCode)) {
                    showToast("请输入验证码");
                } else {
                    if (isFromBind) {
                        onResetMobileAction();//绑定手机号，直接绑定然后再下一页
                    } else {
                        confirmCodeAction();
                    }
                }
            }
        });
    }

    /**
     * Binds tel to the signed-in account using the stored access token and the entered code. A
     * reply holding both ErrorCode and ErrorText is a failure: ErrorText is shown when the code is
     * empty or starts with "0x", otherwise the code itself is shown. Any other non-empty reply
     * counts as success, and when LoginUtil.callBackBindState returns 0 the user goes to the
     * user-centre page. An empty reply only closes the progress dialog.
     */
    private void onResetMobileAction() {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", Variable.SETTING_USER_TOKEN);
        params.put("verifycode", verifyCode);
        params.put("new_mobile", tel);
        // Both callbacks cancel this dialog first, so it does not stay up after the request ends.
        mDialog = MMProgress.showProgressDlg(mContext,
                null, "正在绑定...", false,
                true, null);
        String urlStr = Util.getUrl("m_reset_mobile.php?", params);
        mDataRequestUtil.request(urlStr, new DataRequestUtil.SuccessResponseListener() {
            @Override
            public void successResponse(String response) {
                if (mDialog != null) {
                    mDialog.cancel();
                }
                try {
                    if (TextUtils.isEmpty(response))
                        return;
                    if (response.contains("ErrorCode") && response.contains("ErrorText")) {
                        JSONObject obj = new JSONObject(response);
                        String errorCode = JsonUtil.parseJsonBykey(obj, "ErrorCode");
                        if (TextUtils.isEmpty(errorCode) || errorCode.startsWith("0x")) {
                            showToast(JsonUtil.parseJsonBykey(obj, "ErrorText"));
                        } else {
                            showToast(errorCode);
                        }
                    } else {
                        showToast("绑定成功");
                        if (LoginUtil.getInstance().callBackBindState(mContext) == 0) {
                            WUtil.goWhich(mContext, "", "", "", "usercenter#");
                        }
                    }
                } catch (Exception e) {
                    // Any exception while parsing the reply is reported to the user as a failed
                    // bind.
                    showToast("绑定失败");
                    e.printStackTrace();
                }
            }
        }, new DataRequestUtil.ErrorResponseListener() {
            @Override
            public void errorResponse(String errorMessage) {
                if (mDialog != null) {
                    mDialog.cancel();
                }
                if (!Util.isConnected()) {
                    showToast(getResources().getString(R.string.no_connection));
                } else {
                    showToast(getResources().getString(R.string.error_connection));
                }
            }
        });
    }

    /**
     * Checks the entered code. The reply is a JSON array whose first object has result: "0" means
     * a wrong code, and any other value opens SettingPasswordActivity with tel, the code and flag.
     * Exceptions only print a stack trace.
     */
    private void confirmCodeAction() {
        String urlStr = Util.getUrl("m_check_verifycode.php?mobile=" + tel + "&verifycode=" + verifyCode, null);
        mDataRequestUtil.request(urlStr, new DataRequestUtil.SuccessResponseListener() {
            @Override
            public void successResponse(String response) {
                if (TextUtils.isEmpty(response))
                    return;
                try {
                    JSONArray arr = new JSONArray(response);
                    JSONObject object = arr.getJSONObject(0);
                    String json = JsonUtil.parseJsonBykey(object, "result");
                    if (json.equals("0")) {
                        showToast("验证码输入不正确");
                    } else {
                        Intent intent = new Intent(mContext, SettingPasswordActivity.class);
                        intent.putExtra("tel", tel);
                        intent.putExtra("code", verifyCode);
                        intent.putExtra("flag", flag);
                        startActivity(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new DataRequestUtil.ErrorResponseListener() {
            @Override
            public void errorResponse(String errorMessage) {
                if (!Util.isConnected()) {
                    showToast(getResources().getString(R.string.no_connection));
                } else {
                    showToast(getResources().getString(R.string.error_connection));
                }
            }
        });
    }

    /**
     * Created while the activity is built on the main thread, so ticks posted here from the Timer
     * thread run on that thread and can touch the views. A what of 0 ends the countdown; 1
     * refreshes the label.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) { // 处理消息

            switch (msg.what) {
                case 0:
                    hideTimeBtn();
                    break;
                case 1:
                    mSendTimeBtn.setText("重新发送验证码(" + TIME + ")");
                    break;
            }
        }

    };

    /**
     * Starts a countdown: the Timer fires at once and then every 1000 ms, decrementing TIME from
     * 60. The first tick shows 59 and the label counts down to 1. The tick that reaches 0 cancels
     * the Timer and posts what 0, about 59 seconds after the start, bringing back the send button.
     * That button's text is changed now to the resend wording so it reads that way when it
     * reappears.
     */
    private void showTimeBtn() {

        TIME = 60;
        mSendBtn.setVisibility(View.GONE);
        mSendTimeBtn.setVisibility(View.VISIBLE);
        mSendBtn.setText("重新发送验证码");
        // A cancelled java.util.Timer cannot be scheduled again, so each countdown needs a fresh
        // one.
        timer = new Timer();
        task = new TimerTask() {
            public void run() {
                Message message = new Message();
                TIME--;
                if (TIME == 0) {
                    message.what = 0;
                    timer.cancel();
                } else {
                    message.what = 1;
                }
                handler.sendMessage(message);
            }
        };

        timer.schedule(task, 0, 1000);
    }

    /**
     * Returns to the idle state and resets TIME, so the next countdown also starts from 60.
     */
    private void hideTimeBtn() {
        TIME = 60;
        mSendBtn.setVisibility(View.VISIBLE);
        mSendTimeBtn.setVisibility(View.GONE);
    }

    /**
     * Builds a notice dialog. Its confirm button opens the dialer with the shown number and then
     * goes back; cancel only goes back.
     */
    private void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage("该号码异常，请联系0000-00000000").setTitle(
                "提示");

        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                Intent intent = new Intent(
                        "android.intent.action.DIAL",
                        Uri.parse("tel:0000-00000000"));
                startActivity(intent);
                arg0.cancel();
                goBack();
            }
        }).setNegativeButton("取消",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        arg0.cancel();
                        goBack();
                    }
                }).create().show();
    }

    /**
     * Requests a code for tel. A reply with both ErrorCode and ErrorText means no code was sent:
     * one specific error code gets its own message, otherwise ErrorText is shown, or ErrorCode
     * when the text is empty, and in every such case the screen goes back. Any other reply is
     * taken as sent and leaves the countdown running.
     */
    private void sendCodeAction() {
        String urlStr = Util.getUrl("m_sendcode.php?mobile=" + tel, null);
        mDataRequestUtil.request(urlStr, new DataRequestUtil.SuccessResponseListener() {

            @Override
            public void successResponse(String response) {
                if (TextUtils.isEmpty(response))
                    return;
                try {
                    if (response.contains("ErrorCode") && response.contains("ErrorText")) {
                        JSONObject obj = new JSONObject(response);
                        String errorCode = JsonUtil.parseJsonBykey(obj, "ErrorCode");
                        String errorText = JsonUtil.parseJsonBykey(obj, "ErrorText");
                        if ("0x0072".equals(errorCode)) {
                            showToast("该号码异常，请使用其他渠道注册登录");
                            goBack();
                        } else {
                            if (!Util.isEmpty(errorText)) {
                                showToast(errorText);
                            } else if (!Util.isEmpty(errorCode)) {
                                showToast(errorCode);
                            }
                            goBack();
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new DataRequestUtil.ErrorResponseListener() {

            @Override
            public void errorResponse(String errorMessage) {

                // A network failure restores the send button straight away so the user can retry,
                // and the running Timer is cancelled.
                if (timer != null) {
                    timer.cancel();
                }
                hideTimeBtn();
                if (!Util.isConnected()) {
                    showToast(getResources().getString(R.string.no_connection));
                } else {
                    showToast(getResources().getString(R.string.error_connection));
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only LOGIN_ACTIVITYS is updated here; this activity stays in
        // CheckPhoneActivity.activityList and MineFragment.activityList.
        LoginActivity.LOGIN_ACTIVITYS.remove(this);
        // Cancelling stops the Timer thread, so no more ticks are posted to handler once the views
        // are gone.
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Finishes every screen in CheckPhoneActivity.activityList, this one included because onCreate
     * added it, and plays a slide-right transition.
     */
    public void go2Back() {
        CheckPhoneActivity.goBack2CheckPhone();
        overridePendingTransition(R.anim.slide_in_left,
                R.anim.slide_out_right);
    }
}
