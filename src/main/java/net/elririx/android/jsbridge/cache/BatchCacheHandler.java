/*
 * Reads an array "a" of entry objects, turns each usable one into a CachedShortcut, and stores the
 * whole list with one putAll call on the ShortcutCache for the application context. Entries whose
 * object, "a" url or "b" data is missing are skipped instead of failing the call, so a partly
 * broken array still caches the rest. The reply code is 0 when putAll reports success, 2 for a
 * missing or empty array, and 3 for a missing context or a refused store. Any throwable gives a
 * null reply.
 */
package net.elririx.android.jsbridge.cache;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import net.elririx.android.common.json.JsonUtil;
import net.elririx.android.core.jsbridge.Dispatcher;
import net.elririx.android.core.jsbridge.JsContext;
import net.elririx.android.core.jsbridge.cache.CachedShortcut;
import net.elririx.android.core.jsbridge.cache.ShortcutCache;
import net.elririx.android.core.jsbridge.handler.BaseArgHandler;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Caches several url/data pairs at once, all with the timeout given in the outer object.
 */
public final class BatchCacheHandler extends BaseArgHandler {

    @Override protected JSONObject toHandler(
            JsContext jsContext, Dispatcher dispatcher, JSONObject json) {
        try {
            if (jsContext == null) {
                return toSimpleCodeJson(3);
            }
            Context context = jsContext.getApplicationContext();
            if (context == null) {
                return toSimpleCodeJson(3);
            }
            JSONArray array = JsonUtil.optJSONArray(json, "a", null);
            if (array == null) {
                return toSimpleCodeJson(2);
            }
            int length = array.length();
            if (length <= 0) {
                return toSimpleCodeJson(2);
            }
            List<CachedShortcut> caches = new ArrayList<CachedShortcut>();
            for (int i = 0; i < length; ++i) {
                JSONObject entry = JsonUtil.optJSONObjectAt(array, i, null);
                if (entry == null) {continue;}
                String accessUrl = JsonUtil.optString(entry, "a", null);
                if (accessUrl == null) {continue;}
                String shortcutData = JsonUtil.optString(entry, "b", null);
                if (shortcutData == null) {continue;}
                // The timeout is read from the outer json, not from the entry, so every entry gets
                // the same value. Seconds become milliseconds: 60 gives 60000, and a missing "c"
                // gives 0.
                long timeout = JsonUtil.optLong(json, "c", 0L) * 1000L;
                if (timeout < 0) {
                    timeout = -1;
                }
                CachedShortcut shortcut = new CachedShortcut(accessUrl);
                // Urls that CachedShortcut rejects are dropped silently, the same way malformed
                // entries are.
                if (shortcut.isValid()) {
                    shortcut.setData(shortcutData);
                    shortcut.setTimeout(timeout);
                    caches.add(shortcut);
                }
            }
            boolean ok = ShortcutCache.getInstance(context).putAll(caches);
            if (ok) {
                return toSimpleCodeJson(0);
            } else {
                return toSimpleCodeJson(3);
            }
        } catch (Throwable t) {
            return null;
        }
    }
}
