/*
 * Base for each share platform: a subclass reports a display name and icon, may authorize, and
 * sends a Bundle of share fields, reporting the outcome through the ShareListener set beforehand.
 * Every helper here acts on the Activity in mActivity, so the constructor or setContext must
 * supply it before getString, showToast or finishActivity is called, since each of them
 * dereferences it.
 */
package com.zenbefen.android.wuxiwireless.share;

import android.app.Activity;
import android.os.Bundle;

import com.zenbefen.android.library.basewx.component.CustomToast;

/**
 * 分享接口
 */
public abstract class IShare {

    public interface AuthListener {

        void onComplete();

        void onCancel();

        void onFail();
    }

    public interface ShareListener {

        void startShare();

        void shareSuccess();

        void shareFail(String message);
    }

    // 授权监听
    protected AuthListener authListener;
    // 分享监听
    protected ShareListener shareListener;

    protected boolean isgetUserInfo = false;

    protected Activity mActivity;

    public IShare() {
    }

    public IShare(Activity activity) {
        this.mActivity = activity;
    }

    /**
     * The QQ and Qzone subclasses call this listener from their SDK callbacks without a null
     * check, so it must be set before send.
     */
    public void setShareListener(ShareListener shareListener) {
        this.shareListener = shareListener;
    }

    public abstract String getName();

    public abstract int getIcon();

    public abstract void auth(AuthListener authListener, boolean isGetUserInfo);

    public abstract void send(Bundle params);

    public abstract boolean isSessionValid();

    public abstract boolean byThirdApp();

    public void finishActivity() {
        mActivity.finish();
    }

    public void setContext(Activity mActivity) {
        this.mActivity = mActivity;
    }

    protected String getString(int id) {
        return mActivity.getString(id);
    }

    /**
     * Uses 0 as the toast type.
     */
    public void showToast(String content) {
        CustomToast.showToast(mActivity, content, 0);
    }

    public void showToast(String content, int type) {
        CustomToast.showToast(mActivity, content, type);
    }

    public void showToast(int stringId, int type) {
        CustomToast.showToast(mActivity, stringId, type);
    }

    public void showToast(int stringId, int duration, int type) {
        CustomToast.showToast(mActivity, stringId, duration, type);
    }

}
