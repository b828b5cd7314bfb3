// Stand-in for the mall SDK's view entry: opens the SDK's EcomBrowser on the mall page or on a given url.
package net.norneria.android.ecom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import net.norneria.android.EcomBrowser;
import net.norneria.android.core.browser.BrowserTarget;
import net.norneria.android.ecom.config.EcomSession;
import net.norneria.android.ecom.config.EcomUrls;

public class EcManager {
	private static int titleBarStyle;

	/** Style 1 shows the browser's top bar; other styles show only a close button. */
	public static void setTitleBarStyle(int style) {
		titleBarStyle = style;
	}

	public static void showEcomView(Context context) {
		EcomSession.setMallType(1);
		open(context, EcomUrls.mallUrl);
	}

	public static void showWebView(Context context, String url) {
		open(context, url);
	}

	private static void open(Context context, String url) {
		BrowserTarget target = titleBarStyle == 1 ? new BrowserTarget(url, 0x10, 0) : new BrowserTarget(url, 0, 3);
		Intent intent = new Intent(context, EcomBrowser.class);
		intent.putExtra("aca5522945c72310f9f22b333c68f2b3", target);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
