// Stand-in for the mall SDK's page-failure listener: passes a failed page to the browser.
package net.norneria.android;

import net.norneria.android.ecom.view.browser.PageFailureListener;

class BrowserWebPageListener implements PageFailureListener {
	private final EcomBrowser browser;

	BrowserWebPageListener(EcomBrowser browser) {
		this.browser = browser;
	}

	@Override
	public void onWebPageFailed() {
		browser.onWebPageFailed();
	}
}
