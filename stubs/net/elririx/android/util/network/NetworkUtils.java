// Stand-in for the payment SDK's APN helper: the active network's APN, or its type (wifi or mobile).
package net.elririx.android.util.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {
	public static String getApn(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		if (info == null) {
			return null;
		}
		if (info.getExtraInfo() != null) {
			return info.getExtraInfo();
		}
		return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
	}
}
