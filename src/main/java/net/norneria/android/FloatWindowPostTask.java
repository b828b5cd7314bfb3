/*
 * Posted to the service's handler by the timer task, so the floating window is shown on that
 * handler's thread using the service's application context.
 */
package net.norneria.android;

import net.norneria.android.ecom.view.floating.FloatWindowManager;

/**
 * 显示浮动窗的任务
 */
class FloatWindowPostTask implements Runnable {
	final FloatWindowTimerTask timerTask;

	FloatWindowPostTask(FloatWindowTimerTask floatWindowTimerTask) {
		timerTask = floatWindowTimerTask;
	}

	@Override
	public void run() {
		FloatWindowManager.show(timerTask.service.getApplicationContext());
	}
}
