/*
 * Serves the msn table, which holds one text column per row, through msns and msns/<id> URIs,
 * translating each provider call into SQL on the msndate database. onCreate builds the
 * DBliteHelper through which every other method opens the database. On first open the helper
 * creates the table and seeds it with one row whose text comes from a string resource. Item URIs
 * take the row id from path segment 1.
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

import com.zentarel.alarm.R;
import com.zentarel.alarm.database.Msn.MsnData;

public class MsnProvider extends ContentProvider {
    private DBliteHelper aOpenhelper;
    public SQLiteDatabase db;
    private static final int MSN_TYPE = 1;
    private static final int MSN_ITEM_TYPE = 2;
    private static final UriMatcher mUriMatcher;

    static {
        mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // Only digit segments match the # pattern, so msns/8 is an item URI and msns/abc matches
        // nothing.
        mUriMatcher.addURI(Msn.M_AUTHOTITY, "msns/#", MSN_ITEM_TYPE);
        mUriMatcher.addURI(Msn.M_AUTHOTITY, "msns", MSN_TYPE);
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
        case MSN_TYPE:
            titlename = Msn.M_DATE_TITLE;
            break;
        case MSN_ITEM_TYPE:
            titlename = Msn.M_DATE_TITLE;
            // The id clause and its argument both go first, so msns/8 with content=? and {hi}
            // becomes (_id=?) AND (content=?) with {8, hi}; with no selection only _id=? remains.
            selection = DatabaseUtils.concatenateWhere(Msn.MsnData._ID + "=?", selection);
            selectionArgs = DatabaseUtils.appendSelectionArgs(
                    new String[] { uri.getPathSegments().get(1) }, selectionArgs);
            break;
        }
        SQLiteDatabase db = aOpenhelper.getWritableDatabase();
        // Item URIs delete by the id in the path, combined with any selection.
        return db.delete(titlename, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        String type = "";
        switch (mUriMatcher.match(uri)) {
        case MSN_TYPE:
            type = MsnData.CONTENT_TYPE;
            break;
        case MSN_ITEM_TYPE:
            type = MsnData.CONTENT_ITEM_TYPE;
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
            // Copying leaves the caller's ContentValues unchanged; null becomes an empty set.
            values = new ContentValues(initialValues);
        } else {
            values = new ContentValues();
        }

        if (mUriMatcher.match(uri) == MSN_TYPE
                || mUriMatcher.match(uri) == MSN_ITEM_TYPE) {
            INSERT_CONTENT_URI = MsnData.CONTENT_URI;
            INSERT_TABLE_NAME = Msn.M_DATE_TITLE;
            aNullColumnHack = "time";
        }

        SQLiteDatabase db = aOpenhelper.getWritableDatabase();
        long rowId = db.insert(INSERT_TABLE_NAME, aNullColumnHack, values);

        // A failed insert returns -1 and falls through to the SQLException; a new row 3 comes back
        // as CONTENT_URI/3.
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
        case MSN_TYPE:
            qb.setTables(Msn.M_DATE_TITLE);
            break;
        case MSN_ITEM_TYPE:
            qb.setTables(Msn.M_DATE_TITLE);
            // SQLiteQueryBuilder ANDs this clause with the caller's selection, so an item query
            // returns at most that one row.
            qb.appendWhere(Msn.MsnData._ID + "=" + uri.getPathSegments().get(1));
            break;
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        String orderBy;
        if (TextUtils.isEmpty(sortOrder)) {
            // Without a sort order, rows are ordered by their content text, descending, not by id.
            orderBy = Msn.MsnData.MSN_Order;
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
        if (mUriMatcher.match(uri) == MSN_TYPE) {
            return db.update(Msn.M_DATE_TITLE, values, selection, selectionArgs);
        }
        // For item URIs the row id is in path segment 1, and the caller's selection and
        // selectionArgs are ignored.
        String rowId = uri.getPathSegments().get(1);
        return db.update(Msn.M_DATE_TITLE, values, Msn.MsnData._ID + "=?",
                new String[] { rowId });
    }

    public class DBliteHelper extends SQLiteOpenHelper {

        public DBliteHelper(Context context) {
            // Opens msndate at version 1, so onUpgrade runs only once M_DATEBASE_VERSION is raised
            // above the version on disk.
            super(context, Msn.M_DATE_NAME, null, Msn.M_DATEBASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {

            // _id INTEGER PRIMARY KEY aliases the SQLite rowid, which is the id that insert
            // returns and that item URIs match.
            String msnsql = "CREATE TABLE " + Msn.M_DATE_TITLE
                    + " (_id INTEGER PRIMARY KEY,"
                    + Msn.MsnData.MSN_CONTENT + " TEXT" + ");";

            db.execSQL(msnsql);
           
            ContentValues values = new ContentValues();
            // getContext() is the enclosing provider's, reachable because DBliteHelper is a
            // non-static inner class; the seeded row gets _id 1 in the new, empty table.
            values.put(Msn.MsnData.MSN_CONTENT, getContext().getString(R.string.msncontent1));
            db.insert(Msn.M_DATE_TITLE, null, values);
            
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // An upgrade reruns onCreate on the open database, including its seed insert.
            onCreate(db);

        }

        public boolean deleteDatabase(Context context) {
            // Removes the whole msndate file through the given context.
            return context.deleteDatabase(Msn.M_DATE_NAME);
        }

    }

}
