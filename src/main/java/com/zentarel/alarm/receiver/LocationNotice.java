/*
 * Builds and posts a status-bar notification for one stored location event. The row's title and
 * location are read from the LocationEvent content provider and shown in a custom RemoteViews
 * layout, and tapping the notice opens MainActivity. The constructor caches the
 * NotificationManager from the given context, so one instance can post many notices.
 */
package com.zentarel.alarm.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.widget.RemoteViews;

import com.zentarel.alarm.R;
import com.zentarel.alarm.database.LocationEvent;
import com.zentarel.alarm.fragment.MainActivity;

public class LocationNotice {
	private Context context;
	private NotificationManager nm;

	public LocationNotice(Context context) {
		this.context = context;
		nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * Expects a row with this _id to exist, because the first row of the query is read without a
	 * check.
	 */
	public void showlocationnotice(int id) {

		Intent serviceintent = new Intent();
		serviceintent.setClass(context, MainActivity.class);
		// Every notice uses request code 1900 with FLAG_CANCEL_CURRENT, so posting a new notice
		// cancels and replaces the pending intent that earlier notices hold.
		PendingIntent pendintent = PendingIntent.getActivity(context, 1900,
				serviceintent, PendingIntent.FLAG_CANCEL_CURRENT);
		// The column order fixes the indexes read below: index 0 is title and index 1 is location.
		String[] values = new String[] { "title", "location" };
		Cursor eventcursor = context.getContentResolver().query(
				LocationEvent.LocationEventData.CONTENT_URI, values,
				"_id = " + id, null, null);
		eventcursor.moveToFirst();
		String title = eventcursor.getString(0);
		String address = eventcursor.getString(1);
		eventcursor.close();
		Notification locationnotif = new Notification();
		locationnotif.contentView = new RemoteViews(context
				.getPackageName(), R.layout.statusbar);

		// Only index 0, the first green background, is applied below.
		int[] images = new int[] { R.drawable.statusbar_bg_green,
				R.drawable.statusbar_bg_green2, R.drawable.status_bg_blue,
				R.drawable.status_bg_gold, R.drawable.status_bg_red,
				R.drawable.status_bg_orange, R.drawable.status_bg_purple,
				R.drawable.status_bg_white };

		locationnotif.contentView.setImageViewResource(R.id.bgimageview,
				images[0]);
		locationnotif.contentView.setImageViewResource(R.id.icon,
				R.drawable.notif_ic_reminder);
		locationnotif.contentView.setTextViewText(R.id.trackname, title);
		locationnotif.contentView.setTextViewText(R.id.artistalbum, address);

		locationnotif.contentIntent = pendintent;
		locationnotif.iconLevel = 1;
		locationnotif.icon = R.drawable.stat_alarmone;
		// FLAG_AUTO_CANCEL removes the notice when the user taps it.
		locationnotif.flags = Notification.FLAG_AUTO_CANCEL;
		// The notification id is the event id plus 3500, so posting again for the same event
		// replaces its notice instead of adding a second one.
		nm.notify(id + 3500, locationnotif);
	}
}
