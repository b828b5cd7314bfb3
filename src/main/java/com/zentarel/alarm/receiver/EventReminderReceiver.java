/*
 * Receives the calendar's event reminder broadcast (android.intent.action.EVENT_REMINDER, sent when
 * an event's reminder is due) and rings the event notice through DefaultEventNoticeService, unless
 * "Event reminders" is off in the event settings.
 */
package com.zentarel.alarm.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zentarel.alarm.schedule.DefaultEventNoticeService;

public class EventReminderReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Read as EventSetActivity writes it, where it is on by default.
		if (context.getSharedPreferences("com.zentarel.alarm_preferences", Context.MODE_MULTI_PROCESS)
				.getBoolean("isshoweventnotice", true)) {
			context.startService(new Intent(context, DefaultEventNoticeService.class));
		}
	}

}
