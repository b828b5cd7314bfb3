package com.zentarel.alarm.schedule;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract.Instances;

import com.zentarel.alarm.fragment.MainActivity;

/**
 * One calendar instance shown in the day list of the calendar screen.
 */
public class InstantEvent {

	private static final int[] COLORS = { -8722497, -11421879, -12134693, -272549,
			-2350809, -18312, -5980676, -1973791 };

	private static final String[] PROJECTION = { Instances._ID, Instances.TITLE,
			Instances.DISPLAY_COLOR, Instances.ALL_DAY, Instances.BEGIN, Instances.START_DAY };

	/** Instances._ID of this instance. */
	public long instancesid;
	public String title;
	/** Palette index 0..7 of the event's colour; 7 when it has none. */
	public int color;
	public boolean allDay;
	/** A timed instance that began on an earlier day, so it fills the day shown. */
	public boolean isdisplayallday;
	public long startMillis;

	/**
	 * Fills list in place with the instances of the visible calendars between the two Julian days,
	 * ordered by start. Gives up when a newer request has been queued.
	 */
	public static void loadEvents(Context context, ArrayList<InstantEvent> list,
			int startJulianDay, int days, int requestId, AtomicInteger sequenceNumber) {
		list.clear();
		Uri.Builder builder = Instances.CONTENT_BY_DAY_URI.buildUpon();
		ContentUris.appendId(builder, startJulianDay);
		ContentUris.appendId(builder, startJulianDay + days - 1);
		Cursor cursor = context.getContentResolver().query(builder.build(), PROJECTION,
				MainActivity.event_sqlselect, MainActivity.event_sqlselects,
				Instances.BEGIN + " ASC");
		if (cursor == null) {
			return;
		}
		while (cursor.moveToNext() && requestId == sequenceNumber.get()) {
			InstantEvent event = new InstantEvent();
			event.instancesid = cursor.getLong(0);
			event.title = cursor.getString(1);
			event.color = cursor.isNull(2) ? 7 : colorflag(cursor.getInt(2));
			event.allDay = cursor.getInt(3) != 0;
			event.startMillis = cursor.getLong(4);
			event.isdisplayallday = !event.allDay && cursor.getInt(5) < startJulianDay;
			list.add(event);
		}
		cursor.close();
	}

	private static int colorflag(int color) {
		for (int i = 0; i < COLORS.length; i++) {
			if (COLORS[i] == color) {
				return i;
			}
		}
		return Math.abs(color % 7);
	}
}
