// Stand-in for the mall SDK's web view client: passes page start, finish and errors to the browser.
package net.norneria.android.module.web;

import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import net.norneria.android.core.browser.BrowserTarget;
import net.norneria.android.core.web.view.WebViewCallback;

public class EcomWebViewClient extends WebViewClient {
	private final WebViewCallback callback;

	public EcomWebViewClient(Context context, WebViewCallback callback, BrowserTarget target) {
		this.callback = callback;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		callback.onPageStarted(view, url, favicon);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		callback.onPageFinished(view, url);
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		callback.showErrorView(view, errorCode, description, failingUrl);
	}
}
