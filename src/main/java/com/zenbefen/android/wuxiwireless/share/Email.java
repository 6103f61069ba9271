/*
 * Shares text by email: send builds the message body through ShareUtils from the bundle's content
 * and content_url, offers it to any app handling message/rfc822 through a system chooser, then
 * finishes the hosting activity. No login is involved, so auth does nothing and isSessionValid
 * returns true.
 */
package com.zenbefen.android.wuxiwireless.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zenbefen.android.wuxiwireless.R;

/**
 * 邮件分享
 */
public class Email extends IShare {

    @Override
    public String getName() {
        return getString(R.string.email_plat);
    }

    @Override
    public int getIcon() {
        return R.drawable.share_icon_email;
    }

    public Email(Activity activity) {
        super(activity);
    }

    @Override
    public void auth(AuthListener callback, boolean isgetUserInfo) {
    }

    @Override
    public void send(Bundle params) {

        String content = ShareUtils.getContent(mActivity, params.getString("content"),
                params.getString("content_url"));

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(android.content.Intent.EXTRA_EMAIL, "");
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share));
        intent.putExtra(Intent.EXTRA_TEXT, content);
        intent.setType("message/rfc822");
        // startActivity returns at once, so the finish that follows runs while the chosen mail app
        // opens.
        mActivity.startActivity(Intent.createChooser(intent, ""));

        // 跳出页面结束当初分享
        finishActivity();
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
