// Stand-in for the mall SDK's screen metrics: dp to pixels by the display density.
package net.norneria.android.common.ui;

import android.content.Context;

public class ScreenMetrics {
	private final float density;

	private ScreenMetrics(Context context) {
		density = context.getResources().getDisplayMetrics().density;
	}

	public static ScreenMetrics getInstance(Context context) {
		return new ScreenMetrics(context);
	}

	public int dpToPx(int dp) {
		return Math.round(dp * density);
	}
}
