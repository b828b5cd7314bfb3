/*
 * Holds the authority, database file, table name, version, collection Uri, MIME types and column
 * names that SlefAlarmProvider and its callers share to reach the self-alarm table.
 */
package com.zentarel.alarm.database;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * 自定义闹钟数据表，每个记录只有一个闹钟，因此，用户可以添加多个闹钟信息
 */
public class SelfAlarm {

	/**
	 * The provider's UriMatcher registers "selfalarms" and "selfalarms/#" under this authority.
	 */
	public static final String AUTHORITY = "com.zentarel.alarm.selfalarmprovider";
	public static final String DATABASETITLENAME = "selfalarm";
	/**
	 * File name passed to the open helper; changing it opens a different, empty database.
	 */
	public static final String DATABASENAME = "slefalarmdb";
	/**
	 * Raising this makes the helper call onUpgrade on existing databases.
	 */
	public static final int SELFALARMVERSION = 1;

	public static class SelfAlarmData implements BaseColumns {

		/**
		 * Collection Uri; insert appends the new row id to it, e.g. .../selfalarms/3.
		 */
		public static final Uri SELFALARM_CONTENT_URI = Uri.parse("content://"
				+ AUTHORITY + "/selfalarms");
		/**
		 * getType returns CONTENT_TYPE for the collection Uri and CONTENT_ITEM_TYPE for a
		 * single-row Uri.
		 */
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.androidselfalarm.selfalarm";
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.androidselfalarm.selfalarm";

		/**
		 * Each value must equal a column in the provider's CREATE TABLE; some differ from their
		 * field names, e.g. TencentSendCreate is "tentcentsendcreate" and SelfRepeatDayNums is
		 * "repeatnums".
		 */
		public static final String Switch = "switch";// 闹钟是否开启
		public static final String HMTime = "hmtime";// 闹钟时间
		public static final String Content = "content";// 闹钟内容
		public static final String RemindWay = "remindway";// 闹钟提醒方式
		public static final String RingUri = "ringuri";// 闹钟铃声
		public static final String Ringid = "ringid";// 闹钟铃声id
		public static final String RingPage = "ringpage";// 闹钟铃声页数
		public static final String DelayMinute = "delayminute";// 闹钟延时几分钟
		public static final String RingPower = "ringpower";// 闹钟音量

		public static final String NextRemindTime = "nextremindtime";// 下次闹钟到达时间

		public static final String WeiBoSendCreate = "weibosendcreate";// 闹钟发送微博(创建)开关

		public static final String WeiBoSendRing = "weibosendring";// 闹钟发送微博(铃声)开关

		public static final String TencentSendCreate = "tentcentsendcreate";// 闹钟发送腾讯微博(创建)开关

		public static final String TencentSendRing = "tencentsendring";// 闹钟发送腾讯微博(铃声)开关

		public static final String MsnContent = "msncontent";// 闹钟短信内容

		public static final String MsnSendRing = "msnsendring";// 闹钟发送短信(铃声)开关

		public static final String MsnSendNum = "msnsendnum";// 闹钟发送短信号码

		public static final String SelfRepeatSwitch = "selfrepeatswitch";// 一整天的闹钟是否开启

		public static final String SlefRepeatJumpFlag = "selfrepeatjumpflag";// 闹钟一整天的闹钟星期是否勾选

		public static final String SelfRepeatTimes = "selfrepeattimes";// 闹钟一整天的闹钟时间和提醒方式

		public static final String SelfRepeatDayNums = "repeatnums";// 闹钟的一整天的循环时间

		public static final String AlarmType = "alarmtype";// 闹钟类型
		
		public static final String AlarmColorType = "alarmcolortype"; // 闹钟的颜色
	}
}
