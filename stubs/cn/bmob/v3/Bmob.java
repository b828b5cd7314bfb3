// Stand-in for the Bmob cloud SDK entry point: records the application id; all data stays on the phone.
package cn.bmob.v3;

import android.content.Context;

public class Bmob {
	static final String STORE = "bmob_stand_in";

	public static void initialize(Context context, String appId) {
		BmobStore.prefs(context).edit().putString("appId", appId).commit();
	}
}
