package net.elririx.android.handler.network;

import android.content.Context;

import net.elririx.android.sdk.js.Dispatcher;
import net.elririx.android.sdk.js.JsContext;
import net.elririx.android.sdk.js.handler.BaseHandler;
import net.elririx.android.util.net.ConnectionUtils;
import net.elririx.android.util.net.NetworkUtils;
import net.elririx.android.util.system.PermissionUtils;

import org.json.JSONObject;

public final class NetworkInfoHandler extends BaseHandler {
	@Override
	protected JSONObject toHandler(JsContext context, Dispatcher dispatcher) {
		JSONObject result = null;
		try {
			do {
				Context acontext = context.getApplicationContext();
				if (null == acontext) {
					result = toSimpleCodeJson(3);
					break;
				}
				// flags are sent as 1/0
				int a = ConnectionUtils.isConnected(acontext) ? 1 : 0;
				String b = NetworkUtils.getNetworkType(acontext);
				int c = PermissionUtils.hasNetworkStatePermission(acontext) ? 1 : 0;
				int d = PermissionUtils.hasWifiStatePermission(acontext) ? 1 : 0;
				int e = PermissionUtils.hasInternetPermission(acontext) ? 1 : 0;
				JSONObject jd = new JSONObject();
				jd.put("a", a);
				jd.put("b", b);
				jd.put("c", c);
				jd.put("d", d);
				jd.put("e", e);
				result = toSimpleCodeJson(0);
				result.put("d", jd);
			} while (false);
		} catch (Throwable e) {
			result = null;
		}
		return result;
	}
}
