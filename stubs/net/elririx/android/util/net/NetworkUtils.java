// Stand-in for the ad SDK's network-type helper: the active network's type name, "none" without one.
package net.elririx.android.util.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {
	public static String getNetworkType(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		return info != null ? info.getTypeName().toLowerCase() : "none";
	}
}
