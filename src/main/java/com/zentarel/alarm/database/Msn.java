/*
 * Holds the authority, URI, MIME types, database and table names, and the one content column that
 * MsnProvider uses for the msn table.
 */
package com.zentarel.alarm.database;

import android.net.Uri;
import android.provider.BaseColumns;

public class Msn {

    public static final int M_DATEBASE_VERSION = 1;
    public static final String M_AUTHOTITY = "com.zentarel.alarm.msn.msneprovider";
    public static final String M_DATE_NAME = "msndate";
    public static final String M_DATE_TITLE = "msn";

    public static final class MsnData implements BaseColumns {

        public static final Uri CONTENT_URI = Uri.parse("content://"
                + M_AUTHOTITY + "/msns");

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.androidmsn.msn";

        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.androidmsn.msn";

        public static final String MSN_CONTENT = "content";

        /**
         * MsnProvider's default sort: rows ordered by their text content, descending.
         */
        public static final String MSN_Order = "content DESC";
    }

}
