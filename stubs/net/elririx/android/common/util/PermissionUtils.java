// Stand-in for the ad SDK's launcher-shortcut permission check.
package net.elririx.android.common.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class PermissionUtils {
	public static boolean hasShortcutPermission(Context context) {
		return context.checkCallingOrSelfPermission("com.android.launcher.permission.INSTALL_SHORTCUT")
				== PackageManager.PERMISSION_GRANTED;
	}
}
