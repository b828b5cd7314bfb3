// Stand-in for the ad SDK core's url-to-icon store: plain, nothing reads it, so it keeps nothing.
package net.elririx.android.core.jsbridge;

public class ShortcutIconStore {
	private static final ShortcutIconStore INSTANCE = new ShortcutIconStore();

	public static ShortcutIconStore getInstance() {
		return INSTANCE;
	}

	public void put(String url, String value) {
	}
}
