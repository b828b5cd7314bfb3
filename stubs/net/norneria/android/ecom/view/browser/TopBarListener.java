// Stand-in for the mall SDK's top-bar callbacks.
package net.norneria.android.ecom.view.browser;

public interface TopBarListener {
	void onBackToMall();

	void onReloadCart();

	void onOpenCart();
}
