// Stand-in for the mall SDK's session state: mall type, open browsers and the last exit time.
package net.norneria.android.ecom.config;

public class EcomSession {
	private static int mallType;
	private static int openBrowsers;
	private static long lastExit;

	/** 0 is the floating-window mall, 1 the full-screen mall. */
	public static int getMallType() {
		return mallType;
	}

	public static void setMallType(int type) {
		mallType = type;
	}

	/** 0 reloads the page on pull-to-refresh. */
	public static int getRefreshMode() {
		return 0;
	}

	public static synchronized void onBrowserOpened() {
		openBrowsers++;
	}

	public static synchronized void onBrowserClosed() {
		if (openBrowsers > 0) {
			openBrowsers--;
		}
	}

	public static void recordExit() {
		lastExit = System.currentTimeMillis();
	}
}
