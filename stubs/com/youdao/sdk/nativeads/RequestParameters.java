/* Stand-in for the Youdao ads SDK's RequestParameters: the (empty) targeting of an ad request. */
package com.youdao.sdk.nativeads;

/** Ad request settings. */
public class RequestParameters {

	public static class Builder {
		public RequestParameters build() {
			return new RequestParameters();
		}
	}
}
