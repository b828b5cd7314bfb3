// Stand-in for the mall SDK's "shortcut offered" flag (SharedPreferences).
package net.norneria.android.data.prefs;

import android.content.Context;

public class ShortcutPrefs {
	public static void setShortcutFlag(Context context, String flag) {
		context.getSharedPreferences("ecom_prefs", Context.MODE_PRIVATE).edit().putString("shortcut", flag).commit();
	}

	public static String getShortcutFlag(Context context) {
		return context.getSharedPreferences("ecom_prefs", Context.MODE_PRIVATE).getString("shortcut", "");
	}
}
