// Stand-in for the ad SDK core's cached page data of one url.
package net.elririx.android.core.jsbridge.cache;

public class CachedShortcut {
	final String url;
	String data;
	long timeout = -1;

	public CachedShortcut(String url) {
		this.url = url;
	}

	public boolean isValid() {
		return url != null && url.length() > 0;
	}

	public void setData(String data) {
		this.data = data;
	}

	public void setTimeout(long timeout) {
		this.timeout = timeout;
	}

	public String getData() {
		return data;
	}
}
