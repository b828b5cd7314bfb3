/*
 * Keeps the floating window in step with whether this app is in front. The first start schedules
 * FloatWindowTimerTask every 500 ms on a timer thread, starting at once. Showing the window is
 * posted to handler, which is created with the service and so runs on the main thread. Each start
 * also posts an immediate show when the window is hidden.
 */
package net.norneria.android;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import net.norneria.android.ecom.view.floating.FloatWindowManager;

import java.util.Timer;

/**
 * 监测浮动窗UI的后台服务
 * 
 */
public class FloatWindowService extends Service {

	Handler handler = new Handler();

	private Timer timer;

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the 500 ms checks. The timer is set by onStartCommand, which must have run before
		// this.
		timer.cancel();
		timer = null;
	}

	// 是否是前台运行
	final boolean isForegroundApp() {
		try {
			ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
			// Only the top task is read. The app counts as in front when that task's top activity
			// belongs to this package, and any failure counts as not in front.
			ActivityManager.RunningTaskInfo runningTaskInfo = activityManager
					.getRunningTasks(1).get(0);
			String currentPackageName = runningTaskInfo.topActivity
					.getPackageName();
			return getPackageName().equals(currentPackageName);
		} catch (Throwable e) {
			net.norneria.android.common.log.DebugLog.logError(e);
			return false;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind; the service runs only through start commands.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// Repeated starts reuse the running timer, so the checks never stack.
		if (timer == null) {
			timer = new Timer();
			timer.scheduleAtFixedRate(new FloatWindowTimerTask(this), 0, 500);
		}
		if (!FloatWindowManager.isShowing()) {
			handler.post(new ServiceStartTask(this));
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
