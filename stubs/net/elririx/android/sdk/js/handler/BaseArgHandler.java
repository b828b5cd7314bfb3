// Stand-in for the ad SDK's JS-bridge handler base for calls with a JSON argument object.
package net.elririx.android.sdk.js.handler;

import net.elririx.android.sdk.js.Dispatcher;
import net.elririx.android.sdk.js.JsContext;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseArgHandler {
	/** What the bridge calls for a JS call with its argument object; the reply, or null. */
	public final JSONObject handle(JsContext context, Dispatcher dispatcher, JSONObject args) {
		return toHandler(context, dispatcher, args);
	}

	protected abstract JSONObject toHandler(JsContext context, Dispatcher dispatcher, JSONObject args);

	/** A new envelope {"c": code}; the payload goes under "d". */
	protected JSONObject toSimpleCodeJson(int code) throws JSONException {
		return new JSONObject().put("c", code);
	}
}
