// Stand-in for the ad SDK's external-storage helper: state, free bytes and whether it can be written.
package net.elririx.android.util.system;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class DeviceUtils {
	public static String getState() {
		return Environment.getExternalStorageState();
	}

	public static long getSize() {
		return isEnabled() ? Environment.getExternalStorageDirectory().getUsableSpace() : 0;
	}

	public static long getContextSize(Context context) {
		File dir = context.getExternalFilesDir(null);
		return dir != null ? dir.getUsableSpace() : 0;
	}

	public static boolean isEnabled() {
		return Environment.MEDIA_MOUNTED.equals(getState());
	}

	public static boolean isContextEnabled(Context context) {
		return isEnabled() && context.getExternalFilesDir(null) != null;
	}
}
