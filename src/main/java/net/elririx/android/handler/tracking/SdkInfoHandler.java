/*
 * Returns SDK identity as a code-0 response: under "d", key "a" holds a fixed number and key "b"
 * holds an object with the SDK id and version read from the JsContext.
 */
package net.elririx.android.handler.tracking;

import net.elririx.android.sdk.js.Dispatcher;
import net.elririx.android.sdk.js.JsContext;
import net.elririx.android.sdk.js.handler.BaseHandler;

import org.json.JSONObject;

public final class SdkInfoHandler extends BaseHandler {
	@Override
	protected JSONObject toHandler(JsContext context, Dispatcher dispatcher) {
		JSONObject result = null;
		try {
			do {
				result = toSimpleCodeJson(0);
				JSONObject jd = new JSONObject();
				jd.put("a", 2013091001);
				JSONObject ji = new JSONObject();
				ji.put("a", context.js_SDK_Handler_GetSdkID());
				ji.put("b", context.js_SDK_Handler_GetSdkVersion());
				jd.put("b", ji);
				result.put("d", jd);
			} while (false);
		} catch (Throwable e) {
			// Any failure, including either context call throwing, drops the partly built response
			// and returns null.
			result = null;
		}
		return result;
	}
}
