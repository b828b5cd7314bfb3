/*
 * Serves a "schedule" table through a content provider and moves that table's rows into the system
 * calendar. The matcher accepts "schedules" for the whole table and "schedules/#" for one row. The
 * helper opens the database lazily, so the first query, insert, update or delete runs onUpgrade
 * whenever the stored version is below the helper's. A stored version below 2 starts the
 * migration: it finds or makes a local "Alarmone" calendar, cancels each row's pending broadcast
 * alarm, writes the row as a calendar event and drops the table. All four data methods share the
 * one helper created in onCreate.
 */
package com.zentarel.alarm.database;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.graphics.Color;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Calendars;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * 日程数据表类
 */
public class ScheduleProvider extends ContentProvider {

	/**
	 * Match codes returned by sUriMatcher: 1 for the whole table, 2 for a single row.
	 */
	private static final int SCHEDULE_TYPE = 1;
	private static final int SCHEDULE_ITEM_TYPE = 2;
	private static final UriMatcher sUriMatcher;

	static {
		// NO_MATCH makes match() return -1 for the root and any unregistered Uri, which query and
		// getType reject with IllegalArgumentException.
		sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		sUriMatcher.addURI("com.zentarel.alarm.schedule.scheduleprovider", "schedules", SCHEDULE_TYPE);
		// "#" matches only a numeric segment, so path segment 1 of such a Uri is the row id; e.g.
		// schedules/12 gives "12".
		sUriMatcher.addURI("com.zentarel.alarm.schedule.scheduleprovider", "schedules/#",
				SCHEDULE_ITEM_TYPE);
	}

	/**
	 * 取消闹钟
	 * 
	 * @param id
	 */
	public void cancelschedule(final int id) {
		// 创建一个PendingIntent 到广播(Broadcast)
		AlarmManager am = (AlarmManager) getContext().getSystemService(
				Context.ALARM_SERVICE);
		// AlarmManager.cancel finds the alarm only when this Intent matches the scheduled one
		// under Intent.filterEquals, which compares action, data, type, component and categories
		// but not extras, and the request code is the same.
		Intent noticeintent = new Intent();
		noticeintent.setAction("com.zentarel.alarm.schedulenotice");
		noticeintent.putExtra("type", 0);
		noticeintent.putExtra("sid", id + "");
		noticeintent.putExtra("remindway", 0);
		// The request code is id * 2 + 2000, e.g. id 5 gives 2010; FLAG_CANCEL_CURRENT cancels any
		// existing matching PendingIntent before a new one is returned.
		PendingIntent noticepending = PendingIntent.getBroadcast(getContext(),
				id * 2 + 2000, noticeintent, PendingIntent.FLAG_CANCEL_CURRENT);

		am.cancel(noticepending);
		noticepending = PendingIntent.getBroadcast(getContext(), id * 2 + 2000,
				noticeintent, PendingIntent.FLAG_CANCEL_CURRENT);
		am.cancel(noticepending);
	}

	/**
	 * 创建表并升级表
	 */
	public class S_SQLiteOpenHelper extends SQLiteOpenHelper {

		/**
		 * A stored version below Schedule.S_DATEBASE_VERSION makes the first open call onUpgrade.
		 */
		public S_SQLiteOpenHelper(Context context) {
			super(context, "scheduledate", null, Schedule.S_DATEBASE_VERSION);
		}

		/**
		 * 不建表，旧表只在升级时迁移到系统日历
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
		}

		/**
		 * Only a stored version below 2 is migrated; an upgrade from version 2 or above leaves the
		 * data alone.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// An exception in the migration is passed on, so the upgrade is rolled back, the version
			// stays 1 and the migration runs again at the next open.
			if (oldVersion < 2) {
				try {
					updatascheduledata(db);
				} catch (Exception e) {
					// Wrapping keeps the cause, which can come from initCalendars or the DROP
					// TABLE; a failure inside one row never reaches here, because
					// updatascheduledata catches it.
					throw new SQLException("schedule migration failed", e);
				}
			}
		}

		/**
		 * 初始化日历账户
		 */
		private int initCalendars() {
			// 删除旧的日历
			getContext().getContentResolver().delete(
					Calendars.CONTENT_URI,
					Calendars.ACCOUNT_NAME + "=?",
					new String[] { "Alarmone" });
			// 查询的字段
			String[] projection = new String[] { Calendars._ID };
			// 需要查询的条件
			String selection = Calendars.ACCOUNT_NAME + "=?";
			// 查询的参数
			String[] selectionArgs = new String[] { "Alarmone" };
			// This lookup runs after the delete above, so an existing id is reused only if a
			// calendar with that account name survived the delete; otherwise a new one is
			// inserted.
			Cursor accountcursor = getContext().getContentResolver().query(
					Calendars.CONTENT_URI, projection, selection,
					selectionArgs, null);
			int id = 0;
			if (accountcursor.getCount() <= 0) {
				// 添加新的账户
				ContentValues value = new ContentValues();
				value.put(Calendars.NAME, "Alarmone");
				value.put(Calendars.ACCOUNT_NAME,
						"Alarmone");
				value.put(Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL);
				value.put(Calendars.CALENDAR_DISPLAY_NAME,
						"Alarmone");
				value.put(Calendars.VISIBLE, 1);
				value.put(Calendars.CALENDAR_COLOR,
						Color.argb(255, 51, 181, 229));
				value.put(Calendars.CALENDAR_ACCESS_LEVEL,
						Calendars.CAL_ACCESS_OWNER);
				value.put(Calendars.SYNC_EVENTS, 1);
				value.put(Calendars.CALENDAR_TIME_ZONE, TimeZone.getDefault()
						.getID());

				value.put(Calendars.OWNER_ACCOUNT,
						"Alarmone");
				value.put(Calendars.CAN_ORGANIZER_RESPOND, 0);

				Uri calendarUri = Calendars.CONTENT_URI;
				// CalendarContract accepts a new calendar row only from a sync adapter, so the Uri
				// carries CALLER_IS_SYNCADAPTER together with the matching account name and type.
				calendarUri = calendarUri
						.buildUpon()
						.appendQueryParameter(
								android.provider.CalendarContract.CALLER_IS_SYNCADAPTER,
								"true")
						.appendQueryParameter(Calendars.ACCOUNT_NAME,
								"Alarmone")
						.appendQueryParameter(Calendars.ACCOUNT_TYPE,
								CalendarContract.ACCOUNT_TYPE_LOCAL).build();

				Uri uri = getContext().getContentResolver().insert(calendarUri,
						value);
				// parseId reads the last path segment of the returned Uri; a null Uri from a
				// refused insert throws here and propagates up to onUpgrade.
				id = (int) ContentUris.parseId(uri);
			} else {
				// 这里已经存在日历账户，取得日历id
				accountcursor.moveToFirst();
				id = accountcursor.getInt(0);
			}
			accountcursor.close();
			return id;
		}

		/**
		 * 升级数据库：把旧表中的日程写入系统日历，然后删除旧表
		 * 
		 * @param db
		 */
		private void updatascheduledata(SQLiteDatabase db) {
			// Runs before the table is read, so an exception here aborts the upgrade with the
			// table untouched.
			int calendarid = initCalendars();
			// The getString indexes below depend on this order: 1 s_notictime, 5 s_noticemonth, 6
			// s_noticeday, 7 s_createweek, 8 s_content, 9 s_type.
			String[] svalues = new String[] { "s_createtime", "s_notictime",
					"s_hour", "s_minute", "s_noticeyear", "s_noticemonth",
					"s_noticeday", "s_createweek", "s_content", "s_type",
					"isnotification", "s_advancetime", "s_remindway",
					"s_weiboconnection", "s_fbconnection",
					"s_tencentconnection", "s_otherconnection1",
					"s_otherconnection2", "s_otherconnection3", "s_reserved1",
					"s_reserved2", "s_reserved3", "s_reserved4", "s_reserved5",
					"s_firsttime", "s_timehm", "s_switch", "_id" };
			Cursor scursor = db.query("schedule", svalues,
					null, null, null, null, "_id ASC");
			int eventnum = scursor.getCount();
			// 插入颜色数据组
			int eventcolors[] = { -8722497, -11421879, -12134693, -272549,
					-2350809, -18312, -5980676, -1973791 };
			if (eventnum > 0) {
				scursor.moveToFirst();
				// date is declared outside the loop, so a row whose time fails to parse keeps the
				// previous row's start, or the time the migration began for the first row.
				Date date = new Date();
				SimpleDateFormat df = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				int colorflag = 0;
				while (!scursor.isAfterLast()) {
					// An exception in a row, such as a non-numeric field or a null column, skips
					// that row's event and moves on; the table is still dropped afterwards.
					try {
						// The alarm is cancelled before any field is parsed, so it goes even when
						// the row later fails.
						ContentValues values = new ContentValues();
						// 取消闹钟
						cancelschedule(scursor.getInt(scursor.getColumnIndexOrThrow("_id")));
						String eventrrule = "";
						// Stored week 1 to 7 maps to index 0 to 6 of ruleweek, e.g. 3 gives "WE";
						// values below 1 clamp to "MO", and values above 7 throw and skip the row.
						int week = Integer
								.parseInt(scursor.getString(7)) - 1;
						if (week < 0) {
							week = 0;
						}
						int day = Integer.parseInt(scursor.getString(6)
								.toString());
						int month = Integer.parseInt(scursor.getString(5)
								.toString());
						// Type 0, or any value outside 1 to 3, leaves the RRULE empty, giving a
						// one-off event; e.g. type 2 with day 15 gives FREQ=MONTHLY;BYMONTHDAY=15,
						// and type 3 with month 6 also adds BYMONTH=6.
						switch (Integer.parseInt(scursor.getString(9)
								.toString())) {
						case 0:
							eventrrule = "";
							break;
						case 1:
							String ruleweek[] = { "MO", "TU", "WE", "TH", "FR",
									"SA", "SU" };
							eventrrule = "FREQ=WEEKLY;WKST=" + ruleweek[week];
							break;
						case 2:
							eventrrule = "FREQ=MONTHLY;BYMONTHDAY=" + day;
							break;
						case 3:
							eventrrule = "FREQ=YEARLY;BYMONTH=" + month
									+ ";BYMONTHDAY=" + day;
							break;
						}
						try {
							date = df.parse(scursor.getString(1).toString());
						} catch (Exception e) {

						}
						values.put(CalendarContract.Events.DTSTART,
								date.getTime());
						// The end is 60 * 100 * 60 = 360000 ms after the start, which is six
						// minutes.
						values.put(CalendarContract.Events.DTEND,
								date.getTime() + 60 * 100 * 60);
						values.put(CalendarContract.Events.TITLE, scursor
								.getString(8).toString());
						values.put(CalendarContract.Events.ALL_DAY, 0);
						values.put(CalendarContract.Events.DESCRIPTION, "");
						values.put(CalendarContract.Events.CALENDAR_ID,
								calendarid);
						values.put(CalendarContract.Events.GUESTS_CAN_MODIFY,
								true);
						values.put(CalendarContract.Events.ORGANIZER,
								"Alarmone");

						// Colours cycle by colorflag % 8, so the ninth migrated event reuses the
						// first colour; a row that fails before this point does not advance the
						// counter.
						values.put(CalendarContract.Events.EVENT_COLOR,
								eventcolors[colorflag % 8]);
						colorflag++;

						values.put(CalendarContract.Events.EVENT_LOCATION, "");
						values.put(CalendarContract.Events.RRULE, eventrrule);
						// Events need EVENT_TIMEZONE; the device default zone is used, the same
						// zone set on the calendar.
						TimeZone tz = TimeZone.getDefault();
						String timezoneid = tz.getID();
						values.put(CalendarContract.Events.EVENT_TIMEZONE,
								timezoneid);
						// 将值插入日历
						Uri eventuri = CalendarContract.Events.CONTENT_URI;
						// The returned Uri is not checked; only an exception skips the row.
						getContext().getContentResolver().insert(eventuri,
								values);
					} catch (Exception e) {

					}
					scursor.moveToNext();
				}
			}
			// The drop runs inside onUpgrade's transaction, so it commits only if the whole
			// upgrade succeeds.
			scursor.close();
			// 删除以前的表
			db.execSQL("DROP TABLE  schedule");
		}
	}

	/**
	 * Set in onCreate and shared by all data methods; the database itself opens on the first
	 * getReadableDatabase or getWritableDatabase call.
	 */
	private S_SQLiteOpenHelper s_sqlhelper;

	@Override
	public boolean onCreate() {
		s_sqlhelper = new S_SQLiteOpenHelper(getContext());
		return true;
	}

	/**
	 * 获取表格内容
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		switch (sUriMatcher.match(uri)) {
		case SCHEDULE_TYPE: {
			qb.setTables("schedule");
			break;
		}
		case SCHEDULE_ITEM_TYPE: {
			qb.setTables("schedule");
			// The # match guarantees digits, so the concatenated condition is a plain numeric id,
			// and the caller's selection is ANDed with it.
			qb.appendWhere(BaseColumns._ID + "="
					+ uri.getPathSegments().get(1));
			break;
		}
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		String orderBy;
		if (TextUtils.isEmpty(sortOrder)) {
			// Without a caller order, the newest ids come first.
			orderBy = "_id DESC";
		} else {
			orderBy = sortOrder;
		}

		SQLiteDatabase db = s_sqlhelper.getReadableDatabase();

		return qb.query(db, projection, selection, selectionArgs, null,
				null, orderBy);
	}

	/**
	 * 返回内容类型
	 */
	@Override
	public String getType(Uri uri) {
		String s;
		switch (sUriMatcher.match(uri)) {
		case SCHEDULE_TYPE:
			s = "vnd.android.cursor.dir/vnd.androidschedule.schedule";
			break;
		case SCHEDULE_ITEM_TYPE:
			s = "vnd.android.cursor.item/vnd.androidschedule.schedule";
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return s;
	}

	/**
	 * 插入一条记录，返回带新id的Uri
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// The Uri appears only in the error message; every insert goes to the schedule table.
		final String TABLE = "schedule";
		// nullColumnHack lets an empty ContentValues insert a row with s_createtime NULL instead
		// of failing.
		final String COLUMNHACK = "s_createtime";

		ContentValues values1 = values == null ? new ContentValues() : values;
		SQLiteDatabase db = s_sqlhelper.getWritableDatabase();

		long rowid = db.insert(TABLE, COLUMNHACK, values1);
		// SQLiteDatabase.insert returns -1 on failure, which falls through to the exception.
		if (rowid > 0) {
			return ContentUris.withAppendedId(
					Schedule.ScheduleData.CONTENT_URI, rowid);
		}

		throw new SQLException("插入失败" + uri);
	}

	/**
	 * 删除表格内容
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db = s_sqlhelper.getWritableDatabase();
		// An item Uri limits the delete to its id; otherwise rows are chosen only by selection,
		// and a null selection deletes every row.
		if (sUriMatcher.match(uri) == SCHEDULE_ITEM_TYPE) {
			// E.g. schedules/7 with selection "s_type=?" and args {"2"} becomes "(_id=?) AND
			// (s_type=?)" with args {"7", "2"}.
			selection = DatabaseUtils.concatenateWhere(BaseColumns._ID + "=?", selection);
			selectionArgs = DatabaseUtils.appendSelectionArgs(
					new String[] { uri.getPathSegments().get(1) }, selectionArgs);
		}
		return db.delete("schedule", selection, selectionArgs);
	}

	/**
	 * 更新表格内容：按Uri中的主键更新
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		SQLiteDatabase db = s_sqlhelper.getWritableDatabase();
		// The collection Uri updates by the caller's selection; an item Uri carries the id as its
		// second path segment, and the selection arguments are ignored.
		if (sUriMatcher.match(uri) == SCHEDULE_TYPE) {
			return db.update("schedule", values, selection, selectionArgs);
		}
		// Every Uri other than the collection one comes here, including unmatched ones; a path
		// with fewer than two segments throws IndexOutOfBoundsException. The caller's selection
		// string is dropped along with its arguments.
		String rowId = uri.getPathSegments().get(1);
		return db.update("schedule", values, BaseColumns._ID + "=?",
				new String[] { rowId });
	}
}
