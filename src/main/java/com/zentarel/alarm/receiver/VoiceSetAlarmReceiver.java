/*
 * Handles an AlarmClock intent that carries EXTRA_HOUR by building a one-time alarm row for the
 * requested hour and minute. The row is inserted through the Alarm content provider, and
 * AlarmControl then schedules it using the new row id. The ringtone is the first internal alarm
 * sound by title key. The next firing time is today or tomorrow, whichever is still ahead.
 */
package com.zentarel.alarm.receiver;

import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.AlarmClock;
import android.provider.MediaStore;

import com.zentarel.alarm.AlarmControl;
import com.zentarel.alarm.NapBgService;
import com.zentarel.alarm.R;
import com.zentarel.alarm.database.Alarm;

import java.util.Calendar;

public class VoiceSetAlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Intents without EXTRA_HOUR are ignored entirely.
		if (intent.hasExtra(AlarmClock.EXTRA_HOUR)) {
			// 申请一个数组，查询存在的闹铃的Uri
			String[] msendfilestring = new String[] {
					MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA,
					MediaStore.Audio.Media.TITLE,
					MediaStore.Audio.Media.IS_ALARM };
			// A missing EXTRA_MINUTES falls back to the current minute. Seconds and milliseconds
			// are zeroed, so the alarm fires on the minute.
			Calendar voicecalendar = Calendar.getInstance();
			voicecalendar.set(Calendar.HOUR_OF_DAY,
					intent.getIntExtra(AlarmClock.EXTRA_HOUR,
							voicecalendar.get(Calendar.HOUR_OF_DAY)));
			voicecalendar.set(Calendar.MINUTE,
					intent.getIntExtra(AlarmClock.EXTRA_MINUTES,
							voicecalendar.get(Calendar.MINUTE)));
			voicecalendar.set(Calendar.SECOND, 0);
			voicecalendar.set(Calendar.MILLISECOND, 0);
			int timehour = voicecalendar.get(Calendar.HOUR_OF_DAY);
			int timeminute = voicecalendar.get(Calendar.MINUTE);
			// otcalendar first holds today's midnight, which is stored as a string in
			// alarmbegintime.
			Calendar otcalendar = Calendar.getInstance();
			otcalendar.set(Calendar.HOUR_OF_DAY, 0);
			otcalendar.set(Calendar.MINUTE, 0);
			otcalendar.set(Calendar.SECOND, 0);
			otcalendar.set(Calendar.MILLISECOND, 0);
			ContentValues values = new ContentValues();
			values.put("alarmbegintime", otcalendar.getTimeInMillis()
					+ "");
			values.put("switchflag", "1");
			values.put("cancelflag", "1");
			values.put("repeatmode", 0);
			// This is the time of day in milliseconds since midnight. For example, 07:30 gives
			// (7*3600 + 30*60)*1000 = 27000000.
			values.put("alarmtimes", (timehour * 60 * 60 + timeminute
					* 60) * 1000 + "");
			Calendar alarmcalendar = Calendar.getInstance();
			// The same calendar moves from midnight to the requested time today.
			otcalendar.set(Calendar.HOUR_OF_DAY, timehour);
			otcalendar.set(Calendar.MINUTE, timeminute);
			otcalendar.set(Calendar.SECOND, 0);
			otcalendar.set(Calendar.MILLISECOND, 0);
			// If that time has already passed, the alarm moves one day ahead. For example, asking
			// for 07:00 at 22:00 gives 07:00 tomorrow. Calendar leniency rolls day 32 into the
			// next month.
			if (otcalendar.getTimeInMillis() < alarmcalendar.getTimeInMillis()) {
				otcalendar.set(Calendar.DAY_OF_MONTH,
						otcalendar.get(Calendar.DAY_OF_MONTH) + 1);
			}
			// All three reminder times get the same instant.
			values.put("alarmfirsttime", otcalendar.getTimeInMillis());
			values.put("alarmsecondtime", otcalendar.getTimeInMillis());
			values.put("alarmthirdtime", otcalendar.getTimeInMillis());
			values.put("repeatdays", 1);
			values.put("raingpower", 100);
			values.put("isvirable", false);
			values.put("notice", context.getResources().getString(
					R.string.easyalarm));
			values.put("nextremind", 10);
			values.put("nextremindtime", 0);
			// Picks the first internal alarm sound sorted by TITLE_KEY. At least one must exist,
			// because the first row is read without a check. Column 1 is DATA, the file path.
			Cursor alarmmusiccursor = context.getContentResolver().query(
					MediaStore.Audio.Media.INTERNAL_CONTENT_URI, msendfilestring,
					MediaStore.Audio.Media.IS_ALARM + " = 1", null,
					MediaStore.Audio.Media.TITLE_KEY);
			alarmmusiccursor.moveToFirst();
			String defaultaddress = alarmmusiccursor.getString(1).toString();
			alarmmusiccursor.close();
			values.put("raing", 0);
			values.put("switch", 1);
			values.put("delaytimes", 0);
			values.put("raingdata", defaultaddress);
			values.put("raingpage", 1);
			values.put("weibosendcreate", false);
			values.put("weibosendraing", false);
			values.put("tencengsendcreate", false);
			values.put("tencentsendraing", false);
			values.put("msncontent", "");
			values.put("msncontentid", 0);
			values.put("sendmsn", false);
			values.put("msnsendpeople", "");
			values.put("alarmtype", 0);
			values.put("colorflag", 7);
			values.put("firstdayswitch", true);
			values.put("firstdayflag", true);
			values.put("seconddayswitch", true);
			values.put("seconddayflag", true);
			values.put("thirddayswitch", true);
			values.put("thirddayflag", true);
			Uri inserturi = context.getContentResolver().insert(
					Alarm.AlarmData.CONTENT_URI, values);
			// parseId takes the trailing number of the returned uri as the row id, which is then
			// narrowed to int.
			Long id = ContentUris.parseId(inserturi);
			int alarmid = (int) id.longValue();
			SetAlarm(alarmid, context);
		}
	}

	private void SetAlarm(int alarmid, Context context) {
		int delaytimes = 0;
		AlarmControl accontrl = new AlarmControl(context);
		// Schedules the new row with no delay.
		accontrl.set_alarm(alarmid, delaytimes);
		Intent alarmintent = new Intent();
		alarmintent.setClass(context, NapBgService.class);
		alarmintent.putExtra("intentflag", "5");
		context.startService(alarmintent);
	}

}
