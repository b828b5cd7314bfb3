// Stand-in for the mall SDK's top bar: Mall, Cart and Reload buttons.
package net.norneria.android.ecom.view.browser;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

public class TopBar extends LinearLayout {
	public TopBar(Context context, final TopBarListener listener) {
		super(context);
		String[] words = { "Mall", "Cart", "Reload" };
		for (int i = 0; i < words.length; i++) {
			final int which = i;
			Button b = new Button(context);
			b.setText(words[i]);
			b.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (which == 0) {
						listener.onBackToMall();
					} else if (which == 1) {
						listener.onOpenCart();
					} else {
						listener.onReloadCart();
					}
				}
			});
			addView(b, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		}
	}
}
