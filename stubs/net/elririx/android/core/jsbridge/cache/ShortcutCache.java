// Stand-in for the ad SDK core's page-data cache: url -> data with an expiry, kept in SharedPreferences.
package net.elririx.android.core.jsbridge.cache;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.List;

import org.json.JSONObject;

public class ShortcutCache {
	private final SharedPreferences prefs;

	private ShortcutCache(Context context) {
		prefs = context.getApplicationContext().getSharedPreferences("shortcut_cache", Context.MODE_PRIVATE);
	}

	public static ShortcutCache getInstance(Context context) {
		return new ShortcutCache(context);
	}

	/** A timeout of 0 or less keeps the data until it is deleted. */
	private static String row(String data, long timeoutMs) throws Exception {
		long expires = timeoutMs > 0 ? System.currentTimeMillis() + timeoutMs : -1;
		return new JSONObject().put("data", data).put("expires", expires).toString();
	}

	public boolean put(String url, String data, long timeoutMs) {
		try {
			return prefs.edit().putString(url, row(data, timeoutMs)).commit();
		} catch (Exception e) {
			return false;
		}
	}

	public boolean putAll(List<CachedShortcut> list) {
		try {
			SharedPreferences.Editor editor = prefs.edit();
			for (CachedShortcut c : list) {
				editor.putString(c.url, row(c.data, c.timeout));
			}
			return editor.commit();
		} catch (Exception e) {
			return false;
		}
	}

	public boolean delete(String url) {
		boolean had = prefs.contains(url);
		prefs.edit().remove(url).commit();
		return had;
	}

	/** The data of a url, or null when there is none or it has expired. */
	public CachedShortcut query(String url) {
		try {
			String s = prefs.getString(url, null);
			if (s == null) {
				return null;
			}
			JSONObject row = new JSONObject(s);
			long expires = row.getLong("expires");
			if (expires > 0 && expires < System.currentTimeMillis()) {
				delete(url);
				return null;
			}
			CachedShortcut c = new CachedShortcut(url);
			c.setData(row.getString("data"));
			c.setTimeout(expires);
			return c;
		} catch (Exception e) {
			return null;
		}
	}
}
