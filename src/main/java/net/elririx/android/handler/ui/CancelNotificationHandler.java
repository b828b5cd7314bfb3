/*
 * Cancels a system notification by the id in "a" and returns code 0. A null JsContext returns null
 * before the try block, and a null application context breaks out with no code set, so both cases
 * return null rather than an error code.
 */
package net.elririx.android.handler.ui;

import android.app.NotificationManager;
import android.content.Context;

import net.elririx.android.sdk.js.Dispatcher;
import net.elririx.android.sdk.js.JsContext;
import net.elririx.android.sdk.js.handler.BaseArgHandler;
import net.elririx.android.util.json.JsonUtil;

import org.json.JSONObject;

public final class CancelNotificationHandler extends BaseArgHandler {
	@Override
	protected JSONObject toHandler(JsContext context, Dispatcher dispatcher, JSONObject args) {
		JSONObject result = null;
		if (null == context) {
			return result;
		}
		try {
			do {
				Context acontext = context.getApplicationContext();
				if (null == acontext)
					break;
				// When "a" is absent, the id is 0, so notification 0 is the one cancelled.
				int notificationId = JsonUtil.getInt(args, "a", 0);
				NotificationManager notificationManager = (NotificationManager) acontext
						.getSystemService(Context.NOTIFICATION_SERVICE);
				notificationManager.cancel(notificationId);
				result = toSimpleCodeJson(0);
			} while (false);
		} catch (Throwable e) {
		}
		return result;
	}
}
