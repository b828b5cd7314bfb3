// Stand-in for the payment SDK's tagged logger: writes to the Android log while enabled.
package net.elririx.android.util.log;

import android.util.Log;

public class Logger {
	private static String tag = "sdk";
	private static boolean enabled;

	public static void setTag(String t) {
		tag = t;
	}

	public static void setEnabled(boolean e) {
		enabled = e;
	}

	public static void debug(String msg) {
		if (enabled) {
			Log.d(tag, msg);
		}
	}

	public static void error(String msg) {
		if (enabled) {
			Log.e(tag, msg);
		}
	}

	public static void logException(Throwable e) {
		if (enabled) {
			Log.e(tag, "exception", e);
		}
	}
}
