package com.zentarel.alarm.widget;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

/**
 * Keeps the clock widget current: each minute tick, time or time-zone change is handed on to
 * AlarmClockWidget, which redraws its clock. Runs until the last clock widget is removed.
 */
public class WidgetRefreshService extends Service {

	private final BroadcastReceiver timereceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Intent refreshintent = new Intent("com.zentarel.alarm.widgettimechange");
			refreshintent.setClass(context, AlarmClockWidget.class);
			context.sendBroadcast(refreshintent);
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_TICK);
		filter.addAction(Intent.ACTION_TIME_CHANGED);
		filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
		registerReceiver(timereceiver, filter);
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(timereceiver);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
