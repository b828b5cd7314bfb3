// Stand-in for the mall SDK's page-load callbacks.
package net.norneria.android.core.web.view;

import android.graphics.Bitmap;
import android.webkit.WebView;

public interface WebViewCallback {
	void onPageStarted(WebView view, String url, Bitmap favicon);

	void onPageFinished(WebView view, String url);

	void showErrorView(WebView view, int errorCode, String description, String failingUrl);
}
