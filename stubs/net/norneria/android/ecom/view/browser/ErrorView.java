// Stand-in for the mall SDK's page-error view.
package net.norneria.android.ecom.view.browser;

import android.view.View;

public class ErrorView {
	public View getView() {
		return null;
	}
}
