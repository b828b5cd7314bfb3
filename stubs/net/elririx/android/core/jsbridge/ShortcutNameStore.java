// Stand-in for the ad SDK core's url-to-title store: plain, nothing reads it, so it keeps nothing.
package net.elririx.android.core.jsbridge;

public class ShortcutNameStore {
	private static final ShortcutNameStore INSTANCE = new ShortcutNameStore();

	public static ShortcutNameStore getInstance() {
		return INSTANCE;
	}

	public void put(String url, String value) {
	}
}
