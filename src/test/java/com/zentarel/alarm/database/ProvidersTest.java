package com.zentarel.alarm.database;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.zentarel.alarm.AppTestRunner;
import com.zentarel.alarm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class ProvidersTest {

	private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

	private Uri insertEvent(String location) {
		ContentValues values = new ContentValues();
		values.put(LocationEvent.LocationEventData.EVENT_LOCATION, location);
		values.put(LocationEvent.LocationEventData.EVENT_LAT, "31.2");
		values.put(LocationEvent.LocationEventData.EVENT_LONG, "121.5");
		values.put(LocationEvent.LocationEventData.EVENT_LOCATION_OPEN, 1);
		return resolver.insert(LocationEvent.LocationEventData.CONTENT_URI, values);
	}

	private String locationOf(Uri uri) {
		Cursor cursor = resolver.query(uri, new String[] { "location" }, null, null, null);
		cursor.moveToFirst();
		String location = cursor.getString(0);
		cursor.close();
		return location;
	}

	@Test
	public void locationEventComesBackAndItemUpdateChangesOnlyThatRow() {
		Uri first = insertEvent("Home");
		Uri second = insertEvent("Office");

		Cursor all = resolver.query(LocationEvent.LocationEventData.CONTENT_URI, null, null, null, null);
		assertEquals(2, all.getCount());
		all.close();
		assertEquals("Home", locationOf(first));

		ContentValues change = new ContentValues();
		change.put(LocationEvent.LocationEventData.EVENT_LOCATION, "Gym");
		assertEquals(1, resolver.update(second, change, null, null));
		assertEquals("Gym", locationOf(second));
		assertEquals("Home", locationOf(first));
		assertEquals(ContentUris.parseId(second), ContentUris.parseId(first) + 1);
	}

	@Test
	public void msnProviderHoldsItsDefaultMessage() {
		Cursor cursor = resolver.query(Msn.MsnData.CONTENT_URI, null, null, null, null);
		assertEquals(1, cursor.getCount());
		cursor.moveToFirst();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.msncontent1),
				cursor.getString(cursor.getColumnIndex(Msn.MsnData.MSN_CONTENT)));
		cursor.close();
	}
}
