// Stand-in for the ad SDK core's shortcut maker: asks the launcher to add a shortcut opening the target url.
package net.elririx.android.core.jsbridge.shortcut.manager;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import net.elririx.android.core.jsbridge.shortcut.model.ShortcutData;

public class ShortcutManager {
	private final Context context;

	private ShortcutManager(Context context) {
		this.context = context.getApplicationContext();
	}

	public static ShortcutManager getInstance(Context context) {
		return new ShortcutManager(context);
	}

	public void addShortcut(ShortcutData data) {
		Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse(data.getTarget()));
		Intent add = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		add.putExtra(Intent.EXTRA_SHORTCUT_NAME, data.getName());
		add.putExtra(Intent.EXTRA_SHORTCUT_INTENT, open);
		add.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
				Intent.ShortcutIconResource.fromContext(context, context.getApplicationInfo().icon));
		context.sendBroadcast(add);
	}
}
