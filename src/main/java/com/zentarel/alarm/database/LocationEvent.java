/*
 * Names the authority, URI, MIME types, database file, table and columns that
 * LocationEventProvider builds its SQL and URIs from.
 */
package com.zentarel.alarm.database;

import android.net.Uri;
import android.provider.BaseColumns;

public class LocationEvent {

    /**
     * A database still at version 1 gets the state and type columns added by
     * LocationEventProvider's onUpgrade when it is opened at this version.
     */
    public static final int LOCATIONEVENT_DATEBASE_VERSION = 2;
    public static final String LOCATION_AUTHOTITY = "com.zentarel.alarm.event.locationeprovider";
    public static final String LOCATION_DATE_NAME = "locationdatadate";
    public static final String LOCATION_DATE_TITLE = "locationevent";

    public static final class LocationEventData implements BaseColumns {

        public static final Uri CONTENT_URI = Uri.parse("content://"
                + LOCATION_AUTHOTITY + "/events");

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.androidevent.event";

        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.androidevent.event";

        public static final String EVENT_TITLE = "title";

        public static final String EVENT_LOCATION = "location";
        
        public static final String EVENT_LAT = "locationlat";

        public static final String EVENT_LONG = "locationlong";

        public static final String EVENT_UPDATATIME = "updatatime";
        
        public static final String EVENT_STATE = "state";
        
        public static final String EVENT_TYPE = "type";
        
        public static final String EVENT_LOCATION_OPEN = "isopen";
        
        /**
         * The same order the provider falls back to when a query gives none.
         */
        public static final String EVENT_Order = "_id DESC";

    }
}
