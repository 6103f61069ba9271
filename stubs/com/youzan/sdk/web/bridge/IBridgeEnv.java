/* Stand-in for the Youzan shop SDK's IBridgeEnv: the page a bridge event comes from. */
package com.youzan.sdk.web.bridge;

import android.webkit.WebView;

/** Where a bridge event happens. */
public interface IBridgeEnv {
	WebView getWebView();
}
