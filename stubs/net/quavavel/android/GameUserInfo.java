// Stand-in for the payment SDK's signed-in game user.
package net.quavavel.android;

public class GameUserInfo {
	private final String uid;

	public GameUserInfo(String uid) {
		this.uid = uid;
	}

	public String getUid() {
		return uid;
	}
}
