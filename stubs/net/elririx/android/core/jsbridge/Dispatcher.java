// Stand-in for the ad SDK core's JS-bridge dispatcher: runs posted work on the main thread.
package net.elririx.android.core.jsbridge;

import android.os.Handler;
import android.os.Looper;

public class Dispatcher {
	private final Handler handler = new Handler(Looper.getMainLooper());

	public boolean post(Runnable runnable) {
		return handler.post(runnable);
	}
}
