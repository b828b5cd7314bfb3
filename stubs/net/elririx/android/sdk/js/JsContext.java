// Stand-in for the ad SDK's JS-bridge host: the app context, the SDK's id and version; it has no gateway or tracker.
package net.elririx.android.sdk.js;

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

	/** No ad gateway is reachable, so no gateway url can be made. */
	public String js_SDK_Handler_GetGwExtendUrl_RSD(RsdParams params) {
		return null;
	}

	/** No ad gateway is reachable, so no gateway url can be made. */
	public String js_SDK_Handler_GetGwExtendUrl_RandomKey(String target, String extra) {
		return null;
	}

	/** There is no tracking service. */
	public CopyResult js_Sdk_Handler_TrackEvent(String category, String action, String label, long value) {
		return CopyResult.UnSupport;
	}

	/** There is no tracking service. */
	public CopyResult js_Sdk_Handler_TrackView(String view) {
		return CopyResult.UnSupport;
	}
}
