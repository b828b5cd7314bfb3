// Stand-in for the payment SDK's Android id helper.
package net.elririx.android.util;

import android.content.Context;
import android.provider.Settings;

public class DeviceIdUtils {
	public static String getAndroidId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
