/*
 * Deletes one cached entry by its "a" url through the ShortcutCache for the application context. A
 * missing js context or application context gives code 3, a missing url gives code 2, and any
 * throwable becomes a null reply.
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
 * Removes the cached data of a url; reports success either way.
 */
public final class DeleteCacheHandler extends BaseArgHandler {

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
            // The boolean from delete only chooses between two branches that both answer 0, so a
            // url that was never cached still looks like a successful delete to the caller.
            boolean deleted = ShortcutCache.getInstance(context).delete(accessUrl);
            if (deleted) {
                return toSimpleCodeJson(0);
            } else {
                return toSimpleCodeJson(0);
            }
        } catch (Throwable t) {
            return null;
        }
    }
}
