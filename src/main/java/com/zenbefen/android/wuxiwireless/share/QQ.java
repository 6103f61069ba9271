/*
 * Shares a link card to QQ through the QQ SDK. A QQAuth for the app id in Constants and a QQShare
 * bound to its token are created in the constructor, and again in send if both are missing; send
 * maps the bundle's title, content, content_url and pic_url keys into QQShare parameters and calls
 * shareToQQ from a new thread. Completion and error reach the ShareListener, while cancel is
 * ignored.
 */
package com.zenbefen.android.wuxiwireless.share;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.zenbefen.android.library.basewx.constant.Constants;
import com.zenbefen.android.wuxiwireless.R;
import com.tencent.connect.auth.QQAuth;
import com.tencent.connect.share.QQShare;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.util.Map;

/**
 * QQ分享
 */
public class QQ extends IShare {

    private QQShare mQQShare = null;
    public QQAuth mQQAuth;

    public QQ(Activity activity) {
        super(activity);
        // Both fields are null in a new instance, so this branch runs on every construction.
        if (mQQAuth == null && mQQShare == null) {
            mQQAuth = QQAuth.createInstance(Constants.TENCENT_ZONE_APP_ID, activity);
            mQQShare = new QQShare(activity, mQQAuth.getQQToken());
        }
    }

    @Override
    public String getName() {
        return getString(R.string.qq_plat);
    }

    @Override
    public int getIcon() {
        return R.drawable.share_icon_qq;
    }

    /**
     * Reads the icon under the key qq; a missing key makes the unboxing throw
     * NullPointerException.
     */
    public int getIcon(Map<String, Integer> maps) {
        return maps.get("qq");
    }

    @Override
    public void auth(AuthListener callback, boolean isgetUserInfo) {
    }

    @Override
    public void send(final Bundle params) {

        if (mQQAuth == null && mQQShare == null) {
            mQQAuth = QQAuth.createInstance(Constants.TENCENT_ZONE_APP_ID, mActivity);
            mQQShare = new QQShare(mActivity, mQQAuth.getQQToken());
        }

        final Bundle mParams = new Bundle();
        mParams.putString(QQShare.SHARE_TO_QQ_TITLE, params.getString("title"));
        mParams.putString(QQShare.SHARE_TO_QQ_SUMMARY, params.getString("content"));
        mParams.putString(QQShare.SHARE_TO_QQ_TARGET_URL, params.getString("content_url"));

        // An image URL is attached only when pic_url is non-empty and not the literal string
        // "undefined"; otherwise the key is left out.
        if (!TextUtils.isEmpty(params.getString("pic_url")) && !"undefined".equals(params.getString("pic_url"))) {
            mParams.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, params.getString("pic_url"));
        }
        mParams.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);

        new Thread(new Runnable() {

            @Override
            public void run() {
                mQQShare.shareToQQ(mActivity, mParams, new IUiListener() {
                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onComplete(Object response) {
                        shareListener.shareSuccess();
                    }

                    @Override
                    public void onError(UiError error) {
                        // A null UiError is reported as an empty message.
                        shareListener.shareFail(error != null ? error.errorMessage : "");
                    }
                });
            }
        }).start();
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
