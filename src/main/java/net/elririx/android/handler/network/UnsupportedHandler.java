/*
 * Answers every request with toSimpleCodeJson(4), ignoring context and args. This is the same code
 * the tracking handlers return when the context reports UnSupport.
 */
package net.elririx.android.handler.network;

import net.elririx.android.sdk.js.Dispatcher;
import net.elririx.android.sdk.js.JsContext;
import net.elririx.android.sdk.js.handler.BaseArgHandler;

import org.json.JSONObject;

public final class UnsupportedHandler extends BaseArgHandler {
	@Override
	protected JSONObject toHandler(JsContext context, Dispatcher dispatcher, JSONObject args) {
		JSONObject result = null;
		try {
			do {
				result = toSimpleCodeJson(4);
			} while (false);
		} catch (Throwable e) {
		}
		return result;
	}
}
