// Stand-in for the payment SDK's PayProcessListener callback.
package net.quavavel.android.interfaces;

public interface PayProcessListener {
	void OnPayProcess(int status);
}
