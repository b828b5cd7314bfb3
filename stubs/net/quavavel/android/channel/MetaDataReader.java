// Stand-in for the payment SDK's manifest meta-data reader.
package net.quavavel.android.channel;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class MetaDataReader {
	public static int getInt(Context context, String key, int def) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			return info.metaData != null ? info.metaData.getInt(key, def) : def;
		} catch (PackageManager.NameNotFoundException e) {
			return def;
		}
	}
}
