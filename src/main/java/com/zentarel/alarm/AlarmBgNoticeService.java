/*
 * Keeps an ongoing foreground notification for the next pending alarm, driven by an int extra
 * "ishowalarm" on each start intent. Values 0, 2 and 3 refresh the notification; any other value
 * removes it and stops the service. A refresh asks AlarmControl for the next alarm id, reads its
 * time and notice from the alarm content provider, and if that time is over a minute past,
 * reschedules the alarm and tries again. Flag 2 drops the current notification first and reposts
 * it at minimum priority on API 16 and above.
 */
package com.zentarel.alarm;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.zentarel.alarm.database.Alarm;
import com.zentarel.alarm.fragment.MainActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class AlarmBgNoticeService extends Service {

	private AlarmControl alarmcontrol;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		alarmcontrol = new AlarmControl(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// Recreates the AlarmControl if it is null, so onStartCommand does not depend on onCreate
		// having set it.
		if (alarmcontrol == null) {
			alarmcontrol = new AlarmControl(this);
		}

		// After a START_STICKY restart the intent is null, getIntExtra throws, and the catch falls
		// back to 0, which refreshes the notification.
		try {
			ishowalarm = intent.getIntExtra("ishowalarm", 0);
		} catch (Exception e) {
			ishowalarm = 0;
		}

		if ((ishowalarm == 0) || (ishowalarm == 2) || (ishowalarm == 3)) {

			showservice(ishowalarm);

		} else {
			// 其余状态都清除
			this.cancelnotice();
			this.stopSelf();

			// Once cleared, the service is not recreated if killed.
			return START_NOT_STICKY;
		}

		// The system restarts the service with a null intent.
		return START_STICKY;
	}

	/**
	 * Month.day, short weekday and 24-hour time of the alarm, shown as the notification's second
	 * text line.
	 */
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat df = new SimpleDateFormat("MM.dd E HH:mm");
	private int ishowalarm;

	@SuppressLint("InlinedApi")
	private void showservice(int showflag) {

		// With no alarm left, the notification is removed and the service stops itself.
		if (alarmcontrol.ishasalarm()) {

			String notice;
			int alarmid;
			long noticetime;

			Intent serviceintent = new Intent();
			serviceintent.setClass(this, MainActivity.class);
			PendingIntent pendintent = PendingIntent.getActivity(this, 1900,
					serviceintent, Intent.FLAG_ACTIVITY_NEW_TASK);
			alarmid = alarmcontrol.getnextalarmid();

			Cursor alarmcursor = this.getContentResolver().query(
					Alarm.AlarmData.CONTENT_URI,
					new String[] { "nextremindtime", "notice", "colorflag",
							"_id" }, "_id = " + alarmid,
					null, "_id DESC");
			// A null cursor or an empty result leaves the current notification unchanged.
			if (alarmcursor != null) {
				alarmcursor.moveToFirst();
				if (!alarmcursor.isAfterLast()) {

					notice = alarmcursor.getString(1).toString();
					noticetime = alarmcursor.getLong(0);

					Calendar calendar = Calendar.getInstance();
					// The cursor is closed before any recursive call, so each level releases its
					// own cursor.
					alarmcursor.close();
					Date date = new Date();
					date.setTime(noticetime);

					// Example: an alarm due at 08:00 checked at 08:02 is 120000 ms late, above
					// 60000, so set_alarm(id, 1) runs and showservice repeats; it stops once the
					// stored time is under a minute old or in the future, or no alarm remains.
					if (calendar.getTimeInMillis() - noticetime > 60 * 1000) {
						// 提醒时间已过，重设该闹钟后重新显示
						alarmcontrol.set_alarm(alarmid, 1);
						this.showservice(showflag);
					}

					else {

						Notification alarmandnapnotif = new Notification();
						alarmandnapnotif.contentView = new RemoteViews(
								this.getPackageName(), R.layout.statusbar);
						alarmandnapnotif.contentView.setImageViewResource(
								R.id.bgimageview, R.drawable.status_bg_white);
						alarmandnapnotif.contentView.setImageViewResource(
								R.id.icon, R.drawable.notif_ic_alarm);
						alarmandnapnotif.contentView.setTextViewText(
								R.id.trackname, notice);
						alarmandnapnotif.contentView.setTextViewText(
								R.id.artistalbum, df.format(date));
						alarmandnapnotif.contentIntent = pendintent;
						alarmandnapnotif.iconLevel = 1;

						// On API 16 and above, flag 2 first removes the current notification and
						// posts the new one at minimum priority; on older versions flag 2 acts
						// like 0 and 3.
						if (Build.VERSION.SDK_INT >= 16) {
							if (showflag == 2) {
								this.cancelnotice();
								alarmandnapnotif.priority = Notification.PRIORITY_MIN;
							}
						}

						alarmandnapnotif.icon = R.drawable.status_ic_alarm;
						alarmandnapnotif.flags = Notification.FLAG_ONGOING_EVENT;

						// The fixed id means each refresh replaces the previous foreground
						// notification instead of adding one.
						this.startForeground(1999, alarmandnapnotif);
					}

				} else {
					alarmcursor.close();
				}
			}

		}

		else {

			this.cancelnotice();
			this.stopSelf();
		}

	}

	private void cancelnotice() {
		this.stopForeground(true);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
