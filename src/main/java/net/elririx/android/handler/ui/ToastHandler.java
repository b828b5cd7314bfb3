/*
 * Shows a toast on behalf of the script side. It checks the contexts and requires a message in
 * "a", returning code 2 without it. The ToastRunnable is handed to the Dispatcher rather than
 * shown directly. Missing contexts return null rather than an error code.
 */
package net.elririx.android.handler.ui;

import android.content.Context;
import android.widget.Toast;

import net.elririx.android.sdk.js.Dispatcher;
import net.elririx.android.sdk.js.JsContext;
import net.elririx.android.sdk.js.handler.BaseArgHandler;
import net.elririx.android.util.json.JsonUtil;

import org.json.JSONObject;

public final class ToastHandler extends BaseArgHandler {
	@Override
	protected JSONObject toHandler(JsContext context, Dispatcher dispatcher, JSONObject args) {
		JSONObject result = null;
		try {
			do {
				if (null == context) {
					break;
				}
				Context acontext = context.getApplicationContext();
				if (null == acontext) {
					break;
				}

				String message = JsonUtil.getString(args, "a", null);
				if (null == message) {
					result = toSimpleCodeJson(2);
					break;
				}
				// When "b" is absent, the duration defaults to Toast.LENGTH_LONG. Any other
				// integer is passed to makeText unchanged.
				int duration = JsonUtil.getInt(args, "b", Toast.LENGTH_LONG);
				ToastRunnable tr = new ToastRunnable(this, acontext, message, duration);
				// Code 0 is set only if the dispatcher accepts the runnable. A refused post leaves
				// result null, and it does not mean the toast was shown.
				if (dispatcher.post(tr)) {
					result = toSimpleCodeJson(0);
				}
			} while (false);
		} catch (Throwable e) {
		}
		return result;
	}
}
