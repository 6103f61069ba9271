/*
 * Password login for a phone number passed in by an earlier screen. The intent supplies tel and a
 * SettingBean under telBean that provides the login type. Pressing login checks the connection and
 * that the password is not empty, shows a progress dialog, and action sends tel and the password
 * to m_login.php. An error reply shows a toast and reveals the forgot-password section. A success
 * reply yields an access token that getUserInfo uses to load and store the member record. Because
 * the screen joins LoginActivity.LOGIN_ACTIVITYS, a completed login closes it together with the
 * third-party screen.
 */
package com.zenbefen.android.wuxiwireless.user;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbefen.android.library.basewx.BaseDetailActivity;
import com.zenbefen.android.library.basewx.bean.SettingBean;
import com.zenbefen.android.library.basewx.component.MMProgress;
import com.zenbefen.android.library.basewx.utils.DataRequestUtil;
import com.zenbefen.android.library.basewx.utils.JsonUtil;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.mine.MineFragment;
import com.zenbefen.android.wuxiwireless.share.ShareCallBack;
import com.zenbefen.android.wuxiwireless.utils.InitUtil;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LoginByPhoneActivity extends BaseDetailActivity{
    private EditText mPwdEt;
    /**
     * Login button, wired in setListener.
     */
    private Button mLoginEt;
    //忘记密码
    private LinearLayout mForgetLayout;
    /**
     * Shows the phone number being logged in.
     */
    private TextView mTelText;
    /**
     * Created on each login press and cancelled by action's callbacks.
     */
    private ProgressDialog mDialog;
    /**
     * Replaced in onCreate by the intent extra, which may be null; initView treats null and empty
     * the same way.
     */
    private String tel = "";
    private Button mForgetBtn;
    /**
     * Account-type bean from the intent; action sends a request only when it is non-null.
     */
    private SettingBean bean;

    /**
     * Counts error replies from m_login.php; the forgot-password section becomes visible from the
     * first one.
     */
    private int errorNum = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_login_tel);
        // Joins three static lists; LoginActivity.clearLoginActivities finishes this screen when
        // login completes.
        CheckPhoneActivity.activityList.add(this);
        MineFragment.activityList.add(this);
        LoginActivity.LOGIN_ACTIVITYS.add(this);
        tel = getIntent().getStringExtra("tel");
        // The caller must supply a bundle extra named telBean holding a serializable SettingBean
        // under the same key.
        bean = (SettingBean) getIntent().getBundleExtra("telBean").getSerializable("telBean");
        initView();
        setListener();
    }

    @Override
    public void initActionBar() {
        super.initActionBar();
        setTitle("手机号登录");
    }

    private void initView(){
        mPwdEt = (EditText) findViewById(R.id.login_tel_pwd_et);
        mLoginEt = (Button) findViewById(R.id.login_tel_login_btn);
        mForgetLayout = (LinearLayout) findViewById(R.id.login_tel_forgte_layout);
        mTelText = (TextView) findViewById(R.id.login_tel_text);
        mForgetBtn = (Button) findViewById(R.id.login_tel_forgte_btn);


        mTelText.setText(TextUtils.isEmpty(tel)?"":"您的登录手机号为   " + tel);
    }

    private void setListener(){
        mLoginEt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

           // Trimmed, so a password made only of spaces counts as empty.
           String pwd = mPwdEt.getText().toString().trim();

                // Connectivity is checked before the password, so an offline user sees the
                // connection message first.
                if(!Util.isConnected()){

                    showToast(getResources().getString(R.string.no_connection));
                    return;
                }
                if(TextUtils.isEmpty(pwd)){
                    showToast("请输入密码");
                    return;
                }

                mDialog = MMProgress.showProgressDlg(mContext,null,"正在登录...",false,true,null);
                // Exceptions from building the request, such as a failed UTF-8 encoding of
                // type_name, are only logged.
                try {
                    action(pwd);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        mForgetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 跳转找回密码页面
                Intent intent = new Intent(mContext, ConfirmTelAcvity.class);
                // The same number and a true flag go to ConfirmTelAcvity.
                intent.putExtra("tel", tel);
                intent.putExtra("flag", true);
                startActivity(intent);
            }
        });
    }



    /**
     * Parses the member reply without an isValidData check; any exception during parsing or saving
     * is only logged.
     */
    private void getUserInfo(final String access_token){

        String url = Util.getUrl("m_member.php?access_token=" + access_token,null);
        mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
            @Override
            public void successResponse(String t) {
                try {
                    SettingBean bean = JsonUtil.getSettingList(t).get(0);
                    if(bean != null){
                        bean.setAccess_token(access_token);
                        InitUtil.setVariableDate(bean);
                        // 保存用户信息
                        fdb.deleteByWhere(SettingBean.class, null);
                        fdb.save(bean);
                        // When no listener is waiting, this screen hides the keyboard and finishes
                        // every login screen itself.
                        if(LoginUtil.getInstance().callBackLoginState(mContext) == 0){

                            Util.hideSoftInput(mPwdEt);
                            LoginActivity.clearLoginActivities();

                            // This screen is in LOGIN_ACTIVITYS, so it has just been finished; the
                            // slide-right exit applies to it.
                            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                        }

                    }
                }catch (Exception e){
                    e.printStackTrace();
                }


            }
        }, new DataRequestUtil.ErrorResponseListener() {
            @Override
            public void errorResponse(String error) {
                if(!Util.isConnected()){
                    showToast(getResources().getString(R.string.no_connection));
                }else{
                    showToast(getResources().getString(R.string.error_connection));
                }

            }
        });
    }


    /**
     * tel fills member_name, platform_id and nick_name, and avatar_url is sent empty. type_name is
     * UTF-8 encoded here, and that call's exception is not caught, hence the throws clause.
     */
    private void action(final String pwd) throws  Exception{

        if(bean != null){

            Map<String, String> map = new HashMap<String, String>();
            map.put("member_name",tel);
            map.put("type",bean.getMark());
            map.put("platform_id",tel);
            map.put("nick_name",tel);
            map.put("avatar_url","");
            map.put("type_name",Util.enCodeUtf8(bean.getName()));
            map.put("password",pwd);
            try {
                // If the token encoding throws, device_token is omitted and the request is still
                // sent.
                map.put("device_token", Util.enCodeUtf8(Util.getDeviceToken(mContext)));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            String url = Util.getUrl("m_login.php?",map);
            mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
                @Override
                public void successResponse(String t) {
                    // Closes the progress dialog before any reply handling.
                    mDialog.cancel();
                    if(!TextUtils.isEmpty(t)){
                        try {
                           // A reply containing both ErrorCode and ErrorText counts as a failure.
                           // The toast shows ErrorCode unless it is empty, the string null, or
                           // starts with 0x; in those cases it shows ErrorText. For example, an
                           // ErrorCode of 0x1A shows ErrorText instead.
                           if(t.contains("ErrorCode") && t.contains("ErrorText")){

                               JSONObject obj = new JSONObject(t);
                               String error = JsonUtil.parseJsonBykey(obj,"ErrorCode");
                               if(TextUtils.isEmpty(error) || "null".equals(error) || error.startsWith("0x")){
                                   error = JsonUtil.parseJsonBykey(obj,"ErrorText");
                               }

                               // errorNum is at least 1 after the increment, so the
                               // forgot-password section appears on the first failed attempt.
                               errorNum++ ;
                               if(errorNum >= 1){

                                   mForgetLayout.setVisibility(View.VISIBLE);
                               }

                               showToast(error);
                               return;
                           }

                            try {
                                SettingBean bean = JsonUtil.getSettingList(t).get(0);

                                // Shows the credit animation only for a non-empty value other than
                                // false or 0.
                                if (!TextUtils.isEmpty(bean.getCopywriting_credit()) && !"false".equals(bean.getCopywriting_credit())
                                        && !"0".equals(bean.getCopywriting_credit())) {
                                    ShareCallBack.showScoreAnimofCenterText(mContext, bean.getCopywriting_credit(), "", 0, true);
                                }

                                // The token from the login reply drives the second request for the
                                // member record.
                                getUserInfo(bean.getAccess_token());

                            }catch (Exception e){
                                e.printStackTrace();
                            }


                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }
            }, new DataRequestUtil.ErrorResponseListener() {
                @Override
                public void errorResponse(String error) {
                    // Closes the dialog, then tells an offline state apart from a server failure.
                    mDialog.cancel();
                    if(!Util.isConnected()){
                        showToast(getResources().getString(R.string.no_connection));
                    }else{
                        showToast(getResources().getString(R.string.error_connection));
                    }

                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LoginActivity.LOGIN_ACTIVITYS.remove(this);
        // Hides the soft keyboard using the password field's window token as the screen goes away.
        InputMethodManager imm = (InputMethodManager)mPwdEt.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mPwdEt.getWindowToken(),0);
    }

    @Override
    protected void onStop() {
        super.onStop();

    }


}
