// Stand-in for Bmob's BmobUser: sign-up, log-in, current user and password reset against the local user table.
package cn.bmob.v3;

import android.content.Context;

import java.util.List;

import org.json.JSONObject;

import cn.bmob.v3.listener.InsertListener;
import cn.bmob.v3.listener.ResetPasswordListener;

public class BmobUser extends BmobObject {
	private String username;
	private String password;
	private String email;

	public void setUsername(String username) {
		this.username = username;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void signUp(Context context, InsertListener listener) {
		try {
			if (username == null || username.length() == 0 || password == null || password.length() == 0) {
				listener.onFailure("username or password is empty");
			} else if (!BmobStore.find(context, getClass(), new JSONObject().put("username", username)).isEmpty()) {
				listener.onFailure("username '" + username + "' already taken");
			} else if (BmobStore.write(context, this)) {
				listener.onSuccess();
			} else {
				listener.onFailure("sign up failed");
			}
		} catch (Exception e) {
			listener.onFailure(e.toString());
		}
	}

	public void login(Context context, InsertListener listener) {
		try {
			List<? extends BmobUser> users = BmobStore.find(context, getClass(),
					new JSONObject().put("username", username).put("password", password));
			if (users.isEmpty()) {
				listener.onFailure("username or password incorrect");
			} else {
				// Only the objectId is saved as the current user, where the Bmob SDK keeps a copy
				// of the whole logged-in user on the phone.
				BmobStore.prefs(context).edit().putString("currentUser", users.get(0).objectId).commit();
				listener.onSuccess();
			}
		} catch (Exception e) {
			listener.onFailure(e.toString());
		}
	}

	/** The logged-in user read fresh from the user table, or null when nobody is logged in. */
	public static <T> T getCurrentUser(Context context, Class<T> type) {
		String id = BmobStore.prefs(context).getString("currentUser", null);
		if (id == null) {
			return null;
		}
		try {
			List<T> users = BmobStore.find(context, type, new JSONObject().put("objectId", id));
			return users.isEmpty() ? null : users.get(0);
		} catch (Exception e) {
			return null;
		}
	}

	/** Answers whether a user with this e-mail exists; no mail leaves the phone. */
	public static void resetPassword(Context context, String email, ResetPasswordListener listener) {
		try {
			if (BmobStore.find(context, BmobUser.class, new JSONObject().put("email", email)).isEmpty()) {
				listener.onFailure(205, "no user found with email '" + email + "'");
			} else {
				listener.onSuccess();
			}
		} catch (Exception e) {
			listener.onFailure(9015, e.toString());
		}
	}
}
