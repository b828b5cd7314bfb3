/*
 * Manages schedule reminders kept in two places: rows in the app's schedule provider and events in
 * the Android calendar provider. The row methods switch a reminder off, flip its notice flag, push
 * a repeating notice past the current time, or delete the row together with the calendar event
 * that has the same id. The delay path finds one calendar instance on a worker thread and shifts
 * its times. For monthly weekday rules it also rebuilds the rule so the rule follows the new
 * start. Cancelling a notice works only if the rebuilt broadcast matches the alarm's action and
 * request code.
 */
package com.zentarel.alarm.scheduledata;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Instances;

import com.zentarel.alarm.NapBgService;
import com.zentarel.alarm.database.Schedule;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

@SuppressLint("SimpleDateFormat")
public class ScheduleControl {

	/**
	 * Context given to the constructor; every provider call and service start goes through it.
	 */
	private Context scontext;
	private AlarmManager am;
	/**
	 * Projection for the schedule provider, read by position: index 1 is the notice time, 2 the
	 * first time and 5 the type.
	 */
	private String[] SVALUES={"_id","s_notictime",
			"s_firsttime","s_advancetime",
			"s_remindway","s_type","s_switch"};
	/**
	 * Fixed-width, most-significant-first pattern, so two formatted times compare correctly as
	 * plain strings, which updateremindtime relies on.
	 */
	private SimpleDateFormat df=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	public ScheduleControl(Context context) {
		// Any exception here is swallowed and leaves the fields unset.
		try
		{
			scontext=context;
			am=(AlarmManager)scontext.getSystemService(Context.ALARM_SERVICE);
		}catch(Exception ex){}
	}
	
	/**
	 * switch the schedule off and cancel its notice alarm
	 * */
	public void closeonceschedule(int id)
	{
		ContentValues values=new ContentValues();  
	    // The flag is stored as the string "0", and the update reaches only this row because the
	    // id is appended to the URI.
	    values.put("s_switch", "0");
		ContentResolver cr = scontext.getContentResolver();
	    Uri updatauri=ContentUris.withAppendedId(Schedule.ScheduleData.CONTENT_URI,id);
	    cr.update(updatauri, values, null, null);
	    /******************关闭通知的提醒**********************/
	    Intent noticeintent=new Intent();						//闹铃通知
		noticeintent.setAction("com.zentarel.alarm.schedulenotice");
		noticeintent.putExtra("type", 0);
		noticeintent.putExtra("sid", ""+id);
		noticeintent.putExtra("remindway", 0);
		// The request code is id*2+2000, so id 5 gives 2010. AlarmManager.cancel matches on action
		// and request code but not on extras, so those must equal the values used when the alarm
		// was set.
		PendingIntent noticepending=PendingIntent.getBroadcast(scontext, id*2+2000, noticeintent, PendingIntent.FLAG_CANCEL_CURRENT);
		am.cancel(noticepending);
		PendingIntent firstpending=PendingIntent.getBroadcast(scontext, id*2+2000, noticeintent, PendingIntent.FLAG_CANCEL_CURRENT);
		am.cancel(firstpending);
	}
	
	public void deleteschedule(int id)
	{
		ContentResolver cr = scontext.getContentResolver();
		// Deletes the event and any exception instances whose ORIGINAL_ID points back to it.
		cr.delete(Events.CONTENT_URI, Events._ID+"=? OR "+Events.ORIGINAL_ID+"=?",new String[]{id+"",id+""});
	}
	
	public void PostponeEvent(int eventid,int postponeminute)
	{
		
	}
	
	/**
	 * delay event in schedule time
	 * */
	public void delayschedule(final int id,final int allday,final int action,final int minute,final EventControlListener listener) {
		// The lookup and update run off the caller's thread, and the listener is called from this
		// worker thread.
		new Thread(new Runnable(){
			@Override
			public void run() {
				ContentResolver cr = scontext.getContentResolver();
				String[] INSTANCE_PROJECTION = new String[] {
				    Instances.BEGIN,
				    Instances.END,
				    Instances.START_DAY,
				    Instances.END_DAY,
				    Instances.RRULE,
				    Instances.EVENT_ID,
				    Instances.TITLE,
				    Instances.EVENT_TIMEZONE,
				    Instances.CALENDAR_ID,
				    Instances.HAS_ALARM
					  };
					// Specify the date range you want to search for recurring event instances
					Uri.Builder builder = Instances.CONTENT_URI.buildUpon();
					Calendar calendar=Calendar.getInstance();
					calendar.add(Calendar.YEAR, 1);
					calendar.set(Calendar.HOUR_OF_DAY, 0);
					calendar.set(Calendar.MINUTE, 0);
					calendar.set(Calendar.SECOND, 0);
					// The instance window runs from epoch 0 to midnight of today's month and day
					// a year from now.
					ContentUris.appendId(builder, 0);
					ContentUris.appendId(builder, calendar.getTimeInMillis());
					// Filters on the instance id rather than the event id. The owning event id is
					// read from column 5.
					Cursor cur =  cr.query(builder.build(), INSTANCE_PROJECTION,"Instances._id = ?",
							new String[]{id+""},null);
					cur.moveToFirst();
					// If no instance matches, the cursor is closed and the listener is not called.
					if (!cur.isAfterLast()) {
						String rrule="";
						if(!cur.isNull(4)){
							rrule=cur.getString(4);
						}
						int eventid=cur.getInt(5);
						ContentValues values=new ContentValues();
						// allday only chooses the ALL_DAY value. Each branch shifts by
						// minute*60*1000 ms, so 15 minutes is 900000 ms, earlier when action is 0
						// and later otherwise.
						if(allday==0){
							if(rrule!=null && !rrule.equals("")){
								long begin=cur.getLong(0);
								long end=cur.getLong(1);
								ContentValues updatavalues=new ContentValues();
								if(action==0){
									begin=begin-minute*60*1000L;
									end=end-minute*60*1000L;
								}else{
									begin=begin+minute*60*1000L;
									end=end+minute*60*1000L;
								}

								values.put(Events.ALL_DAY, 0);
								// A recurring event moves by changing the series' DTSTART. The
								// rule is rebuilt from the new begin so a monthly weekday rule
								// names the new weekday, and LAST_DATE is cleared.
								rrule=updataruule(rrule, begin, cur.getString(7));
								updatavalues.put(Events.RRULE, rrule);
								updatavalues.put(Events.DTSTART, begin);
								updatavalues.put(Events.LAST_DATE, "");
								
								Uri updatauri=ContentUris.withAppendedId(Events.CONTENT_URI,eventid);
							    // The update targets the event row by id, so it changes the whole
							    // series and not only the chosen instance.
							    cr.update(updatauri, updatavalues, null, null);
								
							}else{
								long begin=cur.getLong(0);
								long end=cur.getLong(1);
								if(action==0){
									begin=begin-minute*60*1000L;
									end=end-minute*60*1000L;
								}else{
									begin=begin+minute*60*1000L;
									end=end+minute*60*1000L;
								}
								values.put(Events.ALL_DAY, 0);
								// A single event keeps its length because both ends move by the
								// same amount.
								values.put(Events.DTSTART, begin);
								values.put(Events.DTEND, end);
								Uri updatauri=ContentUris.withAppendedId(Events.CONTENT_URI,eventid);
								cr.update(updatauri, values, null, null);
							}
						}else{
							if(rrule!=null && !rrule.equals("")){
								long begin=cur.getLong(0);
								long end=cur.getLong(1);
								ContentValues updatavalues=new ContentValues();
								if(action==0){
									begin=begin-minute*60*1000L;
									end=end-minute*60*1000L;
								}else{
									begin=begin+minute*60*1000L;
									end=end+minute*60*1000L;
								}
								values.put(Events.ALL_DAY, 1);
								rrule=updataruule(rrule, begin, cur.getString(7));
								updatavalues.put(Events.DTSTART, begin);
								updatavalues.put(Events.LAST_DATE, "");
								updatavalues.put(Events.RRULE, rrule);
								
								Uri updatauri=ContentUris.withAppendedId(Events.CONTENT_URI,eventid);
							    cr.update(updatauri, updatavalues, null, null);
								
							}else{
								long begin=cur.getLong(0);
								long end=cur.getLong(1);
								if(action==0){
									begin=begin-minute*60*1000L;
									end=end-minute*60*1000L;
								}else{
									begin=begin+minute*60*1000L;
									end=end+minute*60*1000L;
								}
								values.put(Events.DTSTART, begin);
								values.put(Events.DTEND, end);
								values.put(Events.ALL_DAY, 1);
								Uri updatauri=ContentUris.withAppendedId(Events.CONTENT_URI,eventid);
							    cr.update(updatauri, values, null, null);
							}
						}
						if (cur != null) {
						      cur.close();
						}
						// Reached only after an update has been issued for the found instance.
						if(listener!=null){
							listener.controldone();
						}
					  }else{
						  cur.close();
					  }
						
			}}).start();
		
	}
	
	/**
	 * Splits the rule on ";" and "=" and keeps six keys. Only a MONTHLY rule with BYDAY is
	 * rebuilt; any other rule comes back unchanged.
	 */
	private String updataruule(String rrule,long begintime,String timezone){
		String REPEAT_FREQ="";
		String REPEAT_COUNT="";
		String REPEAT_UNTIL="";
		String REPEAT_INTERVAL="";
		String REPEAT_WKST="";
		String REPEAT_BYDAY="";
		String[] rrules=rrule.split(";");
		
		for(String rulestr:rrules){
			String[] rulevalues=rulestr.split("=");
			if(rulevalues[0].equals("FREQ")){
				REPEAT_FREQ=rulevalues[1];
			}else if(rulevalues[0].equals("COUNT")){
				REPEAT_COUNT=rulevalues[1];
			}else if(rulevalues[0].equals("UNTIL")){
				REPEAT_UNTIL=rulevalues[1];
			}else if(rulevalues[0].equals("INTERVAL")){
				REPEAT_INTERVAL=rulevalues[1];
			}else if(rulevalues[0].equals("WKST")){
				REPEAT_WKST=rulevalues[1];
			}else if(rulevalues[0].equals("BYDAY")){
				REPEAT_BYDAY=rulevalues[1];
			}
		}
		if(REPEAT_FREQ.equals("MONTHLY") && !REPEAT_BYDAY.equals("")){
			String[] ruleweek={"MO","TU","WE","TH","FR","SA","SU"};
			Calendar calendar=Calendar.getInstance();
			calendar.setTimeZone(TimeZone.getTimeZone(timezone));
			calendar.setTimeInMillis(begintime);
			// Maps Calendar's Sunday=1 to Saturday=7 onto ruleweek: Monday (2) gives (2+5)%7=0,
			// MO, and Sunday (1) gives 6, SU.
			int week=(calendar.get(Calendar.DAY_OF_WEEK)+5)%7;
			int weeknum=calendar.get(Calendar.DAY_OF_WEEK_IN_MONTH);
			// A fifth occurrence becomes -1, the last one in the month. A Friday on the 20th gives
			// 3FR, and a Friday on the 29th gives -1FR.
			if(weeknum==5)weeknum=-1;
			REPEAT_BYDAY=weeknum+""+ruleweek[week];
			
			// Keys are rebuilt in a fixed order with empty ones left out and INTERVAL=1 dropped.
			// Keys other than the six parsed are not carried over.
			rrule="FREQ="+REPEAT_FREQ
					+(REPEAT_COUNT.equals("")?"":";COUNT="+REPEAT_COUNT)
					+(REPEAT_UNTIL.equals("")?"":";UNTIL="+REPEAT_UNTIL)
					+(REPEAT_INTERVAL.equals("")||REPEAT_INTERVAL.equals("1")?"":";INTERVAL="+REPEAT_INTERVAL)
					+(REPEAT_WKST.equals("")?"":";WKST="+REPEAT_WKST)
					+(REPEAT_BYDAY.equals("")?"":";BYDAY="+REPEAT_BYDAY);
		}
		return rrule;
	}
	
	/**
	 * delete schedule notice and data and event
	 * */
	public void deletescheduledata(int id)
	{
		ContentResolver cr = scontext.getContentResolver();
		// The same id keys both this schedule row and the calendar event deleted next.
		cr.delete(Schedule.ScheduleData.CONTENT_URI,  "_id = "+id, null);
		deleteschedule(id);
	}
	
	/**
	 * update schedule notice time
	 * */
	public void updateremindtime(int id)
	{
		ContentResolver cr = scontext.getContentResolver();
		ContentValues values=new ContentValues();  
	    // Reads the row by id; if no row matches, the positional getters below throw.
	    Cursor cursor=cr.query(Schedule.ScheduleData.CONTENT_URI, SVALUES,"_id = "+id, null,"s_notictime DESC");
	    cursor.moveToFirst();
	    int type=Integer.parseInt(cursor.getString(5).toString());
	    cursor.moveToFirst();
	    String noticetime=cursor.getString(1).toString();
	    String firsttime=cursor.getString(2).toString();
	    cursor.close();
	    Calendar noticecalendar=Calendar.getInstance(),firstcalendar=Calendar.getInstance();
		Date date=new Date();
		Date nowdate=new Date();
	    try {
	    	date=df.parse(firsttime);
			firstcalendar.setTime(date);
			date=df.parse(noticetime);
			noticecalendar.setTime(date);
			while(true){
				// Because of the fixed-width format, string order matches time order. The loop
				// keeps advancing until the notice is after now, so a weekly notice three weeks
				// late moves forward three times.
				if(df.format(nowdate).compareTo(df.format(date))>=0){
					boolean isbreak=false;
					switch(type){
						case 0:	//一次性，取消提醒
								isbreak=true;
								// A one-off schedule whose time has passed is switched off, and
								// the row update at the end is skipped for type 0.
								closeonceschedule(id);
								break;
						case 1:	//weekly
								// A lenient Calendar carries the overflow into the next month: day
								// 28 of a 31-day month plus 7 becomes day 4.
								noticecalendar.set(Calendar.DAY_OF_MONTH, noticecalendar.get(Calendar.DAY_OF_MONTH)+7);
								firstcalendar.set(Calendar.DAY_OF_MONTH, firstcalendar.get(Calendar.DAY_OF_MONTH)+7);
								date=noticecalendar.getTime();	
								break;
						case 2:	//monthly
								// Months without the notice's day are skipped, as a BYMONTHDAY rule
								// does, so the day never drifts: Jan 31 is followed by Mar 31.
								int noticeday=noticecalendar.get(Calendar.DAY_OF_MONTH),months=0;
								Calendar nextcalendar;
								do{
									nextcalendar=(Calendar)noticecalendar.clone();
									nextcalendar.set(Calendar.MONTH, nextcalendar.get(Calendar.MONTH)+(++months));
								}while(nextcalendar.get(Calendar.DAY_OF_MONTH)!=noticeday);
								noticecalendar=nextcalendar;
								// The first time moves by the same month count so the two times
								// stay in step.
								firstcalendar.set(Calendar.MONTH, firstcalendar.get(Calendar.MONTH)+months);
								date=noticecalendar.getTime();
								break;
						case 3:	//yearly
								// A lenient set moves a Feb 29 notice to Mar 1 in a non-leap
								// target year.
								noticecalendar.set(Calendar.YEAR, noticecalendar.get(Calendar.YEAR)+1);
								firstcalendar.set(Calendar.YEAR, firstcalendar.get(Calendar.YEAR)+1);
								date=noticecalendar.getTime();
								break;
					}
					if(isbreak)break;
				}else break;
			}
		} catch (ParseException e) {
			// On a parse error the calendars keep the values they already held, which start at the
			// current time, and those values are still saved for non-zero types.
			e.printStackTrace();
		}
		date=noticecalendar.getTime();
		values.put("s_notictime", df.format(date));
		// Month is converted from Calendar's 0-based value and zero-padded, so MONTH 0 is stored
		// as "01".
		values.put("s_noticemonth", String.format("%02d", noticecalendar.get(Calendar.MONTH)+1));
		values.put("s_noticeday", String.format("%02d", noticecalendar.get(Calendar.DAY_OF_MONTH)));
		values.put("s_hour", String.format("%02d", noticecalendar.get(Calendar.HOUR_OF_DAY)));
		values.put("s_minute", String.format("%02d", noticecalendar.get(Calendar.MINUTE)));
	    date=firstcalendar.getTime();
		values.put("s_firsttime", df.format(date));
		if(type!=0){
			Uri updatauri=ContentUris.withAppendedId(Schedule.ScheduleData.CONTENT_URI,id);
			cr.update(updatauri, values, null, null);
		}
	
	}
	
	/**
	 * onoff or close or open schedule notice
	 * */
	public void swipeonoffschedule(int id,int unnotice){
		// Inverts a 0/1 value: unnotice 0 stores 1, and unnotice 1 stores 0.
		int i = (unnotice+1)%2;
		ContentValues svalues = new ContentValues();
    	svalues.put("s_reserved1", ""+i);
    	Uri updateuri = ContentUris.withAppendedId(Schedule.ScheduleData.CONTENT_URI, id);
    	scontext.getContentResolver().update(updateuri, svalues, null, null);	
	}
	
	/**
	 * delete schedule and notify the background service
	 * */
	public void swipedeleteschedule(int id){
		deletescheduledata(id);
		// After the deletion, the background service is started with the fixed extras intentflag
		// "5" and keyid "1".
		Intent bgserviceintent=new Intent(scontext,NapBgService.class);
		bgserviceintent.putExtra("intentflag", "5");
		bgserviceintent.putExtra("keyid", "1");
		scontext.startService(bgserviceintent);	
	}
	
	/**
	 * Called by delayschedule on its worker thread after a found instance has been updated.
	 */
	public interface EventControlListener
	{
		public void controldone();
	}
}
