/*
 * Exposes the locationevent table through the authority and columns declared in LocationEvent,
 * mapping events and events/<id> URIs to SQL on the locationdatadate database. onCreate builds the
 * DBliteHelper that every other method opens its database through. The helper creates the table on
 * first open and migrates a version 1 database in onUpgrade. For item URIs the id is taken from
 * path segment 1 and used as _id in the WHERE clause: it is joined to any caller selection for
 * delete and query, and replaces it for update.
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
import android.text.TextUtils;

import com.zentarel.alarm.database.LocationEvent.LocationEventData;

public class LocationEventProvider extends ContentProvider {

    private static final int EVENT_TYPE = 1;
    private static final int EVENT_ITEM_TYPE = 2;
    private static final UriMatcher mUriMatcher;
    private DBliteHelper aOpenhelper;
    public SQLiteDatabase db;

    static {
        mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // The # wildcard matches only digits, so a URI such as events/12 maps to EVENT_ITEM_TYPE
        // and events/x maps to NO_MATCH.
        mUriMatcher.addURI(LocationEvent.LOCATION_AUTHOTITY, "events/#",
                EVENT_ITEM_TYPE);
        mUriMatcher.addURI(LocationEvent.LOCATION_AUTHOTITY, "events",
                EVENT_TYPE);

    }

    @Override
    public boolean onCreate() {
        aOpenhelper = new DBliteHelper(getContext());
        return true;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String titlename = "";
        switch (mUriMatcher.match(uri)) {
        case EVENT_TYPE:
            titlename = LocationEvent.LOCATION_DATE_TITLE;
            break;
        case EVENT_ITEM_TYPE:
            titlename = LocationEvent.LOCATION_DATE_TITLE;
            // concatenateWhere wraps both parts as (_id=?) AND (selection), or keeps only _id=?
            // when selection is empty; the id argument is prepended so it binds to that first
            // placeholder, e.g. events/3 with state=? and {1} gives {3, 1}.
            selection = DatabaseUtils.concatenateWhere(LocationEventData._ID + "=?", selection);
            selectionArgs = DatabaseUtils.appendSelectionArgs(
                    new String[] { uri.getPathSegments().get(1) }, selectionArgs);
            break;

        }
        SQLiteDatabase db = aOpenhelper.getWritableDatabase();
        // Item URIs delete only the row with the id in the URI, further limited by any selection.
        return db.delete(titlename, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        String type = "";
        switch (mUriMatcher.match(uri)) {
        case EVENT_TYPE:
            type = LocationEventData.CONTENT_TYPE;
            break;

        case EVENT_ITEM_TYPE:
            type = LocationEventData.CONTENT_ITEM_TYPE;
            break;

        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return type;
    }

    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        String INSERT_TABLE_NAME = "";
        String aNullColumnHack = "";
        Uri INSERT_CONTENT_URI = null;
        ContentValues values;
        if (initialValues != null) {
            // Copying keeps the caller's ContentValues unchanged; null becomes an empty set.
            values = new ContentValues(initialValues);
        } else {
            values = new ContentValues();
        }

        if (mUriMatcher.match(uri) == EVENT_TYPE
                || mUriMatcher.match(uri) == EVENT_ITEM_TYPE) {
            INSERT_CONTENT_URI = LocationEventData.CONTENT_URI;
            INSERT_TABLE_NAME = LocationEvent.LOCATION_DATE_TITLE;
            // updatatime is the null-column hack: with empty values SQLite still inserts a row,
            // with updatatime set to NULL.
            aNullColumnHack = LocationEvent.LocationEventData.EVENT_UPDATATIME;
        }

        SQLiteDatabase db = aOpenhelper.getWritableDatabase();
        long rowId = db.insert(INSERT_TABLE_NAME, aNullColumnHack, values);

        // insert returns -1 on failure; a new row id, say 4, is returned as CONTENT_URI/4.
        if (rowId > 0) {
            return ContentUris
                    .withAppendedId(INSERT_CONTENT_URI, rowId);
        }
        throw new SQLException("插入失败" + uri);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        switch (mUriMatcher.match(uri)) {
        case EVENT_TYPE:
            qb.setTables(LocationEvent.LOCATION_DATE_TITLE);
            break;
        case EVENT_ITEM_TYPE:
            qb.setTables(LocationEvent.LOCATION_DATE_TITLE);
            // SQLiteQueryBuilder ANDs this clause with the caller's selection; the id is digits
            // only because the # pattern matched.
            qb.appendWhere("_id=" + uri.getPathSegments().get(1));
            break;
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        String orderBy;
        if (TextUtils.isEmpty(sortOrder)) {
            // With no sort order given, rows come back highest _id first.
            orderBy = "_id DESC";
        } else {
            orderBy = sortOrder;
        }
        SQLiteDatabase db = aOpenhelper.getReadableDatabase();
        return qb.query(db, projection, selection, selectionArgs, null,
                null, orderBy);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        SQLiteDatabase db = aOpenhelper.getWritableDatabase();
        // Collection URIs update by the caller's selection; item URIs update by the id in the
        // URI and ignore the selection.
        if (mUriMatcher.match(uri) == EVENT_TYPE) {
            return db.update(LocationEvent.LOCATION_DATE_TITLE, values,
                    selection, selectionArgs);
        }
        String rowId = uri.getPathSegments().get(1);
        return db.update(LocationEvent.LOCATION_DATE_TITLE, values,
                LocationEventData._ID + "=?", new String[] { rowId });

    }

    public class DBliteHelper extends SQLiteOpenHelper {

        public DBliteHelper(Context context) {
            // Opens locationdatadate at version 2; a file still at version 1 is passed to
            // onUpgrade on its first open.
            super(context, LocationEvent.LOCATION_DATE_NAME, null,
                    LocationEvent.LOCATIONEVENT_DATEBASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {

            // _id INTEGER PRIMARY KEY makes _id the SQLite rowid, so the id that insert returns is
            // the one item URIs match; the LONG and Boolean type names get NUMERIC affinity under
            // SQLite's type-name rules.
            String eventsql = "CREATE TABLE "
                    + LocationEvent.LOCATION_DATE_TITLE
                    + " (_id INTEGER PRIMARY KEY,"
                    + LocationEventData.EVENT_TITLE + " LONG, "
                    + LocationEventData.EVENT_LOCATION + " TEXT, "
                    + LocationEventData.EVENT_LAT + " TEXT, "
                    + LocationEventData.EVENT_LONG + " TEXT, "
                    + LocationEventData.EVENT_UPDATATIME + " LONG, "
                    + LocationEventData.EVENT_STATE + " INTEGER, "
                    + LocationEventData.EVENT_TYPE + " INTEGER, "
                    + LocationEventData.EVENT_LOCATION_OPEN + " Boolean "
                    + ");";

            db.execSQL(eventsql);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // A version 1 table has neither state nor type, so both columns are added in place,
            // which keeps the existing rows.
            if (oldVersion < 2) {
                db.execSQL("ALTER TABLE " + LocationEvent.LOCATION_DATE_TITLE
                        + " ADD COLUMN " + LocationEventData.EVENT_STATE
                        + " INTEGER");
                db.execSQL("ALTER TABLE " + LocationEvent.LOCATION_DATE_TITLE
                        + " ADD COLUMN " + LocationEventData.EVENT_TYPE
                        + " INTEGER");

                // Columns added by ALTER TABLE hold NULL in existing rows; this update with no
                // WHERE clause sets both to 0 in every row.
                ContentValues values = new ContentValues();
                values.put(LocationEventData.EVENT_STATE, 0);
                values.put(LocationEventData.EVENT_TYPE, 0);

                db.update(LocationEvent.LOCATION_DATE_TITLE, values, null, null);
                
            } else {
                onCreate(db);
            }

        }

        public boolean deleteDatabase(Context context) {
            // Removes the whole locationdatadate file through the given context.
            return context.deleteDatabase(LocationEvent.LOCATION_DATE_NAME);
        }

    }


}
