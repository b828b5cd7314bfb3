// Stand-in for the payment SDK's session.
package net.quavavel.android.session;

public class SessionInfo {
	private final int accountType;
	private final String sid;

	public SessionInfo(int accountType, String sid) {
		this.accountType = accountType;
		this.sid = sid;
	}

	public int getAccountType() {
		return accountType;
	}

	public String getSid() {
		return sid;
	}
}
