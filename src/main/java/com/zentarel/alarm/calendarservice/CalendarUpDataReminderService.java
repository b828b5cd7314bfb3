/*
 * A service that does no work; onBind returns null, so clients cannot bind to it.
 */
package com.zentarel.alarm.calendarservice;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class CalendarUpDataReminderService extends Service {
	public CalendarUpDataReminderService() {
		
	}
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
