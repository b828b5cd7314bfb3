/*
 * Forwards a tracking event to the JsContext. Category, action and label are required strings, and
 * the numeric value defaults to 0. The CopyResult returned is mapped to a code: Success gives 0,
 * UnSupport gives 4, and anything else gives 3. Missing strings give code 2.
 */
package net.elririx.android.handler.tracking;

import net.elririx.android.sdk.js.CopyResult;
import net.elririx.android.sdk.js.Dispatcher;
import net.elririx.android.sdk.js.JsContext;
import net.elririx.android.sdk.js.handler.BaseArgHandler;
import net.elririx.android.util.json.JsonUtil;

import org.json.JSONObject;

public final class TrackEventHandler extends BaseArgHandler {
	@Override
	protected JSONObject toHandler(JsContext context, Dispatcher dispatcher, JSONObject args) {
		JSONObject result = null;
		try {
			do {
				String category = JsonUtil.getString(args, "a", null);
				String action = JsonUtil.getString(args, "b", null);
				String label = JsonUtil.getString(args, "c", null);
				// A single missing field rejects the whole event, so none of the three is ever
				// passed on as null.
				if (null == category || null == action || null == label) {
					result = toSimpleCodeJson(2);
					break;
				}
				long value = JsonUtil.getLong(args, "d", 0L);
				CopyResult cr = context.js_Sdk_Handler_TrackEvent(category, action, label, value);
				// Starting at 3 means every CopyResult other than the two listed below falls
				// through the default branch to 3.
				int ret = 3;
				switch (cr) {
				case Success:
					ret = 0;
					break;
				case UnSupport:
					ret = 4;
					break;
				default:
					break;
				}
				result = toSimpleCodeJson(ret);
			} while (false);
		} catch (Throwable e) {
		}
		return result;
	}
}
