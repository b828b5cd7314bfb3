/*
 * Declares the authority, content URI, MIME types, database file and table names, and the column
 * names for the schedule table; it holds only constants and runs no SQL itself.
 */
package com.zentarel.alarm.database;

import android.net.Uri;
import android.provider.BaseColumns;

public class Schedule {

    /**
     * Named like LocationEvent's constants, where the _NAME value is the database file and the
     * _TITLE value is the table.
     */
    public static final int S_DATEBASE_VERSION = 2;
    public static final String S_AUTHOTITY = "com.zentarel.alarm.schedule.scheduleprovider";
    public static final String S_DATE_NAME = "scheduledate";
    public static final String S_DATE_TITLE = "schedule";

    public static final class ScheduleData implements BaseColumns {

        public static final Uri CONTENT_URI = Uri.parse("content://"
                + S_AUTHOTITY + "/schedules");

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.androidschedule.schedule";

        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.androidschedule.schedule";

        /**
         * Each string below is an SQL column name, and SQL must use the value, which can differ
         * from the constant's name: Schedule_NoticeWeek is s_createweek and Schedule_NotifTime is
         * s_notictime.
         */
        public static final String Schedule_Type = "s_type";

        public static final String Schedule_Content = "s_content";

        /**
         * Five reserved columns, s_reserved1 to s_reserved5, with no meaning set in this class.
         */
        public static final String Schedule_Reserved1 = "s_reserved1";

        public static final String Schedule_Reserved2 = "s_reserved2";

        public static final String Schedule_Reserved3 = "s_reserved3";

        public static final String Schedule_Reserved4 = "s_reserved4";

        public static final String Schedule_Reserved5 = "s_reserved5";

        public static final String Schedule_CreateTime = "s_createtime";

        public static final String Schedule_AdvanceTime = "s_advancetime";

        public static final String Schedule_NotifTime = "s_notictime";

        public static final String Schedule_NoticeDay = "s_noticeday";

        public static final String Schedule_NoticeMonth = "s_noticemonth";

        public static final String Schedule_NoticeHour = "s_hour";

        public static final String Schedule_NoticeMinute = "s_minute";

        public static final String Schedule_NoticeFirstTime = "s_firsttime";

        public static final String Schedule_NoticeYear = "s_noticeyear";

        public static final String Schedule_NoticeHM = "s_timehm";

        public static final String Schedule_Switch = "s_switch";

        public static final String Schedule_NoticeEndtime = "noitcendtime";

        public static final String Schedule_NoticeWeek = "s_createweek";

        public static final String Schedule_IshasNotification = "isnotification";

        public static final String Schedule_ColorFlag = "colorflag";
        /**
         * Begin and end are each kept both as a single column and split into year, month, day,
         * hour and minute columns, so each begin or end moment spans six columns.
         */
        public static final String Schedule_BeginTime = "begintime";
        public static final String Schedule_EndTime = "endtime";
        public static final String Schedule_BeginYear = "beginyear";
        public static final String Schedule_BeginMonth = "beginmonth";
        public static final String Schedule_BeginDay = "beginday";
        public static final String Schedule_BeginHour = "beginhour";
        public static final String Schedule_BeginMinute = "beginminute";
        public static final String Schedule_EndYear = "endyear";
        public static final String Schedule_EndMonth = "endmonth";
        public static final String Schedule_EndDay = "endday";
        public static final String Schedule_EndHour = "endhour";
        public static final String Schedule_EndMinute = "endminute";
        /**
         * Six connection flags follow: three named services and three generic slots,
         * s_otherconnection1 to s_otherconnection3.
         */
        public static final String Schedule_IsWeiboConnection = "s_weiboconnection";
        public static final String Schedule_IsFacebookConnection = "s_fbconnection";
        public static final String Schedule_IsTencentConnection = "s_tencentconnection";
        public static final String Schedule_IsOtherSnsConnection1 = "s_otherconnection1";
        public static final String Schedule_IsOtherSnsConnection2 = "s_otherconnection2";
        public static final String Schedule_IsOtherSnsConnection3 = "s_otherconnection3";
        public static final String Schedule_ISHasPeople = "ishaspeople";
        /**
         * A location is held as one text column plus separate x, y and type columns, so
         * coordinates are stored apart from the place text.
         */
        public static final String Schedule_Location = "location";
        public static final String Schedule_LocationX = "locationx";
        public static final String Schedule_LocationY = "locationy";
        public static final String Schedule_LocationType = "locationtype";
        public static final String Schedule_RemindWay = "s_remindway";
        public static final String Schedule_During = "during";

        /**
         * Default order string for this table: it sorts by s_notictime, the Schedule_NotifTime
         * column, in descending order.
         */
        public static final String Schedule_Order = "s_notictime DESC";
    }
}
