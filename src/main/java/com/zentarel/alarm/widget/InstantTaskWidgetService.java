/*
 * Fills a home-screen list widget with the calendar event instances and alarms left today, merged
 * into one list by start time. The service gives each request a CalendarFactory. The factory's
 * initdata queries the calendar provider and the app's alarm provider and stores one map per row
 * in tasklist, and getViewAt turns each map into an item view. The host calls onCreate before
 * onDataSetChanged; onCreate passes 0 to initdata, which then calls onDataSetChanged itself, so
 * creation loads the data twice. Colours are stored as indices 0 to 7, and each index picks one of
 * eight item layouts.
 */
package com.zentarel.alarm.widget;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.zentarel.alarm.R;
import com.zentarel.alarm.database.Alarm;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class InstantTaskWidgetService extends RemoteViewsService{
	@Override
	public RemoteViewsFactory onGetViewFactory(Intent intent) {
		// A new factory is built for each request; the constructor does not read the intent.
		return new CalendarFactory(this,intent);
	}
	
	public static class CalendarFactory implements RemoteViewsFactory{
       private Context mContext;
       //聚合事件及闹钟数据
       private ArrayList<HashMap<String, Object>> tasklist;
       //事件时间格式
       private SimpleDateFormat hmdf = new SimpleDateFormat("HH:mm");
       
       //可分配颜色的事件卡值域
       private  int[] colors;
       
       public CalendarFactory(Context context,Intent intent){
    	   mContext = context;
    	   // A colour equal to one of these eight values maps to its own index, and getViewAt
    	   // picks a layout by that index, so this order must match switch cases 0 to 7.
    	   colors = new int[8];
    	   colors[0] = -8722497;
           colors[1] = -11421879;
           colors[2] = -12134693;
           colors[3] = -272549;
           colors[4] = -2350809;
           colors[5] = -18312;
           colors[6] = -5980676;
           colors[7] = -1973791;
    	   tasklist = new ArrayList<HashMap<String, Object>>();
       }
	@Override
	public void onCreate() {
		initdata(0);
	}

	/**
	 * 初始化即将数据
	 * @param which 为0时随后再刷新一次数据
	 */
	private void initdata(int which){
		
    	   String eventsqlselect = "";
    	   // Keys are calendar display names holding whether that calendar is shown;
    	   // MODE_MULTI_PROCESS makes the read pick up values written by another process.
    	   SharedPreferences accountpreference = mContext.getSharedPreferences("com.zentarel.alarm_preferences", Context.MODE_MULTI_PROCESS);
    	 //查询所有账户
		   String[] accountvalues = new String[] {
				"_id",
				CalendarContract.Calendars.ACCOUNT_NAME,
				CalendarContract.Calendars.ACCOUNT_TYPE,
				CalendarContract.Calendars.CALENDAR_COLOR,
				CalendarContract.Calendars.CALENDAR_DISPLAY_NAME
		    };
		   int accountnum = 0;
		   // Only calendars whose access level equals 700 are listed; their display names feed the
		   // event filter built below.
		   Cursor calendarcursor = mContext.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI, accountvalues, "calendar_access_level = ?", new String[]{"700"}, null);
		   //没有可用的日历账户时不加载数据
		    if(calendarcursor==null||calendarcursor.isAfterLast()){				
		    	if(calendarcursor!=null){
		    		calendarcursor.close();
		    	}
		    	// Returns before tasklist is replaced, so the widget keeps its earlier rows and no
		    	// refresh follows.
		    	return;
		    }     
		   //遍历所有账户
		    accountnum = calendarcursor.getCount();
	       calendarcursor.moveToFirst();
	       ArrayList<String> sqllist = new ArrayList<String>();
	       for(int i=0;i<accountnum;i++){
	    	   // A calendar is kept when its preference is true or absent, and one named Alarmone
	    	   // is kept whatever its preference says.
	    	   calendarcursor.moveToPosition(i);
	    	   //读取用户偏好设置
	    	   if(accountpreference.getBoolean(calendarcursor.getString(4), true)||calendarcursor.getString(4).equals("Alarmone")){
	    		   sqllist.add(calendarcursor.getString(4));	    		   
	    	   }	    			   
	       }
	       int sqlselectnum = sqllist.size();
	       if(sqlselectnum==0){
	    	   // With no kept calendars, only the start time filters events, so instances from
	    	   // every calendar are shown.
	    	   eventsqlselect = "begin > ? ";
	       }else{
	    	   // For kept calendars A and B the loop builds "(calendar_displayName = ? OR
	    	   // calendar_displayName = ? ) AND begin > ? ", with arguments A, B and then
	    	   // begintime.
	    	   for(int i=0;i<sqlselectnum;i++){
	    		   if(i==0){
	    			   eventsqlselect = "(calendar_displayName"+" = ? ";
	    		   }else{
	    			   eventsqlselect += " OR "+"calendar_displayName"+" = ? ";
	    		   }
	    		   if(i==sqlselectnum-1){
	    			   eventsqlselect += ") AND "+"begin"+" > ? ";
	    		   }	    		  
	    	   }
	       }
	       // The extra last slot holds the begin argument, which is filled in once begintime is
	       // known.
	       String[] sqlselects = new String[sqlselectnum+1];
	       for(int j=0;j<sqlselectnum;j++){
	    	   sqlselects[j] = sqllist.get(j);
	       }
	       calendarcursor.close();
	       
		   // Alarms qualify when their first time falls in the window and both switches are on,
		   // and cancelflag is not 0; results are sorted by first time, then id.
		   String alarmsql = "alarmfirsttime"+">= ? AND "+"alarmfirsttime"+"<= ? AND firstdayswitch= 1 AND switch= 1"+
		    		" AND cancelflag != 0";
		   // A new list is built on each reload, so getCount and getViewAt never see a half-filled
		   // list.
		   tasklist = new ArrayList<HashMap<String, Object>>();
		    String[] sqlvalues = new String[] {
		 			"title",
		 			"begin", 
		 			"end",
		 			"event_id",
		 			"_id"
		 		};	
		    Uri.Builder eventbuilder = CalendarContract.Instances.CONTENT_URI.buildUpon();
		    //获取当前系统时间
	 	   Calendar nowcalendar = Calendar.getInstance();
	 	   long begintime = nowcalendar.getTimeInMillis();
	 	   
	 	  //获取次日零点
	 	  nowcalendar.set(nowcalendar.get(Calendar.YEAR), nowcalendar.get(Calendar.MONTH), nowcalendar.get(Calendar.DAY_OF_MONTH),0,0,0);
	 	  // set does not clear milliseconds, so the end sits that many milliseconds past midnight.
	 	  // Adding one day to today's midnight gives the coming midnight: at 15:30, the window
	 	  // runs from now to the next 00:00.
	 	  nowcalendar.setTimeInMillis(nowcalendar.getTimeInMillis()+86400*1000);
	 	  long endtime = nowcalendar.getTimeInMillis();
	 	    
		    String[] alarmsqlvalues = new String[]{begintime+"",endtime+""};
		    // The Instances URI takes the window as two appended millisecond values, so only
		    // instances overlapping now to midnight are returned; begin > ? then drops those
		    // already started.
		    ContentUris.appendId(eventbuilder, begintime);
	 	   ContentUris.appendId(eventbuilder, endtime);
	 	   sqlselects[sqlselectnum] = begintime+"";
		    Cursor eventcursor = mContext.getContentResolver().query(eventbuilder.build(), sqlvalues, eventsqlselect,sqlselects, "begin ASC");
		    
		    eventcursor.moveToFirst();
	         String[] alarmvalues = new String[] {
							"nextremindtime",
							"colorflag",
							"notice",
							"alarmfirsttime",
							"alarmsecondtime",
							"alarmthirdtime"
						};			
						Cursor alarmcursor = mContext.getContentResolver().query(Alarm.AlarmData.CONTENT_URI, alarmvalues, 
								alarmsql, alarmsqlvalues, "alarmfirsttime,_id ASC");
						
						 //取得闹钟数据
						 
						alarmcursor.moveToFirst();
						int eventnum = eventcursor.getCount();
						int alarmnum = alarmcursor.getCount();
						// Each pass adds exactly one row and advances one cursor, so tasknum
						// passes use up both cursors.
						int tasknum = eventnum + alarmnum;
						
						String[] eventvalues = new String[]{"eventColor", "calendar_color"};
						if(tasknum>0){
						   for(int i=0;i<tasknum;i++){							
							// Once one cursor is used up, every remaining row comes from the other
							// one.
							if(alarmcursor.isAfterLast()||eventcursor.isAfterLast()){
								if(alarmcursor.isAfterLast()){
									//显示事件								
									HashMap<String, Object> item = new HashMap<String, Object>();
									item.put("time", geteventtime(eventcursor.getLong(1)));
									item.put("title", eventcursor.isNull(0)?"":eventcursor.getString(0));
									int eventid = eventcursor.getInt(3);
									Cursor colorcursor = mContext.getContentResolver().query(CalendarContract.Events.CONTENT_URI, eventvalues, 
						 					"_id"+" = "+eventid, null, null);
									
									//读取事件颜色
									colorcursor.moveToFirst();
									// The event's own colour is used when set, otherwise its
									// calendar's colour, and getcolorflag turns the value into a
									// layout index.
									item.put("color", getcolorflag(colorcursor.isNull(0)?colorcursor.getInt(1):colorcursor.getInt(0)));
									colorcursor.close();
									item.put("type", 2);
									item.put("days", 1);
									tasklist.add(item);
									eventcursor.moveToNext();
								}else{
									//显示闹钟									
									HashMap<String, Object> item = new HashMap<String, Object>();
									item.put("time", geteventtime(alarmcursor.getLong(3)));
									item.put("title", alarmcursor.getString(2).toString());
									// Alarms always use index 7, the white layout.
									item.put("color", 7);
									item.put("type", 1);
									item.put("days", 1);
									tasklist.add(item);
									alarmcursor.moveToNext();
									
								}
							}else{
								//判断闹钟和事件时间
								if(alarmcursor.getLong(3)<eventcursor.getLong(1)){
									//显示闹钟
									
									HashMap<String, Object> item = new HashMap<String, Object>();
									// An alarm goes first only when it starts strictly earlier, so
									// when the times are equal the event is listed before the
									// alarm.
									item.put("time", geteventtime(alarmcursor.getLong(3)));
									item.put("title", alarmcursor.getString(2).toString());
									item.put("color", 7);
									item.put("type", 1);
									item.put("days", 1);
									tasklist.add(item);
									alarmcursor.moveToNext();
								}else{
									//显示事件									
									HashMap<String, Object> item = new HashMap<String, Object>();
									item.put("time", geteventtime(eventcursor.getLong(1)));
									item.put("title", eventcursor.isNull(0)?"":eventcursor.getString(0));
									int eventid = eventcursor.getInt(3);
									Cursor colorcursor = mContext.getContentResolver().query(CalendarContract.Events.CONTENT_URI, eventvalues, 
						 					"_id"+" = "+eventid, null, null);
									
									//读取事件颜色
									colorcursor.moveToFirst();
									item.put("color", getcolorflag(colorcursor.isNull(0)?colorcursor.getInt(1):colorcursor.getInt(0)));
									colorcursor.close();
									item.put("type", 2);
									item.put("days", 1);
									tasklist.add(item);
									eventcursor.moveToNext();
								}
							}}
					}
					
				alarmcursor.close();
				eventcursor.close();
				//如果需要立即刷新数据
				if(which==0){
					// Only onCreate passes 0; onDataSetChanged passes 1, so this reload does not
					// call itself again.
					onDataSetChanged();
				}
	}
	
	/**
	 * 为闹钟和事件定义颜色值
	 */
	private int getcolorflag(int flag){
		// Returns the first matching index.
		for(int i=0;i<8;i++){
			if(colors[i]==flag){
				return i;
			}
		}
		// Values not in the table still get an index from 0 to 6: for example -20 % 7 is -6, and
		// its absolute value is 6.
		return Math.abs(flag%7);
		
	}
	
	/**
	 * 获得事件的具体时间
	 */
	private String geteventtime(long time){
		 Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(time);
		    // The time is shown as 24-hour hours and minutes in the default time zone, for example
		    // 09:05.
		    return  hmdf.format(calendar.getTime());
	}

	@Override
	public void onDataSetChanged() {
		initdata(1);
	}

	@Override
	public void onDestroy() {
		
	}

	@Override
	public int getCount() {
		// The count reflects the last completed initdata.
		return tasklist.size();
	}

	@Override
	public RemoteViews getViewAt(int position) {
		RemoteViews itemview;
		// Positions past the list's end, which can occur while the list is being reloaded, yield a
		// null view.
		if(tasklist!=null&&tasklist.size()>0&&tasklist.size()>position){
			HashMap<String, Object> cdv = tasklist.get(position);
			// Index 7 and any unexpected value both use the white layout.
			switch((Integer)cdv.get("color")){
			case 0:
				itemview = new RemoteViews(mContext.getPackageName(), R.layout.widget_instant_task_item_green);
				break;
			case 1:
				itemview = new RemoteViews(mContext.getPackageName(), R.layout.widget_instant_task_item_green2);
				break;
			case 2:
				itemview = new RemoteViews(mContext.getPackageName(), R.layout.widget_instant_task_item_blue);
				break;
			case 3:
				itemview = new RemoteViews(mContext.getPackageName(), R.layout.widget_instant_task_item_gold);
				break;
			case 4:
				itemview = new RemoteViews(mContext.getPackageName(), R.layout.widget_instant_task_item_red);
				break;
			case 5:
				itemview = new RemoteViews(mContext.getPackageName(), R.layout.widget_instant_task_item_orange);
				break;
			case 6:
				itemview = new RemoteViews(mContext.getPackageName(), R.layout.widget_instant_task_item_purple);
				break;
			case 7:
				itemview = new RemoteViews(mContext.getPackageName(), R.layout.widget_instant_task_item_white);
				break;
			default :
				itemview = new RemoteViews(mContext.getPackageName(), R.layout.widget_instant_task_item_white);
				break;
				
			}
			itemview.setTextViewText(R.id.task_item_time, cdv.get("time").toString());
			itemview.setTextViewText(R.id.task_item_content, cdv.get("title").toString());
			Intent fillInIntent = new Intent();
			// The click passes only the row position, so the receiver must read the same list
			// order to find the item.
			fillInIntent.putExtra(InatantAlarmShowWidget.LIST_ITEM_EXTRA, position);
			itemview.setOnClickFillInIntent(R.id.task_item_layout_bg, fillInIntent);
		}else{
			itemview = null;
		}
		return itemview;
	}

	@Override
	public RemoteViews getLoadingView() {
		// Returning null lets the host show its default loading view.
		return null;
	}

	@Override
	public int getViewTypeCount() {
		// This matches the eight distinct item layouts chosen in getViewAt.
		return 8;
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, and hasStableIds is false, because reloads reorder rows.
		return  position;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}
		
		
	}

}
