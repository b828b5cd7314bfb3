// Stand-in for the mall SDK's page-error view.
package net.norneria.android.ecom.view.browser;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

public class ErrorView {
	private final TextView view;

	public ErrorView(Context context) {
		view = new TextView(context);
		view.setText("The page could not be loaded");
	}

	public View getView() {
		return view;
	}
}
