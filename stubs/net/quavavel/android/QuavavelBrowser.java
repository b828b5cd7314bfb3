// Stand-in for the payment SDK's payment page: there is no payment service, so no page opens and nothing is paid.
package net.quavavel.android;

import android.content.Context;

import java.util.List;

import net.elririx.android.util.log.Logger;

import org.apache.http.NameValuePair;

public class QuavavelBrowser {
	public static void postUrl(Context context, String title, String url, List<NameValuePair> params, int mode,
			Object extra1, Object extra2) {
		Logger.error("no payment service: " + title + " not opened");
	}
}
