/*
 * Youzan user-info event that syncs the logged-in user into a Youzan page. With a stored token it
 * registers the user at once. With an empty token, if validation also fails, it opens login and
 * registers the user in the login callback.
 */
package com.zenbefen.android.wuxiwireless.webview;

import android.content.Context;
import android.text.TextUtils;

import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.user.LoginUtil;
import com.zenbefen.android.wuxiwireless.utils.UserUtil;
import com.youzan.sdk.YouzanSDK;
import com.youzan.sdk.YouzanUser;
import com.youzan.sdk.web.bridge.IBridgeEnv;
import com.youzan.sdk.web.event.UserInfoEvent;

/**
 * 类描述：向有赞页面同步用户信息
 */
public final class UserEvent extends UserInfoEvent {
	private Context mContext;

	public UserEvent(Context context) {
		this.mContext = context;
	}

	@Override
	public void call(final IBridgeEnv hook) {
		// Only an empty token goes through validation and login. A non-empty token is used
		// directly.
		if (TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
			if (!UserUtil.isValidateToken(mContext, Variable.SETTING_USER_TOKEN, Util.getFinalDb())) {
				LoginUtil.getInstance().goLogin(mContext, new LoginUtil.ILoginCallBackListener() {
					@Override
					public void loginCallBack(Context context) {
						initUserAgent(hook);
					}
				});
			}
		} else {
			initUserAgent(hook);
		}
	}

	private void initUserAgent(IBridgeEnv hook) {
		YouzanUser youzanUser = new YouzanUser();
		// The user id is the English app name from resources with the stored user id appended. The
		// gender is always sent as 1.
		youzanUser.setUserId(mContext.getString(R.string.appname_en) + Variable.SETTING_USER_ID);// 用于自定义的userId
		youzanUser.setAvatar(Variable.SETTING_USER_AVATAR);
		youzanUser.setNickName(Variable.SETTING_USER_NAME);
		youzanUser.setUserName(Variable.SETTING_USER_NAME);
		youzanUser.setGender(1);
		youzanUser.setTelephone(Variable.SETTING_USER_MOBILE);
		YouzanSDK.syncRegisterUser(hook.getWebView(), youzanUser);
	}
}
