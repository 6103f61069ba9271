/* Stand-in for the Youzan shop SDK's ShareDataEvent: a shop page hands over share data; the subclass shares it. */
package com.youzan.sdk.web.event;

import com.youzan.sdk.model.goods.GoodsShareModel;
import com.youzan.sdk.web.bridge.IBridgeEnv;

/** A shop page's share request. */
public abstract class ShareDataEvent {
	public abstract void call(IBridgeEnv env, GoodsShareModel data);
}
