// Stand-in for the mall SDK's url-load callback.
package net.norneria.android.core.web.view;

public interface WebPageCallback {
	void onUrlLoading(String url);
}
