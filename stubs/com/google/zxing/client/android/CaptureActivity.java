/*
 * Stand-in for the zxing scanner screen behind "<package>.STARTEWM". The scanner is a camera, which
 * this host lacks: this screen opens the result screen (action ACTION_RESULT, extra EXTRA_TEXT)
 * with the text that a test's own call to setTestText sets, else it closes as a cancelled scan.
 */
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class CaptureActivity extends Activity {

	public static final String ACTION_RESULT = "com.google.zxing.client.android.CAPTURE_RESULT";
	public static final String EXTRA_TEXT = "text";

	private static String testText;

	/** What the next scan reads; null makes it a cancelled scan. */
	public static void setTestText(String text) {
		testText = text;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (testText != null) {
			Intent intent = new Intent(ACTION_RESULT);
			intent.setPackage(getPackageName());
			intent.putExtra(EXTRA_TEXT, testText);
			startActivity(intent);
			setResult(RESULT_OK);
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
