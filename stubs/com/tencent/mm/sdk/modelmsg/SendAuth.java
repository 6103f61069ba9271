/* Stand-in for the WeChat SDK's SendAuth: holds the sign-in request. */
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;

/** Signing in with WeChat. */
public class SendAuth {

	public static class Req extends BaseReq {
		public String scope;
		public String state;
	}
}
