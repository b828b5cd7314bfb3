/*
 * Reports device figures to the script side: once both contexts are present, it gathers a state
 * string, two sizes and two enabled flags from DeviceUtils and nests them under "d" of a code-0
 * response. A missing context gives code 3, and any exception returns null.
 */
package net.elririx.android.handler.device;

import android.content.Context;

import net.elririx.android.sdk.js.Dispatcher;
import net.elririx.android.sdk.js.JsContext;
import net.elririx.android.sdk.js.handler.BaseHandler;
import net.elririx.android.util.system.DeviceUtils;

import org.json.JSONObject;

public final class DeviceInfoHandler extends BaseHandler {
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
				String state = DeviceUtils.getState();
				long size = DeviceUtils.getSize();
				long contextSize = DeviceUtils.getContextSize(acontext);
				boolean enabled = DeviceUtils.isEnabled();
				boolean contextEnabled = DeviceUtils.isContextEnabled(acontext);
				result = toSimpleCodeJson(0);
				JSONObject jd = new JSONObject();
				// A null state leaves key "a" out of the nested object entirely rather than
				// storing a null.
				if (null != state)
					jd.put("a", state);
				jd.put("b", size);
				jd.put("c", contextSize);
				// The flags are stored as JSON booleans, unlike NetworkInfoHandler, which sends
				// its flags as 1/0 integers.
				jd.put("d", enabled);
				jd.put("e", contextEnabled);
				result.put("d", jd);
			} while (false);
		} catch (Throwable e) {
			result = null;
		}
		return result;
	}
}
