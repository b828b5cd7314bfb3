// Stands in for Umeng's FeedbackAgent (user feedback): there is no feedback service, so nothing is synced or shown.
package com.umeng.fb;

import android.content.Context;

public class FeedbackAgent {

	public FeedbackAgent(Context context) {
	}

	public void sync() {
	}

	public void startFeedbackActivity() {
	}
}
