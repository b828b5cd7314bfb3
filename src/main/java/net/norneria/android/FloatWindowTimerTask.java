/*
 * Timer job run every 500 ms by FloatWindowService. It shows the floating window while this app is
 * in front with mall type 0, and hides and removes it in every other case.
 */
package net.norneria.android;

import net.norneria.android.ecom.view.floating.FloatWindowManager;

import java.util.TimerTask;

/**
 * TimerTask
 * 
 */
class FloatWindowTimerTask extends TimerTask
{
	final FloatWindowService service;
	FloatWindowTimerTask(FloatWindowService floatWindowService)
	{
		service = floatWindowService;
	}
	
	@Override
	public void run(){
		if (service.isForegroundApp()) {//当前应用在前台
			if(net.norneria.android.ecom.config.EcomSession.getMallType() ==  0){
				if (false == FloatWindowManager.isShowing()) {
		            // Showing is posted to the service's handler rather than done on the timer
		            // thread. The isShowing check skips posting once the window is up.
		            service.handler.post(new FloatWindowPostTask(this));
				}				
			}else{//隐藏浮动窗
				// Other mall types, like a backgrounded app below, hide and remove the window
				// directly from the timer thread.
				FloatWindowManager.hideWindow(service.getApplicationContext());	
				FloatWindowManager.removeWindow(service.getApplicationContext());	
			}
		}else {//当前应用不在前台
			FloatWindowManager.hideWindow(service.getApplicationContext());	
			FloatWindowManager.removeWindow(service.getApplicationContext());	
		}
	}
}
