package com.zenbefen.android.wuxiwireless;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
