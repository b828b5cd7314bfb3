// Stands in for Umeng's MobclickAgent (usage analytics): calls are accepted and nothing is sent.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
