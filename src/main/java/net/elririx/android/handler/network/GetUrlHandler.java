/*
 * Asks the JsContext for a gateway URL built from a target ("a", required) and an extra string
 * ("b"). The URL is returned under "d" of a code-0 response. A missing target gives code 2, while
 * a null context or a null URL gives code 3.
 */
package net.elririx.android.handler.network;

import net.elririx.android.sdk.js.Dispatcher;
import net.elririx.android.sdk.js.JsContext;
import net.elririx.android.sdk.js.handler.BaseArgHandler;
import net.elririx.android.util.json.JsonUtil;

import org.json.JSONObject;

public final class GetUrlHandler extends BaseArgHandler {
	@Override
	protected JSONObject toHandler(JsContext context, Dispatcher dispatcher, JSONObject args) {
		JSONObject result = null;
		try {
			do {
				if (null == context) {
					result = toSimpleCodeJson(3);
					break;
				}
				String target = JsonUtil.getString(args, "a", null);
				if (null == target) {
					result = toSimpleCodeJson(2);
					break;
				}
				// An absent "b" becomes an empty string, so the context call always receives a
				// non-null extra.
				String extra = JsonUtil.getString(args, "b", "");

				String url = context.js_SDK_Handler_GetGwExtendUrl_RandomKey(target, extra);
				if (null == url) {
					result = toSimpleCodeJson(3);
					break;
				}
				result = toSimpleCodeJson(0);
				result.put("d", url);
			} while (false);
		} catch (Throwable e) {
			result = null;
		}
		return result;
	}
}
