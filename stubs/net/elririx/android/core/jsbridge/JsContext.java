// Stand-in for the ad SDK core's JS-bridge host: the app context, the SDK's id and version; the host has no copy-to-browser feature.
package net.elririx.android.core.jsbridge;

import android.content.Context;

public class JsContext {
	private final Context context;
	private final String sdkId;
	private final int sdkVersion;

	public JsContext(Context context, String sdkId, int sdkVersion) {
		this.context = context;
		this.sdkId = sdkId;
		this.sdkVersion = sdkVersion;
	}

	public Context getApplicationContext() {
		return context.getApplicationContext();
	}

	public String js_SDK_Handler_GetSdkID() {
		return sdkId;
	}

	public int js_SDK_Handler_GetSdkVersion() {
		return sdkVersion;
	}

	public CopyResult js_SDK_Handler_CopyBrowser(ShortcutInfo info) {
		return CopyResult.UnSupport;
	}
}
