// Stand-in for the mall SDK's desktop shortcut: asks the launcher for a shortcut opening the mall page.
package net.norneria.android.common.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import net.norneria.android.ecom.config.EcomUrls;

public class ShortcutUtil {
	public static void createShortcut(Context context) {
		Intent add = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		add.putExtra(Intent.EXTRA_SHORTCUT_NAME, "Mall");
		add.putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(Intent.ACTION_VIEW, Uri.parse(EcomUrls.mallUrl)));
		add.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
				Intent.ShortcutIconResource.fromContext(context, context.getApplicationInfo().icon));
		context.sendBroadcast(add);
	}
}
