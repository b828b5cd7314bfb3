// Stand-in for the ad SDK core's in-memory url-to-icon map.
package net.elririx.android.core.jsbridge;

import java.util.HashMap;
import java.util.Map;

public class ShortcutIconStore {
	private static final ShortcutIconStore INSTANCE = new ShortcutIconStore();
	private final Map<String, String> map = new HashMap<String, String>();

	public static ShortcutIconStore getInstance() {
		return INSTANCE;
	}

	public synchronized void put(String url, String value) {
		map.put(url, value);
	}
}
