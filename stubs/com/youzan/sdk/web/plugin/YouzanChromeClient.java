/*
 * Stand-in for the Youzan shop SDK's YouzanChromeClient: a plain WebChromeClient with the
 * (acceptType-only) file chooser entry that subclasses override; here it picks nothing.
 */
package com.youzan.sdk.web.plugin;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

/** The chrome client for shop pages. */
public class YouzanChromeClient extends WebChromeClient {

	public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
	}
}
