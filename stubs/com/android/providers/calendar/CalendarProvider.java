// Stand-in for the phone's calendar provider (authority com.android.calendar), kept in SQLite, with Instances expanded from the events' RRULEs and the reminders' EVENT_REMINDER broadcasts set in AlarmManager.
package com.android.providers.calendar;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.provider.CalendarContract;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fortuna.ical4j.model.Recur;

public class CalendarProvider extends ContentProvider {
	private static final long DAY = 86400000L;
	private static final int EPOCH_JULIAN_DAY = 2440588;
	private static final String[] TABLES = { "Calendars", "Events", "Reminders", "Attendees", "Colors" };
	private static final int WHEN = 10, WHENBYDAY = 11;
	private static final String CALENDAR_COLUMNS = "account_name TEXT, account_type TEXT, name TEXT,"
			+ " calendar_displayName TEXT, calendar_color INTEGER, calendar_color_index TEXT,"
			+ " calendar_access_level INTEGER, visible INTEGER DEFAULT 1, sync_events INTEGER,"
			+ " calendar_timezone TEXT, ownerAccount TEXT, canOrganizerRespond INTEGER";
	/**
	 * Events lacks the phone provider's sync columns such as deleted, dirty and _sync_id, so a
	 * query selecting or filtering on them fails here with an SQLite error instead of working.
	 */
	private static final String EVENT_COLUMNS = "calendar_id INTEGER, title TEXT, description TEXT,"
			+ " eventLocation TEXT, eventColor INTEGER, eventColor_index TEXT, dtstart INTEGER,"
			+ " dtend INTEGER, duration TEXT, eventTimezone TEXT, eventEndTimezone TEXT,"
			+ " allDay INTEGER DEFAULT 0, rrule TEXT, rdate TEXT, exrule TEXT, exdate TEXT,"
			+ " original_id INTEGER, originalInstanceTime INTEGER, originalAllDay INTEGER,"
			+ " lastDate INTEGER, hasAlarm INTEGER DEFAULT 0, hasAttendeeData INTEGER DEFAULT 0,"
			+ " guestsCanModify INTEGER DEFAULT 0, guestsCanInviteOthers INTEGER DEFAULT 1,"
			+ " guestsCanSeeGuests INTEGER DEFAULT 1, organizer TEXT, availability INTEGER DEFAULT 0,"
			+ " accessLevel INTEGER DEFAULT 0, eventStatus INTEGER, selfAttendeeStatus INTEGER DEFAULT 0";
	/** Events as the provider shows them: each row with its calendar's columns and display colour. */
	private static final String EVENTS_VIEW = "(SELECT Events.*, account_name, account_type,"
			+ " calendar_displayName, calendar_color, calendar_access_level, visible, calendar_timezone,"
			+ " ownerAccount, COALESCE(eventColor, calendar_color) AS displayColor"
			+ " FROM Events LEFT JOIN Calendars ON Calendars._id = Events.calendar_id) AS Events";
	private static final String INSTANCES_VIEW = "(SELECT Instances._id AS _id, Instances.event_id AS event_id,"
			+ " begin, end, startDay, endDay, startMinute, endMinute, Events.* FROM Instances"
			+ " JOIN " + EVENTS_VIEW + " ON Events._id = Instances.event_id) AS Instances";

	private final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
	private SQLiteOpenHelper helper;
	/** The reminder broadcast now waiting in AlarmManager. */
	private PendingIntent reminder;

	@Override
	public boolean onCreate() {
		// Only the five tables, whole or by id, and Instances by time or by day are matched; other
		// CalendarContract uris, such as CalendarAlerts, ExtendedProperties or Instances search,
		// throw IllegalArgumentException here although the phone's provider serves them.
		String a = CalendarContract.AUTHORITY;
		for (int i = 0; i < TABLES.length; i++) {
			matcher.addURI(a, TABLES[i].toLowerCase(), 2 * i);
			matcher.addURI(a, TABLES[i].toLowerCase() + "/#", 2 * i + 1);
		}
		matcher.addURI(a, "instances/when/*/*", WHEN);
		matcher.addURI(a, "instances/whenbyday/*/*", WHENBYDAY);
		// as on the phone, each reminder sent schedules the one after it
		IntentFilter sent = new IntentFilter(CalendarContract.ACTION_EVENT_REMINDER);
		sent.addDataScheme("content");
		sent.addDataAuthority(a, null);
		getContext().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				scheduleReminder(ContentUris.parseId(intent.getData()));
			}
		}, sent);
		// A null database name gives an in-memory database, so every calendar, event and reminder
		// is lost when the process ends; the phone's provider keeps them in a file.
		helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				String key = "_id INTEGER PRIMARY KEY AUTOINCREMENT, ";
				db.execSQL("CREATE TABLE Calendars (" + key + CALENDAR_COLUMNS + ")");
				db.execSQL("CREATE TABLE Events (" + key + EVENT_COLUMNS + ")");
				db.execSQL("CREATE TABLE Reminders (" + key + "event_id INTEGER, minutes INTEGER, method INTEGER DEFAULT 0)");
				db.execSQL("CREATE TABLE Attendees (" + key + "event_id INTEGER, attendeeName TEXT,"
						+ " attendeeEmail TEXT, attendeeRelationship INTEGER, attendeeType INTEGER,"
						+ " attendeeStatus INTEGER)");
				db.execSQL("CREATE TABLE Colors (" + key + "account_name TEXT, account_type TEXT,"
						+ " color_type INTEGER, color_index TEXT, color INTEGER)");
				db.execSQL("CREATE TABLE Instances (" + key + "event_id INTEGER, begin INTEGER, end INTEGER,"
						+ " startDay INTEGER, endDay INTEGER, startMinute INTEGER, endMinute INTEGER,"
						+ " UNIQUE (event_id, begin))");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	@Override
	public String getType(Uri uri) {
		// Gives no MIME type for any uri, where the phone's provider gives types for uris such as
		// events and reminders.
		return null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		int match = match(uri);
		SQLiteDatabase db = helper.getWritableDatabase();
		String from, where;
		String[] args = selectionArgs;
		if (match >= WHEN) {
			long first = Long.parseLong(uri.getPathSegments().get(2));
			long last = Long.parseLong(uri.getPathSegments().get(3));
			if (match == WHEN) {
				expand(db, first, last);
				where = "begin <= ? AND end >= ?";
			} else {
				expand(db, localMidnight(first) - DAY, localMidnight(last + 1) + DAY);
				where = "startDay <= ? AND endDay >= ?";
			}
			args = concat(new String[] { String.valueOf(last), String.valueOf(first) }, selectionArgs);
			from = INSTANCES_VIEW;
			if (sortOrder == null) {
				sortOrder = "begin ASC";
			}
		} else {
			from = match / 2 == 1 ? EVENTS_VIEW : TABLES[match / 2];
			where = idWhere(match);
			args = idArgs(uri, match, selectionArgs);
		}
		if (selection != null && selection.length() > 0) {
			where = where == null ? selection : where + " AND (" + selection + ")";
		}
		String sql = SQLiteQueryBuilder.buildQueryString(false, from, projection, where, null, null, sortOrder, null);
		Cursor cursor = db.rawQuery(sql, args);
		cursor.setNotificationUri(getContext().getContentResolver(), CalendarContract.CONTENT_URI);
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		int match = match(uri);
		if (match == 0 && !"true".equals(uri.getQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER))) {
			throw new IllegalArgumentException("only a sync adapter may add calendars: " + uri);
		}
		// No columns are checked before the insert, while the phone's provider rejects an event
		// that lacks calendar_id, dtstart or eventTimezone with IllegalArgumentException.
		long id = helper.getWritableDatabase().insertOrThrow(TABLES[match / 2], null, clean(values));
		getContext().getContentResolver().notifyChange(CalendarContract.CONTENT_URI, null);
		scheduleReminder(System.currentTimeMillis());
		return ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int match = match(uri);
		SQLiteDatabase db = helper.getWritableDatabase();
		String table = TABLES[match / 2];
		String where = and(idWhere(match), selection);
		String[] args = idArgs(uri, match, selectionArgs);
		int count;
		db.beginTransaction();
		try {
			List<Long> ids = ids(db, table, where, args);
			count = db.update(table, clean(values), where, args);
			if (match / 2 == 1) {
				// a changed event is expanded again on the next Instances query
				deleteIn(db, "Instances", "event_id", ids);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		getContext().getContentResolver().notifyChange(CalendarContract.CONTENT_URI, null);
		scheduleReminder(System.currentTimeMillis());
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int match = match(uri);
		SQLiteDatabase db = helper.getWritableDatabase();
		String table = TABLES[match / 2];
		String where = and(idWhere(match), selection);
		String[] args = idArgs(uri, match, selectionArgs);
		int count;
		db.beginTransaction();
		try {
			List<Long> ids = ids(db, table, where, args);
			count = ids.size();
			List<Long> events = null;
			if (match / 2 == 0) {
				events = new ArrayList<Long>();
				for (long calendar : ids) {
					events.addAll(ids(db, "Events", "calendar_id = ?", new String[] { String.valueOf(calendar) }));
				}
			} else if (match / 2 == 1) {
				events = new ArrayList<Long>(ids);
				for (long event : ids) {
					// the event's exceptions go with it
					events.addAll(ids(db, "Events", "original_id = ?", new String[] { String.valueOf(event) }));
				}
			}
			if (events != null) {
				deleteIn(db, "Reminders", "event_id", events);
				deleteIn(db, "Attendees", "event_id", events);
				deleteIn(db, "Instances", "event_id", events);
				deleteIn(db, "Events", "_id", events);
			}
			deleteIn(db, table, "_id", ids);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		getContext().getContentResolver().notifyChange(CalendarContract.CONTENT_URI, null);
		scheduleReminder(System.currentTimeMillis());
		return count;
	}

	private int match(Uri uri) {
		int match = matcher.match(uri);
		if (match < 0) {
			throw new IllegalArgumentException("unknown calendar uri " + uri);
		}
		return match;
	}

	private static String idWhere(int match) {
		return match % 2 == 1 ? "_id = ?" : null;
	}

	/** The id of a uri that names one row, before the caller's selection arguments. */
	private static String[] idArgs(Uri uri, int match, String[] selectionArgs) {
		return match % 2 == 1 ? concat(new String[] { String.valueOf(ContentUris.parseId(uri)) }, selectionArgs) : selectionArgs;
	}

	private static String and(String a, String b) {
		if (b == null || b.length() == 0) {
			return a;
		}
		return a == null ? b : a + " AND (" + b + ")";
	}

	private static String[] concat(String[] a, String[] b) {
		if (b == null) {
			return a;
		}
		String[] all = new String[a.length + b.length];
		System.arraycopy(a, 0, all, 0, a.length);
		System.arraycopy(b, 0, all, a.length, b.length);
		return all;
	}

	/** An empty end or last date, as the app writes for repeating events, means none. */
	private static ContentValues clean(ContentValues values) {
		ContentValues v = new ContentValues(values);
		for (String key : new String[] { CalendarContract.Events.DTEND, CalendarContract.Events.LAST_DATE }) {
			if ("".equals(v.getAsString(key))) {
				v.putNull(key);
			}
		}
		return v;
	}

	private static List<Long> ids(SQLiteDatabase db, String table, String where, String[] args) {
		List<Long> ids = new ArrayList<Long>();
		Cursor c = db.query(table, new String[] { "_id" }, where, args, null, null, null);
		while (c.moveToNext()) {
			ids.add(c.getLong(0));
		}
		c.close();
		return ids;
	}

	private static void deleteIn(SQLiteDatabase db, String table, String column, List<Long> ids) {
		for (long id : ids) {
			db.delete(table, column + " = ?", new String[] { String.valueOf(id) });
		}
	}

	private static long localMidnight(long julianDay) {
		long utc = (julianDay - EPOCH_JULIAN_DAY) * DAY;
		return utc - TimeZone.getDefault().getOffset(utc);
	}

	private static int julianDay(long millis, TimeZone tz) {
		return (int) Math.floor((millis + tz.getOffset(millis)) / (double) DAY) + EPOCH_JULIAN_DAY;
	}

	/** Stores the instances of every event that overlap [from, to]; ones already stored keep their ids. */
	private void expand(SQLiteDatabase db, long from, long to) {
		Set<String> replaced = new HashSet<String>();
		Cursor c = db.rawQuery("SELECT original_id, originalInstanceTime FROM Events WHERE original_id IS NOT NULL", null);
		while (c.moveToNext()) {
			replaced.add(c.getLong(0) + "@" + c.getLong(1));
		}
		c.close();
		SQLiteStatement insert = db.compileStatement("INSERT OR IGNORE INTO Instances"
				+ " (event_id, begin, end, startDay, endDay, startMinute, endMinute) VALUES (?, ?, ?, ?, ?, ?, ?)");
		db.beginTransaction();
		try {
			// Only rrule is expanded; the rdate, exrule and exdate columns are never read, though
			// the phone's provider adds and removes instances by them.
			c = db.rawQuery("SELECT _id, dtstart, dtend, duration, eventTimezone, allDay, rrule, original_id,"
					+ " eventStatus FROM Events WHERE dtstart IS NOT NULL", null);
			while (c.moveToNext()) {
				if (!c.isNull(7) && !c.isNull(8) && c.getInt(8) == CalendarContract.Events.STATUS_CANCELED) {
					continue;
				}
				long id = c.getLong(0);
				long start = c.getLong(1);
				long length = c.isNull(2) ? duration(c.getString(3)) : c.getLong(2) - start;
				boolean allDay = c.getInt(5) != 0;
				TimeZone tz = allDay ? TimeZone.getTimeZone("UTC")
						: c.isNull(4) ? TimeZone.getDefault() : TimeZone.getTimeZone(c.getString(4));
				List<Long> begins = c.isNull(6) || c.getString(6).length() == 0 || !c.isNull(7)
						? Collections.singletonList(start) : recur(c.getString(6), start, tz, from - length, to);
				TimeZone dayZone = allDay ? tz : TimeZone.getDefault();
				for (long begin : begins) {
					long end = begin + length;
					if (begin > to || end < from || replaced.contains(id + "@" + begin)) {
						continue;
					}
					int startDay = julianDay(begin, dayZone), endDay = julianDay(end, dayZone);
					int startMinute = (int) ((begin + dayZone.getOffset(begin)) % DAY / 60000);
					int endMinute = (int) ((end + dayZone.getOffset(end)) % DAY / 60000);
					if (endMinute == 0 && endDay > startDay) {
						// an end at midnight belongs to the day before
						endMinute = 24 * 60;
						endDay--;
					}
					insert.bindLong(1, id);
					insert.bindLong(2, begin);
					insert.bindLong(3, end);
					insert.bindLong(4, startDay);
					insert.bindLong(5, endDay);
					insert.bindLong(6, startMinute);
					insert.bindLong(7, endMinute);
					insert.executeInsert();
				}
			}
			c.close();
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * As the phone does: sets AlarmManager to broadcast EVENT_REMINDER with the data
	 * content://com.android.calendar/<alarm time> when the next reminder after the given time is due
	 * (an instance's begin less its event's Reminders minutes, within the week ahead).
	 */
	private void scheduleReminder(long after) {
		SQLiteDatabase db = helper.getWritableDatabase();
		expand(db, after, after + 7 * DAY);
		AlarmManager alarms = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
		if (reminder != null) {
			alarms.cancel(reminder);
		}
		Cursor c = db.rawQuery("SELECT MIN(begin - minutes * 60000) FROM Instances JOIN Reminders USING (event_id)"
				+ " WHERE begin - minutes * 60000 > CAST(? AS INTEGER)", new String[] { String.valueOf(after) });
		// No CalendarAlerts row is written for this alarm, where the phone's provider records each
		// alert it schedules in CalendarAlerts.
		if (c.moveToFirst() && !c.isNull(0)) {
			reminder = PendingIntent.getBroadcast(getContext(), 0, new Intent(CalendarContract.ACTION_EVENT_REMINDER,
					ContentUris.withAppendedId(CalendarContract.CONTENT_URI, c.getLong(0))), 0);
			alarms.set(AlarmManager.RTC_WAKEUP, c.getLong(0), reminder);
		}
		c.close();
	}

	/** RFC 2445 durations as events carry them: P3600S, P1D, PT1H30M, P1W. */
	private static long duration(String text) {
		long millis = 0;
		if (text == null) {
			return 0;
		}
		Matcher m = Pattern.compile("(\\d+)([WDHMS])").matcher(text);
		while (m.find()) {
			long n = Long.parseLong(m.group(1));
			switch (m.group(2).charAt(0)) {
			case 'S': millis += n * 1000; break;
			case 'M': millis += n * 60000; break;
			case 'H': millis += n * 3600000; break;
			case 'D': millis += n * DAY; break;
			case 'W': millis += n * 7 * DAY; break;
			default: break;
			}
		}
		return millis;
	}

	/** The starts of a repeating event within [from, to], expanded by ical4j from its first start in its zone. */
	static List<Long> recur(String rrule, long dtstart, TimeZone tz, long from, long to) {
		List<Long> starts = new ArrayList<Long>();
		ZoneId zone = tz.toZoneId();
		for (ZonedDateTime t : new Recur<ZonedDateTime>(rrule).getDates(Instant.ofEpochMilli(dtstart).atZone(zone),
				Instant.ofEpochMilli(from).atZone(zone), Instant.ofEpochMilli(to).atZone(zone))) {
			starts.add(t.toInstant().toEpochMilli());
		}
		return starts;
	}
}
