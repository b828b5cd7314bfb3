/*
 * Carries the context, message and duration that ToastHandler captured into a Runnable for the
 * dispatcher. run() shows the toast and swallows any Throwable so it does not escape to the
 * dispatching thread.
 */
package net.elririx.android.handler.ui;

import android.content.Context;
import android.widget.Toast;

class ToastRunnable implements Runnable {
	final ToastHandler outer;
	final Context context;
	final String message;
	final int duration;

	ToastRunnable(ToastHandler outer, Context context, String message, int duration) {
		this.outer = outer;
		this.context = context;
		this.message = message;
		this.duration = duration;
	}

	@Override
	public void run() {
		try {
			Toast.makeText(context, message, duration).show();
		} catch (Throwable e) {
		}
	}
}
