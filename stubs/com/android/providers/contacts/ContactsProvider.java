// Stand-in for the phone's contacts provider (authority com.android.contacts): contacts, their phone numbers and e-mail addresses, kept in SQLite.
package com.android.providers.contacts;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import java.util.List;

/** Filled from lines "name|number,number|address,address" (numbers and addresses may be empty). */
public class ContactsProvider extends ContentProvider {
	private static final String[] VIEWS = { "contacts", "data/phones", "data/emails" };
	private static final String[] MIMETYPES = { null, Phone.CONTENT_ITEM_TYPE, Email.CONTENT_ITEM_TYPE };
	private final List<String> people;
	private final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
	private SQLiteOpenHelper helper;

	public ContactsProvider(List<String> people) {
		this.people = people;
	}

	@Override
	public boolean onCreate() {
		for (int i = 0; i < VIEWS.length; i++) {
			matcher.addURI(ContactsContract.AUTHORITY, VIEWS[i], i);
		}
		// A null name gives an in-memory database, so unlike the phone's provider nothing
		// persists: the contacts live only as long as this helper and are rebuilt from the people
		// list.
		helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT,"
						+ " sort_key TEXT, sort_key_alt TEXT, has_phone_number INTEGER)");
				db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER,"
						+ " mimetype TEXT, data1 TEXT, data2 INTEGER)");
				db.execSQL("CREATE VIEW people AS SELECT data._id AS _id, contact_id, mimetype, data1, data2, display_name,"
						+ " sort_key, sort_key_alt FROM data JOIN contacts ON contacts._id = contact_id");
				for (String line : people) {
					String[] fields = (line + "||").split("\\|", -1);
					String name = fields[0].trim();
					int space = name.lastIndexOf(' ');
					ContentValues contact = new ContentValues();
					contact.put("display_name", name);
					contact.put("sort_key", name);
					contact.put("sort_key_alt", space < 0 ? name : name.substring(space + 1) + ", " + name.substring(0, space));
					contact.put("has_phone_number", fields[1].trim().length() > 0 ? 1 : 0);
					long id = db.insert("contacts", null, contact);
					add(db, id, Phone.CONTENT_ITEM_TYPE, fields[1], Phone.TYPE_MOBILE);
					add(db, id, Email.CONTENT_ITEM_TYPE, fields[2], Email.TYPE_HOME);
				}
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	private static void add(SQLiteDatabase db, long contact, String mimetype, String list, int type) {
		for (String item : list.split(",")) {
			if (item.trim().length() > 0) {
				ContentValues v = new ContentValues();
				v.put("contact_id", contact);
				v.put("mimetype", mimetype);
				v.put("data1", item.trim());
				v.put("data2", type);
				db.insert("data", null, v);
			}
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		int match = matcher.match(uri);
		if (match < 0) {
			throw new IllegalArgumentException("unknown contacts uri " + uri);
		}
		if (sortOrder != null) {
			// the phone's LOCALIZED collation; here names sort case-insensitively
			sortOrder = sortOrder.replace("COLLATE LOCALIZED", "COLLATE NOCASE");
		}
		if (match > 0) {
			selection = DatabaseUtils.concatenateWhere(selection, "mimetype = ?");
			selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] { MIMETYPES[match] });
		}
		String sql = SQLiteQueryBuilder.buildQueryString(false, match > 0 ? "people" : "contacts", projection,
				selection, null, null, sortOrder, null);
		Cursor cursor = helper.getReadableDatabase().rawQuery(sql, selectionArgs);
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		// Gives null for every URI, unlike the phone's contacts provider, which answers a MIME
		// type such as the contacts directory type.
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// The phone's provider accepts inserts, updates and deletes; in this stub all three writes
		// throw.
		throw new UnsupportedOperationException("the app only reads contacts");
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("the app only reads contacts");
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("the app only reads contacts");
	}
}
