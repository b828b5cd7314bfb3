// Stand-in for the payment SDK's OrderReceiverListener callback.
package net.quavavel.android.interfaces;

import java.util.List;

public interface OrderReceiverListener {
	@SuppressWarnings("rawtypes")
	List onReceiveOrders(List orders);
}
