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
				String a = DeviceUtils.getState();
				long b = DeviceUtils.getSize();
				long c = DeviceUtils.getContextSize(acontext);
				boolean d = DeviceUtils.isEnabled();
				boolean e = DeviceUtils.isContextEnabled(acontext);
				result = toSimpleCodeJson(0);
				JSONObject jd = new JSONObject();
				if (null != a)
					jd.put("a", a);
				jd.put("b", b);
				jd.put("c", c);
				jd.put("d", d);
				jd.put("e", e);
				result.put("d", jd);
			} while (false);
		} catch (Throwable e) {
			result = null;
		}
		return result;
	}
}
