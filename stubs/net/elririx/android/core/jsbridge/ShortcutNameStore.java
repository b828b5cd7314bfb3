// Stand-in for the ad SDK core's in-memory url-to-title map.
package net.elririx.android.core.jsbridge;

import java.util.HashMap;
import java.util.Map;

public class ShortcutNameStore {
	private static final ShortcutNameStore INSTANCE = new ShortcutNameStore();
	private final Map<String, String> map = new HashMap<String, String>();

	public static ShortcutNameStore getInstance() {
		return INSTANCE;
	}

	public synchronized void put(String url, String value) {
		map.put(url, value);
	}
}
