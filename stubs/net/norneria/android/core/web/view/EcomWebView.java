// Stand-in for the mall SDK's web view: a plain WebView with a progress flag; url loads are reported first.
package net.norneria.android.core.web.view;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;

import net.norneria.android.core.browser.BrowserController;
import net.norneria.android.ecom.view.browser.PageFailureListener;
import net.norneria.android.module.web.EcomWebViewClient;

public class EcomWebView {
	private final WebView webView;
	private WebPageCallback pageCallback;
	private OnRefreshListener refreshListener;
	private PageFailureListener pageListener;
	private boolean loading;

	public EcomWebView(Context context, EcomWebViewClient client, int flags, BrowserController controller,
			int options, String extras, int mode) {
		webView = new WebView(context);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(client);
	}

	public View getCurrentView() {
		return webView;
	}

	public void setYoumiWebViewClient(WebPageCallback callback) {
		pageCallback = callback;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		refreshListener = listener;
	}

	public void setOnWebPageListener(PageFailureListener listener) {
		pageListener = listener;
	}

	public void loadUrl(String url) {
		if (pageCallback != null) {
			pageCallback.onUrlLoading(url);
		}
		loading = true;
		webView.loadUrl(url);
	}

	public void load(String url) {
		loadUrl(url);
	}

	public void postUrl(String url, byte[] data) {
		loading = true;
		webView.postUrl(url, data);
	}

	public void reload() {
		webView.reload();
	}

	public void clearHistory() {
		webView.clearHistory();
	}

	public void setProgressBarLoading(boolean loading) {
		this.loading = loading;
	}

	public void finishRefresh() {
		loading = false;
	}
}
