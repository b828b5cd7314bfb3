/*
 * Constants shared between an alarm content provider and its callers. At the top are two provider
 * authorities, several names and a schema version. AlarmData holds the content URIs, MIME types
 * and column names for the alarms, times and naps tables. It also holds the text of suggestion
 * prompts in simplified Chinese, traditional Chinese and English.
 */
package com.zentarel.alarm.database;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * 本类是用于闹钟数据库表的列的常量定义
 */
public class Alarm  {
	public final static String AUTHORITY = "com.zentarel.alarm.alarmprovider";
	public final static String DataBase = "alarm";
	/**
	 * The title strings are plain names, and no URI or column in this class is built from them.
	 */
	public static final String Titlename = "alarmtitle";
	public static final String Times_Titlename = "timestitle";
	public static final String Nap_Title = "naptitle";
	public static final String Bg_Title = "bgtitle";
	public static final String B_AUTHORITY = "com.zentarel.alarm.bgprovider";
	public static final String AlarmFirst = "alarmfirst";
	public static final String ClockFirst = "clockfirst";
	public static final String ThemeFlie = "themefile";
	public static final String ThemeName = "com.zentarel.alarm.theme.tron";
	public static final int DATABASE_VERSION = 11;
	/**
	 * Implementing BaseColumns brings in _ID ("_id") and _COUNT, which is how DEFAULT_SORT_ORDER
	 * can name _ID without defining it.
	 */
	public final static class AlarmData implements BaseColumns {//闹钟对象内容表

		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY
														+ "/" + "alarms");//闹钟内容表地址

		/**
		 * Android MIME convention: the cursor.item type marks a single row and cursor.dir a set of
		 * rows of the same kind.
		 */
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.androidalarm.alarm";

		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.androidalarm.alarm";

		/**
		 * These constants fix only the column names; nothing in this class sets a column's type or
		 * value format.
		 */
		public static final String Week = "week";//闹钟重复星期

		public static final String Time = "time";//闹钟时间

		public static final String RemindWay = "remindway";//闹钟提示方式

		public static final String RaingPage = "raingpage";//闹钟铃声类型

		public static final String RaingData = "raingdata";//闹钟铃声数据

		public static final String RaingPower = "raingpower";//闹钟铃声等级

		public static final String Switch = "switch";//闹钟状态开关

		public static final String Notice = "notice";//闹钟提示内容

		public static final String IsHaveTitle = "ishavetitle";//闹钟是否有标题

		public static final String Delaytimes = "delaytimes";//闹钟延迟次数

		public static final String Raing = "raing";//闹钟铃声

		public static final String Bg_Data = "bgdata";//闹钟背景音频

		public static final String SendWeiboRaing = "weibosendraing";//提醒发送到新浪微博

		public static final String SendFacebookRaing = "facebooksendraing";//提醒发送到Facebook

		public static final String SendTencentRaing = "tencentsendraing";//提醒发送到腾讯微博

		public static final String SendRenRenRaing = "renrensendraing";//提醒发送到人人网

		public static final String SendWeiboCreate = "weibosendcreate";//闹钟发送到新浪微博

		public static final String SendFacebookCreate = "facebooksendcreate";//闹钟发送到Facebook

		/**
		 * Queries must use this constant, because its string, tencengsendcreate, does not follow
		 * the prefix of SendTencentRaing.
		 */
		public static final String SendTencentCreate = "tencengsendcreate";//闹钟发送到腾讯微博

		public static final String SendRenRenCreate = "renrensendcreate";//闹钟发送到人人网

		public static final String AlarmIsVirable = "isvirable";//smart闹钟是否推算时间

		public static final String AlarmBeginTime = "alarmbegintime";//组合smart闹钟时间

		public static final String AlarmRepeatMode = "repeatmode";//smart闹钟重复模式

		public static final String AlarmRepeatDays = "repeatdays";//smart闹钟重复天数（间隔天数）

		public static final String AlarmFirstTime = "alarmfirsttime";//第一个闹钟时间

		public static final String AlarmSecondTime = "alarmsecondtime";//第二个闹钟时间

		public static final String AlarmThirdTime = "alarmthirdtime";//第三个闹钟时间

		public static final String AlarmTimes = "alarmtimes";//smart闹钟重复次数

		public static final String AlarmIsSendMsn = "sendmsn";//smart闹钟是否开启发送消息提醒

		public static final String AlarmMsnContent = "msncontent";//smart闹钟消息内容

		public static final String AlarmMsnContentId = "msncontentid"; //smart闹钟联系人的数据库ID号

		public static final String AlarmType = "alarmtype";//闹钟的模式选择

		public static final String AlarmCancelflag = "cancelflag";//cancel闹钟

		public static final String AlarmSwitchflag = "switchflag";//闹钟总开关

		public static final String AlarmFirstDaySwitch = "firstdayswitch";

		public static final String AlarmSecondDaySwitch = "seconddayswitch";

		public static final String AlarmThirdDaySwitch = "thirddayswitch";

		public static final String AlarmFirstDayFlag = "firstdayflag";

		public static final String AlarmSecondDayFlag = "seconddayflag";

		public static final String AlarmThirdDayFlag = "thirddayflag";

		public static final String AlarmMsnSendPeople = "msnsendpeople"; //smart闹钟短信发送的人数

		public static final String NextRemind = "nextremind";

		public static final String NextRemindTime = "nextremindtime";

		/**
		 * The column string is weekfalg, so any hand-written SQL must spell it that way.
		 */
		public static final String WeekFlag = "weekfalg";//用来辨别是否显示多个星期

		/**
		 * Same string as Nap_Colorflag, so both constants name a column called colorflag.
		 */
		public static final String AlarmColorFlag = "colorflag";//用来辨别smart闹钟显示的颜色

		public static final String AlarmPicFlag = "picflag";//用来辨别显示图片

		/**
		 * Expands to "_id DESC", which lists rows with the highest _id first.
		 */
		public static final String DEFAULT_SORT_ORDER = _ID + " DESC";//默认排序

		/**
		 *以下是生成定时稍后闹钟所需的列
		 */
		public static final String Times_delaynum = "delaynum";//延迟次数

		public static final String Times_delayid = "delayid";//延迟的id号

		public static final String Times_creattime = "createtime";//创建延时闹钟的时间

		public static final Uri TIMES_CONTENT_URI = Uri.parse("content://"
				+ AUTHORITY + "/" + "times");//延迟稍后闹钟内容表地址

		public static final String COUNT_TIMES_TYPE = "vnd.android.cursor.dir/vnd.androidalarm.times";//延迟稍后闹钟的列表类型数据

		public static final String COUNT_ITEM_TIMES_TYPE = "vnd.android.cursor.item/vnd.androidalarm.times";//延迟稍后闹钟的单条类型数据

		/**
		 * 以下是用来生成全屏闹钟所需的列
		 */
		public static final String Nap_Id = "napid";//当前显示的ID号

		public static final String Nap_Page = "nappage";//当前页数

		public static final String Nap_Minute = "napminute";//总时间

		public static final String Nap_Time = "naptime";//开始时间

		public static final String Nap_Residuetime = "napresiduetime";//剩余时间

		/**
		 * Equal to AlarmColorFlag, so a query naming either constant reads the same column name.
		 */
		public static final String Nap_Colorflag = "colorflag";//换肤背景

		public static final String Nap_IsPause = "napispause";//是否暂停

		public static final String Nap_Voices = "napvoices";//语音提示

		public static final String Nap_Content = "napcontent";//提示内容

		public static final String Nap_Isvirable = "napvirable";//是否短暂停

		public static final String Nap_Data = "napdata";//音频数据

		public static final Uri NAP_CONTENT_URI = Uri.parse("content://"
				+ AUTHORITY + "/" + "naps");//全屏闹钟内容表地址

		public static final String NAP_CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.androidalarm.nap";

		public static final String NAP_CONTENT_TYPE = "vnd.android.cursor.dir/vnd.androidalarm.nap";

		/**
		 * 以下是用来生成背景闹钟所需的列
		 */
		public static final Uri BG_CONTENT_URI = Uri.parse("content://"
				+ AUTHORITY + "/" + "bgs");//背景闹钟的内容表地址

		/**
		 * 以下是干扰智能化所需数据
		 */
		//提示文字
		public static final String message1 = "看来你设置了一个";
		/**
		 * message1 ends mid-phrase and message2 continues it, so text placed between them
		 * completes one sentence.
		 */
		public static final String message2 = "的闹钟，根据系统的记录，我们发现您最近几次都是在闹钟延迟多次后才关闭闹钟，";
		public static final String message3 = "建议您将提示方式改为响铃及震动，需要我们自动帮您修改么？";
		public static final String message4 = "建议您将闹钟铃声增大到“100%”，并将提示方式改为响铃及震动，需要我们自动帮您修改么？";
		public static final String message5 = "所以我们建议您将闹钟铃声增大到“100%”，需要我们自动帮您修改么？";
		public static final String message6 = "我们已经帮您修改了闹钟的设定，按照设定，这是一个延迟不延迟闹钟（if“延迟”：闹钟会X分钟提醒您一次）";
		public static final String message7 = "闹钟的响铃方式为，";
		public static final String message8 = "铃声大小为级，";
		public static final String message9 = "，确认如此设置么？";
		/**
		 * message10 opens a quotation that message11 closes, so the value placed between them
		 * appears inside the quotes.
		 */
		public static final String message10 = "现在已经是“";
		public static final String message11 = "”了，为了不影响您的休息，我们帮你将手机设为飞行模式，第二天关闭闹钟时手机将自动改为正常模式，您需要如此设置么？";
		/**
		 * message12 and message13 carry an HTML font tag, so they need an HTML-aware text
		 * conversion to show the colour instead of the raw tag.
		 */
		public static final String message12 = "我们发现您没有设定闹钟的提示内容，根据您设定的时间，我们帮您将其设置为<font color=\"#0099cc\">“起床闹钟”</font>，您需要如此设置么？";
		public static final String message13 = "我们发现您没有设定闹钟的提示内容，根据您设定的时间，我们帮您将其设置为<font color=\"#0099cc\">“午休闹钟”</font>，您需要如此设置么？";

		/**
		 * The traditional Chinese set mirrors message1 to message5 and message10 to message13;
		 * message6 to message9 have no counterpart here or in the English set.
		 */
		public static final String message1tw = "看來你設置了一個";
		public static final String message2tw = "的鬧鐘，根據系統的記錄，我們發現您最近幾次都是在鬧鐘延遲多次后才關閉鬧鐘，";
		public static final String message3tw = "建議您將提示方式改為鈴聲及震動，需要我們自動為您修改么？";
		public static final String message4tw = "建議您將鬧鐘鈴增大到“100%”，並將提示方式改為鈴聲及震動，需要我們自動為您修改么？";
		public static final String message5tw = "所以我們建議您將鬧鐘鈴聲增大到“100%”，需要我們自動為您修改么？";
		public static final String message10tw = "現在已經是“";
		public static final String message11tw = "”了，爲了不影響您的休息，我們幫您將手機設定為飛航模式，第二天關閉鬧鐘時手機將自動改為正常模式，您需要如此設定嗎？";
		public static final String message12tw = "我們發現您沒有設定鬧鐘的提示內容，根據您設定的時間，我們幫您將其設定為<font color=\"#0099cc\">“晨起鬧鐘”</font>，您需要如此設定嗎？";
		public static final String message13tw = "我們發現您沒有設定鬧鐘的提示內容，根據您設定的時間，我們幫您將其設定為<font color=\"#0099cc\">“午休鬧鐘”</font>，您需要如此設定嗎？";
		/**
		 * message1e ends with a space and message2e begins with a full stop, so a value inserted
		 * between them reads as the end of the first sentence.
		 */
		public static final String message1e = "It seems you have set an alarm for ";
		public static final String message2e = ".According to the records of the system, we found that you always close the alarm after repeatedly durations recently.";
		public static final String message3e = "We recommend that you should change the alarm mode to Vibrate&Ring.Need modify automatically?";
		public static final String message4e = "We recommend that you should make the alarm volume to 100%, and change the alarm mode to Vibrate&Ring, Need modify automatically?";
		public static final String message5e = "So we recommend that you should make the alarm volume to 100%, Need modify automatically?";
		/**
		 * As with message10 and message11, the value goes between the opening and closing quotes.
		 */
		public static final String message10e = "It is “";
		public static final String message11e = "” now.In order not to disturb your rest, We help you set your phone to airplane mode.The airplane mode will be OFF after the alarm ringing tomorrow.Confirm?";
		/**
		 * Carries the same HTML font tag as message12, but the label text it highlights is in
		 * English here.
		 */
		public static final String message12e = "We found that you didn't set the label.Depending on the time you set, we help you set it to <font color=\"#0099cc\">“morning alarm”</font>.Confirm?";
		public static final String message13e = "We found that you didn't set the label.Depending on the time you set, we help you set it to <font color=\"#0099cc\">“noon alarm”</font>.Confirm?";

	}

}
