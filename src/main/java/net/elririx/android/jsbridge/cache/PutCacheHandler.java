/*
 * Stores one "b" data string under an "a" url in the ShortcutCache for the application context,
 * with an expiry taken from "c". Missing contexts give code 3, a missing url or data gives code 2,
 * and a throwable gives a null reply. Otherwise the put result chooses 0 or 3.
 */
package net.elririx.android.jsbridge.cache;

import android.content.Context;

import net.elririx.android.common.json.JsonUtil;
import net.elririx.android.core.jsbridge.Dispatcher;
import net.elririx.android.core.jsbridge.JsContext;
import net.elririx.android.core.jsbridge.cache.ShortcutCache;
import net.elririx.android.core.jsbridge.handler.BaseArgHandler;

import org.json.JSONObject;

/**
 * Caches data for a url; the timeout comes in seconds and a negative one becomes -1.
 */
public final class PutCacheHandler extends BaseArgHandler {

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
            String accessUrl = JsonUtil.optString(json, "a", null);
            if (accessUrl == null) {
                return toSimpleCodeJson(2);
            }
            String data = JsonUtil.optString(json, "b", null);
            if (data == null) {
                return toSimpleCodeJson(2);
            }
            // Seconds are scaled to milliseconds: 30 becomes 30000, a missing "c" stays 0, and -5
            // becomes -5000 before it is clamped to -1 below.
            long timeout = JsonUtil.optLong(json, "c", 0L) * 1000L;
            if (timeout < 0) {
                timeout = -1;
            }
            // Code 3 here means the cache refused the put, not that an argument was bad.
            boolean ok = ShortcutCache.getInstance(context).put(accessUrl, data, timeout);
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
