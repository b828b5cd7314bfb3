// Stand-in for the mall SDK's debug log: writes to the Android log.
package net.norneria.android.common.log;

import android.util.Log;

public class DebugLog {
	public static void logMessage(String msg) {
		Log.d("ecom", msg);
	}

	public static void logError(Throwable e) {
		Log.e("ecom", "error", e);
	}
}
