// Stand-in for the payment SDK's session store (SharedPreferences); with no payment service no session is ever stored.
package net.quavavel.android.session;

import android.content.Context;
import android.content.SharedPreferences;

import net.quavavel.android.GameUserInfo;

public class SessionManager {
	private final SharedPreferences prefs;

	private SessionManager(Context context) {
		prefs = prefs(context);
	}

	private static SharedPreferences prefs(Context context) {
		return context.getApplicationContext().getSharedPreferences("quavavel_session", Context.MODE_PRIVATE);
	}

	public static SessionManager getInstance(Context context) {
		return new SessionManager(context);
	}

	public static String getUserId(Context context) {
		return prefs(context).getString("userId", null);
	}

	public static String getSessionId(Context context) {
		return prefs(context).getString("sessionId", null);
	}

	public SessionInfo getSessionInfo() {
		String sid = prefs.getString("sessionId", null);
		return sid == null ? null : new SessionInfo(prefs.getInt("accountType", 0), sid);
	}

	public GameUserInfo getGameUserInfo() {
		String uid = prefs.getString("userId", null);
		return uid == null ? null : new GameUserInfo(uid);
	}
}
