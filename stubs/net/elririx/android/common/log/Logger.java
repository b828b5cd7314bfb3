// Stand-in for the ad SDK's error logger: writes to the Android log.
package net.elririx.android.common.log;

import android.util.Log;

public class Logger {
	public static void error(Throwable e) {
		Log.e("elririx", "error", e);
	}
}
