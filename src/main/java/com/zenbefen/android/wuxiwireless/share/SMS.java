/*
 * Shares text by SMS: send builds the body from the bundle's content and content_url, opens the
 * messaging app with it and finishes the hosting activity. If the first intent cannot be started,
 * it retries with a smsto: intent, and if that also throws it only prints the stack trace and
 * leaves the activity open.
 */
package com.zenbefen.android.wuxiwireless.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.zenbefen.android.wuxiwireless.R;

/**
 * 短信分享
 */
public class SMS extends IShare {

    @Override
    public String getName() {
        return getString(R.string.sms_plat);
    }

    @Override
    public int getIcon() {
        return R.drawable.share_icon_message;
    }

    public SMS(Activity activity) {
        super(activity);
    }

    @Override
    public void auth(AuthListener callback, boolean isgetUserInfo) {
    }

    @Override
    public void send(Bundle params) {

        String content = ShareUtils.getContent(mActivity, params.getString("content"), params.getString("content_url"));

        try {
            // First attempt: a view intent typed for the messaging app, with the body in the
            // sms_body extra.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.putExtra("sms_body", content);
            intent.setType("vnd.android-dir/mms-sms");
            mActivity.startActivity(intent);

            finishActivity();
        } catch (Exception e) {
            try {
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.putExtra("sms_body", content);
                // The smsto: URI carries a fixed recipient string; the body again travels in
                // sms_body.
                intent.setData(Uri.parse("smsto:" + Uri.encode("000")));
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                mActivity.startActivity(intent);

                // 跳出页面结束当初分享
                finishActivity();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    @Override
    public boolean isSessionValid() {
        return true;
    }

    @Override
    public boolean byThirdApp() {
        return true;
    }
}
