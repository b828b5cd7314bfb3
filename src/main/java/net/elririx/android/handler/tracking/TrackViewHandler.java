/*
 * Forwards a view name ("a", required) to the JsContext for tracking. The CopyResult is mapped to
 * a code the same way TrackEventHandler does: Success is 0, UnSupport is 4, and anything else is
 * 3. A missing name gives code 2.
 */
package net.elririx.android.handler.tracking;

import net.elririx.android.sdk.js.CopyResult;
import net.elririx.android.sdk.js.Dispatcher;
import net.elririx.android.sdk.js.JsContext;
import net.elririx.android.sdk.js.handler.BaseArgHandler;
import net.elririx.android.util.json.JsonUtil;

import org.json.JSONObject;

public final class TrackViewHandler extends BaseArgHandler {
	@Override
	protected JSONObject toHandler(JsContext context, Dispatcher dispatcher, JSONObject args) {
		JSONObject result = null;
		try {
			do {
				String view = JsonUtil.getString(args, "a", null);
				if (null == view) {
					result = toSimpleCodeJson(2);
					break;
				}
				CopyResult cr = context.js_Sdk_Handler_TrackView(view);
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
