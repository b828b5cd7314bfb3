// Stand-in for the mall SDK's set-up entry: keeps the app's mall id and secret; it talks to no server.
package net.norneria.android;

import android.content.Context;

public class EcomManager {
	private final Context context;

	private EcomManager(Context context) {
		this.context = context.getApplicationContext();
	}

	public static EcomManager getInstance(Context context) {
		return new EcomManager(context);
	}

	public void init(String appId, String appSecret, boolean testMode) {
		context.getSharedPreferences("ecom_prefs", Context.MODE_PRIVATE).edit().putString("appId", appId)
				.putString("appSecret", appSecret).putBoolean("testMode", testMode).commit();
	}
}
