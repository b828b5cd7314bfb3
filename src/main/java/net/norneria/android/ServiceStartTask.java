/*
 * Posted by onStartCommand when the window is hidden. It shows the window on the handler thread
 * without the foreground check the timer task makes.
 */
package net.norneria.android;

import net.norneria.android.ecom.view.floating.FloatWindowManager;

/**
 * FloatWindowService启动时悬浮窗
 */
class ServiceStartTask implements Runnable {
	
	final FloatWindowService service;
	
	ServiceStartTask(FloatWindowService floatWindowService)
	{
		service = floatWindowService;
	}
	
	@Override
	public void run()
	{
		FloatWindowManager.show(service.getApplicationContext());
	}
}
