/*
 * Lets the user write a comment and posts it to comment_create.php. onCreate reads the "extra"
 * Bundle into fields, then wires the cancel and submit buttons. On submit, the code checks
 * connectivity and rejects empty text. It then builds POST parameters from those fields and the
 * stored user token, and sends them through the inherited mDataRequestUtil. The success listener
 * shows a toast for the returned state, may play a score animation and closes the screen. It opens
 * the login screen instead when the response reports the user is not logged in.
 */
package com.zenbefen.android.wuxiwireless.comment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.zenbefen.android.library.basewx.BaseActivity;
import com.zenbefen.android.library.basewx.bean.ScoreBean;
import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.utils.DataRequestUtil;
import com.zenbefen.android.library.basewx.utils.JsonUtil;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.share.ShareCallBack;
import com.zenbefen.android.wuxiwireless.user.LoginActivity;

import java.util.HashMap;
import java.util.List;

public class CreateCommentActivity extends BaseActivity implements View.OnClickListener {
    public static final String TAG = "CreateCommentActivity";
    private String app_id;
    private String cmid;
    private String content;
    private String fid;
    private String id;
    private TextView mCancelTv;
    private EditText mContent;
    private TextView mSubmitTv;
    private String mod_id;
    private String title;
    private String uid_reply;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Enters from the bottom, matching the bottom-out exit animation that goBack plays.
        overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
        setContentView(R.layout.create_comment_layout);
        setFullScreen();
        getIntentData();
        initViews();
    }

    /**
     * Only the window width is changed, to Variable.WIDTH; other layout attributes keep their
     * current values.
     */
    private void setFullScreen() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = Variable.WIDTH;
        getWindow().setAttributes(params);
    }

    /**
     * Assumes the "extra" Bundle exists, which goToComment ensures; if it is absent, b is null and
     * the first getString throws. Keys missing from the Bundle leave their fields null.
     */
    private void getIntentData() {
        Bundle b = getIntent().getBundleExtra("extra");
        content = b.getString("content");
        id = b.getString("id");
        cmid = b.getString("cmid");
        title = b.getString("content_title");
        mod_id = b.getString("mod_uniqueid");
        app_id = b.getString("app_uniqueid");
        fid = b.getString("fid");
        uid_reply = b.getString("uid_reply");
    }

    private void initViews() {
        mCancelTv = (TextView) findViewById(R.id.navbar_cancel);
        mSubmitTv = (TextView) findViewById(R.id.navbar_submit);
        mCancelTv.setOnClickListener(this);
        mSubmitTv.setOnClickListener(this);
        mContent = (EditText) findViewById(R.id.comment_edit_input);
        // Prefills the editor when the caller passed text.
        if (!TextUtils.isEmpty(content)) {
            mContent.setText(content);
        }
    }

    /**
     * The transition is set right after finish() so it applies to this screen closing.
     */
    public void goBack() {
        finish();
        overridePendingTransition(R.anim.slide_null, R.anim.anim_bottom_out);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.navbar_cancel:
                goBack();
                return;
            case R.id.navbar_submit:
                // When offline, the toast is shown and the screen stays open with the typed text
                // intact.
                if (Util.isConnected()) {
                    createComment();
                    return;
                } else {
                    showToast(R.string.no_connection);
                    return;
                }
            default:
                return;
        }
    }

    private void createComment() {
        // Overwrites the prefill value with whatever is in the editor now.
        content = mContent.getText().toString();
        if (TextUtils.isEmpty(content)) {
            showToast(R.string.create_comment_content);
            return;
        }
        Util.hideSoftInput(mContent);
        try {
            HashMap<String, Object> params = new HashMap();
            // Without cmid, the request carries the content id, title, module id and app id. With
            // cmid, only the text and cmid are sent.
            if (TextUtils.isEmpty(cmid)) {
                params.put(CommentUtil.CONTENT, content);
                params.put(CommentUtil.CONTENTID, id);
                // A null or empty title is sent as "" rather than omitted.
                params.put(CommentUtil.TITLE, TextUtils.isEmpty(title) ? "" : title);
                params.put(CommentUtil.MOD_ID, mod_id);
                params.put(CommentUtil.APP_ID, app_id);
            } else {
                params.put(CommentUtil.CONTENT, content);
                params.put(CommentUtil.CMID, cmid);
            }
            // fid and uid_reply are added as a pair, keyed on fid alone, so uid_reply may be null
            // here.
            if (!TextUtils.isEmpty(fid)) {
                params.put("fid", fid);
                params.put("uid_reply", uid_reply);
            }
            // The token is added only when present; a request without it can come back with
            // USER_NOT_LOGIN, handled below.
            if (!TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
                params.put("access_token", Variable.SETTING_USER_TOKEN);
            }
            String url = Util.getUrl("comment_create.php", null);
            Util.d(TAG, "CreateCommentActivity .url= " + url);
            mDataRequestUtil.post(url, new DataRequestUtil.SuccessResponseListener() {
                public void successResponse(String s) {
                    if (Util.isValidData(s)) {
                        // State 0 shows the waiting message, 1 the success message, and any other
                        // value the failure message. All three cases still go on to the score
                        // check and close the screen.
                        switch (JsonUtil.getCommentState(s)) {
                            case 0:
                                showToast(R.string.create_comment_wait);
                                break;
                            case 1:
                                showToast(R.string.create_comment_success);
                                break;
                            default:
                                showToast(R.string.create_comment_fail);
                                break;
                        }
                        List<ScoreBean> list = JsonUtil.getScore(s);
                        if (list != null && list.size() > 0) {
                            String value = list.get(0).getCopywriting_credit();
                            // The animation runs only for a non-empty value other than "false" or
                            // "0". For example, "5" shows it, while "0" does not.
                            if (!(Util.isEmpty(value) || TextUtils.equals("false", value) || TextUtils.equals("0", value))) {
                                ShareCallBack.showScoreAnimofCenterText(mContext, value, "", 0, true);
                            }
                        }
                        goBack();
                    } else if (!(TextUtils.isEmpty(s) || !s.contains("ErrorCode") || !s.contains("ErrorText") || !s.contains("USER_NOT_LOGIN"))) {
                        showToast("需登录后才可评论");
                        Intent intent = new Intent(mContext, LoginActivity.class);
                        intent.putExtra("flag", "list_submit");
                        startActivity(intent);
                    }
                }
            }, new DataRequestUtil.ErrorResponseListener() {
                public void errorResponse(String s) {
                    Util.d(TAG, "CreateCommentActivity .failure response = " + s);
                    // The error branch tells an offline device apart from a server failure, but
                    // closes the screen either way, discarding the typed text.
                    if (Util.isConnected()) {
                        showToast("评论失败，请稍后再试");
                    } else {
                        showToast(R.string.no_connection);
                    }
                    goBack();
                }
            }, params);
        } catch (Exception e) {
            // Any exception raised while building or sending the request shows a generic error
            // toast and leaves the screen open.
            showToast(R.string.create_comment_error);
            e.printStackTrace();
        }
    }
}
