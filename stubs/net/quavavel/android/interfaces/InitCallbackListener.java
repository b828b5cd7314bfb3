// Stand-in for the payment SDK's InitCallbackListener callback.
package net.quavavel.android.interfaces;

public interface InitCallbackListener {
	void onInitCallback(int code, String msg);
}
