/*
 * Dispatches alarm broadcasts to services. Boot and package-restart broadcasts start NapBgService
 * with intentflag 8, and the app's raingreceiver action is routed by its message extra to ring an
 * alarm, start NapBgService with intentflag 1, close a snoozed alarm or start the nap notice
 * service.
 */
package com.zentarel.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 广播接收器
 */
public class AlarmReceiver extends BroadcastReceiver {

	private String message;
	private String id;

	@Override
	public void onReceive(Context context, Intent intent) {

		// A null action becomes ACTION_INSERT_OR_EDIT so the equals checks below can't throw, and
		// such an intent matches no branch.
		if (intent.getAction() == null) {
			intent.setAction(Intent.ACTION_INSERT_OR_EDIT);
		}
		if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)
				|| intent.getAction().equals(Intent.ACTION_PACKAGE_RESTARTED)) {
			Intent myIntent = new Intent(context, NapBgService.class);
			myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			myIntent.putExtra("intentflag", "8");
			context.startService(myIntent);
		} else if (intent.getAction().equals("com.zentarel.alarm.raingreceiver")) {

			// 事件类型
			message = intent.getStringExtra("message");

			// The message extra must be present; values matching no branch do nothing.
			if (message.equals("setalarm")) {
				id = intent.getStringExtra("id");
				// Started by action string, with the alarm id passed on as the same string it
				// arrived in.
				Intent alarmnotice = new Intent(
						"com.zentarel.alarm.noticservice");
				alarmnotice.putExtra("id", id);
				alarmnotice.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startService(alarmnotice);
			} else if (message.equals("refreshalarm")) {
				Intent myIntent1 = new Intent(context, NapBgService.class);
				myIntent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				myIntent1.putExtra("intentflag", "1");
				context.startService(myIntent1);
			} else if (message.equals("closedealyalarm")) {
				// This local int id shadows the field; here the string is parsed, so it must be
				// numeric.
				int id = Integer.parseInt(intent.getStringExtra("id"));
				AlarmControl alarmcontrol = new AlarmControl(context);
				alarmcontrol.ring_closealarm(id);
				Intent startservice = new Intent(context, NapBgService.class);
				startservice.putExtra("intentflag", "5");
				startservice.putExtra("keyid", "1");
				context.startService(startservice);

				AlarmNotif alarmnotif = new AlarmNotif(id, context);
				alarmnotif.missnotice(id);
			} else if (message.equals("setnap")) {
				id = intent.getStringExtra("id");
				Intent startnapnoticeservice = new Intent(
						"com.zentarel.alarm.napnoticeservice");
				startnapnoticeservice.putExtra("id", id + "");
				startnapnoticeservice.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startService(startnapnoticeservice);
			}
		}
	}
}
