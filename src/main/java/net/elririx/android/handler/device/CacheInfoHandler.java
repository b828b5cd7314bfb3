/*
 * Reports storage figures to the script side: once both the JsContext and its application Context
 * are present, it reads the cache directory path and two space values from StorageUtils. These are
 * nested under key "d" of a code-0 response. A missing context gives code 3, and any thrown error
 * makes the method return null.
 */
package net.elririx.android.handler.device;

import android.content.Context;

import net.elririx.android.sdk.js.Dispatcher;
import net.elririx.android.sdk.js.JsContext;
import net.elririx.android.sdk.js.handler.BaseHandler;
import net.elririx.android.util.system.StorageUtils;

import org.json.JSONObject;

public final class CacheInfoHandler extends BaseHandler {
	@Override
	protected JSONObject toHandler(JsContext context, Dispatcher dispatcher) {
		JSONObject result = null;
		try {
			do {
				if (null == context) {
					result = toSimpleCodeJson(3);
					break;
				}
				Context acontext = context.getApplicationContext();
				if (null == acontext) {
					result = toSimpleCodeJson(3);
					break;
				}
				String cachePath = acontext.getCacheDir().getAbsolutePath();
				long space = StorageUtils.getSpace();
				long contextSpace = StorageUtils.getContextSpace(acontext);
				result = toSimpleCodeJson(0);
				JSONObject jd = new JSONObject();
				// The path is added only when it is not null, because org.json's put with a null
				// value removes the key instead of storing it.
				if (null != cachePath)
					jd.put("a", cachePath);
				jd.put("b", space);
				jd.put("c", contextSpace);
				result.put("d", jd);
			} while (false);
		} catch (Throwable e) {
			result = null;
		}
		return result;
	}
}
