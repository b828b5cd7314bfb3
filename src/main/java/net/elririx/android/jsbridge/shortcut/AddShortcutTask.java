/*
 * Runnable that adds one prepared ShortcutData through the ShortcutManager for its context when
 * the dispatcher runs it.
 */
package net.elririx.android.jsbridge.shortcut;

import android.content.Context;

import net.elririx.android.core.jsbridge.shortcut.manager.ShortcutManager;
import net.elririx.android.core.jsbridge.shortcut.model.ShortcutData;

class AddShortcutTask implements Runnable {

	final ShortcutData shortcut;
	final AddShortcutHandler handler;
	final Context context;

	AddShortcutTask(AddShortcutHandler handler, Context context, ShortcutData shortcut) {
		this.handler = handler;
		this.context = context;
		this.shortcut = shortcut;
	}

	@Override public void run() {
		try {
			// Any throwable is swallowed, so the JS side, which got code 0 when the task was
			// posted, never learns of a failure here.
			ShortcutManager.getInstance(context).addShortcut(shortcut);
		} catch (Throwable t) {
			// failures while adding the shortcut are ignored
		}
	}
}
