/*
 * Base class for login result listeners. Every hook is a no-op, so a subclass overrides only the
 * events it handles. The public isDefindLoginGoBack flag starts false and can be set directly or
 * through its setter.
 */
package com.zenbefen.android.wuxiwireless.user;

import android.content.Context;

import com.zenbefen.android.library.basewx.bean.SettingBean;

public abstract class ILoginCallBack {
    public boolean isDefindLoginGoBack = false;

    public void loginCallBack(Context context) {

    }

    public void login(String name, String avatar, SettingBean sinaBean, String uid) {
    }


    public void handlerPlatCallBack() {
    }

    public void bindCallBack(Context context) {

    }

    public void loginGoBack(Context context) {
    }

    public void setDefindLoginGoBack(boolean isDefindLoginGoBack) {
        this.isDefindLoginGoBack = isDefindLoginGoBack;
    }
}
