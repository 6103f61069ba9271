/*
 * Finishes as soon as it is created, with RESULT_CANCELED and no layout, so the caller always sees
 * a cancelled sign-in.
 */
package com.zenbefen.android.wuxiwireless.share;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the Tencent weibo sign-in page that LoginBaseActivity opens when the Tencent weibo
 * client is missing. Sign-in services are not rebuilt here: the page closes at once as a user who
 * cancels, so no token is saved.
 */
public class Authorize extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The result must be set before finish for the caller to receive it.
		setResult(RESULT_CANCELED);
		finish();
	}
}
