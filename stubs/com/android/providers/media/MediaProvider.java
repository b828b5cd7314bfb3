// Stand-in for the phone's media provider (authority media): audio and images found by scanning an internal and an external folder, kept in SQLite.
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Locale;

/**
 * Internal audio sits in the internal folder's alarms/, notifications/ and ringtones/ subfolders,
 * which set is_alarm, is_notification and is_ringtone as on a phone. Every audio file under the
 * external folder is music, every picture there an image.
 */
public class MediaProvider extends ContentProvider {
	private static final String AUDIO = "_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT,"
			+ " title TEXT, title_key TEXT, mime_type TEXT, size INTEGER, date_added INTEGER,"
			+ " is_alarm INTEGER, is_notification INTEGER, is_ringtone INTEGER, is_music INTEGER";
	private static final String IMAGES = "_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT,"
			+ " title TEXT, mime_type TEXT, size INTEGER, date_added INTEGER, bucket_display_name TEXT";
	private final File internal, external;
	private final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
	private SQLiteOpenHelper helper;

	public MediaProvider(File internal, File external) {
		this.internal = internal;
		this.external = external;
	}

	@Override
	public boolean onCreate() {
		String[] tables = { "internal/audio/media", "external/audio/media", "internal/images/media",
				"external/images/media" };
		for (int i = 0; i < tables.length; i++) {
			// Only audio and image media are known here, as a directory or as one item by id. The
			// phone's provider also serves other paths, such as video and albums.
			matcher.addURI(MediaStore.AUTHORITY, tables[i], 2 * i);
			matcher.addURI(MediaStore.AUTHORITY, tables[i] + "/#", 2 * i + 1);
		}
		// A null name gives an in-memory database. Unlike the phone, nothing persists, and the
		// folders are scanned again when the database is first opened.
		helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE audio_internal (" + AUDIO + ")");
				db.execSQL("CREATE TABLE audio_external (" + AUDIO + ")");
				db.execSQL("CREATE TABLE images_internal (" + IMAGES + ")");
				db.execSQL("CREATE TABLE images_external (" + IMAGES + ")");
				scan(db, internal, "internal", null);
				scan(db, external, "external", null);
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	private static void scan(SQLiteDatabase db, File folder, String volume, String kind) {
		File[] files = folder.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			String name = file.getName();
			String lower = name.toLowerCase(Locale.US);
			if (file.isDirectory()) {
				scan(db, file, volume, volume.equals("internal") ? lower : null);
				continue;
			}
			int dot = name.lastIndexOf('.');
			String title = dot > 0 ? name.substring(0, dot) : name;
			String type = lower.endsWith(".ogg") ? "audio/ogg" : lower.endsWith(".wav") ? "audio/x-wav"
					: lower.endsWith(".mp3") ? "audio/mpeg" : lower.endsWith(".png") ? "image/png"
					: lower.endsWith(".jpg") || lower.endsWith(".jpeg") ? "image/jpeg" : null;
			if (type == null) {
				continue;
			}
			ContentValues v = new ContentValues();
			v.put("_data", file.getAbsolutePath());
			v.put("_display_name", name);
			v.put("title", title);
			v.put("mime_type", type);
			v.put("size", file.length());
			v.put("date_added", file.lastModified() / 1000);
			if (type.startsWith("image")) {
				v.put("bucket_display_name", folder.getName());
				db.insert("images_" + volume, null, v);
			} else {
				v.put("title_key", MediaStore.Audio.keyFor(title));
				v.put("is_alarm", "alarms".equals(kind) ? 1 : 0);
				v.put("is_notification", "notifications".equals(kind) ? 1 : 0);
				v.put("is_ringtone", "ringtones".equals(kind) ? 1 : 0);
				v.put("is_music", volume.equals("external") ? 1 : 0);
				db.insert("audio_" + volume, null, v);
			}
		}
	}

	private String table(Uri uri) {
		int match = matcher.match(uri);
		if (match < 0) {
			throw new IllegalArgumentException("unknown media uri " + uri);
		}
		return uri.getPathSegments().get(1) + "_" + uri.getPathSegments().get(0);
	}

	private static boolean hasId(Uri uri) {
		return uri.getPathSegments().size() > 3;
	}

	private static String where(Uri uri, String selection) {
		return hasId(uri) ? DatabaseUtils.concatenateWhere(selection, "_id = ?") : selection;
	}

	/** The caller's arguments, then the item's id. */
	private static String[] args(Uri uri, String[] selectionArgs) {
		if (!hasId(uri)) {
			return selectionArgs;
		}
		return DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] { String.valueOf(ContentUris.parseId(uri)) });
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String sql = SQLiteQueryBuilder.buildQueryString(false, table(uri), projection, where(uri, selection), null,
				null, sortOrder, null);
		Cursor cursor = helper.getReadableDatabase().rawQuery(sql, args(uri, selectionArgs));
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		// The mode is ignored and the file always opens read-only. The phone's provider honours
		// write modes.
		Cursor c = query(uri, new String[] { "_data" }, null, null, null);
		String path = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		if (path == null) {
			throw new FileNotFoundException(uri.toString());
		}
		return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_ONLY);
	}

	@Override
	public String getType(Uri uri) {
		// For a directory URI this returns the first row's file type, or null if the table is
		// empty. The phone's provider answers a directory MIME type instead.
		Cursor c = query(uri, new String[] { "mime_type" }, null, null, null);
		String type = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		return type;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = helper.getWritableDatabase().insertOrThrow(table(uri), null, values);
		getContext().getContentResolver().notifyChange(uri, null);
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int n = helper.getWritableDatabase().update(table(uri), values, where(uri, selection), args(uri, selectionArgs));
		getContext().getContentResolver().notifyChange(uri, null);
		return n;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int n = helper.getWritableDatabase().delete(table(uri), where(uri, selection), args(uri, selectionArgs));
		getContext().getContentResolver().notifyChange(uri, null);
		return n;
	}
}
