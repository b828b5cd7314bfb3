// Stand-in for the ad SDK's argument-less JS-bridge handler base: the envelope and the entry the bridge calls.
package net.elririx.android.sdk.js.handler;

import net.elririx.android.sdk.js.Dispatcher;
import net.elririx.android.sdk.js.JsContext;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseHandler {
	/** What the bridge calls for a JS call; the reply, or null. */
	public final JSONObject handle(JsContext context, Dispatcher dispatcher) {
		return toHandler(context, dispatcher);
	}

	protected abstract JSONObject toHandler(JsContext context, Dispatcher dispatcher);

	/** A new envelope {"c": code}; the payload goes under "d". */
	protected JSONObject toSimpleCodeJson(int code) throws JSONException {
		return new JSONObject().put("c", code);
	}
}
