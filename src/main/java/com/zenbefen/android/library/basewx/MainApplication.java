/*
 * Application subclass that starts the app's SDKs when the process starts and holds app-wide
 * state. onCreate stores the instance returned by getInstance. It then sets up the cloud backend
 * from string resources, the map SDK, WeChat registration and a payment SDK loaded through
 * reflection. It also keeps the activity set by callers, a lazily built cache of scaled emoticon
 * bitmaps, and an exit flag.
 */
package com.zenbefen.android.library.basewx;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.avos.avoscloud.AVOSCloud;
import com.baidu.mapapi.SDKInitializer;
import com.zenbefen.android.library.basewx.utils.SmileyMap;
import com.zenbefen.android.library.basewx.utils.Util;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MainApplication extends Application {

	private Activity mActivity;
	private boolean mIsExitApp = false;
	public static final String strKey = "YOUR_BAIDU_MAP_KEY";
	/**
	 * Set in onCreate; getInstance returns null before the application has been created.
	 */
	private static MainApplication mInstance = null;
	public boolean m_bKeyRight = true;
	/**
	 * Maps each emoticon key to its scaled bitmap, filled by getEmotionsTask; LinkedHashMap keeps
	 * the key order in which SmileyMap returned them.
	 */
	private Map<String, Bitmap> emotionsPic = new LinkedHashMap<String, Bitmap>();
	//微信appid
	public static final String wx_app_id = "YOUR_WECHAT_APP_ID";
	private IWXAPI wxApi;
	@Override
	public void onCreate() {
		super.onCreate();
		mInstance = this;
		AVOSCloud.initialize(this, getResources().getString(R.string.avos_id), getResources().getString(R.string.avos_key));
		this.initEngineManager(this);
		reg2Wx();
		//beeCloud支付
		initBeeCloud();
	}

	public static MainApplication getInstance() {
		return mInstance;
	}

	public Activity getActivity() {
		return mActivity;
	}
	public void setActivity(Activity mActivity) {
		this.mActivity = mActivity;
	}

	/**
	 * Synchronized so concurrent first calls build the cache once; if every asset fails to load,
	 * the map stays empty and the next call tries again.
	 */
	public synchronized Map<String, Bitmap> getEmotionsPics() {
		if (null != emotionsPic && emotionsPic.size() > 0) {
			return this.emotionsPic;
		} else {
			getEmotionsTask();
			return this.emotionsPic;
		}
	}
	private void getEmotionsTask(){
		Map<String, String> emotions = SmileyMap.getInstance().get();
		List<String> index = new ArrayList<String>();
		index.addAll(emotions.keySet());
		// Each key maps to a file name in the assets emoticon folder; a file that cannot be opened
		// prints its IOException and is skipped, as is a stream BitmapFactory cannot decode.
		for (String str : index) {
			String name = emotions.get(str);
			AssetManager am = MainApplication.getInstance().getAssets();

			InputStream is;
			try {
				is = am.open("sina_pic/" + name);
				Bitmap bitmap = BitmapFactory.decodeStream(is);
				if (null != bitmap) {
					// Scales to a 26 dp square using the activity stored by setActivity, which
					// must be set before the first call.
					Bitmap map = Bitmap.createScaledBitmap(bitmap,
							Util.dip2px(mActivity, 26), Util.dip2px(mActivity, 26), true);
					// createScaledBitmap can return the same bitmap when no resize is needed, so
					// the original is recycled only when it is a distinct object.
					if (bitmap != map) {
						bitmap.recycle();
						bitmap = map;
					}
					emotionsPic.put(str, bitmap);
				}

			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	public void initEngineManager(Context context) {
		SDKInitializer.initialize(this);//百度地图
	}

	//===============微信分享===============
	private void reg2Wx(){
		// Created with signature checking enabled by the third argument, then registered under the
		// same app id.
		wxApi = WXAPIFactory.createWXAPI(this, wx_app_id, true);
		/* 将应用的appId注册到微信 */
		wxApi.registerApp(wx_app_id);
	}
	//===============bee cloud===========
	private void initBeeCloud(){
		try {
			// Loaded reflectively so the app still starts without the payment library; a missing
			// class or method is printed and ignored, and the static setter is invoked with a null
			// receiver.
			Class bee = Class.forName("cn.beecloud.BeeCloud");
			Method method  = bee.getMethod("setAppIdAndSecret", String.class, String.class);
			method.invoke(null, getResources().getString(R.string.beecloud_appid), getResources().getString(R.string.beecloud_appkey));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/** 退出整个应用程序*/
	public void exitApp() {
		// Only records the request; nothing here finishes any activity.
		mIsExitApp = true;
	}

	/** 是否退出应用程序 */
	public boolean isExitApp() {
		return mIsExitApp;
	}
}
