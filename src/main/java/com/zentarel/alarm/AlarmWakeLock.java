package com.zentarel.alarm;

import android.content.Context;
import android.os.PowerManager;

/**
 * One CPU wake lock shared by the alarm and nap services: held from acquire until release, so
 * the ringing keeps going with the screen off.
 */
public class AlarmWakeLock {
	private static PowerManager.WakeLock cpuWakeLock;

	static void acquireCpuWakeLock(Context context) {
		if (cpuWakeLock != null) {
			return;
		}
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		cpuWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK
				| PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE,
				"Alarmone:cpu");
		cpuWakeLock.acquire();
	}

	static void releaseCpuLock() {
		if (cpuWakeLock != null) {
			cpuWakeLock.release();
			cpuWakeLock = null;
		}
	}
}
