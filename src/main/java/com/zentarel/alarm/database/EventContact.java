/*
 * Holds the shared names for an event-contact store: provider authority, table and database names,
 * schema version, MIME types, content URI and column keys. Code that reads or writes those rows
 * can then use a single set of strings.
 */
package com.zentarel.alarm.database;

import android.net.Uri;
import android.provider.BaseColumns;

public class EventContact {

	public static final String EVENT_CONTACT_AUTHOTITY = "com.zentarel.alarm.eventcontact.provider";

	public static final String EVENT_CONTACT_DATE_TITLE = "eventcontact";
	public static final String EVENT_CONTACT_DATE_NAME = "eventcontactdata";

	public static final int EVENTCOANTACT_DATEBASE_VERSION = 1;
	
	
	
	
	public static class EventContactDataBase implements BaseColumns {
		public  final static String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.androideventcontacts.contacts";
		public final static String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.androideventcontacts.contacts";
		public final static Uri CONTENT_URI = Uri
				.parse("content://"+EVENT_CONTACT_AUTHOTITY + "/eventcontacts");
		public static final String EventContact_EventId = "eventid";

		public static final String EventContact_ContactName = "contactname";
		public static final String EventContact_ContactNum = "contactnum";
		public static final String EventContact_ContactType = "contacttype";
		public static final String EventContact_ContectEmail = "contactemail";
		/**
		 * A sort clause rather than a column name: rows with the highest _id come first.
		 */
		public final static String EventContact_Order = "_id DESC";

	
	}


}
