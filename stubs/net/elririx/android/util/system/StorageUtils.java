// Stand-in for the ad SDK's storage helper: free bytes of the phone's data storage and of the app's own files.
package net.elririx.android.util.system;

import android.content.Context;
import android.os.Environment;

public class StorageUtils {
	public static long getSpace() {
		return Environment.getDataDirectory().getUsableSpace();
	}

	public static long getContextSpace(Context context) {
		return context.getFilesDir().getUsableSpace();
	}
}
