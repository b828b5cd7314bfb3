// Stand-in for the payment SDK's extra pay dialog: there is no payment service, so it shows nothing.
package net.quavavel.android.callback;

import android.content.Context;

public class PayDialogHelper {
	public static void show(Context context) {
	}
}
