// Stand-in for the mall SDK's browser target: the url and the bars the browser shows (0x10 top bar, 0x20 bottom bar).
package net.norneria.android.core.browser;

import java.io.Serializable;

public class BrowserTarget implements Serializable {
	private static final long serialVersionUID = 1L;
	private final String url;
	private final int flags;
	private final int closeButtonPosition;

	/** A GET of the url; closeButtonPosition 1..4 is a corner, anything else hides the button. */
	public BrowserTarget(String url, int flags, int closeButtonPosition) {
		this.url = url;
		this.flags = flags;
		this.closeButtonPosition = closeButtonPosition;
	}

	public String getUrl() {
		return url;
	}

	public int getFlags() {
		return flags;
	}

	public int getCloseButtonPosition() {
		return closeButtonPosition;
	}

	public int getRequestMethod() {
		return 1;
	}

	public String getPostData() {
		return null;
	}

	public String getBottomBarData() {
		return null;
	}

	public int getWebViewOptions() {
		return 0;
	}

	public String getWebViewExtras() {
		return null;
	}

	public int getWebViewMode() {
		return 0;
	}
}
