/*
 * Stand-in for the WeChat SDK's WXAPIFactory. The IWXAPI it makes answers as a user who backs out:
 * the app counts as installed, but every request is turned down (sendReq returns false) and no
 * answer ever comes back. The requests it turns down are kept (getTurnedDown()) for tests to read.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelbase.BaseReq;

import java.util.ArrayList;
import java.util.List;

/** Makes the WeChat API. */
public class WXAPIFactory {
	/**
	 * Static and never cleared here, so it gathers requests from every API this factory made;
	 * getTurnedDown hands out this live list.
	 */
	private static final List<BaseReq> sTurnedDown = new ArrayList<BaseReq>();

	public static IWXAPI createWXAPI(Context context, String appId) {
		return createWXAPI(context, appId, false);
	}

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				return true;
			}

			@Override
			public boolean isWXAppInstalled() {
				return true;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				sTurnedDown.add(req);
				return false;
			}
		};
	}

	/** Test hook: the requests turned down so far, oldest first. */
	public static List<BaseReq> getTurnedDown() {
		return sTurnedDown;
	}
}
