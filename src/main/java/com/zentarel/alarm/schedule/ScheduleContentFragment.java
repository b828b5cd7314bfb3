/*
 * Shows a month calendar with the selected day's events listed below it, and lets the user jump to
 * today, pick a date, or long-press a day to add an all-day event to the device calendar. The
 * selected year, month and day live in public static fields. Every path that changes them (tapping
 * a cell, the date picker, back-to-today) turns the date into a Julian day and calls getdaysevent.
 * That call has EventLoader fill a new list in the background, then hands it to eventlist and the adapter
 * on the UI thread. onResume rereads preferences and starts the loader thread, and onStop stops it
 * and cancels any pending intro-dialog message.
 */
package com.zentarel.alarm.schedule;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.CalendarContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.doomonafireball.betterpickers.calendardatepicker.CalendarDatePickerDialog;
import com.zentarel.alarm.R;
import com.zentarel.alarm.fragment.FragmentData;
import com.zentarel.alarm.fragment.MainActivity;
import com.zentarel.alarm.lunar.Lunar;
import com.zentarel.alarm.pay.InstantPay;
import com.zentarel.alarm.view.CalLayout;
import com.zentarel.alarm.view.CalView;
import com.zentarel.alarm.view.MonthTaskListView;

import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class ScheduleContentFragment extends Fragment{
	
	/**
	 * The selected date is static, so it is shared by all instances. It stays -1 until
	 * onCreateView sets it to today, and the month is zero-based as in Time.month and
	 * Calendar.MONTH.
	 */
	public static int selectday=-1;
	public static int selectmonth=-1;
	public static int selectyear=-1;
	/**
	 * Formats the action bar title as four-digit year, a dot, then two-digit month.
	 */
	private static SimpleDateFormat titledf=new SimpleDateFormat("yyyy.MM");
	/**
	 * Decides whether quickcreateevent appends the lunar month-day text; it is read from the
	 * "showlunar" preference, which defaults to true.
	 */
	public static boolean isshowlunar=false;
	/**
	 * Column index of the first weekday, parsed from the "firstweek" string preference.
	 * oldfirstweek holds the previous value so that onResume relabels the headers only when it
	 * changes.
	 */
	public static  int firstweek=0;
	public static int oldfirstweek=0;
	private MainActivity mainactivity;
	private int paddingtop;
	private int paddingbottom;
	private LayoutInflater inflater;
	private MonthTaskListView tasklistview;
	private LinearLayout contentlayout;
	private TaskListViewAdapter tasklistadapter;
	private ArrayList<InstantEvent> eventlist;
	private CalLayout callayout;
	private ArrayList<CalView> viewlist;
	private int width;
	private int height;
	private Vibrator vibrator;
	/**
	 * Vibration pattern of 0 ms off, 30 ms on, then zeros; it is played once because it is passed
	 * with repeat -1.
	 */
	private long delaypattern[]=new long[] { 0, 30, 0, 0};
	private TextView weektextview[];
	private String weekstrings[];
	/**
	 * Per-instance formatter for the 24-hour start time shown in list rows.
	 */
	private SimpleDateFormat hmdf = new SimpleDateFormat("HH:mm");
	private String allday;
	private EventLoader eventLoader;
	
	private void initstring()
	{
		allday=getString(R.string.allday);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// The cast requires the host activity to be a MainActivity; the action bar, drawer and
		// navigation calls below go through it.
		mainactivity=(MainActivity)getActivity();
		contentlayout=(LinearLayout)inflater.inflate(R.layout.schedulecontentfragmentlayout, null);
		tasklistview=(MonthTaskListView)contentlayout.findViewById(R.id.schedulemodelistview);
		callayout=(CalLayout)contentlayout.findViewById(R.id.callayout);
		SharedPreferences noticepreference = getActivity().getSharedPreferences("com.zentarel.alarm_preferences",Context.MODE_MULTI_PROCESS);	
		// parseInt throws NumberFormatException if the stored preference is not a decimal string;
		// a missing key parses the default "0".
		firstweek=Integer.parseInt(noticepreference.getString("firstweek", "0"));
		
		vibrator = (Vibrator) getActivity().getSystemService(Service.VIBRATOR_SERVICE);
		oldfirstweek=firstweek;
		isshowlunar=noticepreference.getBoolean("showlunar", true);
		// These paddings are only what setpadding stored before this call, or zero if it was never
		// called.
		tasklistview.setPadding(0, 0,0, paddingbottom);
		contentlayout.setPadding(0, paddingtop, 0, 0);		
		this.inflater=inflater;
		Resources rs = getActivity().getResources();
		weekstrings=new String[]{rs.getString(R.string.Monday),rs.getString(R.string.Tuesday),
				rs.getString(R.string.Wednesday),rs.getString(R.string.Thursday),rs.getString(R.string.Friday),
				rs.getString(R.string.Saturday),rs.getString(R.string.Sunday)};
		// The initial selection is today in local time; normalize(true) ignores the DST flag when
		// filling the fields.
		Time time=new Time();
		time.setToNow();
		time.normalize(true);
		selectday=time.monthDay;
		selectmonth=time.month;
		selectyear=time.year;
		initstring();
		// Must run after contentlayout is inflated and weekstrings is built, because setweektext
		// reads both.
		inithearmonthview();
		initmonthlistview();
		setHasOptionsMenu(true);
		mainactivity.getActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_shape_default));
		mainactivity.getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		mainactivity.getActionBar().setDisplayShowTitleEnabled(false);
		mainactivity.getActionBar().setIcon(R.drawable.actionbar_ic_launcher);
		mainactivity.setdrawertag(1);
		mainactivity.invalidateOptionsMenu();
		
		WindowManager mWindowManager = mainactivity.getWindowManager();
		DisplayMetrics mDisplayMetrics = new DisplayMetrics();
		mWindowManager.getDefaultDisplay().getMetrics(mDisplayMetrics);
		
		tasklistview.setOnItemClickListener(new TaskListOnClickListener());
		eventlist=new ArrayList<InstantEvent>();
		tasklistadapter=new TaskListViewAdapter();		
		tasklistview.setAdapter(tasklistadapter);
		
		eventLoader=new EventLoader(getActivity());
		// When the flag is 1, the intro dialog is shown after 1200 ms through handler message 0;
		// onStop removes that message if the fragment stops first.
		if(FragmentData.isgotoeventview==1)
		{
			handler.sendEmptyMessageDelayed(0, 1200);	
		}
		return contentlayout;
	}
	
	/**
	 * Builds five CalView months around the current one: view i gets month+i-2, so index 2 is the
	 * current month, 0 and 1 precede it and 3 and 4 follow. Only index 2 stays visible. Each cell
	 * is width/7 wide and the view is width by width, so seven columns fill the screen in a
	 * square.
	 */
	private void initmonthlistview()
	{
		DisplayMetrics mDisplayMetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
		width = mDisplayMetrics.widthPixels;
		height= mDisplayMetrics.heightPixels;
		Calendar calendar=Calendar.getInstance();
		viewlist=new ArrayList<CalView>();
		int month=calendar.get(Calendar.MONTH);
		CalView calview; 
		for(int i=0;i<5;i++)
		{
		  calview= new CalView(getActivity(), width/7);
		  calview.setsize(width, width);
		  calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH));
		  calview.setdata(calendar.get(Calendar.YEAR), month+i-2,i);
		  viewlist.add(calview);
		  callayout.addView(calview, i);
		  if(i!=2)
		  {
		     calview.setVisibility(View.GONE);  
		  }
		  calview.setCalOnClickListener(new MonthCalAction());
		}
		callayout.setlistview(viewlist);
		// Marks the middle view as the shown one; refreshtasklist later reads
		// callayout.showposition to pick which view gets showtask.
		callayout.setshowposition(2);
		(viewlist.get(2)).showtask();
	}
	
	
	/**
	 * Picks one of three menus: paid users get the payed menu; otherwise today_sale of 1 or more
	 * selects the regular menu and lower values the sale variant.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		if(!InstantPay.ispay)
		{
			if(MainActivity.today_sale>=1)
			{
				 inflater.inflate(R.menu.actionbarevent, menu);
			}
			else
			{
				inflater.inflate(R.menu.actionbarevent_sale, menu);
			}
		}
		else
		{
			inflater.inflate(R.menu.actionbarevent_payed, menu);
		}
	}
	
	/**
	 * Returns true for the two handled ids; any other id goes to the superclass result.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result=true;
		switch (item.getItemId()) {
		case R.id.eventsearch:
			showsearchdialog();
			break;
		case R.id.eventbacktoday:
			gototodayview();
			break;
		default:
			result=super.onOptionsItemSelected(item);		
		}
		return result;
	}
	
	/**
	 * Sets the title to the current month and reloads events only when today differs from the
	 * selection. It then stores today as the selection and animates the calendar to it.
	 */
	private void gototodayview()
	{
	 Calendar titlecalendar=Calendar.getInstance();
	 MainActivity.setactionbareventtime(titledf.format(titlecalendar.getTime()));
	 if(titlecalendar.get(Calendar.YEAR)!=selectyear||selectmonth!=titlecalendar.get(Calendar.MONTH)||selectday!=titlecalendar.get(Calendar.DAY_OF_MONTH))	
	 {	
		Time time = new Time();
		// Time.set takes day, month, year, the reverse of Calendar.set. getJulianDay with gmtoff
		// counts local days, so the loader gets the local calendar day.
		time.set(titlecalendar.get(Calendar.DAY_OF_MONTH),titlecalendar.get(Calendar.MONTH), titlecalendar.get(Calendar.YEAR));
		time.normalize(true);	
		getdaysevent(Time.getJulianDay(time.toMillis(true), time.gmtoff));
	 }
	 selectyear=titlecalendar.get(Calendar.YEAR);
	 selectmonth=titlecalendar.get(Calendar.MONTH);
     selectday=titlecalendar.get(Calendar.DAY_OF_MONTH);
     callayout.gotoselectdayanim(selectyear, selectmonth, selectday);
	}
	
	/**
	 * The picker always opens preset to today, not to the current selection; the chosen date
	 * arrives in DataChoiceListener.onDateSet.
	 */
	private void showsearchdialog()
	{
		FragmentManager fm=getChildFragmentManager();
		Time time=new Time();
		time.setToNow();
		CalendarDatePickerDialog.newInstance(new DataChoiceListener(), time.year,time.month, time.monthDay).show(fm, "fragment_date_picker_name");
	}
	
	/**
	 * Only stores the values; onCreateView applies them, so this must be called before the view is
	 * created.
	 */
	public void setpadding(int paddingtop,int paddingbottom)
	{
		  this.paddingtop=paddingtop;
		  this.paddingbottom=paddingbottom;	
	}
	
	
	
	/**
	 * Looks up the seven weekday header views, labels them for the current firstweek and sets the
	 * title to the current month.
	 */
	private void inithearmonthview()
	{
		weektextview=new TextView[7];
		weektextview[0]=(TextView)contentlayout.findViewById(R.id.weektext1);
		weektextview[1]=(TextView)contentlayout.findViewById(R.id.weektext2);
		weektextview[2]=(TextView)contentlayout.findViewById(R.id.weektext3);
		weektextview[3]=(TextView)contentlayout.findViewById(R.id.weektext4);
		weektextview[4]=(TextView)contentlayout.findViewById(R.id.weektext5);
		weektextview[5]=(TextView)contentlayout.findViewById(R.id.weektext6);
		weektextview[6]=(TextView)contentlayout.findViewById(R.id.weektext7);
		setweektext();
		Calendar titlecalendar=Calendar.getInstance();
		MainActivity.setactionbareventtime(titledf.format(titlecalendar.getTime()));
	}
	
	/**
	 * The day is fixed at 1 so the title always names the requested month whatever today's day is;
	 * with a lenient Calendar, a day past the month's end would roll into the next month.
	 */
	public static void settitletext(int year,int month)
	{
		Calendar calendar=Calendar.getInstance();
		calendar.set(year, month, 1);
		MainActivity.setactionbareventtime(titledf.format(calendar.getTime()));
	};
	
	/**
	 * Calls refreshtorus(position) on the four month views other than position; the view at
	 * position itself is skipped.
	 */
	private void refreshtorus(int position)
	{
		for(int i=0;i<5;i++)
		{
		   if(i!=position)
		   {
		    viewlist.get(i).refreshtorus(position);
		   }
		}
	}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	/**
	 * When shown again, this restores the action bar and reloads the selected day's events. It
	 * uses actionbar_shape here, while onCreateView uses actionbar_shape_default.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if(!hidden)
		{
			setHasOptionsMenu(true);
			mainactivity.getActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_shape));
			mainactivity.getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
			mainactivity.getActionBar().setDisplayShowTitleEnabled(false);
			mainactivity.getActionBar().setIcon(R.drawable.actionbar_ic_launcher);
			mainactivity.setdrawertag(1);
			mainactivity.invalidateOptionsMenu();
			refreshtasklist();
		}
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	/**
	 * Uses reflection to null the support Fragment's private mChildFragmentManager, so the next
	 * attach does not reuse the old child manager. If the field or access is missing, the checked
	 * exception is rethrown as a RuntimeException.
	 */
	@Override
	public void onDetach() {
		super.onDetach();
		try {
	        Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
	        childFragmentManager.setAccessible(true);
	        childFragmentManager.set(this, null);
	    } catch (NoSuchFieldException e) {
	        throw new RuntimeException(e);
	    } catch (IllegalAccessException e) {
	        throw new RuntimeException(e);
	    }
	}
	
	/**
	 * Same flow as gototodayview but for the picked date; monthOfYear is zero-based, matching
	 * Calendar.set.
	 */
	private class DataChoiceListener implements CalendarDatePickerDialog.OnDateSetListener
	{
		@Override
		public void onDateSet(CalendarDatePickerDialog dialog, int year,int monthOfYear, int dayOfMonth) 
		{
			Calendar titlecalendar=Calendar.getInstance();
			titlecalendar.set(year, monthOfYear, dayOfMonth);
			MainActivity.setactionbareventtime(titledf.format(titlecalendar.getTime()));
			if(titlecalendar.get(Calendar.YEAR)!=selectyear||selectmonth!=titlecalendar.get(Calendar.MONTH)||selectday!=titlecalendar.get(Calendar.DAY_OF_MONTH))	
			{			
				Time time = new Time();
				time.set(titlecalendar.get(Calendar.DAY_OF_MONTH),titlecalendar.get(Calendar.MONTH), titlecalendar.get(Calendar.YEAR));
				time.normalize(true);
			   	getdaysevent(Time.getJulianDay(time.toMillis(true), time.gmtoff));
			}
			selectyear=titlecalendar.get(Calendar.YEAR);
			selectmonth=titlecalendar.get(Calendar.MONTH);
	        selectday=titlecalendar.get(Calendar.DAY_OF_MONTH);
	        callayout.gotoselectdayanim(selectyear, selectmonth, selectday);
		}
	}	
	
	
	/**
	 * Row positions index eventlist directly, which is the same list object the adapter displays
	 * after setdata. The event's instancesid is passed with target 2 to gotootherfragment.
	 */
	private class TaskListOnClickListener implements AdapterView.OnItemClickListener
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view,int position, long id) 
		{
		 if(position>=0)
		 {
		   mainactivity.gotootherfragment(2,(int)(eventlist.get(position).instancesid));
		 }
		}	
	}
	
	
	/**
	 * Asks the loader for one day starting at the given Julian day and has it fill a new list,
	 * which replaces eventlist on the UI thread. The completion runnable may run off the UI thread, so it returns if the fragment is
	 * detached and otherwise posts the adapter update to the UI thread. After the first load, the
	 * adapter's sqltasklist is eventlist itself.
	 */
	private void getdaysevent(int startday)
	{
		    final int day=startday;
		    final ArrayList<InstantEvent> loadlist=new ArrayList<InstantEvent>();
			eventLoader.LoadEventInBackGround(day,1, loadlist, new Runnable() {
				@Override
				public void run() {	
					if (getActivity() == null) {
						return;
					}				
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							{
							  eventlist=loadlist;
							  if(tasklistadapter!=null)
							  {
								  tasklistadapter.setdata(eventlist);
							  }
							}
						}
					});
				}
			});
	}
	
	/**
	 * Order matters: preferences are reread, headers and the week view update only when firstweek
	 * changed, and the loader thread is started before refreshtasklist queues a load.
	 */
	@Override
	public void onResume() {
		super.onResume();
		SharedPreferences noticepreference = getActivity().getSharedPreferences("com.zentarel.alarm_preferences",Context.MODE_MULTI_PROCESS);	
		firstweek=Integer.parseInt(noticepreference.getString("firstweek", "0"));
		if(firstweek!=oldfirstweek)
		{
			setweektext();
			if(callayout!=null)
			{
				callayout.updataweekview();
			}
		}
		oldfirstweek=firstweek;
		isshowlunar=noticepreference.getBoolean("showlunar", true);
		eventLoader.startbackgroundThread(eventLoader);
		refreshtasklist();
	}
	
	/**
	 * Reloads events for the stored selection and asks the month view at callayout.showposition to
	 * show its tasks.
	 */
	private void refreshtasklist()
	{
	     Time time = new Time();
		 time.set(selectday, selectmonth, selectyear);
		 time.normalize(true);
		 getdaysevent(Time.getJulianDay(time.toMillis(true), time.gmtoff));
		 (viewlist.get(callayout.showposition)).showtask();
	}
	
	/**
	 * A tap stores the tapped date as the selection, refreshes the other four month views and
	 * reloads that day's events.
	 */
	private class MonthCalAction implements CalView.CalOnClickListener
	{
		@Override
		public void calonclick(int day, int month, int year,int position) 
		{
			selectmonth=month;
			selectday=day;
			selectyear=year;
			refreshtorus(position);
			Time time=new Time();
			time.set(day, month, year);
		    time.normalize(true);
		    getdaysevent(Time.getJulianDay(time.toMillis(true), time.gmtoff));
		}
		/**
		 * A long press does the same as a tap plus a short vibration. It then opens the
		 * quick-create dialog, or shows a toast when FragmentData.accountnum is 0.
		 */
		@Override
		public void calonlongclick(int day, int month, int year,int position) 
		{
			selectmonth=month;
			selectday=day;
			selectyear=year;
			vibrator.vibrate(delaypattern, -1);
			refreshtorus(position);
			Time time=new Time();
			time.set(day, month, year);
		    time.normalize(true);
		    getdaysevent(Time.getJulianDay(time.toMillis(true), time.gmtoff));
		    if(FragmentData.accountnum!=0)
		    {
			   quickcreateevent();
		    }
		    else
		    {
		       Toast.makeText(mainactivity, getActivity().getResources().getString(R.string.no_account_noitce),Toast.LENGTH_SHORT).show();
		    }
		}
	}
	
	
	/**
	 * Rotates the labels so weekstrings[i] goes to column (firstweek+i)%7. For example, with
	 * firstweek 1, Monday (i=0) lands in column 1 and Sunday (i=6) in column 0. The null check
	 * covers calls made before the headers are looked up.
	 */
	private void setweektext()
	{  
	   if(weektextview!=null)
	   {
		 for(int i=0;i<7;i++)
		 {
			 weektextview[(firstweek+i)%7].setText(weekstrings[i]);
		 }
	   }
	}
	
	@Override
	public void onStop() {
		super.onStop();
		if(eventLoader!=null)
		{
		  eventLoader.stopbackgroundThread();
		}
		// Drops any delayed intro-dialog message so it cannot fire after the fragment stops.
		handler.removeMessages(0);
	}
	
	
	/**
	 * Shows a dialog for the selected date in the full locale date format, with lunar text
	 * appended when isshowlunar is set. It offers either opening the full editor or saving the
	 * typed text as an all-day event.
	 */
	private void quickcreateevent()
	{   
		final Dialog dialog = new Dialog(getActivity(), R.style.createdialog);
		
		FrameLayout dialoglayout=(FrameLayout)inflater.inflate(R.layout.quice_create_event_layout, null);		
        TextView timetext=(TextView)dialoglayout.findViewById(R.id.eventtimetext);		
		Calendar calendar = Calendar.getInstance();
	    calendar.set(selectyear, selectmonth, selectday);
	    String time=DateFormat.getDateInstance(DateFormat.FULL).format(calendar.getTime()); 
	    Lunar lunar=new Lunar(calendar);	    
	    if(isshowlunar)
	    {
	     time+=(" 农历 "+lunar.getmonthdaystring());
	    }
	    timetext.setText(time);
		final EditText contentedit=(EditText)dialoglayout.findViewById(R.id.event_context_edit);	
		Button editbtn=(Button)dialoglayout.findViewById(R.id.event_edit_btn);
		Button createbtn=(Button)dialoglayout.findViewById(R.id.event_add_btn);	
	
		editbtn.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Time time=new Time();
				time.setToNow();
				time.normalize(true);
				// Time.set(second, minute, hour, day, month, year) gives the selected date at the
				// current hour with minute and second at zero; those millis go to the edit
				// fragment.
				time.set(0,0,time.hour,selectday,selectmonth,selectyear);
				time.normalize(true);
				mainactivity.gotoediteventfragment(time.toMillis(true));
				Calendar alarmcalendar=Calendar.getInstance();
				alarmcalendar.setTimeZone(TimeZone.getTimeZone("UTC"));
				alarmcalendar.set(Calendar.HOUR, 12);
				alarmcalendar.set(Calendar.MINUTE, 0);
				alarmcalendar.set(Calendar.SECOND,0);
				alarmcalendar.set(Calendar.MILLISECOND,0);							
			}
		});
		

		createbtn.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				String message=contentedit.getText().toString();
				// Empty text shows a toast and leaves the dialog open for another try.
				if(message.equals("")||message==null)
				{
					Toast.makeText(getActivity(), getString(R.string.eventcontentnotnull), Toast.LENGTH_LONG).show();
				}
				else
				{
				  String[] accountvalues = { CalendarContract.Calendars._ID, CalendarContract.Calendars.ACCOUNT_NAME,
						  CalendarContract.Calendars.CALENDAR_DISPLAY_NAME,CalendarContract.Calendars.CALENDAR_COLOR,
						  "account_type"};				
				  // Asks the calendar provider for calendars whose access level equals "700"; if
				  // there are none, the dialog closes without saving anything.
				  Cursor accountcursor = getActivity().getContentResolver().query(CalendarContract.Calendars.CONTENT_URI, accountvalues,
						CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL+" = ?", new String[]{"700"}, null);
			      if(accountcursor==null||!accountcursor.moveToFirst())
			      {
			    	  if(accountcursor!=null)
			    	  {
			    		  accountcursor.close();
			    	  }
			    	  dialog.dismiss();
			    	  return;
			      }
			      int accountnum=accountcursor.getCount();                                   
			      boolean haslocalaccount=false;
			      int calendarid=0;
			      String accountname="";
			      // Prefers the first calendar whose account name is exactly "Alarmone"; if none
			      // matches, the first row is used.
			      for(int i=0;i<accountnum;i++)
			      {
			    	  accountcursor.moveToPosition(i);
			    	  if(accountcursor.getString(1).equals("Alarmone"))
			    	  {
			    		  calendarid=accountcursor.getInt(0);
			    		  accountname=accountcursor.getString(1);
			    		  haslocalaccount=true;
			    		  break;
			    	  }
			      }

			      if(!haslocalaccount)
			      {
			    	  accountcursor.moveToFirst();
			    	  calendarid=accountcursor.getInt(0);
			    	  accountname=accountcursor.getString(1).toString();
			      }
			      accountcursor.close();
				  ContentValues values = new ContentValues();
				  values.put(CalendarContract.Events.CALENDAR_ID, calendarid);
				  values.put(CalendarContract.Events.HAS_ALARM, 1);
				  values.put(CalendarContract.Events.TITLE, message);	
				  GregorianCalendar mFromGre=new GregorianCalendar(); 
				  GregorianCalendar m2Gre=new GregorianCalendar(); 
				  mFromGre.setTimeZone(TimeZone.getDefault());
				  m2Gre.setTimeZone(TimeZone.getDefault());
				  // The UTC zone set here overrides the default zone set just above, so both
				  // boundaries are computed in UTC.
				  mFromGre.setTimeZone(TimeZone.getTimeZone("UTC"));
				  m2Gre.setTimeZone(TimeZone.getTimeZone("UTC"));
				  // set(year, month, day) keeps the current time-of-day fields, so the following
				  // sets zero them; HOUR_OF_DAY is set last, so it decides the hour.
				  mFromGre.set(selectyear, selectmonth, selectday);
				  m2Gre.set(selectyear, selectmonth, selectday);
				  mFromGre.set(Calendar.HOUR, 0);
				  mFromGre.set(Calendar.HOUR_OF_DAY, 0);
				  mFromGre.set(Calendar.MINUTE, 0);
				  mFromGre.set(Calendar.SECOND, 0);	
				  mFromGre.set(Calendar.MILLISECOND, 0);	
				  m2Gre.set(Calendar.HOUR, 0);
				  m2Gre.set(Calendar.HOUR_OF_DAY, 0);
				  m2Gre.set(Calendar.MINUTE, 0);
				  m2Gre.set(Calendar.SECOND, 0);
				  m2Gre.set(Calendar.MILLISECOND, 0);
				  // The end is the next UTC midnight, so the event covers exactly one day, as the
				  // calendar provider expects for all-day events stored in UTC.
				  m2Gre.add(Calendar.DAY_OF_MONTH, 1);			
				  values.put(CalendarContract.Events.ALL_DAY, 1);
				  mFromGre.set(Calendar.HOUR_OF_DAY, 0);
				  mFromGre.set(Calendar.MINUTE, 0);
				  mFromGre.set(Calendar.SECOND, 0);
				  mFromGre.set(Calendar.MILLISECOND, 0);
				  values.put(CalendarContract.Events.DTSTART,mFromGre.getTimeInMillis());
				  values.put(CalendarContract.Events.EVENT_TIMEZONE,"UTC");
				  values.put(CalendarContract.Events.DTEND,m2Gre.getTimeInMillis());	
				  values.put(CalendarContract.Events.GUESTS_CAN_MODIFY,1);
				  values.put(CalendarContract.Events.ORGANIZER,accountname); 
				  values.put(CalendarContract.Events.EVENT_COLOR,0xFFDC2127);
				  values.put(CalendarContract.Events.EVENT_LOCATION,"");
				  values.put(CalendarContract.Events.AVAILABILITY,1);//AVAILABLE 与 FREE equal 1 busy = 0
				  values.put(CalendarContract.Events.RRULE, "");
				  Uri uri=getActivity().getContentResolver().insert(CalendarContract.Events.CONTENT_URI, values);
				  // The new event id from the returned uri links the reminder below, which alerts
				  // 10 minutes before the start.
				  long insertid=ContentUris.parseId(uri);			         
				  ContentValues remindvalues = new ContentValues();
				  remindvalues.put(CalendarContract.Reminders.MINUTES, 10);
				  remindvalues.put(CalendarContract.Reminders.EVENT_ID, insertid);
				  remindvalues.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
				  getActivity().getContentResolver().insert(CalendarContract.Reminders.CONTENT_URI, remindvalues);
				  // Reloads the list so the new event appears before the dialog closes.
				  refreshtasklist();
				  dialog.dismiss();
				}
			}
		});	
		
		dialog.setContentView(dialoglayout);
	    dialog.show();
	    // The width is applied after show(), making the dialog as wide as the screen measured in
	    // initmonthlistview.
	    WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();	
	    lp.width=width;
		dialog.getWindow().setAttributes(lp);	
	}
	
	/**
	 * Tints the navigation bar only on API 19 and above while the intro dialog is up;
	 * rebacknavigationbar resets it to 0 when the dialog is dismissed.
	 */
	private void setnavigationbar()
	{
	   if(Build.VERSION.SDK_INT >= 19)
	   {
		  mainactivity.tintManager.setNavigationBarTintColor(0xcc000000);		   
	   }
	}
    
    private void rebacknavigationbar()
    {
	   if(Build.VERSION.SDK_INT >= 19)
	   {
		  mainactivity.tintManager.setNavigationBarTintColor(0);		   
	   }
    }
	
	/**
	 * Any message clears FragmentData.isgotoeventview, so the intro is not requested again when
	 * the view is recreated, and then shows the dialog.
	 */
	private	Handler handler=new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);	
			FragmentData.isgotoeventview=0;
			showfirsteventdialog();			
		}
	};
	
	/**
	 * Records "isgotoeventview" as true in the "MyPrefsFile" preferences, then shows the intro
	 * dialog at full screen width and height. Both the done button and any other dismissal restore
	 * the navigation bar through the dismiss listener.
	 */
	private void showfirsteventdialog()
	{   
	    setnavigationbar();
        SharedPreferences settings = getActivity().getSharedPreferences("MyPrefsFile",Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor=settings.edit();
        editor.putBoolean("isgotoeventview", true);
        editor.commit();
		final Dialog eventdialog = new Dialog(getActivity(), R.style.dialog);					
		RelativeLayout alarmlayout=(RelativeLayout)inflater.inflate(R.layout.first_quickcreate_event_layout, null);				
		if(alarmlayout!=null)
		{
		     Button donebtn=(Button)alarmlayout.findViewById(R.id.event_know_btn);
			 eventdialog.setContentView(alarmlayout);
			 donebtn.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
					eventdialog.dismiss();		
				}
			 });	 
			 eventdialog.setOnDismissListener(new DialogInterface.OnDismissListener() {@Override
				public void onDismiss(DialogInterface dialog) 
			 {
				rebacknavigationbar();
			 }});
			 Window dialogWindow = eventdialog.getWindow();
			 WindowManager.LayoutParams lp = dialogWindow.getAttributes(); 
			 lp.width=width;
			 lp.height=height;
			 eventdialog.getWindow().setAttributes(lp);
			 eventdialog.show();		
		}		    	
	}
	
	private class TaskListViewAdapter extends BaseAdapter
	{
	
		/**
		 * Eight flag drawables picked by event color modulo 8; for example, color 10 gives index
		 * 2, event_flag_blue.
		 */
		private int[] eventdrawables={R.drawable.event_flag_green,R.drawable.event_flag_green2,R.drawable.event_flag_blue,
				R.drawable.event_flag_gold,R.drawable.event_flag_red,R.drawable.event_flag_orange,R.drawable.event_flag_purple,R.drawable.event_flag_default};
		
		/**
		 * Replaced by reference in setdata, not copied, so it is the loader's eventlist after the
		 * first load.
		 */
		public ArrayList<InstantEvent> sqltasklist=new ArrayList<InstantEvent>();
		private ViewHolder viewholder;
	     
		public void setdata(ArrayList<InstantEvent> list)
		{
			sqltasklist=list;	
			notifyDataSetChanged();
		}
		
		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}
		
		@Override
		public void notifyDataSetInvalidated() {
			super.notifyDataSetInvalidated();
		}
		
		@Override
		public int getCount() {
			return sqltasklist.size();
		}
		
		@Override
		public Object getItem(int position) {
			return null;
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		/**
		 * Reuses row views through the ViewHolder stored in the view's tag, so findViewById runs
		 * only when a new row is inflated.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) 
			{
				viewholder =  new ViewHolder();
				convertView = inflater.inflate(R.layout.event_task_item,parent, false);			
				viewholder.timetext=(TextView)convertView.findViewById(R.id.event_task_time_text);
				viewholder.contenttext=(TextView)convertView.findViewById(R.id.event_task_content_text);
				convertView.setTag(viewholder);
			} 
			else 
			{
				viewholder = (ViewHolder) convertView.getTag();
			}	
		    viewholder.contenttext.setText(sqltasklist.get(position).title);
		    viewholder.timetext.setCompoundDrawablesWithIntrinsicBounds(0, 0, eventdrawables[sqltasklist.get(position).color%8], 0);
		    // Rows for all-day events, or events flagged isdisplayallday, show the allday string;
		    // other rows show the start time as HH:mm in the default time zone.
		    if(sqltasklist.get(position).allDay||sqltasklist.get(position).isdisplayallday)
		    {
		    	viewholder.timetext.setText(allday);
		    }
		    else
		    { 
		    	viewholder.timetext.setText(hmdf.format(new Date(sqltasklist.get(position).startMillis)));
		    }		
		    return convertView;
		}
		
		private class ViewHolder{
		   TextView contenttext;
		   TextView timetext;
		}
	}
	
	
	
}
