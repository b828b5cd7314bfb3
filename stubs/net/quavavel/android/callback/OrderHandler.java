// Stand-in for the payment SDK's order fetcher: there is no payment service, so there are no orders to deliver.
package net.quavavel.android.callback;

import android.content.Context;

public class OrderHandler {
	public static void requestUnhandledOrders(Context context) {
	}
}
