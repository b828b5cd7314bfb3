/*
 * Serves rows of the eventcontact table through content URIs. A UriMatcher sorts each URI into
 * either the whole-table form or the single-row form ending in a numeric id, and query, insert,
 * update and delete each turn that into SQL on the database the inner helper opens. onCreate must
 * run first, since it builds the helper that the other methods reach through aOpenhelper. Item
 * URIs carry the row id as path segment 1, so eventcontacts/5 addresses the row with _id 5.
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

/**
 * Content provider for the "eventcontact" table on the "com.zentarel.alarm.eventcontact.provider"
 * authority; each instance opens its own database through DBliteHelper.
 */
public class EventContactProvider extends ContentProvider {
    private DBliteHelper aOpenhelper;
    public SQLiteDatabase db;
    private static final int EVENTCONTACT_TYPE = 1;
    private static final int EVENTCONTACT_ITEM_TYPE = 2;
    private static final UriMatcher EUriMatcher;

    static {
        // NO_MATCH is the code returned for URIs that fit neither pattern; # matches one segment
        // of digits only, so eventcontacts/abc matches nothing.
        EUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        EUriMatcher.addURI("com.zentarel.alarm.eventcontact.provider",
                "eventcontacts/#", EVENTCONTACT_ITEM_TYPE);
        EUriMatcher.addURI("com.zentarel.alarm.eventcontact.provider",
                "eventcontacts", EVENTCONTACT_TYPE);
    }

    @Override
    public boolean onCreate() {
        aOpenhelper = new DBliteHelper(getContext());
        return true;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String titlename = "";
        switch (EUriMatcher.match(uri)) {
            case EVENTCONTACT_TYPE:
                titlename = "eventcontact";
                break;
            case EVENTCONTACT_ITEM_TYPE:
                titlename = "eventcontact";
                // The id clause comes first and its argument is put first, so the placeholders
                // line up: selection eventid=? with args {9} on eventcontacts/5 becomes (_id=?)
                // AND (eventid=?) with {5, 9}.
                selection = DatabaseUtils.concatenateWhere("_id=?", selection);
                selectionArgs = DatabaseUtils.appendSelectionArgs(
                        new String[] { uri.getPathSegments().get(1) }, selectionArgs);
                break;
        }
        SQLiteDatabase db = aOpenhelper.getWritableDatabase();
        // The collection URI deletes by the caller's selection alone; the id in an item URI is
        // added to the WHERE clause.
        return db.delete(titlename, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        String type = "";
        switch (EUriMatcher.match(uri)) {
        case EVENTCONTACT_TYPE:
            type = "vnd.android.cursor.dir/vnd.androideventcontacts.contacts";
            break;
        case EVENTCONTACT_ITEM_TYPE:
            type = "vnd.android.cursor.item/vnd.androideventcontacts.contacts";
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
            // Works on a copy so the caller's ContentValues stays as passed; a null argument
            // becomes an empty set.
            values = new ContentValues(initialValues);
        } else {
            values = new ContentValues();
        }

        if (EUriMatcher.match(uri) == EVENTCONTACT_TYPE
                || EUriMatcher.match(uri) == EVENTCONTACT_ITEM_TYPE) {
            INSERT_CONTENT_URI = EventContact.EventContactDataBase.CONTENT_URI;
            INSERT_TABLE_NAME = "eventcontact";
            // eventid is the null-column hack: if values is empty, SQLite is given eventid = NULL
            // so it still has a column to insert.
            aNullColumnHack = "eventid";
        }
        SQLiteDatabase db = aOpenhelper.getWritableDatabase();
        long rowId = db.insert(INSERT_TABLE_NAME, aNullColumnHack, values);

        // SQLiteDatabase.insert returns -1 on failure, which ends in the SQLException below; on
        // success the new id is appended to the content URI, so row 7 yields CONTENT_URI/7.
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
        switch (EUriMatcher.match(uri)) {
        case EVENTCONTACT_TYPE:
            qb.setTables("eventcontact");
            break;
        case EVENTCONTACT_ITEM_TYPE:
            qb.setTables("eventcontact");
            // SQLiteQueryBuilder ANDs this with the caller's selection, so an item query can only
            // narrow to that one row; the segment is all digits because the # pattern matched.
            qb.appendWhere("_id=" + uri.getPathSegments().get(1));
            break;
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        String orderBy;
        if (TextUtils.isEmpty(sortOrder)) {
            // Without a sort order, rows come back highest _id first.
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
        // The collection URI updates by the caller's selection; an item URI reads the id from
        // segment 1 and does not use selection and selectionArgs.
        if (EUriMatcher.match(uri) == EVENTCONTACT_TYPE) {
            return db.update("eventcontact", values, selection, selectionArgs);
        }
        String rowId = uri.getPathSegments().get(1);
        return db.update("eventcontact", values,
                "_id=?", new String[] { rowId });
    }

    public class DBliteHelper extends SQLiteOpenHelper {

        public DBliteHelper(Context context) {
            // Opens the database file eventcontactdata at the version EventContact supplies; a
            // version higher than the one on disk triggers onUpgrade.
            super(context, "eventcontactdata", null, EventContact.EVENTCOANTACT_DATEBASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // An upgrade just reruns onCreate against the already open database.
            onCreate(db);
        }

        public boolean deleteDatabase(Context context) {
            // Removes the whole eventcontactdata file through the given context, not only the
            // table.
            return context.deleteDatabase("eventcontactdata");
        }

    }

}
