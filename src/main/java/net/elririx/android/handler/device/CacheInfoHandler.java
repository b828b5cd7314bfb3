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
				String a = acontext.getCacheDir().getAbsolutePath();
				long b = StorageUtils.getSpace();
				long c = StorageUtils.getContextSpace(acontext);
				result = toSimpleCodeJson(0);
				JSONObject jd = new JSONObject();
				if (null != a)
					jd.put("a", a);
				jd.put("b", b);
				jd.put("c", c);
				result.put("d", jd);
			} while (false);
		} catch (Throwable e) {
			result = null;
		}
		return result;
	}
}
