// Stand-in for the payment SDK's url builder: there is no payment host.
package net.quavavel.android.url;

import android.content.Context;

public class UrlBuilder {
	public static String getPayUrl(Context context) {
		return null;
	}
}
