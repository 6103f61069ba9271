/* Stand-in for the WeChat SDK's BaseReq: the base of the requests sent to WeChat. */
package com.tencent.mm.sdk.modelbase;

/** A request to the WeChat app. */
public abstract class BaseReq {
	/**
	 * Only transaction here; the WeChat SDK's BaseReq also declares getType and checkArgs.
	 */
	public String transaction;
}
