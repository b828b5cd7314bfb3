// Stand-in for the ad SDK's JSON readers: a value, or the default when the key is absent.
package net.elririx.android.util.json;

import org.json.JSONObject;

public class JsonUtil {
	public static String getString(JSONObject json, String key, String def) {
		return json != null && json.has(key) && !json.isNull(key) ? json.optString(key, def) : def;
	}

	public static long getLong(JSONObject json, String key, long def) {
		return json != null ? json.optLong(key, def) : def;
	}

	public static int getInt(JSONObject json, String key, int def) {
		return json != null ? json.optInt(key, def) : def;
	}
}
