/*
 * Builds a ShortcutData from the JSON arguments and, if the app holds the shortcut permission,
 * posts an AddShortcutTask to the dispatcher, so the shortcut is added later and not during this
 * call. Code 0 therefore means only that post accepted the task. Code 3 covers a rejected post or
 * missing contexts, and code 2 a missing name. A missing permission or any throwable gives a null
 * reply.
 */
package net.elririx.android.jsbridge.shortcut;

import android.content.Context;

import net.elririx.android.common.json.JsonUtil;
import net.elririx.android.common.util.PermissionUtils;
import net.elririx.android.core.jsbridge.Dispatcher;
import net.elririx.android.core.jsbridge.JsContext;
import net.elririx.android.core.jsbridge.handler.BaseArgHandler;
import net.elririx.android.core.jsbridge.shortcut.model.ShortcutData;

import org.json.JSONObject;

/**
 * Adds a shortcut described by the JSON arguments; the work itself is posted to the dispatcher.
 */
public final class AddShortcutHandler extends BaseArgHandler {

	@Override protected JSONObject toHandler(
			final JsContext jsContext, Dispatcher dispatcher, JSONObject json) {
		try {
			if (jsContext == null) {
				return toSimpleCodeJson(3);
			}

			Context context = jsContext.getApplicationContext();
			if (context == null) {
				return toSimpleCodeJson(3);
			}

			final String shortcutName = JsonUtil.optString(json, "a", null);
			if (shortcutName == null) {
				return toSimpleCodeJson(2);
			}
			String shortcutTarget = JsonUtil.optString(json, "b", null);
			// Only the name is required. A missing "c" falls back to a fixed default type string,
			// and other missing fields stay null.
			String shortcutType = JsonUtil.optString(json, "c", "网页快捷方式");
			String iconPath = null, iconAddr = null;
			try {
				JSONObject icon = JsonUtil.optJSONObject(json, "d", null);
				if (icon != null) {
					iconPath = JsonUtil.optString(icon, "a", null);
					// The icon address in "d"."b" is read only when an icon path is present.
					if (iconPath != null) {
						iconAddr = JsonUtil.optString(icon, "b", null);
					}
				}
			} catch (Throwable t) {
				// a broken icon description only drops the icon address
			}
			String desc = JsonUtil.optString(json, "e", null);
			String extra = JsonUtil.optString(json, "f", null);

			ShortcutData data = new ShortcutData();
			data.setDesc(desc);
			data.setIconPath(iconPath);
			data.setIconAddr(iconAddr);
			data.setTarget(shortcutTarget);
			data.setType(shortcutType);
			data.setName(shortcutName);
			data.setExtra(extra);

			boolean ok = PermissionUtils.hasShortcutPermission(context);
			if (ok) {
				boolean res = dispatcher.post(new AddShortcutTask(this, context, data));
				if (res) {
					return toSimpleCodeJson(0);
				} else {
					return toSimpleCodeJson(3);
				}
			} else {
				// Lacking the permission gives the same null reply as an exception does.
				return null;
			}
		} catch (Throwable err) {
			return null;
		}
	}
}
