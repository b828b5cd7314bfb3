// Stand-in for the mall SDK's floating window: plain, it shows nothing.
package net.norneria.android.ecom.view.floating;

import android.content.Context;

public class FloatWindowManager {
	public static void show(Context context) {
	}

	public static boolean isShowing() {
		return false;
	}

	public static void hideWindow(Context context) {
	}

	public static void removeWindow(Context context) {
	}
}
