// Stand-in for the payment SDK's settings store (SharedPreferences).
package net.elririx.android.base.prefs;

import android.content.Context;

public class PrefsStore {
	private static void save(Context context, String key, String value) {
		context.getSharedPreferences("sdk_prefs", Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	public static void saveAppId(Context context, String appId) {
		save(context, "appId", appId);
	}

	public static void saveAppSecret(Context context, String appSecret) {
		save(context, "appSecret", appSecret);
	}
}
