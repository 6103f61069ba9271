/*
 * Shares an image-and-text post to Qzone through the Tencent SDK object. The instance for the app
 * id in Constants is created in the constructor, and again in send if missing; send copies title,
 * content and content_url from the bundle into Qzone parameters, adds pic_url when present, and
 * calls shareToQzone from a new thread. Success and errors go to the ShareListener, and cancel
 * does nothing.
 */
package com.zenbefen.android.wuxiwireless.share;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.zenbefen.android.library.basewx.constant.Constants;
import com.zenbefen.android.wuxiwireless.R;
import com.tencent.connect.share.QzoneShare;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

/**
 * qq空间
 */
public class QQZone extends IShare {

    private Tencent mTencent;

    @Override
    public String getName() {
        return getString(R.string.q_zone_plat);
    }

    @Override
    public int getIcon() {
        return R.drawable.share_icon_qzone;
    }

    public QQZone(Activity activity) {
        super(activity);
        // mTencent is null in a new instance, so an instance is created on every construction.
        if (mTencent == null) {
            mTencent = Tencent.createInstance(Constants.TENCENT_ZONE_APP_ID, activity);
        }
    }

    @Override
    public void auth(AuthListener callback, boolean isgetUserInfo) {

    }

    @Override
    public void send(Bundle params) {

        if (mTencent == null) {
            mTencent = Tencent.createInstance(Constants.TENCENT_ZONE_APP_ID, mActivity);
        }

        final Bundle mParams = new Bundle();
        mParams.putInt(QzoneShare.SHARE_TO_QZONE_KEY_TYPE, QzoneShare.SHARE_TO_QZONE_TYPE_IMAGE_TEXT);
        mParams.putString(QzoneShare.SHARE_TO_QQ_TITLE, params.getString("title"));
        mParams.putString(QzoneShare.SHARE_TO_QQ_SUMMARY, params.getString("content"));
        mParams.putString(QzoneShare.SHARE_TO_QQ_TARGET_URL, params.getString("content_url"));

        ArrayList<String> imageUrls = new ArrayList<String>();
        // pic_url is first stored as a single string under the image key; the put after this block
        // replaces that entry with a list under the same key, holding this one URL or nothing.
        if (!TextUtils.isEmpty(params.getString("pic_url"))) {
            mParams.putString(QzoneShare.SHARE_TO_QQ_IMAGE_URL, params.getString("pic_url"));
            imageUrls.add(params.getString("pic_url"));
        }
        mParams.putStringArrayList(QzoneShare.SHARE_TO_QQ_IMAGE_URL, imageUrls);

        //这样可以直接分享多张图片到qq空间
        new Thread(new Runnable() {

            @Override
            public void run() {
                mTencent.shareToQzone(mActivity, mParams, new IUiListener() {
                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onError(UiError error) {
                        // A null UiError becomes an empty message.
                        shareListener.shareFail(error != null ? error.errorMessage : "");
                    }

                    @Override
                    public void onComplete(Object response) {
                        shareListener.shareSuccess();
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
