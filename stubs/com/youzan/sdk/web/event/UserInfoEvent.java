/* Stand-in for the Youzan shop SDK's UserInfoEvent: a shop page asks for the app user; the subclass answers. */
package com.youzan.sdk.web.event;

import com.youzan.sdk.web.bridge.IBridgeEnv;

/** A shop page's request for the user. */
public abstract class UserInfoEvent {
	public abstract void call(IBridgeEnv env);
}
