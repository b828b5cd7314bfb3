/*
 * Looks up the "a" url in the ShortcutCache for the application context and wraps the outcome in a
 * "d" object on top of a code-0 reply. Only missing contexts (code 3), a missing url (code 2) or a
 * throwable (null reply) change that, so a cache miss is still code 0.
 */
package net.elririx.android.jsbridge.cache;

import android.content.Context;

import net.elririx.android.common.json.JsonUtil;
import net.elririx.android.core.jsbridge.Dispatcher;
import net.elririx.android.core.jsbridge.JsContext;
import net.elririx.android.core.jsbridge.cache.CachedShortcut;
import net.elririx.android.core.jsbridge.cache.ShortcutCache;
import net.elririx.android.core.jsbridge.handler.BaseArgHandler;

import org.json.JSONObject;

/**
 * Looks up cached data for a url; "b" in the result is 0 when found and 1 when not.
 */
public final class QueryCacheHandler extends BaseArgHandler {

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
            CachedShortcut result = ShortcutCache.getInstance(context).query(accessUrl);
            JSONObject reply = toSimpleCodeJson(0);
            JSONObject data = new JSONObject();
            // On a miss, "a" is set to an empty string instead of being left out, so the reply has
            // the same two keys in both cases and callers must check "b" to tell the cases apart.
            if (result == null) {
                data.put("a", "");
                data.put("b", 1);
            } else {
                data.put("a", result.getData());
                data.put("b", 0);
            }
            reply.put("d", data);
            return reply;
        } catch (Throwable t) {
            return null;
        }
    }
}
