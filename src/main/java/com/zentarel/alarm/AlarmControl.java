/*
 * Schedules and manages alarms and naps stored behind a content provider, turning database rows
 * into AlarmManager wakeup broadcasts. An alarm row keeps comma-separated per-day lists (ring
 * offsets, switches, cancel flags) over a repeat cycle. getremindtime walks that cycle to find the
 * next ring, writes it and a three-day preview back to the row, and set_alarm registers it as a
 * broadcast keyed by the alarm id. User toggles and ringing paths always update the row first,
 * then either re-arm through set_alarm or stop through cancelalarm. Nap rows follow a separate
 * path whose broadcasts use the request code id+900, and each nap change also starts NapBgService.
 */
package com.zentarel.alarm;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.zentarel.alarm.database.Alarm;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Holds no alarm state beyond the context; every method re-reads the provider, so the database row
 * is what carries state from one call to the next.
 */
public class AlarmControl{
	private Context acontext;
	/**
	 * Projection for nap queries; code reads it by position (1 naptime, 8 napispause, 9
	 * napresiduetime), so reordering these names breaks PauseStartNap and setnap.
	 */
	private String[] napvalues= new String[]{"_id","naptime",
			"napvoices","nappage",
			"napid", "napdata",
			"napvirable", "napminute", 
			"napispause", "napresiduetime"};
	/**
	 * Minute precision is what lets getdatecha truncate the current time to whole minutes before
	 * measuring the gap to the next ring.
	 */
	public SimpleDateFormat formatter2 = new SimpleDateFormat("yyyy-MM-dd HH:mm"); 
	public SimpleDateFormat formatter1 = new SimpleDateFormat("yyyy-MM-dd"); 
	/**
	 * Read once in the constructor; on API 19 and later AlarmManager.set may be batched by the
	 * system, so that range uses setExact to keep the ring on time.
	 */
	private int sdkversion=0;
	
	public AlarmControl(Context context) {
		this.acontext=context;
		sdkversion=android.os.Build.VERSION.SDK_INT;
	}
	
	//设置闹钟，参数为0时提示距离下次响铃的时间
	public void set_alarm(int alarmid, int openorclose) {
		// getremindtime both computes and persists the next ring, so every call here rewrites the
		// row even when nothing is shown; -1 means the row was not found and no broadcast is
		// registered.
		Long remindtime=getremindtime(alarmid);
		if(remindtime!=(long)-1){
			// Only mode 0 shows the countdown toast; internal re-arm paths pass 1 to stay silent.
			if(openorclose==0)
			{
				getdatecha(remindtime);//计算日期差并提示
			}
			Intent sendintent = new Intent("com.zentarel.alarm.raingreceiver");
			sendintent.putExtra("message","setalarm");//给闹钟标示一个名字！
			sendintent.putExtra("id", ""+alarmid);//给闹钟打一个标记，方便以后取消重新设置闹钟
			// Using the alarm id as request code with FLAG_CANCEL_CURRENT replaces any earlier
			// pending broadcast for the same alarm, so each alarm has at most one scheduled ring.
			PendingIntent alarmintent = PendingIntent.getBroadcast(acontext, alarmid, sendintent,
			PendingIntent.FLAG_CANCEL_CURRENT);
			AlarmManager Alarm_Manager = (AlarmManager)acontext.getSystemService(Context.ALARM_SERVICE);
			if(sdkversion <= 18)
			{
				Alarm_Manager.set(AlarmManager.RTC_WAKEUP, remindtime, alarmintent);        	
			}
			else
			{
				Alarm_Manager.setExact(AlarmManager.RTC_WAKEUP, remindtime, alarmintent);  
			}
		}
		
	}
	
	//给出下次响铃闹钟的id
	public int getnextalarmid() {
		// Matches switched-on alarms that are either one-shot modes 0, 4 or 5 still marked active
		// by cancelflag "1", or any other repeat mode; ascending nextremindtime makes the first
		// row the earliest ring.
		Cursor alarmcursor = acontext.getContentResolver().query(Alarm.AlarmData.CONTENT_URI, 
				new String[]{"_id"},
				"switch =? AND (((repeatmode =? OR repeatmode =? OR repeatmode =? ) AND cancelflag =?) OR (repeatmode != 0 AND repeatmode != 4 AND repeatmode != 5))",
				new String[]{"1","0","4","5","1"}, 
				"nextremindtime ASC");
		// Reads the first row without checking the count; ishasalarm uses the identical selection,
		// so it tells whether a row is there to read.
		alarmcursor.moveToFirst();
		int alarmid=alarmcursor.getInt(0);
		alarmcursor.close();
		return alarmid;
	}
	
	//判断当前是否还有闹钟
	public boolean ishasalarm() {
		boolean hasalarm=false;
		// Same filter and bindings as getnextalarmid; only the row count is used.
		Cursor alarmcursor = acontext.getContentResolver().query(Alarm.AlarmData.CONTENT_URI,
				null,
				"switch =? AND (((repeatmode =? OR repeatmode =? OR repeatmode =? ) AND cancelflag =?) OR (repeatmode != 0 AND repeatmode != 4 AND repeatmode != 5))",
				new String[]{"1","0","4","5","1"}, 
				"_id DESC");
		if(alarmcursor.getCount()>0)
		{
			hasalarm = true ;
			alarmcursor.close();
		}
		else
		{
			alarmcursor.close();
		}
		return hasalarm;
	}

	public HashMap<String,String> getnextwidgetalarmdata() {
		// Window runs from now to 23:59:59.999 today, built by pinning the calendar's time fields
		// after capturing now.
		Calendar nowcalendar = Calendar.getInstance();
		long now=nowcalendar.getTimeInMillis();
		nowcalendar.set(Calendar.HOUR_OF_DAY, 23);
		nowcalendar.set(Calendar.MINUTE, 59);
		nowcalendar.set(Calendar.SECOND, 59);
		nowcalendar.set(Calendar.MILLISECOND, 999);
		String[] values = new String[]{"notice","nextremindtime"};
		// Bounds are concatenated as plain millisecond numbers; with ASC order the first row is
		// the earliest switched-on ring left today, e.g. rings at 15:00 and 20:00 with now 14:00
		// yield the 15:00 row.
		Cursor alarmcursor = acontext.getContentResolver().query(Alarm.AlarmData.CONTENT_URI,
				values,
				"switch = 1 AND " +
						"nextremindtime < "+nowcalendar.getTimeInMillis()+" AND " +
						"nextremindtime >"+now,
						null,
						"nextremindtime ASC");
		alarmcursor.moveToFirst();
		// Returns null when no switched-on alarm rings before midnight; otherwise the map holds
		// the notice text and the ring time as a millisecond string.
		if(alarmcursor.isAfterLast()){
			alarmcursor.close();
			return null;
		}
		else
		{
			HashMap<String, String> nextalarminfo = new HashMap<String, String>();
			nextalarminfo.put("alarmtitle", alarmcursor.getString(0));
			nextalarminfo.put("alarmtime", alarmcursor.getLong(1)+"");
			alarmcursor.close();
			return nextalarminfo;
		}
		
	}

	//打开或关闭闹钟
	public void openorclose(int alarmid) {
		String[] values = new String[]{"switch","cancelflag"};
		Cursor alarmcursor = acontext.getContentResolver().query(Alarm.AlarmData.CONTENT_URI,values,
				"_id="+alarmid,null,"_id DESC");
		alarmcursor.moveToFirst();
		int alarmswitch=alarmcursor.getInt(0);
		String alarmcancel=alarmcursor.getString(1);
		alarmcursor.close();
		ContentValues values1= new ContentValues();
		// An alarm counts as off when its switch is 0 or its cancelflag is exactly "0"; repeating
		// alarms store a comma list such as "1,0,1", which never equals "0", so only single-value
		// flags take the second test. Example: switch 1 with cancelflag "0" is turned on again
		// with cancelflag "1".
		if(alarmswitch==0||alarmcancel.equals("0"))
		{
			values1.put("switch", 1);
			if(alarmcancel.equals("0"))
			{
				values1.put("cancelflag", "1");
			}
		}
		else
		{
			values1.put("switch", 0);
		}
		Uri updatauri = ContentUris.withAppendedId(
		Alarm.AlarmData.CONTENT_URI, alarmid);
		// The row must be written before set_alarm, because getremindtime reads switch and cancel
		// flags back from the provider.
		acontext.getContentResolver().update(updatauri, values1, null, null);
		if(alarmswitch==0||alarmcancel.equals("0"))
		{
			//当只前闹钟为关闭是，说明用户想打开闹钟
			set_alarm(alarmid,1);
		}
		else
		{
			//当只前闹钟为打开是，说明用户想关闭闹钟
			cancelalarm(alarmid);
		}
	}
	
	//取消闹钟
	public void cancelalarm(int alarmid) {
		// The notification is cleared before the broadcast is cancelled.
		AlarmNotif alarmnotif= new AlarmNotif(alarmid,acontext);
		alarmnotif.missnotice(alarmid);
		//闹钟关闭是让系统去掉通知，关闭闹钟广播
		AlarmManager Alarm_Manager1 = (AlarmManager)acontext.getSystemService(Context.ALARM_SERVICE);
		// No extras are added because PendingIntent matching ignores extras; the same action and
		// request code alarmid find the intent registered by set_alarm.
		Intent cancelintent = new Intent("com.zentarel.alarm.raingreceiver");
		PendingIntent alarmintent = PendingIntent.getBroadcast(acontext, alarmid, cancelintent,
				PendingIntent.FLAG_CANCEL_CURRENT);
		Alarm_Manager1.cancel(alarmintent);
	}
	
	//响铃状态下，根据不同情况判断响铃类型是什么
	public void ring_delayalarm(int alarmid) {
		// Read by position below: 5 repeatdays, 6 nextremind the editor's snooze slider value, 7 delaytimes
		// count, 8 sendmsn, 9 msncontent, 10 msnsendpeople, 0 alarmbegintime.
		String[] values= new String[]{"alarmbegintime","alarmtimes",
				"switchflag","cancelflag",
				"repeatmode","repeatdays",
				"nextremind","delaytimes",
				"sendmsn","msncontent",
				"msnsendpeople","weibosendraing",
				"tencentsendraing"};
		Cursor alarmcursor = acontext.getContentResolver().query(Alarm.AlarmData.CONTENT_URI,values,
				"_id="+alarmid,null,"_id DESC");
		if(alarmcursor!=null)
		{
			alarmcursor.moveToFirst();
			if(alarmcursor.isAfterLast())
			{
				alarmcursor.close();
				return;
			}
			else
			{
				if(alarmcursor.getCount()==0)
				{
					alarmcursor.close();
					return;
				}
				else
				{
					int repeatday=alarmcursor.getInt(5);
					ContentValues updatevalues=new ContentValues();
					Calendar c1 = Calendar.getInstance(); 
					int delaytime=alarmcursor.getInt(6);
					if(delaytime>10)
						delaytime=(delaytime-10)*5+10;
					int delaytimes=alarmcursor.getInt(7);
					// A non-zero snooze length allows up to four snoozes (counts 0 to 3); e.g. a
					// value of 5 schedules the next ring 5*60000 = 300000 ms from now, and the
					// slider's 14 shows and gives 30 minutes.
					if(delaytime!=0){
						if(delaytimes<4)
						{
							//用户没有选择关闭闹钟，此处只做延迟操作
							Long nextremindtime=c1.getTimeInMillis()+(delaytime*1000L*60L);
							Intent sendintent = new Intent("com.zentarel.alarm.raingreceiver");
							sendintent.putExtra("message","setalarm");//给闹钟标示一个名字！
							sendintent.putExtra("id", ""+alarmid);//给闹钟打一个标记，方便以后取消重新设置闹钟
							// Same request code and FLAG_CANCEL_CURRENT as set_alarm, so the
							// snooze replaces the alarm's regular pending ring rather than adding
							// a second one.
							PendingIntent alarmintent = PendingIntent.getBroadcast(acontext, alarmid, sendintent,
							PendingIntent.FLAG_CANCEL_CURRENT);
							AlarmManager Alarm_Manager = (AlarmManager)acontext.getSystemService(Context.ALARM_SERVICE);
							if(sdkversion <= 18)
							{
								Alarm_Manager.set(AlarmManager.RTC_WAKEUP, nextremindtime, alarmintent);        	
							}
							else
							{
								Alarm_Manager.setExact(AlarmManager.RTC_WAKEUP, nextremindtime, alarmintent);  
							}
							//单次闹钟添加关闭操作
							if(repeatday==1)
							{
								updatevalues.put("switch", 0);
							}
							delaytimes++;
							updatevalues.put("delaytimes", delaytimes);
							// getremindtime writes its own update that resets delaytimes to 0 and
							// stores the next regular ring; this later update then restores the
							// incremented count and switch, so the order of these two writes
							// matters. The AlarmManager keeps the snooze time because set_alarm is
							// not called.
							updatevalues.put("nextremindtime", getremindtime(alarmid));
							Uri updatauri = ContentUris.withAppendedId(
							Alarm.AlarmData.CONTENT_URI, alarmid);
							acontext.getContentResolver().update(updatauri, updatevalues, null, null);
						}
						else
						{
							// After the fourth snooze a record goes into TIMES_CONTENT_URI, an SMS
							// is sent when sendmsn is 1, and repeating alarms are re-armed for
							// their next regular ring.
							boolean canceldelay = false;
							// sendmsn is stored as text; parseInt throws if it is not numeric.
							if(Integer.parseInt(alarmcursor.getString(8))==1)
							{
								canceldelay=true;
							}
							String msncontent = alarmcursor.getString(9);
							String msnpeoplenum = alarmcursor.getString(10);
							ContentValues cv = new ContentValues();
							cv.put("delaynum", delaytimes);
							cv.put("delayid", alarmid);
							cv.put("createtime", alarmcursor.getString(0).toString());
							acontext.getContentResolver().insert(Alarm.AlarmData.TIMES_CONTENT_URI, cv);
							if(canceldelay)
							{
								//发送短信通知
								sendmsn(msnpeoplenum, msncontent);
							}
							if(repeatday!=1)
							{
								set_alarm(alarmid,1);
							}
						}
					}
					else
					{
						//没有延迟设置时，重复闹钟重新设置，单次闹钟关闭
						if(repeatday!=1)
						{
							set_alarm(alarmid,1);
						}
						else
						{
							closealarm(alarmid);
						}
					}
					// Reached by every branch that found a row, so the cursor is closed in one
					// place here.
					alarmcursor.close();
					return;
				}
			}
		}
		
	}
	
	//响铃状态下关闭闹钟的时候的关闭闹钟代码
	private void closealarm(int alarmid) {
		// Switch is set to 0 in the database before the broadcast and notification are removed.
		ContentValues updatevalues=new ContentValues();
		updatevalues.put("switch", 0);
		Uri updatauri = ContentUris.withAppendedId(
		Alarm.AlarmData.CONTENT_URI, alarmid);
		acontext.getContentResolver().update(updatauri, updatevalues, null, null);
		cancelalarm(alarmid);
	}

	//判断并修改闹钟选中日
	public void turnonoroffdayalarm(int alarmid, int dayflag) {
		// dayflag 1, 2 or 3 selects today, tomorrow or the day after in the three-day preview; the
		// begin time is read from index 9.
		String[] values= new String[]{"alarmbegintime","alarmtimes",
				"switchflag","cancelflag",
				"repeatmode","repeatdays",
				"firstdayflag","seconddayflag",
				"thirddayflag","alarmbegintime"};
		Cursor alarmcursor = acontext.getContentResolver().query(Alarm.AlarmData.CONTENT_URI,values,
				"_id="+alarmid,null,"_id DESC");
		if(alarmcursor!=null)
		{
			alarmcursor.moveToFirst();
			if(!alarmcursor.isAfterLast())
			{
				if(alarmcursor.isAfterLast())
				{
					alarmcursor.close();
					return;
				}
				else
				{
					int repeatmode=alarmcursor.getInt(4);
					ContentValues updatevalues=new ContentValues();
					// One-shot modes keep a single cancel flag, so the whole alarm flips: an
					// active one gets all flags false and is cancelled, an inactive one gets all
					// flags true and is re-armed.
					if(repeatmode==0||repeatmode==4||repeatmode==5)
					{
						boolean canceldelay = false;
						if(Integer.parseInt(alarmcursor.getString(3))==1)
						{
							canceldelay=true;
						}
						alarmcursor.close();
						// canceldelay?false:true is simply the negation, so each stored flag
						// becomes the opposite of the current state.
						updatevalues.put("cancelflag", canceldelay?false:true);
						updatevalues.put("firstdayflag", canceldelay?false:true);
						updatevalues.put("seconddayflag", canceldelay?false:true);
						updatevalues.put("thirddayflag", canceldelay?false:true);
						if(canceldelay)
						{
							Uri updatauri = ContentUris.withAppendedId(
							Alarm.AlarmData.CONTENT_URI, alarmid);
							acontext.getContentResolver().update(updatauri, updatevalues, null, null);
							cancelalarm(alarmid);
						}
						else
						{
							Uri updatauri = ContentUris.withAppendedId(
							Alarm.AlarmData.CONTENT_URI, alarmid);
							acontext.getContentResolver().update(updatauri, updatevalues, null, null);
							set_alarm(alarmid,1);
						}
					}
					else
					{
						int repeatenum=alarmcursor.getInt(5);
						long begintime=alarmcursor.getLong(9);
						Calendar nowcalendar = Calendar.getInstance();
						long nowtime= nowcalendar.getTimeInMillis();
						// positionday is whole days since begin, folded into the cycle; example:
						// begin 10 days ago, cycle 7 gives 10%7 = 3, and dayflag 2 addresses index
						// (3+2-1)%7 = 4, tomorrow's entry.
						int positionday=(int)((nowtime-begintime)/(24*60*60*1000));
						positionday=positionday%repeatenum;
						String[] cancelflags = alarmcursor.getString(3).split(",");
						alarmcursor.close();
						// The chosen cycle entry and the matching preview flag are both flipped,
						// "1" becoming "0" and the reverse.
						boolean canceldelay = cancelflags[(positionday+dayflag-1)%repeatenum].equals("1");
						//根据作业顺序不同改变不同选中日配置
						if(dayflag==1)
						{
							updatevalues.put("firstdayflag", canceldelay?false:true);
							cancelflags[(positionday+dayflag-1)%repeatenum]=canceldelay?"0":"1";
						}
						else if(dayflag==2)
						{
							updatevalues.put("seconddayflag", canceldelay?false:true);
							cancelflags[(positionday+dayflag-1)%repeatenum]=canceldelay?"0":"1";
						}
						else
						{
							updatevalues.put("thirddayflag", canceldelay?false:true);
							cancelflags[(positionday+dayflag-1)%repeatenum]=canceldelay?"0":"1";
						}
						// Rejoins the first repeatenum entries with commas, so the stored list
						// keeps exactly one flag per cycle day.
						String cancelflag=cancelflags[0];
						for (int i = 1; i < repeatenum; i++) {
							cancelflag+=","+cancelflags[i];
						}
						updatevalues.put("cancelflag", cancelflag);
						Uri updatauri = ContentUris.withAppendedId(
						Alarm.AlarmData.CONTENT_URI, alarmid);
						acontext.getContentResolver().update(updatauri, updatevalues, null, null);
						//重新设置闹钟
						set_alarm(alarmid,1);
					}
					return;
				}
			}
			else
			{
				alarmcursor.close();
				return;
			}
		}
		
		
	}

	//关闭闹钟，针对响铃关闭闹钟情况
	public void ring_closealarm(int alarmid) {
		//首先移除闹钟
		cancelalarm(alarmid);
		// Same column layout as ring_delayalarm, so indexes 5, 7, 8, 9 and 10 mean the same
		// fields.
		String[] values= new String[]{"alarmbegintime","alarmtimes",
				"switchflag","cancelflag",
				"repeatmode","repeatdays",
				"nextremind","delaytimes",
				"sendmsn","msncontent",
				"msnsendpeople","weibosendraing",
				"tencentsendraing"};
		Cursor alarmcursor = acontext.getContentResolver().query(Alarm.AlarmData.CONTENT_URI,values,
				"_id = ?",new String[]{alarmid+""},"_id DESC");
		alarmcursor.moveToFirst();
		if(alarmcursor.getCount()!=0)
		{
			int repeatday=alarmcursor.getInt(5);
			int delaytimes=alarmcursor.getInt(7);
			boolean canceldelay = false;
			// The SMS goes out only when the alarm had been snoozed at least once before being
			// dismissed.
			if(delaytimes>0)
			{
				if(Integer.parseInt(alarmcursor.getString(8))==1)
				{
					canceldelay=true;
				}
				String msncontent = alarmcursor.getString(9).toString();
				String msnpeoplenum = alarmcursor.getString(10).toString();
				if(canceldelay)
				{
					//发送短信通知
					sendmsn(msnpeoplenum,msncontent);
				}
			}
			//设置关闭闹铃结束之后的操作
			if(repeatday!=1)
			{
				//重复闹钟重新设置下次响铃
				set_alarm(alarmid,1);
			}
			else
			{
				//单次闹钟把数据库里的开关关闭
				closealarm(alarmid);
			}
		}
		alarmcursor.close();
		return;
		
	}
	
	// 删除闹钟，分为数据库端和闹钟控制的广播端
	public void deletealarm(int id) {
		// With no context there is no resolver or system service, so nothing is done.
		if (acontext == null) {
			return;
		} else {
			// The row is removed first; the notification and the pending broadcast are cleared
			// after.
			acontext.getContentResolver().delete(
					Alarm.AlarmData.CONTENT_URI, "_id"
							+ " = " + id, null);
			AlarmNotif alarmnotif = new AlarmNotif(id, acontext);
			alarmnotif.missnotice(id);
			// 闹钟关闭是让系统去掉通知，关闭闹钟广播
			cancelalarm(id);
		}
	}

	//根据闹钟id往后推出下次提示时间
	private Long getremindtime(int alarmid) {
		// Indexes: 0 begin time, 1 per-day ring offsets in ms added to a day's midnight, 2 per-day
		// switches, 3 per-day cancel flags, 4 repeatmode, 5 cycle length, 6 to 8 the stored
		// preview times.
		String[] values= new String[]{"alarmbegintime","alarmtimes",
				"switchflag","cancelflag",
				"repeatmode","repeatdays",
				"alarmfirsttime","alarmsecondtime",
				"alarmthirdtime"};
		Cursor remindcursor = acontext.getContentResolver().query(Alarm.AlarmData.CONTENT_URI,values,
				"_id="+alarmid,null,"_id DESC");
		Long nextremindtime=(long)0;
		// -1 is the not-found result that set_alarm checks before scheduling.
		if(remindcursor==null)
		{
			return (long)-1;
		}
		else
		{
			remindcursor.moveToFirst();
			if(!remindcursor.isAfterLast())
			{
				//$0表示开始时间,$1表示闹钟时间,$2表示开关，$3表示某日闹钟是否取消$4表示闹钟模式，5表示闹钟重复次数
				int repeatmode=remindcursor.getInt(4);
				//此处用闹钟的取消标志保存用户是否选中该日
				String[] alarmtime = remindcursor.getString(1).split(",");
				String[] alarmswitch = remindcursor.getString(2).split(",");
				String[] alarmcancelflag = remindcursor.getString(3).split(",");
				int repeatnum= Integer.parseInt(remindcursor.getString(5));
				Long begintime=remindcursor.getLong(0);
				Calendar nowcalendar= Calendar.getInstance();  
				Long nowtime=nowcalendar.getTimeInMillis();
				Calendar remindcalendar=Calendar.getInstance();
				// remindcalendar starts at today's midnight; each candidate ring is a day's
				// midnight plus that day's offset.
				remindcalendar.set(Calendar.HOUR_OF_DAY, 0); 
				remindcalendar.set(Calendar.MINUTE, 0); 
				remindcalendar.set(Calendar.SECOND, 0);
				remindcalendar.set(Calendar.MILLISECOND, 0);
				int todayposition=0;
				// todayposition counts days since begin. When begin is still ahead the division
				// truncates toward zero, so the extra -1 keeps the result negative: 5 hours ahead
				// gives 0-1 = -1, 30 hours ahead gives -1-1 = -2.
				if(nowcalendar.getTimeInMillis()<begintime)
				{
					//处理起始时间比现在的时间晚
					todayposition=(int)((nowcalendar.getTimeInMillis()-begintime)/(24*60*60*1000))-1;
				}
				else
				{
					//处理起始时间比现在的时间早的情况
					todayposition=(int)((nowcalendar.getTimeInMillis()-begintime)/(24*60*60*1000));
				}
				Long firsttime=remindcursor.getLong(6);
				Long secondtime=remindcursor.getLong(7);
				Long thirdtime=remindcursor.getLong(8);
				//重置每日闹钟是否取消参数
				if(nowtime>=firsttime)
				{
					// The first preview day's cycle index is derived from its time; example: cycle
					// 7 and position 9 reset indexes 2, 3 and 4 for the first, second and third
					// day.
					int position = (int) ((firsttime-begintime)/(24*60*60*1000));
					if(position>=0)
					{
						if(nowtime>=firsttime)
						{
							//重置第一日闹钟是否取消状态
							alarmcancelflag[(position+repeatnum)%repeatnum]=alarmswitch[(position+repeatnum)%repeatnum];
							
						}
						if(nowtime>=secondtime)
						{
							//重置第二日闹钟是否取消状态
							alarmcancelflag[(position+repeatnum+1)%repeatnum]=alarmswitch[(position+repeatnum+1)%repeatnum];
						}
						if(nowtime>=thirdtime)
						{
							//重置第三日闹钟是否取消状态
							alarmcancelflag[(position+repeatnum+2)%repeatnum]=alarmswitch[(position+repeatnum+2)%repeatnum];
						}
					}
				}
				int datenums;
				// First pass covers one full cycle from today using cancel flags: the first active
				// day whose ring is not yet past wins, and each miss moves remindcalendar one day
				// ahead. Example: cycle 3, todayposition 4, flags "1,0,1" checks index 1
				// (skipped), then index 2 tomorrow.
				if(todayposition>=0)
				{
					datenums=repeatnum+todayposition;
					boolean isdone=false;
					for (int i = todayposition; i < datenums; i++) {
						if(alarmcancelflag[i%repeatnum].equals("1"))
						{
							if(remindcalendar.getTimeInMillis()+Long.parseLong(alarmtime[i%repeatnum])>=nowcalendar.getTimeInMillis())
							{
								nextremindtime=remindcalendar.getTimeInMillis()+Long.parseLong(alarmtime[i%repeatnum]);
								isdone=true;
								break;
							}
							else
							{
								remindcalendar.set(Calendar.DATE,remindcalendar.get(Calendar.DATE)+1);
								nextremindtime=remindcalendar.getTimeInMillis();
							}
						}
						else
						{
							remindcalendar.set(Calendar.DATE,remindcalendar.get(Calendar.DATE)+1);
							nextremindtime=remindcalendar.getTimeInMillis();
						}
					}
					// The second pass continues on the following cycle from where the calendar
					// stopped, but tests switches instead of cancel flags, so days skipped only
					// for this cycle count again.
					if(!isdone)
					{
						datenums = datenums+repeatnum;
						for (int i = datenums-repeatnum; i < datenums; i++) {
							if(alarmswitch[i%repeatnum].equals("1"))
							{
								if(remindcalendar.getTimeInMillis()+Long.parseLong(alarmtime[i%repeatnum])>=nowcalendar.getTimeInMillis())
								{
									nextremindtime=remindcalendar.getTimeInMillis()+Long.parseLong(alarmtime[i%repeatnum]);
									break;
								}
								else
								{
									remindcalendar.set(Calendar.DATE,remindcalendar.get(Calendar.DATE)+1);
									nextremindtime=remindcalendar.getTimeInMillis();
								}
							}
							else
							{
								remindcalendar.set(Calendar.DATE,remindcalendar.get(Calendar.DATE)+1);
								nextremindtime=remindcalendar.getTimeInMillis();
							}
						}
					}
				}
				else
				{
					//起始时间晚于现在，从起始日开始查找
					remindcalendar.setTimeInMillis(begintime);
					// Begin lies in the future, so the walk starts on the begin day; i <=
					// repeatnum lets index 0 be checked a second time after one full cycle.
					for (int i = 0; i <= repeatnum; i++) {
						if(alarmcancelflag[i%repeatnum].equals("1"))
						{
							nextremindtime=remindcalendar.getTimeInMillis()+Long.parseLong(alarmtime[i%repeatnum]);
							break;
						}
						else
						{
							remindcalendar.set(Calendar.DATE,remindcalendar.get(Calendar.DATE)+1);
							nextremindtime=remindcalendar.getTimeInMillis();
						}
					}
				}
				//修改数据库返回下次循环关键日的值
				//计算时间为起始时间+todayposition，而不是今天时间
				nowcalendar.setTimeInMillis(begintime);
				nowcalendar.set(Calendar.DATE,nowcalendar.get(Calendar.DATE)+todayposition);
				// Folds a possibly negative position into 0..repeatnum-1; example: -2 with cycle 7
				// gives -2%7 = -2, plus 7 = 5, %7 = 5.
				todayposition=((todayposition%repeatnum)+repeatnum)%repeatnum;
				// One-shot modes always get a first preview time; repeating modes store 0 for
				// switched-off days and for days before begin, and that 0 is what keeps the reset
				// block above from using it.
				if(repeatmode==0||repeatmode==4||repeatmode==5){
					//处理一次性闹钟
					firsttime=nowcalendar.getTimeInMillis()+Long.parseLong(alarmtime[todayposition]);
					if(firsttime<nowtime)
					{
						//时间已过，跳到下一天
						firsttime+=24*3600*1000;
					}
				}
				else
				{
					if(alarmswitch[todayposition].equals("0"))
					{
						firsttime=(long) 0;
					}
					else
					{
						if(nowcalendar.getTimeInMillis()<begintime)
						{
							firsttime=(long) 0;
						}
						else
						{
							firsttime=nowcalendar.getTimeInMillis()+Long.parseLong(alarmtime[todayposition]);
						}
					}
				}
				
				
				// Each step moves the calendar one day and the index one place in the cycle,
				// giving today, tomorrow and the day after; their switches and flags become the
				// first, second and third day fields that turnonoroffdayalarm flips.
				boolean firstswitch=alarmswitch[todayposition].equals("1")?true:false;
				boolean oneweekflag=alarmcancelflag[todayposition].equals("1")?true:false;
				nowcalendar.set(Calendar.DATE,nowcalendar.get(Calendar.DATE)+1);
				todayposition=((todayposition+1)+repeatnum)%repeatnum;
				if(alarmswitch[todayposition].equals("0"))
				{
					secondtime=(long) 0;
				}
				else
				{
					if(nowcalendar.getTimeInMillis()<begintime)
					{
						secondtime=(long) 0;
					}
					else
					{
						secondtime=nowcalendar.getTimeInMillis()+Long.parseLong(alarmtime[todayposition]);
					}
				}
				
				boolean secondswitch=alarmswitch[todayposition].equals("1")?true:false;
				boolean halfmonthflag=alarmcancelflag[todayposition].equals("1")?true:false;
				nowcalendar.set(Calendar.DATE,nowcalendar.get(Calendar.DATE)+1);
				todayposition=((todayposition+1)+repeatnum)%repeatnum;
				if(alarmswitch[todayposition].equals("0"))
				{
					thirdtime=(long) 0;
				}
				else
				{
					if(nowcalendar.getTimeInMillis()<begintime)
					{
						thirdtime=(long) 0;
					}
					else
					{
						thirdtime=nowcalendar.getTimeInMillis()+Long.parseLong(alarmtime[todayposition]);
					}
				}
				boolean thirdswitch=alarmswitch[todayposition].equals("1")?true:false;
				boolean onemonthflag=alarmcancelflag[todayposition].equals("1")?true:false;
				remindcursor.close();
				//重新检查所有的周期日
				String cancelflags = "";
				for (int i = 0; i < repeatnum; i++) {
					if(i==0)
					{
						cancelflags=alarmcancelflag[i];
					}
					else
					{
						cancelflags+=","+alarmcancelflag[i];
					}
				}
				//计算完下次对象，更新数据库里本次已经取消的闹钟时间，更新数据库里下次响铃时间，更新数据库里所有的响铃日变化
				ContentValues updatevalues= new ContentValues();
				updatevalues.put("cancelflag", cancelflags);
				updatevalues.put("nextremindtime", nextremindtime);
				updatevalues.put("alarmfirsttime", firsttime);
				updatevalues.put("firstdayswitch", firstswitch);
				updatevalues.put("firstdayflag", oneweekflag);
				updatevalues.put("alarmsecondtime", secondtime);
				updatevalues.put("seconddayswitch", secondswitch);
				updatevalues.put("seconddayflag", halfmonthflag);
				updatevalues.put("alarmthirdtime", thirdtime);
				updatevalues.put("thirddayswitch", thirdswitch);
				updatevalues.put("thirddayflag", onemonthflag);
				updatevalues.put("nextremindtime", nextremindtime);
				updatevalues.put("delaytimes", 0);
				Uri uri = ContentUris.withAppendedId(Alarm.AlarmData.CONTENT_URI, alarmid);
				acontext.getContentResolver().update(uri, updatevalues, null, null);
				// This value is what set_alarm hands to AlarmManager.
				return nextremindtime;
			}
			else
			{
				//闹钟没有找到，返回-1
				remindcursor.close();
				return (long) -1;
			}
			
		}
		
	}

	//根据闹钟距离现在时间进行提示
	private String getdatecha(Long nextremind) {
		// The returned string stays empty; the message reaches the user only through the Toast.
		String remindmessage="";
		String language=Locale.getDefault().getLanguage();
		String country=Locale.getDefault().getCountry();
	 	long day=0;
    	long hour=0;
    	long minutes=0;
    	// The current time is formatted and parsed back to drop seconds. Example: a gap of
    	// 90,061,000 ms gives day 1, hours 25-24 = 1, minutes 1501-60-1440 = 1. If anything
    	// throws, all three stay 0.
    	try { 
    		Date nowdate = new Date();
    		String push_time = formatter2.format(nowdate);
    		nowdate = formatter2.parse(push_time);  
    	   	long diff = nextremind-nowdate.getTime(); 
    		day=diff/(24*60*60*1000); 
    		hour=diff/(60*60*1000)-day*24; 
    		minutes=diff/(60*1000)-hour*60-day*24*60; 
    	}    
    	catch (Exception e) {
    		
    	}
    	// language_country selects simplified Chinese, traditional Chinese or English text; zero
    	// parts are left out, so a ring under a minute away shows no number.
    	String countrycode=language+"_"+country;
    	String timeshowmessage="";
    	if(countrycode.equals("zh_CN"))
    	{
    		if(day!=0)
    		{
    			timeshowmessage=day+"天";
    		}
    		if(hour!=0)
    		{
    			timeshowmessage=timeshowmessage+hour+"小时";
    		}
    		if(minutes!=0)
    		{
    			timeshowmessage=timeshowmessage+minutes+"分";
    		}
    		timeshowmessage="距离下次响铃还有"+timeshowmessage;
    	}
    	else if(countrycode.equals("zh_TW"))
    	{
    		if(day!=0)
    		{
    			timeshowmessage=day+"天";
    		}
    		if(hour!=0)
    		{
    			timeshowmessage=timeshowmessage+hour+"小時";
    		}
    		if(minutes!=0)
    		{
    			timeshowmessage=timeshowmessage+minutes+"分鐘";
    		}
    		timeshowmessage="距離下次響鈴還有"+timeshowmessage;
    	}
    	else
    	{
    		if(day!=0)
    		{
    			timeshowmessage=day+" days ";
    		}
    		if(hour!=0)
    		{
    			timeshowmessage=timeshowmessage+hour+" hours ";
    		}
    		if(minutes!=0)
    		{
    			timeshowmessage=timeshowmessage+minutes+" minutes";
    		}
    		timeshowmessage="Alarm set for "+timeshowmessage+" from now";
    	}
    	Toast mtoast = Toast.makeText(acontext, timeshowmessage, Toast.LENGTH_SHORT);
    	mtoast.show();
		return remindmessage;
	}
	
	//发送短信给联系人，并在通知栏提示
	private void sendmsn(String peoplenum,String msncontent) {
		// 获取短信管理器
		android.telephony.SmsManager smsManager = android.telephony.SmsManager.getDefault();
		// 拆分短信内容（手机短信长度限制）
		ArrayList<String> divideContents = smsManager.divideMessage(msncontent+acontext.getString(R.string.msncontentplus));
		for (String text : divideContents) {
			smsManager.sendTextMessage(peoplenum, null, text, null, null);
		}
		//获取用户名称信息
		Cursor cursor = acontext.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				null,ContactsContract.CommonDataKinds.Phone.NUMBER+" = ?", new String[]{peoplenum},
				ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME+" COLLATE LOCALIZED ASC");
		String username=peoplenum;
		cursor.moveToFirst();
		if(!cursor.isAfterLast())
		{
			int indexPeopleName = cursor.getColumnIndex(android.provider.ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);    
			username=cursor.getString(indexPeopleName);
		}
		// Custom status bar layout; the track name view is hidden and the text names the
		// recipient.
		RemoteViews rv = new RemoteViews(acontext.getPackageName(), R.layout.statusbar);
		Intent msnintent=new Intent();
		rv.setTextViewText(R.id.trackname, "");
		rv.setViewVisibility(R.id.trackname, View.GONE);
		rv.setTextViewText(R.id.artistalbum,acontext.getString(R.string.sendmessageto)+username);
		rv.setImageViewResource(R.id.icon, R.drawable.notif_ic_alarm);
		Notification n=new Notification();
		n.icon=R.drawable.logos;
		PendingIntent pendintent = PendingIntent.getBroadcast(acontext,
				788, msnintent, PendingIntent.FLAG_CANCEL_CURRENT);
		n.contentIntent=pendintent;
		n.contentView=rv;
		NotificationManager nm = (NotificationManager)acontext.getSystemService(Context.NOTIFICATION_SERVICE);
		// A constant notification id means each new SMS notice replaces the previous one.
		nm.notify(7899, n);
		cursor.close();
	}
	
	//切换小睡的暂停和开始状态
	public void PauseStartNap(int id) {
		Cursor napcursor = acontext.getContentResolver().query(Alarm.AlarmData.NAP_CONTENT_URI,napvalues, 
				"_id" + " = ?",
				new String[] { id + "" }, "_id" + " DESC");
		napcursor.moveToFirst();
		// napispause is stored as text; 0 means running, so this call pauses it, otherwise it
		// resumes.
		int ispause=Integer.parseInt(napcursor.getString(8));
		ContentValues napvalues = new ContentValues();
		if(ispause==0)
		{
			//当前小睡能够暂停时，就取消小睡广播发送，并且保存好剩余时间
			Long naptime=napcursor.getLong(1);
			try {
				Calendar c1 = Calendar.getInstance(); 
				// Remaining time is naptime minus now, stored as a string; example: a nap due in
				// 10 minutes stores 600000.
				napvalues.put("napresiduetime", naptime-c1.getTimeInMillis()+"");
			} catch (Exception e) {
				e.printStackTrace();
			}
			napvalues.put("napispause", "1");
			AlarmManager Alarm_Manager1 = (AlarmManager)acontext.getSystemService(Context.ALARM_SERVICE);
			Intent intent1 = new Intent(acontext,AlarmReceiver.class);
			intent1.setAction("com.zentarel.alarm.raingreceiver");
			// Nap broadcasts use request code id+900, the same code setnap and closeanddeletenap
			// use, so this cancel addresses the nap's registered broadcast.
			PendingIntent alarmintent = PendingIntent.getBroadcast(acontext, (id+900), intent1,
					PendingIntent.FLAG_CANCEL_CURRENT);
			Alarm_Manager1.cancel(alarmintent);
			
			
			Intent intent2 = new Intent(acontext,AlarmReceiver.class);
			PendingIntent alarmintent2 = PendingIntent.getBroadcast(acontext, (id+900), intent2,
					PendingIntent.FLAG_CANCEL_CURRENT);//PendingIntent.FLAG_CANCEL_CURRENT只是把以前的pending移除，然后加入新的pending进行定义
			Alarm_Manager1.cancel(alarmintent2);
		}
		else
		{
			//当前小睡处于暂停时，把小睡设置回可以暂停，并且发送启动广播
			napvalues.put("napispause", "0");
			Calendar c1=Calendar.getInstance();
			// Resume: the new naptime is now plus the saved remaining time, then the broadcast is
			// registered again with the same request code.
			c1.setTimeInMillis(c1.getTimeInMillis()+Long.parseLong(napcursor.getString(9)));
			napvalues.put("naptime", c1.getTimeInMillis()+"");
			Intent napintent = new Intent();
			napintent.setClass(acontext, AlarmReceiver.class);
			napintent.putExtra("message", "setnap");
			napintent.putExtra("id", id+"");
			napintent.setAction("com.zentarel.alarm.raingreceiver");
			// 这个就是期望的响铃时间
			long napremindtime=c1.getTimeInMillis();
			PendingIntent alarmintent = PendingIntent.getBroadcast(acontext, (id+900), napintent,
					PendingIntent.FLAG_CANCEL_CURRENT);//PendingIntent.FLAG_CANCEL_CURRENT只是把以前的pending移除，然后加入新的pending进行定义
			AlarmManager Alarm_Manager = (AlarmManager)acontext.getSystemService(Context.ALARM_SERVICE);
			if(android.os.Build.VERSION.SDK_INT<19)
			{
				Alarm_Manager.set(AlarmManager.RTC_WAKEUP, napremindtime, alarmintent);
			}
			else
			{
				Alarm_Manager.setExact(AlarmManager.RTC_WAKEUP, napremindtime, alarmintent);
			}
		}
		napcursor.close();
		Uri updataurial = ContentUris.withAppendedId(Alarm.AlarmData.NAP_CONTENT_URI, id);
		// The row is updated in both branches before the service is started.
		acontext.getContentResolver().update(updataurial, napvalues, null, null);
		Intent bgserviceintent = new Intent(acontext, NapBgService.class);
		bgserviceintent.putExtra("intentflag", "5");
		bgserviceintent.putExtra("keyid", "1");
		acontext.startService(bgserviceintent);
		
	}
	//重新设置小睡
	public void setnap(int id) {
		// Re-registers the broadcast from the stored naptime without changing the row; the
		// calendar round-trip leaves the time unchanged.
		Cursor napcursor = acontext.getContentResolver().query(Alarm.AlarmData.NAP_CONTENT_URI, napvalues, "_id" + " = ?",
				new String[] { id + "" }, "_id" + " DESC");
		napcursor.moveToFirst();
		Intent napintent = new Intent();
		napintent.setClass(acontext, AlarmReceiver.class);
		napintent.putExtra("message", "setnap");
		napintent.putExtra("id", id+"");
		napintent.setAction("com.zentarel.alarm.raingreceiver");
		// 这个就是期望的响铃时间
		long napremindtime=napcursor.getLong(1);
		napcursor.close();
		Calendar napcalendar=Calendar.getInstance();
		napcalendar.setTimeInMillis(napremindtime);
		PendingIntent alarmintent = PendingIntent.getBroadcast(acontext, (id+900), napintent,
		PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager Alarm_Manager = (AlarmManager)acontext.getSystemService(Context.ALARM_SERVICE);
		if(android.os.Build.VERSION.SDK_INT<19)
		{
			Alarm_Manager.set(AlarmManager.RTC_WAKEUP, napcalendar.getTimeInMillis(), alarmintent);
		}
		else
		{
			Alarm_Manager.setExact(AlarmManager.RTC_WAKEUP, napcalendar.getTimeInMillis(), alarmintent);
		}
	}
	
	//根据小睡id关闭小睡任务，并结束所有任务
	public void closeanddeletenap(int id) {
		// The row is deleted first, then the nap's pending broadcast is cancelled and the service
		// is started with the same extras as PauseStartNap.
		acontext.getContentResolver().delete(Alarm.AlarmData.NAP_CONTENT_URI, "_id"+" = "+id, null);
		AlarmManager Alarm_Manager1 = (AlarmManager)acontext.getSystemService(Context.ALARM_SERVICE);
		Intent intent1 = new Intent(acontext,AlarmReceiver.class);
		intent1.setAction("com.zentarel.alarm.raingreceiver");
		PendingIntent alarmintent = PendingIntent.getBroadcast(acontext, (id+900), intent1,
				PendingIntent.FLAG_CANCEL_CURRENT);
		Alarm_Manager1.cancel(alarmintent);
		
		Intent intent2 = new Intent(acontext,AlarmReceiver.class);
		PendingIntent alarmintent2 = PendingIntent.getBroadcast(acontext, (id+900), intent2,
				PendingIntent.FLAG_CANCEL_CURRENT);//PendingIntent.FLAG_CANCEL_CURRENT只是把以前的pending移除，然后加入新的pending进行定义
		Alarm_Manager1.cancel(alarmintent2);
		Intent startservice = new Intent(acontext, NapBgService.class);
		startservice.putExtra("intentflag", "5");
		startservice.putExtra("keyid", "1");
		acontext.startService(startservice);
	}

	//获取下一个未暂停小睡的id，没有时返回-1
	public int getnextnapid() {
		int napid=-1;
		try {
			// Earliest unpaused nap by naptime; -1 stays when none match or when the query throws.
			Cursor napcursor = acontext.getContentResolver().query(Alarm.AlarmData.NAP_CONTENT_URI,
					new String[]{"_id"},
					"napispause"+" = ?",
					new String[]{"0"}, 
					"naptime"+" ASC");
			if(napcursor.getCount()>0)
			{
				napcursor.moveToFirst();
				napid=napcursor.getInt(0);
			}
			napcursor.close();
		} catch (Exception e) {
		}
		return napid;
	}
}
