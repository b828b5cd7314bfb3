// Stand-in for the mall SDK's bottom bar: one line of text.
package net.norneria.android.ecom.view.browser;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

public class BottomBar {
	private final TextView view;

	public BottomBar(Context context) {
		view = new TextView(context);
	}

	public void setData(String text) {
		view.setText(text);
	}

	public View getView() {
		return view;
	}
}
