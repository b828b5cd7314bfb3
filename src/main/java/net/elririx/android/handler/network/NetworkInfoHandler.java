/*
 * Collects network state for the script side: whether a connection is up, the network type string,
 * and three permission checks. Every boolean is encoded as the integer 1 or 0, under keys "a",
 * "c", "d" and "e", with the type under "b". A missing application context gives code 3. Any
 * exception discards the result and returns null.
 */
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
				int connected = ConnectionUtils.isConnected(acontext) ? 1 : 0;
				String networkType = NetworkUtils.getNetworkType(acontext);
				int networkStatePermission = PermissionUtils.hasNetworkStatePermission(acontext) ? 1 : 0;
				int wifiStatePermission = PermissionUtils.hasWifiStatePermission(acontext) ? 1 : 0;
				int internetPermission = PermissionUtils.hasInternetPermission(acontext) ? 1 : 0;
				JSONObject jd = new JSONObject();
				jd.put("a", connected);
				// If getNetworkType returns null, org.json's put drops key "b" rather than storing
				// a null.
				jd.put("b", networkType);
				jd.put("c", networkStatePermission);
				jd.put("d", wifiStatePermission);
				jd.put("e", internetPermission);
				// The code-0 response is created only after every value has been read, so a
				// failure partway through leaves nothing half-built to return.
				result = toSimpleCodeJson(0);
				result.put("d", jd);
			} while (false);
		} catch (Throwable e) {
			result = null;
		}
		return result;
	}
}
