/*
 * Screen for editing the signed-in user's profile: nickname, email, extension phone, password,
 * real name, ID number and avatar, plus links to phone binding, identity verification and a
 * privacy page. The profile comes from a SettingBean passed in the intent, or from getUserInfo
 * when none was passed, and setUserData copies it into the injected views. Both submit paths
 * collect form values into a parameter map and call changeUserInfo2, which sends them with the
 * token, stores the returned profile and leaves the screen. The static flag
 * Variable.IDENTITY_VERIFICATION_ISVERIFY decides whether the real-name and ID fields are editable
 * or masked, and whether they are sent at all.
 */
package com.zenbefen.android.wuxiwireless.user;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbefen.android.library.basewx.BaseDetailActivity;
import com.zenbefen.android.library.basewx.actionbar.HogeActionBar;
import com.zenbefen.android.library.basewx.bean.SettingBean;
import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.component.MMProgress;
import com.zenbefen.android.library.basewx.utils.DataRequestUtil;
import com.zenbefen.android.library.basewx.utils.ImageLoaderUtil;
import com.zenbefen.android.library.basewx.utils.JsonUtil;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.mine.MineFragment;
import com.zenbefen.android.wuxiwireless.mine.MineUtil;
import com.zenbefen.android.wuxiwireless.share.ShareCallBack;
import com.zenbefen.android.wuxiwireless.utils.CheckUtil;
import com.zenbefen.android.wuxiwireless.utils.InitUtil;
import com.zenbefen.android.wuxiwireless.utils.InjectByName;
import com.zenbefen.android.wuxiwireless.utils.Injection;
import com.zenbefen.android.wuxiwireless.utils.WUtil;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class UpdateInfoActivity extends BaseDetailActivity {

    @InjectByName
    private RelativeLayout main_layout;
    @InjectByName
    private ImageView update_head_img;
    @InjectByName
    private EditText update_nick_et, update_email_et, update_phone_et,
            update_old_pwd_et, update_pwd_et, update_repwd_et;
    @InjectByName
    private LinearLayout user_update_pwd_layout;
    private String type = "";

    /**
     * Profile shown on this screen; taken from the intent or, if absent, filled once by
     * getUserInfo's callback.
     */
    private SettingBean bean;
    /**
     * Bound phone from the profile; setUserData masks it for display and the bind-phone click
     * passes it on as "old_num" when non-empty.
     */
    private String tel;
    /**
     * Values loaded into the form, kept so onUpdateAction sends only fields the user changed; they
     * stay empty when the profile had no value.
     */
    private String old_nick_name = "", old_email = "";
    @InjectByName
    private LinearLayout update_bind_tel_layout;
    @InjectByName
    private TextView update_bind_tel_tv;

    @InjectByName
    private LinearLayout update_head_layout;
    @InjectByName
    private TextView update_head_text;

    @InjectByName
    private LinearLayout update_ID_layout, update_real_name_layout;
    /**
     * Progress dialog, created only by onUpdateAction; both response listeners check it for null
     * before dismissing, because the back-icon path never creates it.
     */
    private ProgressDialog mDialog;
    @InjectByName
    private LinearLayout update_identity_verification_layout;
    @InjectByName
    private TextView update_identity_verification_tv, update_privacy_policy_tv;
    @InjectByName
    private EditText update_real_name_et, update_ID_et;
    /**
     * Set only when the name and ID are loaded as editable; in the verified state they stay empty,
     * because the masked text must never count as the user's value.
     */
    private String old_real_name = "", old_ID = "";
    /**
     * Set once an avatar upload reports success, so a submit with no other changes still closes
     * the screen.
     */
    private boolean isUpdateHeadImg = false;

    /**
     * Helper that starts avatar selection and handles the picked file in onActivityResult.
     */
    private MineUtil mMineUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Bundle extra "bean" holds the profile under the key "bean"; without it, bean stays null
        // and is fetched below.
        if (getIntent().getBundleExtra("bean") != null) {
            bean = (SettingBean) getIntent().getBundleExtra("bean")
                    .getSerializable("bean");
        }
        type = getIntent().getStringExtra("type");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_update_info, false);
        // initView and setUserData dereference the @InjectByName fields, so they must run after
        // setContentView and Injection.init.
        Injection.init(this);
        MineFragment.activityList.add(this);
        mMineUtil = new MineUtil(mContext, fdb, mSharedPreferenceService);
        // Without an intent profile, setUserData below does nothing; the form is filled later,
        // when getUserInfo's callback finds bean still null.
        if (bean == null) {
            getUserInfo();
        }
        initView();
        setUserData();
    }

    @Override
    public void initActionBar() {
        super.initActionBar();
        setTitle("修改资料");
        // Submit button hides the keyboard first, then runs the checked update that sends only
        // changed fields.
        actionBar.addSubmitMenu(getResources().getDrawable(
                R.drawable.user_update_selector), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Util.hideSoftInput(v);
                onUpdateAction();
            }
        });
    }

    @Override
    public void onMenuClick(int mid, View v) {
        switch (mid) {
            // The action-bar icon saves the whole form silently instead of just leaving; the
            // screen closes only when the server accepts the request.
            case HogeActionBar.ACTIONBAR_ICON:
                goBackAndUpdateAction();
                break;
        }
    }

    private void initView() {
        update_bind_tel_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens phone verification with "from" set to true and the profile wrapped in a
                // Bundle under "telBean"; the current number is added only if one is bound.
                Intent bindIntent = new Intent(mContext,
                        CheckPhoneActivity.class);
                bindIntent.putExtra("from", true);
                Bundle b = new Bundle();
                b.putSerializable("telBean", bean);
                bindIntent.putExtra("telBean", b);
                if (!TextUtils.isEmpty(tel)) {
                    bindIntent.putExtra("old_num", tel);
                }
                startActivity(bindIntent);
            }
        });
        update_head_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMineUtil.goSelectUserAvatar();
            }
        });
        update_identity_verification_layout
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Nothing happens while the verification flag is empty; "0" opens the
                        // verification form, and every other value opens the result screen.
                        if (!Util.isEmpty(Variable.IDENTITY_VERIFICATION_ISVERIFY)) {
                            if (TextUtils.equals("0",
                                    Variable.IDENTITY_VERIFICATION_ISVERIFY)) {
                                Intent bindIntent = new Intent(
                                        mContext,
                                        UserIdentityVerificationActivity.class);
                                startActivity(bindIntent);
                            } else {
                                Intent bindIntent = new Intent(
                                        mContext,
                                        UserIdentityVerificationResultActivity.class);
                                startActivity(bindIntent);
                            }
                        }
                    }
                });
        update_privacy_policy_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the fixed privacy page in the app's web module with an empty title.
                WUtil.goWebMoudel(mContext, "",
                        "http://www.wireless-app.example/privacy.html", null);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads the shared verification flag on each resume, so returning from the verification
        // screens refreshes the status label. Only the enabled state of the name and ID fields
        // changes here; their text is left as setUserData set it.
        if (!Util.isEmpty(Variable.IDENTITY_VERIFICATION_ISVERIFY)) {
            if (TextUtils.equals("0",
                    Variable.IDENTITY_VERIFICATION_ISVERIFY)) {
                setCertificatext(update_identity_verification_tv, "未认证",
                        Color.parseColor("#4cc6ee"));
                setNameAndIDEdit(true);
            } else if (TextUtils.equals("1",
                    Variable.IDENTITY_VERIFICATION_ISVERIFY)) {
                setCertificatext(update_identity_verification_tv, "等待认证 ",
                        Color.parseColor("#4cc6ee"));
                setNameAndIDEdit(true);
            } else if (TextUtils.equals("2",
                    Variable.IDENTITY_VERIFICATION_ISVERIFY)) {
                setCertificatext(update_identity_verification_tv, "已认证 ",
                        Color.parseColor("#0bc3bc"));
                setNameAndIDEditState(false);
            } else if (TextUtils.equals("3",
                    Variable.IDENTITY_VERIFICATION_ISVERIFY)) {
                setCertificatext(update_identity_verification_tv, "认证失败",
                        Color.parseColor("#e23838"));
                setNameAndIDEdit(true);
            }
        }
    }

    /**
     * Sets the enabled state and fills name and ID from bean. When enabled they show in full and
     * are recorded as old values; when disabled they are masked, e.g. a name of two characters
     * shows its first character and "*", and an 18-character ID shows its first and last
     * characters around 16 stars. Exceptions are printed and swallowed.
     */
    private void setNameAndIDEditState(boolean isEnable) {
        setNameAndIDEdit(isEnable);
        try {
            if (bean != null) {
                if (!TextUtils.isEmpty(bean.getName())) {
                    if (isEnable) {
                        update_real_name_et.setText(bean.getName());
                        old_real_name = bean.getName();
                    } else {
                        update_real_name_et
                                .setText(bean.getName().subSequence(0, 1) + "*");
                    }
                }
                if (!TextUtils.isEmpty(bean.getIdentification())) {
                    String ID = bean.getIdentification();
                    // ID is non-empty here, so taking the first and last characters cannot go out
                    // of range.
                    String start = ID.substring(0, 1);
                    String end = ID.substring(ID.length() - 1, ID.length());
                    if (isEnable) {
                        update_ID_et.setText(ID);
                        old_ID = ID;
                    } else {
                        update_ID_et.setText(start + "****************" + end);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setNameAndIDEdit(boolean isEnable) {
        update_real_name_et.setEnabled(isEnable);
        update_ID_et.setEnabled(isEnable);
    }

    /**
     * Copies bean into the form and does nothing when bean is null. Name and ID are first written
     * in full, then setNameAndIDEditState may overwrite them with masked text, so this order must
     * stay.
     */
    private void setUserData() {
        if (bean != null) {
            // The password section shows only for profiles whose type is "shouji"; its fields are
            // still read on submit, where empty values skip the password change.
            if (TextUtils.equals("shouji", bean.getType())) {
                user_update_pwd_layout.setVisibility(View.VISIBLE);
            } else {
                user_update_pwd_layout.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(bean.getNick_name())) {
                update_nick_et.setText(bean.getNick_name());
                old_nick_name = bean.getNick_name();
            }
            if (!TextUtils.isEmpty(bean.getEmail())) {
                update_email_et.setText(bean.getEmail());
                old_email = bean.getEmail();
            }
            // Extension phone takes priority; otherwise the "shouji" entry of the bind map is used
            // if present and non-empty.
            if (!TextUtils.isEmpty(bean.getExtensionTel())) {
                update_phone_et.setText(bean.getExtensionTel());
            } else if (bean.getBindMap() != null && bean.getBindMap().size() > 0
                    && !TextUtils.isEmpty((CharSequence) bean.getBindMap().get("shouji"))) {
                update_phone_et.setText((CharSequence) bean.getBindMap().get("shouji"));
            }
            if (!TextUtils.isEmpty(bean.getPhone())) {
                tel = bean.getPhone();
                try {
                    // Shows the first three and last four of an 11-digit number, e.g. 13812345678
                    // becomes 138****5678. A shorter number throws from substring and the label is
                    // hidden instead.
                    String telStr = tel.substring(0, 3) + "****"
                            + tel.substring(7, 11);
                    update_bind_tel_tv.setText("已绑定 " + telStr);
                } catch (Exception e) {
                    update_bind_tel_tv.setVisibility(View.INVISIBLE);
                }
            }
            if (!TextUtils.isEmpty(bean.getName())) {
                update_real_name_et.setText(bean.getName());
            }
            if (!TextUtils.isEmpty(bean.getIdentification())) {
                update_ID_et.setText(bean.getIdentification());
            }
            if (!TextUtils.isEmpty(bean.getAvatar())) {
                ImageLoaderUtil.loadingImg(mContext, bean.getAvatar(),
                        update_head_img, 200, 200);
            } else {
                update_head_text.setText("上传头像");
            }
            // The same status-to-label mapping as onResume: "0" not verified, "1" awaiting, "2"
            // verified, "3" failed. Only "2" locks and masks name and ID.
            if (!Util.isEmpty(Variable.IDENTITY_VERIFICATION_ISVERIFY)) {
                if (TextUtils.equals("0",
                        Variable.IDENTITY_VERIFICATION_ISVERIFY)) {
                    setCertificatext(update_identity_verification_tv, "未认证",
                            Color.parseColor("#4cc6ee"));
                    setNameAndIDEditState(true);
                } else if (TextUtils.equals("1",
                        Variable.IDENTITY_VERIFICATION_ISVERIFY)) {
                    setCertificatext(update_identity_verification_tv,
                            "等待认证 ", Color.parseColor("#4cc6ee"));
                    setNameAndIDEditState(true);
                } else if (TextUtils.equals("2",
                        Variable.IDENTITY_VERIFICATION_ISVERIFY)) {
                    setCertificatext(update_identity_verification_tv, "已认证 ",
                            Color.parseColor("#0bc3bc"));
                    setNameAndIDEditState(false);
                } else if (TextUtils.equals("3",
                        Variable.IDENTITY_VERIFICATION_ISVERIFY)) {
                    setCertificatext(update_identity_verification_tv, "认证失败",
                            Color.parseColor("#e23838"));
                    setNameAndIDEditState(true);
                }
            }
        }
    }

    private void setCertificatext(TextView view, String text, int color) {
        view.setText(text);
        view.setTextColor(color);
    }

    /**
     * 提交修改
     */
    private void onUpdateAction() {
        // Validates the form in order and stops at the first failing check with a toast. Only
        // changed fields go into params, then one request is sent with the progress dialog shown.
        if (!Util.isConnected()) {
            showToast(getResources().getString(R.string.no_connection));
            return;
        }
        HashMap<String, String> params = new HashMap<String, String>();
        String newName = update_nick_et.getText().toString().trim();
        String newEmail = update_email_et.getText().toString().trim();
        String newPhone = update_phone_et.getText().toString().trim();
        String newPwd = update_pwd_et.getText().toString().trim();
        String newRepwd = update_repwd_et.getText().toString().trim();
        String oldPwd = update_old_pwd_et.getText().toString().trim();
        String realName = update_real_name_et.getText().toString().trim();
        String real_ID = update_ID_et.getText().toString().trim();

        // An empty phone is allowed; a non-empty one must pass either the mobile or the landline
        // check.
        if (!TextUtils.isEmpty(newPhone) && !CheckUtil.checkPHONE(newPhone)
                && !CheckUtil.checkTEL(newPhone)) {
            showToast("手机号格式不正确");
            return;
        }
        if (TextUtils.isEmpty(newName)) {
            showToast("昵称不可为空");
            return;
        }
        // Nickname is required, but it is sent only when it differs from the loaded value.
        if (!TextUtils.equals(old_nick_name, newName)) {
            params.put("nick_name", newName);
        }
        if (!TextUtils.isEmpty(newEmail)) {
            if (!CheckUtil.checkEMAIL(newEmail)) {
                showToast("邮箱格式不正确");
                return;
            }
            if (!TextUtils.equals(old_email, newEmail)) {
                params.put("email", newEmail);
            }

        }
        // Typing in any of the three password fields makes all three required. E.g. old "a", new
        // "b", repeat empty stops at the re-enter prompt; both old and new passwords are sent only
        // when new equals repeat.
        if (!TextUtils.isEmpty(oldPwd) || !TextUtils.isEmpty(newPwd)
                || !TextUtils.isEmpty(newRepwd)) {

            if (TextUtils.isEmpty(oldPwd)) {
                showToast("请输入你的原密码");
                return;
            }
            if (TextUtils.isEmpty(newPwd) || TextUtils.isEmpty(newRepwd)) {
                if (TextUtils.isEmpty(newPwd)) {
                    showToast("请输入要修改的密码");
                    return;
                }
                showToast("请再输入一次你要修改的密码");
                return;
            }
            if (!TextUtils.equals(newRepwd, newPwd)) {
                showToast("两次输入的密码不一致");
                return;
            }
            params.put("old_password", oldPwd);
            params.put("password", newPwd);

        }
        // In the verified state ("2") the masked name and ID are never sent, so their placeholder
        // text cannot overwrite the stored values.
        if (!TextUtils.isEmpty(realName)
                && !TextUtils.equals("2",
                Variable.IDENTITY_VERIFICATION_ISVERIFY)) {
            if (!TextUtils.equals(old_real_name, realName)) {
                params.put("name", realName);
            }
        }
        if (!TextUtils.isEmpty(real_ID)
                && !TextUtils.equals("2",
                Variable.IDENTITY_VERIFICATION_ISVERIFY)) {
            if (!checkID(real_ID)) {
                showToast("身份证格式不正确");
                return;
            }
            if (!TextUtils.equals(old_ID, real_ID)) {
                params.put("ID", real_ID);
            }
        }
        // Nothing changed: the screen closes only if an avatar was uploaded during this visit;
        // otherwise the tap does nothing.
        if (params.isEmpty()) {
            if (isUpdateHeadImg) {
                finish();
            }
            return;
        }
        mDialog = MMProgress.showProgressDlg(mContext, null, "正在修改...", false,
                true, null);
        changeUserInfo2(params, true);
    }

    /**
     * True only when the whole string is 17 digits followed by one digit or Latin letter. E.g.
     * "12345678901234567X" passes, and a 15-digit number fails.
     */
    public static boolean checkID(String idNum) {
        Pattern idNumPattern = Pattern.compile("(\\d{17}[0-9a-zA-Z])");
        Matcher idNumMatcher = idNumPattern.matcher(idNum);
        return idNumMatcher.matches();
    }

    private void changeUserInfo2(HashMap<String, String> params,
                                 final boolean showtoast) {
        // Adds the user token to the caller's map and builds the request URL from it. Even an
        // otherwise empty map from the back-icon path is still sent.
        params.put("access_token", Variable.SETTING_USER_TOKEN);
        String url = Util.getUrl("m_update_baseinfo.php", params);
        mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
            @Override
            public void successResponse(String response) {
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.cancel();
                    mDialog.dismiss();
                }
                if (!TextUtils.isEmpty(response)) {
                    try {
                        // A body containing both keys is treated as an error. The error text is
                        // shown, falling back to ErrorCode when the text is empty, starts with
                        // "0x" or reads "null". The screen stays open.
                        if (response.contains("ErrorCode")
                                && response.contains("ErrorText")) {
                            JSONObject obj = new JSONObject(response);
                            String error = JsonUtil.parseJsonBykey(obj,
                                    "ErrorText");
                            if (TextUtils.isEmpty(error)
                                    || error.startsWith("0x")
                                    || error.equalsIgnoreCase("null")) {
                                error = JsonUtil.parseJsonBykey(obj,
                                        "ErrorCode");
                            }
                            showToast(error);
                            return;
                        } else {
                            // Success: the first parsed profile updates the global name, token and
                            // id. If parsing throws, the catch below prints it and the screen
                            // stays open.
                            SettingBean bean = (SettingBean) JsonUtil.getSettingList(response).get(0);
                            if (bean != null) {
                                Variable.SETTING_USER_NAME = bean
                                        .getMember_name();
                                Variable.SETTING_USER_TOKEN = bean
                                        .getAccess_token();
                                Variable.SETTING_USER_ID = bean.getMember_id();
                                // Deletes every stored SettingBean before saving the new one, so
                                // the database holds a single profile row.
                                fdb.deleteByWhere(SettingBean.class, null);
                                fdb.save(bean);
                                if (showtoast) {
                                    showToast("修改成功");
                                }
                                // The credit animation plays only for a value that is non-empty
                                // and neither "false" nor "0".
                                if (!TextUtils.isEmpty(bean
                                        .getCopywriting_credit())
                                        && !"false".equals(bean
                                        .getCopywriting_credit())
                                        && !"0".equals(bean
                                        .getCopywriting_credit())) {
                                    ShareCallBack
                                            .showScoreAnimofCenterText(
                                                    mContext,
                                                    bean.getCopywriting_credit(),
                                                    "", 0, true);
                                }
                            } else {
                                if (showtoast) {
                                    showToast("修改成功");
                                }
                            }
                            // Both success branches hide the keyboard and leave the screen.
                            Util.hideSoftInput(main_layout);
                            goBack();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new DataRequestUtil.ErrorResponseListener() {

            @Override
            public void errorResponse(String error) {
                // On failure, the dialog is closed if shown. When toasts are on, the message
                // depends on connectivity: the error message while connected, the no-connection
                // message otherwise.
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.cancel();
                    mDialog.dismiss();
                }
                if (showtoast) {
                    if (Util.isConnected()) {
                        showToast(R.string.error_connection);
                    } else {
                        showToast(R.string.no_connection);
                    }
                }
            }
        });
    }

    /**
     * Sends the form without the checks or change tracking of onUpdateAction: every non-empty
     * valid field is included whether changed or not, invalid values are dropped silently, and no
     * toast or dialog is shown.
     */
    private void goBackAndUpdateAction() {
        String newName = update_nick_et.getText().toString().trim();
        String newEmail = update_email_et.getText().toString().trim();
        String newPhone = update_phone_et.getText().toString().trim();
        String newPwd = update_pwd_et.getText().toString().trim();
        String newRepwd = update_repwd_et.getText().toString().trim();
        String oldPwd = update_old_pwd_et.getText().toString().trim();
        String realName = update_real_name_et.getText().toString().trim();
        String real_ID = update_ID_et.getText().toString().trim();
        HashMap<String, String> params = new HashMap<String, String>();
        if (!TextUtils.isEmpty(newPhone) && CheckUtil.checkPHONE(newPhone)) {
            CheckUtil.checkTEL(newPhone);
        }
        if (!TextUtils.isEmpty(newName)) {
            params.put("nick_name", newName);
        }
        if (!TextUtils.isEmpty(newEmail) && CheckUtil.checkEMAIL(newEmail)) {
            params.put("email", newEmail);
        }

        // The password is sent only when all three fields are filled and new equals repeat;
        // otherwise it is left out.
        if (!TextUtils.isEmpty(oldPwd) && !TextUtils.isEmpty(newPwd)
                && !TextUtils.isEmpty(newRepwd)
                && TextUtils.equals(newRepwd, newPwd)) {

            params.put("password", newPwd);
            params.put("old_password", oldPwd);
        }
        if (!TextUtils.isEmpty(realName)
                && !TextUtils.equals("2",
                Variable.IDENTITY_VERIFICATION_ISVERIFY)) {
            params.put("name", realName);
        }
        if (!TextUtils.isEmpty(real_ID) && checkID(real_ID)
                && !TextUtils.equals("2",
                Variable.IDENTITY_VERIFICATION_ISVERIFY)) {
            params.put("ID", real_ID);
        }
        changeUserInfo2(params, false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // MineUtil processes the picked image into update_head_img. Its upload callback marks the
        // avatar as changed and refetches the profile, so the global state picks up the new
        // avatar.
        mMineUtil.goHandelAvatarFile(update_head_img, requestCode, resultCode,
                data, new MineUtil.UploadUserAvatarListener() {
                    @Override
                    public void uploadUserAvatar() {
                        isUpdateHeadImg = true;
                        getUserInfo();
                    }
                });
    }

    /**
     * 获取用户最新数据
     */
    private void getUserInfo() {
        // The token is appended directly to the path string, and null is passed as the parameter
        // map.
        String url = Util.getUrl("m_member.php?access_token="
                + Variable.SETTING_USER_TOKEN, null);
        mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {

            @Override
            public void successResponse(String response) {
                try {
                    SettingBean bean = (SettingBean) JsonUtil.getSettingList(response).get(0);
                    // A profile counts as usable only with a non-empty avatar; otherwise the
                    // default avatar image is shown and nothing else changes. The token is copied
                    // onto the bean before InitUtil.setVariableDate receives it.
                    if (bean != null && !TextUtils.isEmpty(bean.getAvatar())) {
                        bean.setAccess_token(Variable.SETTING_USER_TOKEN);
                        InitUtil.setVariableDate(bean);
                        ImageLoaderUtil.loadingImg(mContext, bean.getAvatar(),
                                update_head_img, 200, 200);
                        // The local bean shadows the field, so the outer instance is named
                        // explicitly. The form is filled from the fetch only when no profile was
                        // loaded yet, so an avatar refetch leaves the user's edits in place.
                        if (UpdateInfoActivity.this.bean == null) {
                            UpdateInfoActivity.this.bean = bean;
                            setUserData();
                        }
                    } else {
                        update_head_img
                                .setImageResource(R.drawable.info_user_avatar);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new DataRequestUtil.ErrorResponseListener() {
            @Override
            public void errorResponse(String error) {
                // Fetch failures only show a toast chosen by connectivity; the form stays as it
                // is.
                if (!Util.isConnected()) {
                    showToast(getResources()
                            .getString(R.string.no_connection));
                    return;
                }
                showToast(getResources()
                        .getString(R.string.error_connection));
            }
        });
    }
}
