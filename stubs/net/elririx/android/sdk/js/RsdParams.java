// Stand-in for the ad SDK's gateway-url parameters.
package net.elririx.android.sdk.js;

public class RsdParams {
	private String target;
	private String extra;
	private String firstArg;
	private String secondArg;

	public void setTarget(String target) {
		this.target = target;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public void setFirstArg(String firstArg) {
		this.firstArg = firstArg;
	}

	public void setSecondArg(String secondArg) {
		this.secondArg = secondArg;
	}

	/** A target is needed. */
	public boolean isValid() {
		return target != null && target.length() > 0;
	}
}
