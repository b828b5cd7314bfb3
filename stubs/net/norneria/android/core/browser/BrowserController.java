// Stand-in for the mall SDK's browser control calls.
package net.norneria.android.core.browser;

public interface BrowserController {
	boolean postUrlBytes(String url, byte[] data);

	boolean finishBrowser();

	boolean loadUrlString(String url);

	boolean clearWebHistory();
}
