// Stand-in for the ad SDK's null-safe JSON readers: a value, or the default when the object or key is absent.
package net.elririx.android.common.json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {
	public static String optString(JSONObject json, String key, String def) {
		return json != null && json.has(key) && !json.isNull(key) ? json.optString(key, def) : def;
	}

	public static String getString(JSONObject json, String key, String def) {
		return optString(json, key, def);
	}

	public static long optLong(JSONObject json, String key, long def) {
		return json != null ? json.optLong(key, def) : def;
	}

	public static int getInt(JSONObject json, String key, int def) {
		return json != null ? json.optInt(key, def) : def;
	}

	public static double getDouble(JSONObject json, String key, double def) {
		return json != null ? json.optDouble(key, def) : def;
	}

	public static JSONArray optJSONArray(JSONObject json, String key, JSONArray def) {
		JSONArray a = json != null ? json.optJSONArray(key) : null;
		return a != null ? a : def;
	}

	public static JSONObject optJSONObject(JSONObject json, String key, JSONObject def) {
		JSONObject o = json != null ? json.optJSONObject(key) : null;
		return o != null ? o : def;
	}

	public static JSONObject optJSONObjectAt(JSONArray array, int index, JSONObject def) {
		JSONObject o = array != null ? array.optJSONObject(index) : null;
		return o != null ? o : def;
	}

	/** The object the text holds, or null when it holds none. */
	public static JSONObject parseJsonObject(String text) {
		try {
			return text != null ? new JSONObject(text) : null;
		} catch (JSONException e) {
			return null;
		}
	}
}
