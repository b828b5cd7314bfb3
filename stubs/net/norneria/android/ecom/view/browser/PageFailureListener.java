// Stand-in for the mall SDK's page-failure callback.
package net.norneria.android.ecom.view.browser;

public interface PageFailureListener {
	void onWebPageFailed();
}
