/* Stand-in for Umeng feedback's FeedbackAgent: syncs nothing and opens no feedback screen. */
package com.umeng.fb;

import android.content.Context;

/** User feedback; all no-ops. */
public class FeedbackAgent {

	public FeedbackAgent(Context context) {
	}

	public void sync() {
	}

	public void startFeedbackActivity() {
	}
}
