// Stand-in for the ad SDK's permission checks of the network permissions.
package net.elririx.android.util.system;

import android.content.Context;
import android.content.pm.PackageManager;

public class PermissionUtils {
	private static boolean has(Context context, String permission) {
		return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}

	public static boolean hasNetworkStatePermission(Context context) {
		return has(context, "android.permission.ACCESS_NETWORK_STATE");
	}

	public static boolean hasWifiStatePermission(Context context) {
		return has(context, "android.permission.ACCESS_WIFI_STATE");
	}

	public static boolean hasInternetPermission(Context context) {
		return has(context, "android.permission.INTERNET");
	}
}
