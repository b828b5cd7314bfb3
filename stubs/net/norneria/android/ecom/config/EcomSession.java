// Stand-in for the mall SDK's session state: the mall type; browser opening, closing and exit are only noted.
package net.norneria.android.ecom.config;

public class EcomSession {
	private static int mallType;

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

	public static void onBrowserOpened() {
	}

	public static void onBrowserClosed() {
	}

	public static void recordExit() {
	}
}
