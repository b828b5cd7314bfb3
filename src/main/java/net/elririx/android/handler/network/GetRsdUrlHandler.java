/*
 * Builds an RsdParams from arguments "a" through "d", asks the JsContext for a gateway URL, and
 * returns it under "d" of a code-0 response. Only "a" is checked for presence before the params
 * object judges the whole set. Code 2 covers bad input, code 3 covers a missing context or a null
 * URL, and an exception returns null.
 */
package net.elririx.android.handler.network;

import net.elririx.android.sdk.js.Dispatcher;
import net.elririx.android.sdk.js.JsContext;
import net.elririx.android.sdk.js.RsdParams;
import net.elririx.android.sdk.js.handler.BaseArgHandler;
import net.elririx.android.util.json.JsonUtil;

import org.json.JSONObject;

public final class GetRsdUrlHandler extends BaseArgHandler {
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

				// "b" falls back to an empty string, not null, while "c" and "d" may stay null and
				// are left for isValid to judge.
				String extra = JsonUtil.getString(args, "b", "");
				String firstArg = JsonUtil.getString(args, "c", null);
				String secondArg = JsonUtil.getString(args, "d", null);
				RsdParams rsdParams = new RsdParams();
				rsdParams.setTarget(target);
				rsdParams.setExtra(extra);
				rsdParams.setFirstArg(firstArg);
				rsdParams.setSecondArg(secondArg);
				// Rejection here returns the same code 2 as a missing "a", so the caller cannot
				// tell the two apart.
				if (false == rsdParams.isValid()) {
					result = toSimpleCodeJson(2);
					break;
				}
				String url = context.js_SDK_Handler_GetGwExtendUrl_RSD(rsdParams);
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
