/*
 * Stores self-alarm records in one SQLite table and exposes it as a content provider: "selfalarms"
 * addresses the table and "selfalarms/#" one row by its id. onCreate builds the helper, which
 * creates the table on first open. query, insert, update and delete all go through that helper,
 * and delete and update narrow to the row id when given an item Uri.
 */
package com.zentarel.alarm.database;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

/**
 * 自定义闹钟数据表类
 */
public class SlefAlarmProvider extends ContentProvider {

	private static final int SELFALARM_TYPE = 1;
	private static final int SELFALARM_ITEM_TYPE = 2;
	private static final UriMatcher sUriMatcher;

	static {
		sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		sUriMatcher.addURI(SelfAlarm.AUTHORITY, "selfalarms", SELFALARM_TYPE);
		sUriMatcher.addURI(SelfAlarm.AUTHORITY, "selfalarms/#",
				SELFALARM_ITEM_TYPE);
	}

	public class S_SQLiteOpenHelper extends SQLiteOpenHelper {

		public S_SQLiteOpenHelper(Context context) {
			super(context, SelfAlarm.DATABASENAME, null,
					SelfAlarm.SELFALARMVERSION);
		}

		/**
		 * _id INTEGER PRIMARY KEY aliases the rowid, so insert's return value is the _id. Under
		 * SQLite affinity rules the Boolean and LONG columns get NUMERIC affinity and the Integer
		 * ones INTEGER.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			// 创建表
			String sql = "CREATE TABLE "
					+ SelfAlarm.DATABASETITLENAME
					+ "(_id INTEGER PRIMARY KEY,hmtime TEXT,content TEXT,remindway Integer,ringuri TEXT,ringid Integer,ringpage Integer,"
					+ "delayminute Integer,ringpower Integer,nextremindtime LONG,switch Boolean,weibosendcreate Boolean,weibosendring Boolean,tentcentsendcreate Boolean,tencentsendring Boolean,"
					+ "msncontent TEXT,msnsendring Boolean,msnsendnum TEXT,repeatnums Integer,selfrepeattimes TEXT,selfrepeatswitch TEXT,selfrepeatjumpflag TEXT,"
					+ "alarmtype Integer,alarmcolortype Integer);";
			db.execSQL(sql);
		}

		/**
		 * Re-runs the creation statement on the existing database; nothing is copied or dropped
		 * first.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			onCreate(db);
		}

	}

	/**
	 * Set in onCreate; the database opens on first use by any data method.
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
		case SELFALARM_TYPE: {
			qb.setTables(SelfAlarm.DATABASETITLENAME);
			break;
		}
		case SELFALARM_ITEM_TYPE: {
			qb.setTables(SelfAlarm.DATABASETITLENAME);
			// The # match guarantees a numeric segment, and the caller's selection is ANDed with
			// this id condition.
			qb.appendWhere(BaseColumns._ID + "="
					+ uri.getPathSegments().get(1));
			break;
		}
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		String orderBy;
		if (TextUtils.isEmpty(sortOrder)) {
			// Without a caller order, the oldest ids come first.
			orderBy = BaseColumns._ID + " ASC";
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
		case SELFALARM_TYPE:
			s = SelfAlarm.SelfAlarmData.CONTENT_TYPE;
			break;
		case SELFALARM_ITEM_TYPE:
			s = SelfAlarm.SelfAlarmData.CONTENT_ITEM_TYPE;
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
		final String TABLE = SelfAlarm.DATABASETITLENAME;
		// nullColumnHack lets an empty ContentValues insert a row with hmtime NULL.
		final String COLUMNHACK = "hmtime";

		ContentValues values1 = values == null ? new ContentValues() : values;
		SQLiteDatabase db = s_sqlhelper.getWritableDatabase();

		long rowid = db.insert(TABLE, COLUMNHACK, values1);
		// insert returns -1 on failure, which falls through to the SQLException.
		if (rowid > 0) {
			return ContentUris.withAppendedId(
					SelfAlarm.SelfAlarmData.SELFALARM_CONTENT_URI, rowid);
		}

		throw new SQLException("插入失败" + uri);
	}

	/**
	 * 删除表格内容
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db = s_sqlhelper.getWritableDatabase();
		// An item Uri limits the delete to its row; on the collection Uri a null selection
		// clears the whole table.
		if (sUriMatcher.match(uri) == SELFALARM_ITEM_TYPE) {
			// E.g. selfalarms/4 with selection "switch=?" and args {"1"} becomes "(_id=?) AND
			// (switch=?)" with args {"4", "1"}.
			selection = DatabaseUtils.concatenateWhere(BaseColumns._ID + "=?", selection);
			selectionArgs = DatabaseUtils.appendSelectionArgs(
					new String[] { uri.getPathSegments().get(1) }, selectionArgs);
		}
		return db.delete(SelfAlarm.DATABASETITLENAME, selection, selectionArgs);
	}

	/**
	 * 更新表格内容：按Uri中的主键更新
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		SQLiteDatabase db = s_sqlhelper.getWritableDatabase();
		// The collection Uri updates by the caller's selection; an item Uri updates its row.
		if (sUriMatcher.match(uri) == SELFALARM_TYPE) {
			return db.update(SelfAlarm.DATABASETITLENAME, values, selection, selectionArgs);
		}
		// Every Uri other than the collection one comes here, including unmatched ones, and a path
		// with fewer than two segments throws IndexOutOfBoundsException; the caller's selection
		// and arguments are not used.
		String rowId = uri.getPathSegments().get(1);
		return db.update(SelfAlarm.DATABASETITLENAME, values, BaseColumns._ID + "=?",
				new String[] { rowId });
	}
}
