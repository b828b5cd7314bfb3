// Stand-in for the payment SDK's callback registry: keeps the listeners and whether init succeeded.
package net.quavavel.android.callback;

import net.quavavel.android.interfaces.InitCallbackListener;
import net.quavavel.android.interfaces.OrderReceiverListener;
import net.quavavel.android.interfaces.PayProcessListener;

public class CallbackHolder {
	private static InitCallbackListener initCallback;
	private static OrderReceiverListener orderReceiver;
	private static PayProcessListener payProcess;
	private static boolean initSuccess;

	public static void setInitCallback(InitCallbackListener listener) {
		initCallback = listener;
	}

	public static void setOrderReceiverListener(OrderReceiverListener listener) {
		orderReceiver = listener;
	}

	public static void setPayProcessListener(PayProcessListener listener) {
		payProcess = listener;
	}

	/** Code 0 is success; any other code leaves init failed. */
	public static void notifyInitResult(int code, String msg) {
		initSuccess = code == 0;
		if (initCallback != null) {
			initCallback.onInitCallback(code, msg);
		}
	}

	public static boolean isInitSuccess() {
		return initSuccess;
	}
}
