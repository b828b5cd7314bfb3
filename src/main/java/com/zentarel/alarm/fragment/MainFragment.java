/*
 * Builds the home list of upcoming items: alarms, naps and calendar event instances for today,
 * tomorrow and the day after, plus location events, with a collapsible notice panel as the list
 * header. refreshdata queries the content providers on a worker thread. It merges alarms and
 * events by time into flat String maps with a section title row before each non-empty day. It then
 * publishes tasklist, taskviewtype and eventpeoplelist together on the UI thread, where
 * AlarmAdapter turns them into five row layouts. Swipes toggle or delete the item under them, taps
 * open an editor, and event rows offer shift, map, SMS and email actions. Each of these ends in
 * another refreshdata. isinactivity and refreshlock keep refreshes from running while the fragment
 * is stopped and from overlapping each other.
 */
package com.zentarel.alarm.fragment;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.CalendarContract.Attendees;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Instances;
import android.provider.CalendarContract.Reminders;
import android.support.v4.app.Fragment;
import android.telephony.SmsManager;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentarel.alarm.AlarmControl;
import com.zentarel.alarm.NapBgService;
import com.zentarel.alarm.R;
import com.zentarel.alarm.blurlayout.EventBlurLinearLayout;
import com.zentarel.alarm.database.Alarm;
import com.zentarel.alarm.database.LocationEvent;
import com.zentarel.alarm.geofence.LocationEventControl;
import com.zentarel.alarm.noticeview.ListNoticeParentView;
import com.zentarel.alarm.noticeview.NoticeViewFactory;
import com.zentarel.alarm.pay.InstantPay;
import com.zentarel.alarm.scheduledata.ScheduleControl;
import com.zentarel.alarm.swipelistview.MySwipeListView;
import com.zentarel.alarm.view.CustomDigitalClock;
import com.zentarel.alarm.view.HeadViewHeight;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * The lint suppression covers the two SimpleDateFormat fields below, which are built without an
 * explicit Locale and so format with the device default.
 */
@SuppressLint("SimpleDateFormat")
public class MainFragment extends Fragment {
	private MainActivity mainactivity;
	private MySwipeListView alarmcontextlist;
	/**
	 * Static, so the width measured in onCreateView is shared by every instance; the 720 default
	 * only matters before the first onCreateView. Dialog widths and the header width are all
	 * derived from it.
	 */
	public static int screenwidth = 720;
	public int screenheight = 1920;
	private LayoutInflater inflater;
	/**
	 * Pixel height of the notice header; getfirstitemheight sets it to -1 when the list has no
	 * size yet or no rows, and resetview animates it down to 1.
	 */
	private int headviewheight;
	/**
	 * The SMS dialog fields are replaced on every showdialog call; the OK handler reads msncontent
	 * when it is clicked, so it sends the text of the most recently built dialog.
	 */
	private Dialog msndialog;
	private EventBlurLinearLayout msnblurlayout;
	String msncontent;
	private LinearLayout msnlayout;
	/**
	 * Set by setlistpadding and only applied inside onCreateView, so they must be set before the
	 * view is created; scrollviewdata also subtracts paddingtop from the header offset.
	 */
	private int paddingtop, paddingbottom;
	private Dialog eventdialog;
	private LinearLayout eventlayout;
	private ListNoticeParentView headparentlayout;
	private FrameLayout headlayout;
	// 天气相关
	private NoticeViewFactory viewfactory;
	// 标题设置typeface
	public Typeface contenttf;
	private Typeface titletf;
	public Typeface timetf;
	public AssetManager mgr;
	// 天气面板比例相关
	private HeadViewHeight viewheight;
	private FrameLayout noticeparentlayout;
	// 颜色值取值范围
	private int[] colors;
	// 数据相关
	private ContentResolver cr;
	/**
	 * Flat rows the adapter shows, one String map per row, with "eventtype" 0 for a section title,
	 * 1 alarm, 2 calendar event, 3 nap and 4 location event. The whole list is swapped on the UI
	 * thread after each refresh and never edited in place.
	 */
	private ArrayList<HashMap<String, String>> tasklist;
	/**
	 * Filled during a refresh, one attendee list appended by addcontacts for each event row it
	 * reads; the adapter later indexes the published copy by a row's event_attendsflag.
	 */
	private ArrayList<ArrayList<HashMap<String, String>>> eventcontactlist;
	/**
	 * UI-thread copy of eventcontactlist that getView reads, replaced together with tasklist and
	 * taskviewtype so the three stay consistent.
	 */
	private ArrayList<ArrayList<HashMap<String, String>>> eventpeoplelist;
	private ArrayList<HashMap<String, String>> sqltasklist;
	/**
	 * Worker-side row types parallel to sqltasklist; taskviewtype below is the published copy the
	 * adapter, swipe and click handlers index by row position.
	 */
	private int[] eventviewtype;
	private int[] taskviewtype;
	/**
	 * Counts the item kinds present in the last refresh: one each for alarms, naps, events and
	 * locations, plus one when any of the first three exist.
	 */
	private int eventviewtypenum;
	private IntentFilter filter;
	private SimpleDateFormat ymddf = new SimpleDateFormat("yyyy.MM.dd");
	private SimpleDateFormat hmdf = new SimpleDateFormat("HH:mm");
	private AlarmAdapter alarmadapter;
	// 表字段
	String[] alarmvalues = new String[] { "_id", "notice", "colorflag",
			"alarmfirsttime", "alarmsecondtime", "alarmthirdtime",
			"repeatmode", "repeatdays", "firstdayflag", "seconddayflag",
			"thirddayflag", "picflag" };
	/**
	 * Nap projection read by index: 0 _id, 1 naptime, 2 colorflag, 3 napresiduetime, 5 napispause
	 * and 6 napcontent.
	 */
	String[] napvalues = new String[] { "_id", "naptime", "colorflag",
			"napresiduetime", "napminute", "napispause", "napcontent" };
	private String event_day_repeat;
	private String event_month_repeat;
	private String event_no_remind;
	private String event_remind_done;
	private String event_remind_tq;
	// 字符串定义
	private String geo_state_close, geo_state_in, geo_state_null, hours;
	private String geo_state_out, hour, minute;
	private String minutes;
	private String singleevent;
	private String repeatevent;
	private String alarmcloseremind;
	private String minuteremind, eventremindminute;
	private String event_week_repeat;
	private String event_year_repeat;

	/**
	 * Attendee projection; addcontacts reads indexes 1 to 3 as name, email and type.
	 */
	private String[] attendeevalues = new String[] { Attendees.EVENT_ID,
			Attendees.ATTENDEE_NAME, Attendees.ATTENDEE_EMAIL,
			Attendees.ATTENDEE_TYPE };
	// 循环事件提醒查询字段
	private String[] remindsvalues = new String[] { Reminders.MINUTES };
	/**
	 * Becomes true after the first onResume; onHiddenChanged refreshes only once it is set, so
	 * showing the fragment before any resume does not start a query.
	 */
	private boolean isfirststartactivity = false;
	/**
	 * True from onAttach or onResume until onStop or onDetach. The refresh thread checks it
	 * between query stages and before publishing, and the swipe handlers ignore gestures while it
	 * is false.
	 */
	boolean isinactivity = false;
	
	private IntentFilter intentfilter;
	/**
	 * Every swipe, dialog action and resume starts a new refresh thread, and this lock makes them
	 * build the shared lists one at a time.
	 */
	private final Object refreshlock = new Object();

	/**
	 * Setup order matters: strings and resolver first, then tasklist before the adapter because
	 * getCount reads its size, and screen metrics before the header is sized. taskviewtype is
	 * still null at adapter creation, which only works because tasklist is empty until the first
	 * refresh publishes both.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mainactivity = (MainActivity) getActivity();
		initstring();
		cr = mainactivity.getContentResolver();

		// 将自定义列表颜色和字库赋值
		colors = new int[] { -8722497, -11421879, -12134693, -272549,
				-2350809, -18312, -5980676, -1973791 };
		mgr = mainactivity.getAssets();
		contenttf = Typeface.createFromAsset(mgr,
				"fonts/RobotoCondensed-Light.ttf");
		titletf = Typeface.createFromAsset(mgr, "fonts/Roboto-Light.ttf");
		timetf = Typeface.createFromAsset(mgr,
				"fonts/RobotoCondensed-Regular.ttf");
         
		this.inflater = inflater;

		tasklist = new ArrayList<HashMap<String, String>>();
		// 获取地理围栏内置日历ID
		String geofenceselect = Calendars.CALENDAR_DISPLAY_NAME + "=?";
		String[] geofenceselectres = new String[] { "Alarmone" };
		Cursor cursor_geofence = mainactivity.getContentResolver().query(
				Calendars.CONTENT_URI, new String[] { Calendars._ID },
				geofenceselect, geofenceselectres, null);
		if (cursor_geofence != null) {
			cursor_geofence.moveToFirst();
			if (!cursor_geofence.isAfterLast()) {
				locationcalendarid = cursor_geofence.getInt(0);
			}
			cursor_geofence.close();
		}
		// 初始化执行任务列表
		alarmcontextlist = (MySwipeListView) inflater.inflate(
				R.layout.activity_main, null);
		// 设置列表尾部留白
		alarmcontextlist.setpadding(paddingbottom);
		// Two calls: the list view's own setpadding receives the bottom padding, and the standard
		// setPadding applies both top and bottom so the last rows can scroll clear of the bottom
		// edge.
		alarmcontextlist.setPadding(0, paddingtop, 0, paddingbottom);
		alarmcontextlist.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		alarmcontextlist.couldshow(true);
		// 计算屏幕宽和高
		WindowManager windowManager = mainactivity.getWindowManager();
		DisplayMetrics dm = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(dm);
		screenwidth = dm.widthPixels;
		screenheight = dm.heightPixels;

		// 添加天气通知view和其他popview
		// 将天气布局view嵌入popview
		noticeparentlayout = (FrameLayout) inflater.inflate(
				R.layout.maintasknoticelayout, null);
		headparentlayout = (ListNoticeParentView) noticeparentlayout
				.findViewById(R.id.noticeparentlayout);

		headlayout = new FrameLayout(getActivity());
		headlayout.addView(noticeparentlayout, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));

		// At this point the list has not been laid out, so getHeight is 0 and this returns -1,
		// which as a layout height is MATCH_PARENT; heighthandler recomputes it after layout.
		headviewheight = getfirstitemheight(getActivity());
		headparentlayout.setLayoutParams(new FrameLayout.LayoutParams(
				screenwidth, headviewheight));
		// 将父容器添加进listview中
		alarmcontextlist.addHeaderView(headlayout);

		// 工厂中添加天气界面和温馨提示view
		viewfactory = new NoticeViewFactory(headparentlayout, getActivity(),
				getFragmentManager(), new MyNoticeViewListener());
		headparentlayout.setviewfactory(viewfactory);

		alarmadapter = new AlarmAdapter(mainactivity);
		alarmcontextlist.setAdapter(alarmadapter);
		// 设置列表左滑移除事件(以及监听事件)
		alarmcontextlist.SetSwipeListener(new MySwipeActionListener());
		// 设置列表点击事件
		alarmcontextlist
				.setOnItemClickListener(new AlarmListOnItemClickListener());
		// The callback registered with the activity has an empty broadcastaction, so activity
		// broadcasts routed through it do nothing here.
		mainactivity.setbroadcast(new MyGetBroadcast());
		filter = new IntentFilter();
		// The receiver registered with this filter is unregistered in onDestroy; the two calls
		// must stay paired or the activity keeps a reference to a destroyed fragment.
		filter.setPriority(1000);
		filter.addAction("com.zentarel.alarm.fragmentrefreshdata");
		mainactivity.registerReceiver(mainrefreshdatabroadcast, filter);
		
		intentfilter = new IntentFilter();
		intentfilter.addAction("com.zentarel.alarm.widgettimechange");
		setHasOptionsMenu(true);
		// The same action bar setup is repeated in onHiddenChanged, because other fragments change
		// the bar while this one is hidden.
		mainactivity.getActionBar().setBackgroundDrawable(
				getResources().getDrawable(R.drawable.actionbar_shape_default));
		mainactivity.getActionBar().setNavigationMode(
				ActionBar.NAVIGATION_MODE_LIST);
		mainactivity.getActionBar().setDisplayShowTitleEnabled(false);
		mainactivity.getActionBar().setIcon(R.drawable.actionbar_ic_launcher);

		mainactivity.setdrawertag(0);

		mainactivity.invalidateOptionsMenu();
		// 获取头部布局的高度
		heighthandler.sendEmptyMessage(0);
		return alarmcontextlist;
	}

	/**
	 * Switches the header to the weather view through the factory; onResume does the same when the
	 * user has paid.
	 */
	public void cancelad() {
		viewfactory.setweatherview();
	}

	/**
	 * Only stores the values; call before onCreateView, since padding is applied there and not
	 * re-applied later.
	 */
	public void setlistpadding(int top, int bottom) {
		paddingtop = top;
		paddingbottom = bottom;
	}

	/**
	 * Paying users get no menu; otherwise today_sale of 1 or more picks timeline_menu, and lower
	 * values pick timeline_scle_menu.
	 */
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		if (!InstantPay.ispay) {
			if (MainActivity.today_sale >= 1) {
				inflater.inflate(R.menu.timeline_menu, menu);
			} else {
				inflater.inflate(R.menu.timeline_scle_menu, menu);
			}
		}
	}

	/**
	 * 获取头部布局的高度(非最大占屏比)
	 */
	public int getfirstitemheight(Context context) {
		int pagelistheight;
		int pagestatusbarheight = 0;
		try {
			// The status bar height is read by reflection from the platform's internal dimen
			// class; if any step throws, it stays 0 and the result is just that much larger.
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object obj = c.newInstance();
			Field field = c.getField("status_bar_height");
			int x = Integer.parseInt(field.get(obj).toString());
			pagestatusbarheight = context.getResources()
					.getDimensionPixelSize(x);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		int listheight = alarmcontextlist.getHeight();
		if (listheight == 0) {
			pagelistheight = -1;
		} else {
			boolean hasmenukey = ViewConfiguration.get(getActivity())
					.hasPermanentMenuKey();
			float scale = mainactivity.getResources().getDisplayMetrics().density;
			float textscale = mainactivity.getResources().getDisplayMetrics().scaledDensity;
			int pageactionbarheight = (int) (48 * scale + 0.5f);
			int daytitleheight = (int) (68 * scale + 0.5f);
			int daytitletextheight = (int) (55 * textscale + 0.5f);
			if (hasmenukey) {
				pagelistheight = screenheight - pagestatusbarheight
						- daytitleheight - daytitletextheight
						- pageactionbarheight * 2;
			} else {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					pagelistheight = screenheight - pagestatusbarheight
							- daytitleheight - daytitletextheight
							- pageactionbarheight;
				} else {
					pagelistheight = screenheight - pagestatusbarheight
							- daytitleheight - daytitletextheight
							- pageactionbarheight * 2;
				}
			}
			 
			// With no rows the result is forced to -1, i.e. MATCH_PARENT, so the header fills the
			// list height.
			int tasknum = tasklist.size();
			if (tasknum <= 0) {
				pagelistheight = -1;
			}
		}
		return pagelistheight;
	}

	int locationcalendarid = 0;
	
	/**
	 * Created on the main thread, so messages run on the UI thread. It resizes noticeparentlayout,
	 * while onCreateView sized the inner headparentlayout, so the two can differ until the next
	 * recompute.
	 */
	@SuppressLint("HandlerLeak") 
	private Handler heighthandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(isinactivity){
				headviewheight = getfirstitemheight(getActivity());
				noticeparentlayout.setLayoutParams(new FrameLayout.LayoutParams(
						screenwidth, headviewheight));
			}
		}
	};

	/**
	 * Adapter over tasklist and taskviewtype, where each row's type selects one of five layouts
	 * and its map supplies the bound strings. Its paddings, labels, colour table and icon table
	 * are computed once in the constructor.
	 */
	public class AlarmAdapter extends BaseAdapter {
		private int eventtimepaddingtop;
		private int peoplepadleft;
		private int peoplepadright;
		private int peoplepadtop;
		private int imagepadding;
		String tomorrowtitle, dayaftertomtitle;
		HashMap<String, String> map;
		private ViewHolder viewholder;
		int id = 0;
		Resources rs;
		private int[] drawables;
		String[] eventtypes;
		String[] alarmrepeats;
		int[] eventcolors;

		/**
		 * The list view keeps its own references to the row types and rows for swipe handling, so
		 * they are handed over here and again in notifyDataSetChanged.
		 */
		public AlarmAdapter(Context context) {
			// 回传数据相关
			alarmcontextlist.seteventtype(taskviewtype);
			alarmcontextlist.settasklist(tasklist);
			// 重复规则
			rs = getResources();
			// Indexed by alarm_repeatmode 0 to 5; modes 0, 4 and 5 share the single-alarm label,
			// matching refreshdata, which treats those three modes as non-repeating.
			alarmrepeats = new String[] { getString(R.string.tasksinglealarm),
					getString(R.string.tasksingleweekalarm),
					getString(R.string.taskdoubleweekalarm),
					getString(R.string.taskselfrepeatalarm),
					getString(R.string.tasksinglealarm),
					getString(R.string.tasksinglealarm), };
			// 循环或单次类型
			eventtypes = new String[] { getString(R.string.singleevent),
					getString(R.string.repeatevent), };
			// 事件颜色
			eventcolors = new int[] { -860697799, -872375996, -869026331,
					-860714928, -855940240, -855784365, -863392523, 2101429061 };
			// Paddings scale with scaledDensity, so they follow the user's font size as well as
			// the screen density. Example at 2.0: time padding 30, people left 10, top 16, right
			// 34 px.
			float scale = getActivity().getResources().getDisplayMetrics().scaledDensity;
			eventtimepaddingtop = (int) (15 * scale + 0.5f);
			peoplepadleft = (int) (5 * scale + 0.5f);
			peoplepadtop = (int) (8 * scale + 0.5f);
			peoplepadright = (int) (17 * scale + 0.5f);
			// Separator lines are indented by the contact icon width plus two paddings so they
			// start under the attendee names, not under the icon.
			imagepadding = ((BitmapDrawable) rs
					.getDrawable(R.drawable.card_ic_contact)).getBitmap()
					.getWidth()
					+ eventtimepaddingtop + peoplepadleft;
			// 类型图图标
			drawables = new int[] { R.drawable.pic_alarm_default,
					R.drawable.pic_alarm_sleep, R.drawable.pic_alarm_wakeup,
					R.drawable.pic_alarm_class, R.drawable.pic_alarm_bus,
					R.drawable.pic_alarm_dinner, R.drawable.pic_alarm_plane,
					R.drawable.pic_alarm_drug,
					R.drawable.pic_alarm_water, R.drawable.pic_alarm_mail,
					R.drawable.pic_alarm_shop,
					R.drawable.pic_alarm_basketball, R.drawable.pic_alarm_atm,
					R.drawable.pic_alarm_movie, R.drawable.pic_alarm_tv,
					R.drawable.pic_alarm_wash,
					R.drawable.pic_alarm_umbrella, R.drawable.pic_alarm_phone,
					R.drawable.pic_alarm_love, R.drawable.pic_alarm_note };
		}

		public int getCount() {
			return tasklist.size();
		}

		/**
		 * The adapter exposes no item objects; handlers read tasklist directly by position, and
		 * getItemId is just the position.
		 */
		public Object getItem(int position) {
			return null;
		}

		/**
		 * The arrays are pushed before super notifies observers, so the list view's swipe logic
		 * and the redraw both see the newly published data.
		 */
		public void notifyDataSetChanged() {
			alarmcontextlist.seteventtype(taskviewtype);
			alarmcontextlist.settasklist(tasklist);
			super.notifyDataSetChanged();
		}

		public long getItemId(int position) {
			return position;
		}

		// 标题项不允许点击
		public boolean isEnabled(int position) {
			return taskviewtype[position] == 0 ? false : true;

		}

		// 获取样式数目
		public int getViewTypeCount() {
			return 6;
		}

		// 加1后的效果
		public int getItemViewType(int position) {
			// A title row of type 0 becomes view type 1, an alarm 2, an event 3, a nap 4 and a
			// location 5, matching the switch cases in getView.
			return taskviewtype[position] + 1;
		}

		/**
		 * Position is the adapter position, without the list header; the click listener
		 * compensates by subtracting 1. Views are recycled per view type, so a reused
		 * convertView's holder already has the fields for its layout.
		 */
		@SuppressWarnings("unchecked")
		@SuppressLint("ResourceAsColor")
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// viewholder is an adapter field, not a local, so each call overwrites it before
			// binding.
			final int itemeventtype = getItemViewType(position);
			if (convertView == null) {
				viewholder = new ViewHolder();
				switch (itemeventtype) {
				case 1:
					convertView = inflater.inflate(R.layout.maintasktitleitem,
							parent, false);
					viewholder.titletext = (TextView) convertView
							.findViewById(R.id.tasklefttitle);
					viewholder.titletext.setTypeface(contenttf);
					break;
				case 2:
					convertView = inflater.inflate(R.layout.maintaskalarmitem,
							parent, false);
					viewholder.drawflag = (TextView) convertView
							.findViewById(R.id.taskdrawable);
					viewholder.timetext = (TextView) convertView
							.findViewById(R.id.alarmitemtimetext);
					viewholder.alarmcontenttext = (TextView) convertView
							.findViewById(R.id.alarmitemcontenttext);
					viewholder.alarmrepeattype = (TextView) convertView
							.findViewById(R.id.alarmrepeattype);
					viewholder.alarmremindtext = (TextView) convertView
							.findViewById(R.id.alarmswitch);
					viewholder.timetext.setTypeface(timetf);
					viewholder.alarmcontenttext.setTypeface(contenttf);
					break;
				case 3:
					convertView = inflater.inflate(
							R.layout.maintaskscheduletask, parent, false);
					viewholder.taskcolorline = (TextView) convertView
							.findViewById(R.id.taskcolorline);
					viewholder.timetext = (TextView) convertView
							.findViewById(R.id.eventtimetext);
					viewholder.eventrepeattype = (TextView) convertView
							.findViewById(R.id.eventtypetext);
					viewholder.eventswitch = (TextView) convertView
							.findViewById(R.id.eventswitchtext);
					viewholder.eventcontenttext = (TextView) convertView
							.findViewById(R.id.eventcontenttext);
					viewholder.eventlocationtext = (TextView) convertView
							.findViewById(R.id.eventlocationtext);
					viewholder.eventcontactslayout = (LinearLayout) convertView
							.findViewById(R.id.eventcontactslayout);
					viewholder.eventlocationline = (TextView) convertView
							.findViewById(R.id.eventlocationline);
					viewholder.eventpeopleline = (TextView) convertView
							.findViewById(R.id.eventpeopleline);
					viewholder.timetext.setTypeface(timetf);
					viewholder.eventcontenttext.setTypeface(contenttf);
					break;
				case 4:
					viewholder = new ViewHolder();
					convertView = inflater.inflate(R.layout.maintasknapitem,
							parent, false);
					viewholder.napcontenttext = (TextView) convertView
							.findViewById(R.id.alarmitemcontenttext);
					viewholder.naptimetext = (CustomDigitalClock) convertView
							.findViewById(R.id.maintasknapclock);
					viewholder.nappauseflag = (TextView) convertView
							.findViewById(R.id.nappauseflag);
					viewholder.napcontenttext.setTypeface(contenttf);
					viewholder.naptimetext.setTypeface(timetf);
					break;
				case 5:
					viewholder = new ViewHolder();
					convertView = inflater.inflate(
							R.layout.maintasklocationitem, parent, false);
					viewholder.locationcontenttext = (TextView) convertView
							.findViewById(R.id.maintasklocationtitle);
					viewholder.locationtext = (TextView) convertView
							.findViewById(R.id.locationeventlocation);
					viewholder.locationtext.setTypeface(timetf);
					viewholder.locationcontenttext.setTypeface(contenttf);
					viewholder.locationclosetitle = (TextView) convertView
							.findViewById(R.id.locationopentitle);
					break;
				}
				convertView.setTag(viewholder);
			} else {
				viewholder = (ViewHolder) convertView.getTag();
			}
			// Binding reads the row's map again by position, so every row must carry the keys its
			// type needs, all built in refreshdata.
			switch (itemeventtype) {
			case 1:
				map = tasklist.get(position);
				int daytitletype;
				try {
					// daysnum selects the title: 0 today, 1 tomorrow, 2 the day after, 3 location
					// events; a missing or non-numeric value falls back to today.
					daytitletype = Integer.parseInt(map.get("daysnum"));
				} catch (Exception ex) {
					daytitletype = 0;
				}
				// A recycled holder without a title field gets a fresh title layout, so the bind
				// below always has a TextView to write to.
				if (viewholder.titletext == null) {
					viewholder = new ViewHolder();
					convertView = inflater.inflate(
							R.layout.maintasktitleitem, parent, false);
					viewholder.titletext = (TextView) convertView
							.findViewById(R.id.tasklefttitle);
					viewholder.titletext.setTypeface(contenttf);
					convertView.setTag(viewholder);
				}
				switch (daytitletype) {
				case 0:
					viewholder.titletext.setText(getString(R.string.today));
					break;
				case 1:
					viewholder.titletext.setText(getString(R.string.tomorrow));
					break;
				case 2:
					viewholder.titletext.setText(getString(R.string.dayaftertomorrow));
					break;
				case 3:
					viewholder.titletext.setText(getString(R.string.titlelocation));
					break;
				}
				break;
			case 2:
				// 闹钟
				map = tasklist.get(position);
				// alarm_switch holds either a countdown text or the closed label, chosen in
				// refreshdata from the day's switch flag.
				viewholder.timetext.setText(map.get("alarm_time"));
				viewholder.alarmcontenttext.setText(map.get("alarm_notice"));
				viewholder.alarmrepeattype.setText(alarmrepeats[Integer
						.parseInt(map.get("alarm_repeatmode"))]);
				viewholder.alarmremindtext.setText(map.get("alarm_switch"));
				viewholder.drawflag.setCompoundDrawablesWithIntrinsicBounds(
						drawables[Integer.parseInt(map.get("alarm_pic"))], 0,
						0, 0);
				break;
			case 3:
				// 日程
				map = tasklist.get(position);
				// colorflag must lie within 0 to 7, since it indexes the eight-entry eventcolors
				// array.
				int colorflag = Integer.parseInt(map.get("colorflag"));
				viewholder.taskcolorline.setBackgroundColor(eventcolors[colorflag]);
				viewholder.timetext.setText(map.get("eventbegintime"));
				// 标题赋值
				viewholder.eventcontenttext.setText(map.get("schedule_content"));
				// 联系人判别
				int attendeesnum = Integer.parseInt(map.get("attendreesnum"));
				// An event without a location hides both the text and its divider; otherwise
				// tapping the location opens a map search for it.
				if (map.get("eventlocation") == null
						|| map.get("eventlocation").equals("")) {
					viewholder.eventlocationtext.setVisibility(View.GONE);
					viewholder.eventlocationline.setVisibility(View.GONE);
				} else {
					viewholder.eventlocationtext.setText(map
							.get("eventlocation"));
					viewholder.eventlocationtext.setVisibility(View.VISIBLE);
					viewholder.eventlocationline.setVisibility(View.VISIBLE);
					viewholder.eventlocationtext
							.setOnClickListener(new EventClickusemap(map
									.get("eventlocation")));
					viewholder.eventlocationtext
							.setBackgroundResource(R.drawable.btn_card_ic_style);
				}
				viewholder.eventrepeattype.setText(map.get("eventruuletitle"));
				viewholder.eventswitch.setText(map.get("eventremind"));
				// Recycled event rows still hold the previous row's attendee views, so they are
				// cleared before the names are added again.
				viewholder.eventcontactslayout.removeAllViews();
				if (attendeesnum > 0) {
					viewholder.eventpeopleline.setVisibility(View.VISIBLE);
					// event_attendsflag is the row's index into eventpeoplelist, assigned in the
					// order refreshdata visits event rows.
					ArrayList<HashMap<String, String>> list = eventpeoplelist
							.get(Integer.parseInt(map.get("event_attendsflag")));
					int num = list.size();
					for (int i = 0; i < num; i++) {
						final HashMap<String, String> peoplemap = list.get(i);
						int peopletype = Integer.parseInt(peoplemap
								.get("contacttype"));
						TextView peopleitemtext = (TextView) inflater.inflate(
								R.layout.taskeventpeopleitemlayout, null);
						peopleitemtext.setTypeface(titletf);
						peopleitemtext.setText(peoplemap.get("peopleName"));
						// Only the first attendee gets the person icon; the rest get a blank icon
						// of the same size so all names line up.
						if (i == 0) {
							peopleitemtext
									.setCompoundDrawablesWithIntrinsicBounds(
											R.drawable.newevent_ic_person, 0,
											0, 0);
							peopleitemtext.setTextColor(-5460820);
						} else {
							peopleitemtext
									.setCompoundDrawablesWithIntrinsicBounds(
											R.drawable.card_ic_blank, 0, 0, 0);
							peopleitemtext.setTextColor(-5460820);
						}
						// Attendee type decides the tap action. Optional attendees with a
						// non-empty address open the SMS dialog, and required or no-type attendees
						// open an email chooser. Any other type gets no click listener.
						if (peopletype != Attendees.TYPE_NONE
								&& peopletype != Attendees.TYPE_REQUIRED) {
							// 联系人标题点击事件(毛玻璃发信息)
							if (peopletype == Attendees.TYPE_OPTIONAL
									&& !peoplemap.get("phoneEmail").equals("")
									&& peoplemap.get("phoneEmail") != null) {
								peopleitemtext
										.setOnClickListener(new EventClicksendmsn(
												peoplemap.get("peopleName"),
												peoplemap.get("phoneEmail"),
												map.get("schedule_content"), map
														.get("eventbeginyear") + " " + map.get("eventbegintime"),
												1,
														map.get("eventlocation")));
							}
						} else {
							peopleitemtext.setOnClickListener(new EventClickSendmail(peoplemap.get("peopleName"),peoplemap.get("phoneEmail"), map.get("schedule_content"),map.get("eventbeginyear") + " " + map.get("eventbegintime"), map.get("eventlocation"),1));
						}
						// The pressed-state background is shown only when there is an address to
						// use.
						if (!peoplemap.get("phoneEmail").equals("")&& peoplemap.get("phoneEmail") != null) {
							peopleitemtext.setBackgroundResource(R.drawable.btn_card_ic_style);
						}
						peopleitemtext.setPadding(peoplepadright, peoplepadtop,peoplepadright, peoplepadtop);
						peopleitemtext.setCompoundDrawablePadding(peoplepadleft);
						viewholder.eventcontactslayout.addView(peopleitemtext,
								new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,
										AbsListView.LayoutParams.WRAP_CONTENT));
						// A separator line goes between consecutive names, so n attendees get n
						// minus 1 lines.
						if (i != num - 1) {
							ImageView line = new ImageView(getActivity());
							line.setImageResource(R.drawable.tasklinedrawable);
							viewholder.eventcontactslayout.addView(line,
									new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,
											AbsListView.LayoutParams.WRAP_CONTENT));
							line.setPadding(imagepadding, 0, peoplepadright, 0);
						}
					}
				} else {
					viewholder.eventpeopleline.setVisibility(View.GONE);
				}
				break;
			case 4:
				// 小睡
				map = tasklist.get(position);
				viewholder.napcontenttext.setText(map.get("nap_content"));
				// nap_ispause "0" means running, and the clock gets the end time nap_time with
				// false. A paused nap shows the pause flag and passes the stored remaining time
				// with true.
				if (map.get("nap_ispause").equals("0")) {
					viewholder.nappauseflag.setVisibility(View.INVISIBLE);
					viewholder.naptimetext.setEndTime(Long.parseLong(map.get(
							"nap_time")), screenwidth, false);
				} else {
					viewholder.nappauseflag.setVisibility(View.VISIBLE);
					viewholder.naptimetext.setEndTime(Long.parseLong(map.get(
							"nap_residuetime")), screenwidth, true);
				}
				break;
			case 5:
				// 地理围栏
				map = tasklist.get(position);
				// Location texts are run through ToDBC so full-width characters display as their
				// half-width forms.
				viewholder.locationcontenttext.setText(ToDBC(map
						.get("locationtitle")));
				viewholder.locationtext.setText(ToDBC(map.get("location")));
				viewholder.locationclosetitle.setText(map.get("state")
						.toString());
				break;
			}
			return convertView;
		}
		
	

		// 全角转半角
		public String ToDBC(String input) {
			char[] c = input.toCharArray();
			for (int i = 0; i < c.length; i++) {
				if (c[i] == 12288) {
					c[i] = (char) 32;
					continue;
				}
				if (c[i] > 65280 && c[i] < 65375)
					c[i] = (char) (c[i] - 65248);
			}
			return new String(c);
		}

		// 显示短信dialog
		private void showdialog(final String username, final String address,
				String content, String time, int timetype, String location) {
			msndialog = new Dialog(getActivity(), R.style.dialog);
			msnlayout = (LinearLayout) inflater.inflate(
					R.layout.tasksendmsnlayout, null);
			// The blur offset depends on the dialog's measured height, so it is finished in
			// onPreDrawListener once layout has run.
			msnlayout.getViewTreeObserver().addOnPreDrawListener(
					onPreDrawListener);
			msnblurlayout = (EventBlurLinearLayout) msnlayout
					.findViewById(R.id.msnblurlayout);
			// Initial offset before measurement: 2.5% of the width across and half the screen
			// height down, corrected on the first pre-draw.
			msnblurlayout.settrans((int) (screenwidth * 0.025f), screenheight/2);
			TextView msncontenttext = (TextView) msnlayout
					.findViewById(R.id.msncontenttext);
			final String eventtime;
			if (timetype == 0) {
				Calendar calendar = Calendar.getInstance();
				eventtime = ymddf.format(calendar.getTime()) + " " + time;
			} else {
				eventtime = time;
			}
			msncontent = content + "【" + getString(R.string.msntime) + "】"
					+ eventtime;
			if(location != null && !location.equals("")){
				msncontent = msncontent + "【" + getString(R.string.location) + "】"+ location;
			}
			msncontenttext.setText(msncontent);
			msndialog.setContentView(msnlayout);
			TextView sendmsnpeople = (TextView) msnlayout
					.findViewById(R.id.sendmsnpeople);
			sendmsnpeople.setText(username);
			Button cancelbtn = (Button) msnlayout
					.findViewById(R.id.msnsendcancel);
			Button okbtn = (Button) msnlayout.findViewById(R.id.msnsendok);
			cancelbtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					msndialog.dismiss();
				}
			});
			okbtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					msndialog.dismiss();
					// 发信息
					SmsManager sms = SmsManager.getDefault();
					ArrayList<String> msnlist = sms
							.divideMessage(msncontent);
					int msnnum = msnlist.size();
					for (int i = 0; i < msnnum; i++) {
						Intent msnintent = new Intent("com.zentarel.alarm.eventmsn");
						msnintent.putExtra("msnpeople", username);
						msnintent.putExtra("content",
								msnlist.get(i)+ getString(R.string.msncontentplus));
						PendingIntent msnSendPI = PendingIntent
								.getBroadcast(getActivity(), 300 + i,
										msnintent, PendingIntent.FLAG_CANCEL_CURRENT);
						sms.sendTextMessage(address, null, msnlist.get(i)
								+ getString(R.string.msncontentplus),
								msnSendPI, null);
					}
				}
			});
			msndialog.show();
			// 自定义对话框长宽(可以缺省)
			WindowManager.LayoutParams lp = msndialog.getWindow().getAttributes();
			// 95% of the screen width, e.g. 720 becomes 684 px.
			lp.width = screenwidth * 19 / 20;
			msndialog.getWindow().setAttributes(lp);
		}

		private class EventClickusemap implements View.OnClickListener {
			private String location;

			public EventClickusemap(String location) {
				this.location = location;
			}

			public void onClick(View v) {
				// Builds a geo URI whose query is the encoded location text; when no app can
				// handle it, the exception is swallowed and the tap does nothing.
				Uri mUri = Uri.parse("geo:,?q=" + Uri.encode(location));
				Intent mIntent = new Intent(Intent.ACTION_VIEW, mUri);
				try {
					startActivity(mIntent);
				} catch (Exception e) {
				}
			}
		}
	  
		// 设置发信息dialog
		private class EventClicksendmsn implements View.OnClickListener {
			String content, username, address, time;
			int timetype;
			String location;

			public EventClicksendmsn(String username, String address,
					String content, String time, int timetype, String location) {
				this.content = content;
				this.username = username;
				this.address = address;
				this.time = time;
				this.timetype = timetype;
				this.location = location;
			}

			public void onClick(View v) {
				// Clears focus and pressed state before showing the dialog so the tapped name does
				// not stay highlighted under it.
				v.setFocusable(false);
				v.setPressed(false);
				showdialog(username, address, content, time, timetype,location);
			}
		}

		// 设置邮箱dialog和发送邮件
		private class EventClickSendmail implements View.OnClickListener {
			private String address, content, time, location;
			private int timetype;

			/**
			 * username is accepted to match the SMS listener's signature but not stored, since the
			 * email intent carries only the address.
			 */
			public EventClickSendmail(String username, String address,
					String content, String time, String location, int timetype) {
				this.address = address;
				this.content = content;
				this.time = time;
				this.timetype = timetype;
				this.location = location;
			}

			/**
			 * Builds the same body text as the SMS dialog and hands it to any app accepting
			 * ACTION_SEND as plain text. EXTRA_EMAIL takes an array of recipients, and the chooser
			 * lets the user pick the mail app; if none can start, nothing happens.
			 */
			public void onClick(View v) {
				String receiver[] = { address };
				String mySubject[] = { "" };
				String myCc = "";
				final String eventtime;
				if (timetype == 0) {
					Calendar calendar = Calendar.getInstance();
					eventtime = ymddf.format(calendar.getTime()) + " " + time;
				} else {
					eventtime = time;
				}
				String mailbody = content + "【" + getString(R.string.msntime)+ "】" + eventtime;
				if(location != null && !location.equals("")){
					 mailbody  += "【"+ getString(R.string.location) + "】" + location ;
				}
				Intent myIntent = new Intent(android.content.Intent.ACTION_SEND);
				myIntent.setType("text/plain");
				myIntent.putExtra(android.content.Intent.EXTRA_EMAIL, receiver);
				myIntent.putExtra(android.content.Intent.EXTRA_CC, myCc);
				myIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
						mySubject);
				myIntent.putExtra(android.content.Intent.EXTRA_TEXT, mailbody);
				// 选择支持邮件发送的app
				try {
					startActivity(Intent.createChooser(myIntent,
							getString(R.string.choicesendmail)));
				} catch (Exception e) {
				}

			}
		}

		/**
		 * Runs once: it removes itself first, then centres the dialog using its measured height.
		 * Example with screen 1920 and dialog 800: lp.y is 560. On Ice Cream Sandwich and later
		 * the blur offset adds the status bar height, e.g. 560 plus 75 gives 635, so the blur
		 * region lines up with the dialog.
		 */
		private final ViewTreeObserver.OnPreDrawListener onPreDrawListener = new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				msnlayout.getViewTreeObserver().removeOnPreDrawListener(
						onPreDrawListener);
				int height = msnlayout.getHeight();
				// 自定义对话框长宽(可以缺省)
				WindowManager.LayoutParams lp = msndialog.getWindow().getAttributes();
				lp.width = screenwidth * 19 / 20;
				msndialog.getWindow().setAttributes(lp);
				lp.gravity = Gravity.TOP;
				lp.y = (screenheight - height) / 2;
				msndialog.getWindow().setAttributes(lp);
				int pagestatusbarheight = 0;
				try {
					Class<?> c = Class.forName("com.android.internal.R$dimen");
					Object obj = c.newInstance();
					Field field = c.getField("status_bar_height");
					int x = Integer.parseInt(field.get(obj).toString());
					pagestatusbarheight = getActivity().getResources()
							.getDimensionPixelSize(x);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				int transy;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					transy = (screenheight - height) / 2 + pagestatusbarheight;
				} else {
					transy = (screenheight - height) / 2;
				}
				msnblurlayout.settrans((int) (screenwidth * 0.025f), transy);
				msnblurlayout.invalidate();
				return true;
			}
		};

		/**
		 * Tapping this cancels a pending swipe-delete in the list view.
		 */
		class mynapbuttonconclicklistener implements View.OnClickListener {
			public void onClick(View v) {
				alarmcontextlist.canceldelete();
			}
		}

	}

	// 获取日历日程的rrule
	private String getrrule(String rrule) {
		String RRULE = "";
		String rules[] = rrule.split(";");
		int rrulesnum = rules.length;
		for (int i = 0; i < rrulesnum; i++) {
			String rulevalues[] = rules[i].split("=");
			if (rulevalues[0].equals("FREQ")) {
				if (rulevalues[1].equals("WEEKLY")) {
					RRULE = event_week_repeat;
					continue;
				}
				if (rulevalues[1].equals("MONTHLY")) {
					RRULE = event_month_repeat;
					continue;
				}
				if (rulevalues[1].equals("YEARLY")) {
					RRULE = event_year_repeat;
					continue;
				}
				if (rulevalues[1].equals("DAILY")) {
					RRULE = event_day_repeat;
					continue;
				}
			}
		}
		return RRULE;
	}

	// 查询日程的联系人并存入eventcontactlist，返回联系人数
	private String addcontacts(int eventid,boolean flag) {
		String peopleselect = "event_id = "	+ eventid + " AND "+Attendees.ATTENDEE_RELATIONSHIP+"!=2";
		// 开始查询,并将结果传出来
		Cursor peoplecursor = cr.query(Attendees.CONTENT_URI, attendeevalues,
				peopleselect, null, null);
		if (peoplecursor != null) {
			peoplecursor.moveToFirst();
			int num = peoplecursor.getCount();
			// 初始化联系人
			ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
			// 联系人填入数据
			while (!peoplecursor.isAfterLast()) {
				HashMap<String, String> map = new HashMap<String, String>();
				try {
				map.put("peopleName",
						peoplecursor.getString(1).toString());
				map.put("phoneEmail",
						peoplecursor.getString(2).toString());
				map.put("contacttype",
						peoplecursor.getString(3).toString());
				list.add(map);
				}catch(Exception ex){
					map.put("contacttype","2");
				}
				peoplecursor.moveToNext();
			}
			eventcontactlist.add(list);
			peoplecursor.close();
			return num+"";
		}
		return "0";
	}

	/**
	 * Runs on a new thread each call and builds every row list from scratch under refreshlock. The
	 * UI fields change only in the final runOnUiThread, so the adapter never sees half-built
	 * lists. Stages are today, tomorrow, the day after and location events, each checking
	 * isinactivity before continuing.
	 */
	private void refreshdata() {
		Thread thread = new Thread(new Runnable() {
			@SuppressLint("InlinedApi")
			public void run() {
				synchronized (refreshlock) {
				// Declared outside the try so the catch block can close whichever cursors were
				// opened before a failure.
				Cursor cursor_todayalarm = null, cursor_todayschedule = null, cursor_tomalarm = null, cursor_tomschedule = null, cursor_threealarm = null, cursor_threeschedule = null, cursor_todaynap = null;
				try{
				if (!isinactivity) {
					return;
				}
				// 获取全部联系人
				eventcontactlist = new ArrayList<ArrayList<HashMap<String, String>>>();
				// 数据日程部分sql查询字段
				int eventpeopleflag = 0;
				// Instance projection read by index: 0 title, 1 begin, 2 end, 3 event id, 4
				// instance id, 5 colour, 6 location, 7 rrule, 8 calendar id, 9 all-day. The colour
				// column is CALENDAR_COLOR before Jelly Bean and DISPLAY_COLOR from then on.
				String[] eventvalues = new String[] {
						Events.TITLE,
						Instances.BEGIN,
						Instances.END,
						Instances.EVENT_ID,
						Instances._ID,
						Build.VERSION.SDK_INT<Build.VERSION_CODES.JELLY_BEAN?Events.CALENDAR_COLOR : Events.DISPLAY_COLOR,
						Events.EVENT_LOCATION,
						Events.RRULE ,
						Instances.CALENDAR_ID,
						Instances.ALL_DAY};

				boolean ishasnap = false, ishasalarm = false, ishasschedule = false;
				// 数据通用项
				Time time = new Time();
				time.setToNow();
				// 将今天的日期转换为long类型
				Calendar calendar = Calendar.getInstance();
				Long sqltime = calendar.getTimeInMillis();
				Long nowtime = calendar.getTimeInMillis();
				// 获取当前日期凌晨的日期，转为long格式
				calendar.set(calendar.get(Calendar.YEAR),
						calendar.get(Calendar.MONTH),
						calendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
				calendar.set(Calendar.MILLISECOND, 0);
				Long begintime = calendar.getTimeInMillis();
				// 设置结束日期(今天23:59:59)
				calendar.set(calendar.get(Calendar.YEAR),
						calendar.get(Calendar.MONTH),
						calendar.get(Calendar.DAY_OF_MONTH), 23, 59, 59);
				Long endtime = calendar.getTimeInMillis();
				cursor_todayalarm = null;
				// Today's alarms run from now to 23:59:59 with both switches on. Example: at 14:30
				// an alarm whose first time is 09:00 today is excluded, and one at 18:00 is kept.
				String alarmsql = "alarmfirsttime>= ? AND alarmfirsttime<= ? AND firstdayswitch= 1 AND switch= 1";
				String[] alarmsqlvalues = new String[] { nowtime + "",
						endtime + "" };
				if (!isinactivity) {
					return;
				}
				cursor_todayalarm = cr.query(
						Alarm.AlarmData.CONTENT_URI,
						alarmvalues, alarmsql, alarmsqlvalues,
						"alarmfirsttime,_id ASC");
				// Naps are not limited by date, so every nap row appears under today.
				cursor_todaynap = cr
						.query(Alarm.AlarmData.NAP_CONTENT_URI,
								napvalues, null, null, "naptime,_id ASC");
				Uri.Builder builder = Instances.CONTENT_URI.buildUpon();
				cursor_todayschedule = null;
				try{
					// Instances takes the window in the URI path; from now to end of day, it
					// returns instances that overlap the window, including ones that began earlier
					// and are still running.
					ContentUris.appendId(builder, nowtime);
					ContentUris.appendId(builder, endtime);
					// The shared selection arguments in MainActivity get the current time in their
					// last slot before each day's query; other days overwrite the same slot.
					MainActivity.sqlselects[MainActivity.sqlselectnum] = sqltime + "";
					cursor_todayschedule = cr.query(builder
						.build(), eventvalues, MainActivity.eventsqlselect,MainActivity.sqlselects,
					Instances.BEGIN + " ASC");
				}catch(Exception ex){
					
				}
				if (cursor_todayschedule != null) {
					cursor_todayschedule.moveToFirst();
				}
				// Today's list starts with all naps, followed by the time-merged alarms and
				// events.
				cursor_todayalarm.moveToFirst();
				HashMap<String, String> todaytmp = new HashMap<String, String>();
				int todaytasknum, todayallnum, todaynapnum;
				int alarmnum = cursor_todayalarm.getCount();
				if (cursor_todaynap != null) {
					todaynapnum = cursor_todaynap.getCount();

				} else {
					todaynapnum = 0;
				}
				int schedulenum;
				if (cursor_todayschedule != null) {
					schedulenum = cursor_todayschedule.getCount();
				} else {
					schedulenum = 0;
				}
				todaytasknum = alarmnum + schedulenum;
				todayallnum = todaytasknum + todaynapnum;
				if (alarmnum > 0)
					ishasalarm = true;
				if (todaynapnum > 0)
					ishasnap = true;
				if (schedulenum > 0)
					ishasschedule = true;
				ArrayList<HashMap<String, String>> todaylist = new ArrayList<HashMap<String, String>>();
				Date snoticedate;
				if (cursor_todaynap != null) {
					cursor_todaynap.moveToFirst();
					for (int i = 0; i < todaynapnum; i++) {
						HashMap<String, String> tmp = new HashMap<String, String>();
						tmp.put("eventtype", "3");
						tmp.put("nap_content", cursor_todaynap
								.getString(6).toString());
						tmp.put("nap_id", cursor_todaynap
								.getString(0).toString());
						tmp.put("nap_time", cursor_todaynap
								.getString(1).toString());
						tmp.put("nap_ispause", cursor_todaynap
								.getString(5).toString());
						// task_switch inverts napispause: a paused nap ("1") is stored as off
						// ("0").
						tmp.put("task_switch", cursor_todaynap
								.getString(5).toString().equals("1") ? "0"
								: "1");
						tmp.put("nap_residuetime", cursor_todaynap
								.getString(3).toString());
						tmp.put("repeatday", 1 + "");
						tmp.put("colorflag", cursor_todaynap
								.getString(2).toString());
						cursor_todaynap.moveToNext();
						todaylist.add(tmp);
					}
				}
				snoticedate = new Date();
				cursor_todaynap.close();
				Date alarmdate = new Date();
				// 填入数据
				for (int i = 0; i < todaytasknum; i++) {
					todaytmp = new HashMap<String, String>();
					// 闹钟和日程都未填完时
					if (!cursor_todayalarm.isAfterLast()
							&& cursor_todayschedule != null
							&& !cursor_todayschedule.isAfterLast()) {
						if (cursor_todayalarm
								.getLong(3) <= cursor_todayschedule
								.getLong(1)) {
							// 填入闹钟
							todaytmp.put("eventtype", 1 + "");
							alarmdate.setTime(cursor_todayalarm
									.getLong(3));
							todaytmp.put("colorflag", cursor_todayalarm
									.getString(2).toString());
							todaytmp.put("alarm_id", cursor_todayalarm
									.getString(0).toString());
							todaytmp.put("alarm_time",
									hmdf.format(alarmdate));
							todaytmp.put("repeatday", cursor_todayalarm
									.getInt(7)+ "");
							todaytmp.put("alarm_notice", cursor_todayalarm
									.getString(1).toString());
							todaytmp.put("alarm_pic", cursor_todayalarm
									.getInt(11)+ "");
							// For today the switch comes from firstdayflag, column 8; when on, the
							// row shows the time left, otherwise the closed-reminder label.
							todaytmp.put("task_switch",
									cursor_todayalarm
											.getString(8));
							if (cursor_todayalarm.getString(8)
									.equals("1")) {
								todaytmp.put("alarm_switch",
										getalarmremindtime(cursor_todayalarm.getLong(3) - nowtime));
							} else {
								todaytmp.put("alarm_switch",alarmcloseremind);
							}
							todaytmp.put("alarm_repeatmode",cursor_todayalarm.getString(6).toString());
							todaytmp.put("alarm_days", 1 + "");
							cursor_todayalarm.moveToNext();
						} else {
							// 填入日程
							todaytmp.put("eventtype", 2 + "");
							int eventid = cursor_todayschedule.getInt(3);
							todaytmp.put("id",cursor_todayschedule.getString(4).toString());
							todaytmp.put("allday",cursor_todayschedule.getInt(9)+ "");
							todaytmp.put("repeatday", 1 + "");
							todaytmp.put("task_switch", 1 + "");
							todaytmp.put("schedule_id", eventid+ "");
							todaytmp.put("schedule_content",cursor_todayschedule.isNull(0)?"":cursor_todayschedule.getString(0));
							Long begin = cursor_todayschedule
									.getLong(1);
							snoticedate.setTime(begin);
							// 判断开始时间类型
							if (begin >= begintime) {
								todaytmp.put("eventbeginyear",ymddf.format(snoticedate));
								todaytmp.put("eventbegintime",	hmdf.format(snoticedate));
								todaytmp.put("begintimetype", 0 + "");
							} else {
								todaytmp.put("eventbeginyear",ymddf.format(snoticedate));
								todaytmp.put("eventbegintime",hmdf.format(snoticedate));
								todaytmp.put("begintimetype", 1 + "");
							}
							// A null colour maps to slot 7; other colours go through getcolorflag.
							if(!cursor_todayschedule.isNull(5)){
							todaytmp.put("colorflag",getcolorflag(cursor_todayschedule.getInt(5))+"");
							}else{
								todaytmp.put("colorflag", 7+"");
							}
							todaytmp.put("eventlocation", cursor_todayschedule.getString(6));
							String rrule = cursor_todayschedule.getString(7);
							// A non-empty rrule marks the row as repeating and stores the
							// frequency label from getrrule.
							if(rrule!=null&&!rrule.equals("")){
								todaytmp.put("eventrpeatetype", 1+"");
								todaytmp.put("eventruuletitle", repeatevent);
								todaytmp.put("eventruule", getrrule(rrule));
							}else{
								todaytmp.put("eventrpeatetype", 0+"");
								todaytmp.put("eventruuletitle", singleevent);
								todaytmp.put("eventruule", "");
							}
							todaytmp.put("schedule_switch", 1+"");
							// 填入日程的提醒方式
							todaytmp.put("eventremind", geteventremind(eventid));
							int calendarid = cursor_todayschedule.getInt(8);
							// Rows from the calendar found in onCreateView get eventisgoogle "1";
							// all other calendars get "0".
							todaytmp.put("eventisgoogle", calendarid==locationcalendarid?1+"":0+"");
							todaytmp.put("attendreesnum", addcontacts(eventid,calendarid == locationcalendarid));
							todaytmp.put("event_attendsflag",eventpeopleflag + "");
							eventpeopleflag++;
							cursor_todayschedule.moveToNext();
						}
						// 闹钟没有填完
					} else if (!cursor_todayalarm.isAfterLast()) {
						todaytmp.put("eventtype", 1 + "");
						alarmdate.setTime(cursor_todayalarm
								.getLong(3));
						todaytmp.put("colorflag", cursor_todayalarm
								.getString(2).toString());
						todaytmp.put("alarm_id", cursor_todayalarm
								.getString(0).toString());
						todaytmp.put("alarm_time",
								hmdf.format(alarmdate));
						todaytmp.put("repeatday", cursor_todayalarm
								.getInt(7)+ "");
						todaytmp.put("alarm_notice", cursor_todayalarm
								.getString(1).toString());
						todaytmp.put("task_switch",
								cursor_todayalarm
										.getString(8));
						todaytmp.put("alarm_pic", cursor_todayalarm
								.getInt(11) + "");
						if (cursor_todayalarm.getString(8)
								.equals("1")) {
							todaytmp.put("alarm_switch",
									getalarmremindtime(cursor_todayalarm.getLong(3) - nowtime));
						} else {
							todaytmp.put("alarm_switch",alarmcloseremind);
						}
						todaytmp.put("alarm_repeatmode",
								cursor_todayalarm.getString(6)
										.toString());
						todaytmp.put("alarm_days", 1 + "");
						cursor_todayalarm.moveToNext();
					} else if (!cursor_todayschedule.isAfterLast()) {
						// 日程没有填完
						todaytmp.put("eventtype", 2 + "");
						int eventid = cursor_todayschedule.getInt(3);
						todaytmp.put("allday",cursor_todayschedule.getInt(9)+ "");
						todaytmp.put("id", cursor_todayschedule
								.getString(4).toString());
						todaytmp.put("schedule_id", eventid+ "");
						todaytmp.put("repeatday", 1 + "");
						todaytmp.put("task_switch", 1 + "");
						todaytmp.put("schedule_content",cursor_todayschedule.isNull(0)?"":cursor_todayschedule
							.getString(0));
						Long begin = cursor_todayschedule
								.getLong(1);
						// 判断开始时间类型
						snoticedate.setTime(begin);
						if (begin >= begintime) {
							todaytmp.put("eventbeginyear",ymddf.format(snoticedate));
							todaytmp.put("eventbegintime",hmdf.format(snoticedate));
							todaytmp.put("begintimetype", 0 + "");
						} else {
							todaytmp.put("eventbeginyear",ymddf.format(snoticedate));
							todaytmp.put("eventbegintime",hmdf.format(snoticedate));
							todaytmp.put("begintimetype", 1 + "");
						}
						if(!cursor_todayschedule.isNull(5)){
							todaytmp.put("colorflag",getcolorflag(cursor_todayschedule.getInt(5))+"");
						}else{
							todaytmp.put("colorflag", 7+"");
						}
						todaytmp.put("eventlocation", cursor_todayschedule.getString(6));
						String rrule = cursor_todayschedule.getString(7);
						if(rrule!=null&&!rrule.equals("")){
							todaytmp.put("eventrpeatetype", 1+"");
							todaytmp.put("eventruuletitle", repeatevent);
							todaytmp.put("eventruule", getrrule(rrule));
						}else{
							todaytmp.put("eventrpeatetype", 0+"");
							todaytmp.put("eventruuletitle", singleevent);
							todaytmp.put("eventruule", "");
						}
						todaytmp.put("schedule_switch", 1+"");
						// 填入日程的提醒方式
						todaytmp.put("eventremind", geteventremind(eventid));
						// 填入日程的联系人
						int calendarid = cursor_todayschedule.getInt(8);
						todaytmp.put("eventisgoogle", calendarid==locationcalendarid?1+"":0+"");
						todaytmp.put("attendreesnum", addcontacts(eventid,calendarid == locationcalendarid));
						todaytmp.put("event_attendsflag",eventpeopleflag + "");
						eventpeopleflag++;
						cursor_todayschedule.moveToNext();
					} 
					todaylist.add(todaytmp);
				}
				cursor_todayalarm.close();
				if (cursor_todayschedule != null) {
					cursor_todayschedule.close();
				}
				cursor_todayschedule = null;
				// Moves both ends of the window forward by 86,400,000 ms to cover tomorrow from
				// 00:00:00 to 23:59:59.
				begintime += 24 * 60 * 60 * 1000;
				endtime += 24 * 60 * 60 * 1000;
				// 明日安排
				builder = Instances.CONTENT_URI.buildUpon();
				MainActivity.sqlselects[MainActivity.sqlselectnum]=begintime+"";
				ContentUris.appendId(builder, begintime);
				ContentUris.appendId(builder, endtime);
				if (!isinactivity) {
					return;
				}
				cursor_tomschedule = null;
				try{
				cursor_tomschedule = cr.query(builder
						.build(), eventvalues, MainActivity.eventsqlselect,
						MainActivity.sqlselects, Instances.BEGIN + " ASC");
				}catch(Exception ex){
					
				}
			
				// Tomorrow's alarms are rows whose first time falls tomorrow with repeatmode 0, 4
				// or 5, or rows whose second time falls tomorrow with any other repeatmode. The
				// sort uses the same per-row time column that the merge below reads.
				String alarmselection = "((alarmfirsttime>=? AND alarmfirsttime<=? AND (repeatmode=? OR repeatmode=? OR repeatmode=? )) OR (alarmsecondtime>=? AND alarmsecondtime<=? AND repeatmode!=0 AND repeatmode!=4 AND repeatmode!=5)) AND switch= 1";
				String alarmselectionargs[] = new String[] {
						begintime + "",
						endtime + "",
						"0",
						"4",
						"5",
						begintime + "", endtime + "" };
				// Queried on a separate cursor from tomorrow's events; the loop below merges the
				// two the same way as today.
				cursor_tomalarm = mainactivity.getContentResolver()
						.query(Alarm.AlarmData.CONTENT_URI,
								alarmvalues, alarmselection,
								alarmselectionargs,
								"CASE WHEN repeatmode=0 OR repeatmode=4 OR repeatmode=5 THEN alarmfirsttime ELSE alarmsecondtime END,_id ASC");
				if (cursor_tomschedule != null) {
					cursor_tomschedule.moveToFirst();
				}
				cursor_tomalarm.moveToFirst();
				ArrayList<HashMap<String, String>> tomlist = new ArrayList<HashMap<String, String>>();
				int tomorrow;
				// When the event query failed or returned null, only alarms fill tomorrow's rows.
				if (cursor_tomschedule != null) {
					tomorrow = cursor_tomalarm.getCount() + cursor_tomschedule.getCount();
				} else {
					tomorrow = cursor_tomalarm.getCount();
				}
				if (cursor_tomalarm.getCount() > 0)
					ishasalarm = true;
				if (cursor_tomschedule != null
						&& cursor_tomschedule.getCount() > 0)
					ishasschedule = true;
				for (int i = 0; i < tomorrow; i++) {
					HashMap<String, String> tmp = new HashMap<String, String>();
					if (!cursor_tomalarm.isAfterLast()
							&& cursor_tomschedule != null
							&& !cursor_tomschedule.isAfterLast()) {
						// For tomorrow, the alarm time column comes from gettomtimecolumn, matching
						// the sort order of cursor_tomalarm.
						if (cursor_tomalarm
								.getLong(gettomtimecolumn(cursor_tomalarm)) <= cursor_tomschedule
								.getLong(1)) {
								tmp.put("eventtype", 1 + "");
								alarmdate.setTime(cursor_tomalarm
										.getLong(gettomtimecolumn(cursor_tomalarm)));
								tmp.put("colorflag", cursor_tomalarm
										.getString(2).toString());
								tmp.put("alarm_id", cursor_tomalarm
										.getString(0).toString());
								tmp.put("repeatday", cursor_tomalarm
										.getInt(7)+ "");
								tmp.put("alarm_time",
										hmdf.format(alarmdate));
								tmp.put("alarm_notice", cursor_tomalarm
										.getString(1).toString());
								// Tomorrow's switch is seconddayflag, column 9, whichever time
								// column supplied the alarm's time.
								tmp.put("task_switch", cursor_tomalarm
										.getString(9));
								tmp.put("alarm_pic", cursor_tomalarm
										.getInt(11)
										+ "");
								if (cursor_tomalarm.getString(9)
										.equals("1")) {
									tmp.put("alarm_switch",
											getalarmremindtime(cursor_tomalarm.getLong(gettomtimecolumn(cursor_tomalarm)) - nowtime));
								} else {
									tmp.put("alarm_switch",alarmcloseremind);
								}
								tmp.put("alarm_repeatmode",
										cursor_tomalarm.getString(6)
												.toString());
								// alarm_days tells turnonoroffdayalarm which day's switch to flip
								// when the row is swiped: 1 today, 2 tomorrow, 3 the day after.
								tmp.put("alarm_days", 2 + "");
								cursor_tomalarm.moveToNext();
							
						} else {
							tmp.put("eventtype", 2 + "");
							tmp.put("allday",cursor_tomschedule.getInt(9)+ "");
							int eventid = cursor_tomschedule.getInt(3);
							tmp.put("repeatday", 1 + "");
							tmp.put("id", cursor_tomschedule
									.getString(4).toString());
							tmp.put("schedule_id", eventid + "");
							tmp.put(
									"schedule_content",
									cursor_tomschedule.isNull(0)?"":cursor_tomschedule
											.getString(0));
							tmp.put("task_switch", 1 + "");
							Long begin = cursor_tomschedule
									.getLong(1);
							snoticedate.setTime(begin);
							// 判断开始时间类型
							if (begin >= begintime) {
								tmp.put("eventbeginyear",
										ymddf.format(snoticedate));
								tmp.put("eventbegintime",
										hmdf.format(snoticedate));
								tmp.put("begintimetype", 0 + "");
							} else {
								tmp.put("eventbeginyear",
										ymddf.format(snoticedate));
								tmp.put("eventbegintime",
										hmdf.format(snoticedate));
								tmp.put("begintimetype", 1 + "");
							}
							if(!cursor_tomschedule.isNull(5)){
								tmp.put("colorflag",getcolorflag(cursor_tomschedule.getInt(5))+"");
								}else{
									tmp.put("colorflag", 7+"");
								}
								tmp.put("eventlocation", cursor_tomschedule.getString(6));
								String rrule = cursor_tomschedule.getString(7);
								if(rrule!=null&&!rrule.equals("")){
									tmp.put("eventrpeatetype", 1+"");
									tmp.put("eventruuletitle", repeatevent);
									tmp.put("eventruule", getrrule(rrule));
								}else{
									tmp.put("eventrpeatetype", 0+"");
									tmp.put("eventruuletitle", singleevent);
									tmp.put("eventruule", "");
								}
							tmp.put("schedule_switch", 1+"");
							// 填入日程的提醒方式
							tmp.put("eventremind", geteventremind(eventid));
							int calendarid = cursor_tomschedule.getInt(8);
							tmp.put("eventisgoogle", calendarid==locationcalendarid?1+"":0+"");
							tmp.put("attendreesnum", addcontacts(eventid,calendarid == locationcalendarid));
							tmp.put("event_attendsflag",
									eventpeopleflag + "");
							eventpeopleflag++;
							cursor_tomschedule.moveToNext();
						}

					} else if (!cursor_tomalarm.isAfterLast()) {
						tmp.put("eventtype", 1 + "");
						alarmdate.setTime(cursor_tomalarm
								.getLong(gettomtimecolumn(cursor_tomalarm)));
						tmp.put("colorflag", cursor_tomalarm
								.getString(2).toString());
						tmp.put("task_switch", cursor_tomalarm
								.getString(9));
						tmp.put("repeatday", cursor_tomalarm
								.getInt(7)+ "");
						tmp.put("alarm_id", cursor_tomalarm
								.getString(0).toString());
						tmp.put("alarm_time",
								hmdf.format(alarmdate));
						tmp.put("alarm_notice", cursor_tomalarm
								.getString(1).toString());
						tmp.put("alarm_pic", cursor_tomalarm
								.getInt(11) + "");
						if (cursor_tomalarm.getString(9)
								.equals("1")) {
							tmp.put("alarm_switch",
									getalarmremindtime(cursor_tomalarm.getLong(gettomtimecolumn(cursor_tomalarm)) - nowtime));
						} else {
							tmp.put("alarm_switch",alarmcloseremind);
						}
						tmp.put("alarm_repeatmode",
								cursor_tomalarm.getString(6)
										.toString());
						tmp.put("alarm_days", 2 + "");
						cursor_tomalarm.moveToNext();

					} else if (!cursor_tomschedule.isAfterLast()) {
						tmp.put("eventtype", 2 + "");
						tmp.put("allday",cursor_tomschedule.getInt(9)+ "");
						int eventid = cursor_tomschedule.getInt(3);
						tmp.put("repeatday", 1 + "");
						tmp.put("id", cursor_tomschedule
								.getString(4).toString());
						tmp.put("schedule_id", eventid + "");
						tmp.put("schedule_content",cursor_tomschedule.isNull(0)?"":cursor_tomschedule
							.getString(0));
						tmp.put("task_switch", 1 + "");
						Long begin = cursor_tomschedule
								.getLong(1);
						snoticedate.setTime(begin);
						// 判断开始时间类型
						if (begin >= begintime) {
							tmp.put("eventbeginyear",
									ymddf.format(snoticedate));
							tmp.put("eventbegintime",
									hmdf.format(snoticedate));
							tmp.put("begintimetype", 0 + "");
						} else {
							tmp.put("eventbeginyear",
									ymddf.format(snoticedate));
							tmp.put("eventbegintime",
									hmdf.format(snoticedate));
							tmp.put("begintimetype", 1 + "");
						}
						if(!cursor_tomschedule.isNull(5)){
							tmp.put("colorflag",getcolorflag(cursor_tomschedule.getInt(5))+"");
							}else{
								tmp.put("colorflag", 7+"");
							}
							tmp.put("eventlocation", cursor_tomschedule.getString(6));
							String rrule = cursor_tomschedule.getString(7);
							if(rrule!=null&&!rrule.equals("")){
								tmp.put("eventrpeatetype", 1+"");
								tmp.put("eventruuletitle", repeatevent);
								tmp.put("eventruule", getrrule(rrule));
							}else{
								tmp.put("eventrpeatetype", 0+"");
								tmp.put("eventruuletitle", singleevent);
								tmp.put("eventruule", "");
							}
						tmp.put("schedule_switch",1+"");
						// 填入日程的提醒方式
						tmp.put("eventremind",geteventremind(eventid));
						int calendarid = cursor_tomschedule.getInt(8);
						tmp.put("eventisgoogle", calendarid==locationcalendarid?1+"":0+"");
						tmp.put("attendreesnum", addcontacts(eventid,calendarid == locationcalendarid));
						tmp.put("event_attendsflag",eventpeopleflag + "");
						eventpeopleflag++;
						cursor_tomschedule.moveToNext();
					}
					tomlist.add(tmp);
				}
				cursor_tomalarm.close();
				if (cursor_tomschedule != null) {
					cursor_tomschedule.close();
				}
				cursor_tomschedule = null;
				// Shifts the window once more, to the day after tomorrow.
				begintime += 24 * 60 * 60 * 1000;
				endtime += 24 * 60 * 60 * 1000;
				if (!isinactivity) {
					return;
				}
				// 后天安排
				builder = Instances.CONTENT_URI.buildUpon();
				ContentUris.appendId(builder, begintime);
				ContentUris.appendId(builder, endtime);
				MainActivity.sqlselects[MainActivity.sqlselectnum] =begintime+"";
				cursor_threeschedule = null;
					try{
				cursor_threeschedule = cr
						.query(builder.build(), eventvalues, MainActivity.eventsqlselect,MainActivity.sqlselects,
						Instances.BEGIN + " ASC");
					}catch(Exception ex){
						
					}
				String thirdbegintime = begintime + "";
				String thirdendtime = endtime + "";
				// Only repeating alarms, modes other than 0, 4 and 5, whose third time falls in
				// the window appear on the third day; single alarms never do.
				alarmselection = "(alarmthirdtime>=? AND alarmthirdtime<=? AND repeatmode!=0 AND repeatmode!=4 AND repeatmode!=5) AND switch = 1";
				String thirdselectionargs[] = new String[] { thirdbegintime,
						thirdendtime };
				cursor_threealarm = mainactivity.getContentResolver()
						.query(Alarm.AlarmData.CONTENT_URI,
								alarmvalues, alarmselection,
								thirdselectionargs,
								"alarmthirdtime,_id ASC");
				if (cursor_threeschedule != null) {
					cursor_threeschedule.moveToFirst();
				}
				cursor_threealarm.moveToFirst();
				if (cursor_threealarm.getCount() > 0)
					ishasalarm = true;
				if (cursor_threeschedule != null
						&& cursor_threeschedule.getCount() > 0)
					ishasschedule = true;
				ArrayList<HashMap<String, String>> threelist = new ArrayList<HashMap<String, String>>();
				int threenum = cursor_threealarm.getCount()
						+ (cursor_threeschedule != null ? cursor_threeschedule
								.getCount() : 0);
				for (int i = 0; i < threenum; i++) {
					HashMap<String, String> three_tmp = new HashMap<String, String>();
					if (!cursor_threealarm.isAfterLast()
							&& cursor_threeschedule != null
							&& !cursor_threeschedule.isAfterLast()) {
						// The third day compares alarmthirdtime, column 5, with event begin, and
						// reads thirddayflag, column 10, for the switch.
						if (cursor_threealarm
								.getLong(5) <= cursor_threeschedule
								.getLong(1)) {
							three_tmp.put("eventtype", 1 + "");
							three_tmp.put("repeatday", cursor_threealarm
									.getInt(7)
									+ "");
							alarmdate.setTime(cursor_threealarm
									.getLong(5));
							three_tmp.put("colorflag",
									cursor_threealarm.getString(2)
											.toString());
							three_tmp.put("alarm_id", cursor_threealarm
									.getString(0).toString());
							three_tmp.put("alarm_time",
									hmdf.format(alarmdate));
							three_tmp.put(
									"alarm_notice",
									cursor_threealarm.getString(1)
											.toString());
							three_tmp.put("task_switch",
									cursor_threealarm
											.getString(10));
							three_tmp.put("alarm_pic",
									cursor_threealarm.getInt(11)
											+ "");
							if (cursor_threealarm.getString(10)
									.equals("1")) {
								three_tmp.put("alarm_switch",
										getalarmremindtime(cursor_threealarm.getLong(5) - nowtime));
							} else {
								three_tmp.put("alarm_switch",alarmcloseremind);
							}
							three_tmp.put("alarm_repeatmode",
									cursor_threealarm.getString(6)
											.toString());
							three_tmp.put("alarm_days", 3 + "");
							cursor_threealarm.moveToNext();
						} else {
							three_tmp.put("eventtype", 2 + "");
							three_tmp.put("repeatday", 1 + "");
							three_tmp.put("allday",cursor_threeschedule.getInt(9)+ "");
							int eventid = cursor_threeschedule.getInt(3);
							three_tmp.put("id", cursor_threeschedule
									.getString(4).toString());
							three_tmp.put("schedule_id", eventid + "");
							three_tmp.put(
									"schedule_content",
									cursor_threeschedule.isNull(0)?"":cursor_threeschedule
											.getString(0));
							three_tmp.put("task_switch", 1 + "");
							Long begin = cursor_threeschedule
									.getLong(1);
							snoticedate.setTime(begin);
							if (begin >= begintime) {
								three_tmp.put("eventbeginyear",
										ymddf
												.format(snoticedate));
								three_tmp.put("eventbegintime",
										hmdf
												.format(snoticedate));
								three_tmp.put("begintimetype", 0
										+ "");
							} else {
								three_tmp.put("eventbeginyear",
										ymddf
												.format(snoticedate));
								three_tmp.put("eventbegintime",
										hmdf
												.format(snoticedate));
								three_tmp.put("begintimetype", 1
										+ "");
							}
							if(!cursor_threeschedule.isNull(5)){
								three_tmp.put("colorflag",getcolorflag(cursor_threeschedule.getInt(5))+"");
								}else{
									three_tmp.put("colorflag", 7+"");
								}
								three_tmp.put("eventlocation", cursor_threeschedule.getString(6));
								String rrule = cursor_threeschedule.getString(7);
								if(rrule!=null&&!rrule.equals("")){
									three_tmp.put("eventrpeatetype", 1+"");
									three_tmp.put("eventruuletitle", repeatevent);
									three_tmp.put("eventruule", getrrule(rrule));
								}else{
									three_tmp.put("eventrpeatetype", 0+"");
									three_tmp.put("eventruuletitle", singleevent);
									three_tmp.put("eventruule", "");
								}
							three_tmp.put("schedule_switch", 1+"");
							// 填入日程的提醒方式
							three_tmp.put("eventremind", geteventremind(eventid));
							int calendarid = cursor_threeschedule.getInt(8);
							three_tmp.put("eventisgoogle", calendarid==locationcalendarid?1+"":0+"");
							three_tmp.put("attendreesnum", addcontacts(eventid,calendarid == locationcalendarid));
							three_tmp.put("event_attendsflag",
									eventpeopleflag + "");
							eventpeopleflag++;
							cursor_threeschedule.moveToNext();
						}

					} else if (!cursor_threealarm.isAfterLast()) {
						three_tmp.put("eventtype", 1 + "");
						alarmdate.setTime(cursor_threealarm
								.getLong(5));
						three_tmp.put("colorflag", cursor_threealarm
								.getString(2).toString());
						three_tmp.put("repeatday", cursor_threealarm
								.getInt(7)+ "");
						three_tmp.put("alarm_id", cursor_threealarm
								.getString(0).toString());
						three_tmp.put("alarm_time",
								hmdf.format(alarmdate));
						three_tmp.put("alarm_notice",
								cursor_threealarm.getString(1)
										.toString());
						three_tmp.put("alarm_pic", cursor_threealarm
								.getInt(11) + "");
						three_tmp.put("task_switch",
								cursor_threealarm
										.getString(10));
						if (cursor_threealarm.getString(10)
								.equals("1")) {
							three_tmp.put("alarm_switch",
									getalarmremindtime(cursor_threealarm.getLong(5) - nowtime));
						} else {
							three_tmp.put("alarm_switch",alarmcloseremind);
						}
						three_tmp.put("alarm_repeatmode",
								cursor_threealarm.getString(6)
										.toString());
						three_tmp.put("alarm_days", 3 + "");
						cursor_threealarm.moveToNext();
					} else if (!cursor_threeschedule.isAfterLast()) {
						three_tmp.put("eventtype", 2 + "");
						three_tmp.put("allday",cursor_threeschedule.getInt(9)+ "");
						int eventid = cursor_threeschedule.getInt(3);
						three_tmp.put("repeatday", 1 + "");
						three_tmp.put("id",cursor_threeschedule.getString(4).toString());
						three_tmp.put("schedule_id", eventid + "");
						three_tmp.put(
								"schedule_content",
								cursor_threeschedule.isNull(0)?"":cursor_threeschedule.getString(0));
						three_tmp.put("task_switch", 1 + "");
						Long begin = cursor_threeschedule
								.getLong(1);
						snoticedate.setTime(begin);
						// 判断开始时间类型
						if (begin >= begintime) {
							three_tmp.put("eventbeginyear", ymddf
									.format(snoticedate));
							three_tmp.put("eventbegintime", hmdf
									.format(snoticedate));
							three_tmp.put("begintimetype", 0 + "");
						} else {
							three_tmp.put("eventbeginyear", ymddf
									.format(snoticedate));
							three_tmp.put("eventbegintime", hmdf
									.format(snoticedate));
							three_tmp.put("begintimetype", 1 + "");
						}
						if(!cursor_threeschedule.isNull(5)){
							three_tmp.put("colorflag",getcolorflag(cursor_threeschedule.getInt(5))+"");
							}else{
								three_tmp.put("colorflag", 7+"");
							}
							three_tmp.put("eventlocation", cursor_threeschedule.getString(6));
							String rrule = cursor_threeschedule.getString(7);
							if(rrule!=null&&!rrule.equals("")){
								three_tmp.put("eventrpeatetype", 1+"");
								three_tmp.put("eventruuletitle", repeatevent);
								three_tmp.put("eventruule", getrrule(rrule));
							}else{
								three_tmp.put("eventrpeatetype", 0+"");
								three_tmp.put("eventruuletitle", singleevent);
								three_tmp.put("eventruule", "");
							}
						three_tmp.put("schedule_switch", 1+"");
						// 填入日程的提醒方式
						three_tmp.put("eventremind", geteventremind(eventid));
						int calendarid = cursor_threeschedule.getInt(8);
						three_tmp.put("eventisgoogle", calendarid==locationcalendarid?1+"":0+"");
						three_tmp.put("attendreesnum", addcontacts(eventid,calendarid == locationcalendarid));
						three_tmp.put("event_attendsflag",eventpeopleflag + "");
						eventpeopleflag++;
						cursor_threeschedule.moveToNext();
					}
					threelist.add(three_tmp);
				}
				cursor_threealarm.close();
				if (cursor_threeschedule != null) {
					cursor_threeschedule.close();
				}
				if (!isinactivity) {
					return;
				}
				// 获取地理围栏数据 begin
				ArrayList<HashMap<String, String>> locationlist = new ArrayList<HashMap<String, String>>();
				String locationvalues[] = new String[] { "_id", "title",
						"location", "isopen", "state" };
				Cursor locationcursor = getActivity()
						.getContentResolver()
						.query(LocationEvent.LocationEventData.CONTENT_URI,
								locationvalues, null, null, "_id ASC");
				int locationeventnum = locationcursor.getCount();
				if (locationeventnum > 0) {
					locationcursor.moveToFirst();
					while(!locationcursor.isAfterLast()){
						HashMap<String, String> locationmap = new HashMap<String, String>();
						locationmap.put("eventtype", "4");
						
						locationmap.put("locationtitle",locationcursor.getString(1).toString());
						locationmap.put("location",locationcursor.getString(2).toString());
						locationmap.put("locationid",locationcursor.getString(0).toString());
						locationmap.put("repeatday", 1+"");
						locationmap.put("task_switch",locationcursor.getString(3));
						locationmap.put("locationopen",locationcursor.getString(3));
						// State 0, 1 and 2 map to the null, inside and outside labels; when isopen
						// is "0" the closed label replaces whichever was set.
						int state = locationcursor.getInt(4);
						if (state == 0) {
							locationmap.put("state", geo_state_null);
						} else if (state == 1) {
							locationmap.put("state", geo_state_in);
						} else if (state == 2) {
							locationmap.put("state", geo_state_out);
						}
						if(locationcursor.getString(3).equals("0")){
							locationmap.put("state", geo_state_close);	
						}
						locationlist.add(locationmap);
						locationcursor.moveToNext();
					}
				}
				locationcursor.close();
				// 获取地理围栏数据 end
				int todaytime, tomtime, threetime, locationtime;
				todaytime = todayallnum > 0 ? (todayallnum + 1) : 0;
				tomtime = tomorrow > 0 ? (tomorrow + 1) : 0;
				threetime = threenum > 0 ? (threenum + 1) : 0;
				locationtime = locationeventnum > 0 ? (locationeventnum + 1) : 0;
				int viewtypenum = todaytime + tomtime + threetime + locationtime;
				eventviewtype = new int[viewtypenum];
				sqltasklist = new ArrayList<HashMap<String, String>>();
				HashMap<String, String> eventmap;
				// A single-item day and a multi-item day produce the same title-plus-items layout;
				// the two branches differ only in how the items are copied.
				if (todayallnum == 1) {
					eventmap = new HashMap<String, String>();
					eventmap.put("eventtype", 0 + "");
					eventmap.put("daysnum", 0 + "");
					eventmap.put("repeatday", 1 + "");
					eventmap.put("task_switch", 1 + "");
					sqltasklist.add(eventmap);
					sqltasklist.add(todaylist.get(0));
				} else if (todayallnum >= 2) {
					eventmap = new HashMap<String, String>();
					eventmap.put("eventtype", 0 + "");
					eventmap.put("daysnum", 0 + "");
					eventmap.put("repeatday", 1 + "");
					eventmap.put("task_switch", 1 + "");
					sqltasklist.add(eventmap);
					for (int i = 0; i < todayallnum; i++) {
						sqltasklist.add(todaylist.get(i));
					}
				}
				if (tomorrow == 1) {
					eventmap = new HashMap<String, String>();
					eventmap.put("eventtype", 0 + "");
					eventmap.put("daysnum", 1 + "");
					eventmap.put("repeatday", 1 + "");
					eventmap.put("task_switch", 1 + "");
					sqltasklist.add(eventmap);
					sqltasklist.add(tomlist.get(0));
				} else if (tomorrow >= 2) {
					eventmap = new HashMap<String, String>();
					eventmap.put("eventtype", 0 + "");
					eventmap.put("daysnum", 1 + "");
					eventmap.put("repeatday", 1 + "");
					eventmap.put("task_switch", 1 + "");
					sqltasklist.add(eventmap);
					for (int i = 0; i < tomorrow; i++) {
						sqltasklist.add(tomlist.get(i));
					}
				}
				if (threenum == 1) {
					eventmap = new HashMap<String, String>();
					eventmap.put("eventtype", 0 + "");
					eventmap.put("daysnum", 2 + "");
					eventmap.put("repeatday", 1 + "");
					eventmap.put("task_switch", 1 + "");
					sqltasklist.add(eventmap);
					sqltasklist.add(threelist.get(0));
				} else if (threenum >= 2) {
					eventmap = new HashMap<String, String>();
					eventmap.put("eventtype", 0 + "");
					eventmap.put("daysnum", 2 + "");
					eventmap.put("repeatday", 1 + "");
					eventmap.put("task_switch", 1 + "");
					sqltasklist.add(eventmap);
					for (int i = 0; i < threenum; i++) {
						sqltasklist.add(threelist.get(i));
					}
				}
				
				if(locationtime>0) {
					eventmap = new HashMap<String, String>();
					eventmap.put("eventtype", 0 + "");
					// daysnum 3 selects the location title in getView.
					eventmap.put("daysnum", 3 + "");
					eventmap.put("repeatday", 1 + "");
					eventmap.put("task_switch", 1 + "");
					sqltasklist.add(eventmap);
					for (int i = 0; i < locationeventnum; i++) {
						sqltasklist.add(locationlist.get(i));
					}
				}
				
				// viewtypenum equals the size of sqltasklist, so each row's eventtype fills
				// exactly one slot of eventviewtype.
				for (int i = 0; i < viewtypenum; i++) {
					eventmap = sqltasklist.get(i);
					eventviewtype[i] = Integer
							.parseInt(eventmap.get("eventtype"));
				}
				eventviewtypenum=0;
				if (ishasalarm)
					eventviewtypenum++;
				if (ishasnap)
					eventviewtypenum++;
				if (ishasschedule)
					eventviewtypenum++;
				if (ishasalarm || ishasnap || ishasschedule)
					eventviewtypenum++;
				if(locationeventnum>0)
					eventviewtypenum++;
				}catch(Exception ex){
					closecursor(cursor_todayalarm);
					closecursor(cursor_todaynap);
					closecursor(cursor_todayschedule);
					closecursor(cursor_tomalarm);
					closecursor(cursor_tomschedule);
					closecursor(cursor_threealarm);
					closecursor(cursor_threeschedule);
					sqltasklist = new ArrayList<HashMap<String, String>>();
					eventviewtype = new int[0];
					eventcontactlist = new ArrayList<ArrayList<HashMap<String, String>>>();
				}
				// The results are copied into finals so a later refresh reassigning the fields
				// cannot change what this runnable publishes.
				if (isinactivity && getActivity() != null) {
					final ArrayList<HashMap<String, String>> newtasklist = sqltasklist;
					final int[] newviewtype = eventviewtype;
					final ArrayList<ArrayList<HashMap<String, String>>> newpeoplelist = eventcontactlist;
					(getActivity()).runOnUiThread(new Runnable() {
						public void run() {
							if (getActivity() == null) {
								return;
							}
								// The nap service is started with intentflag "5" and keyid "1" on
								// every publish, before the lists are swapped.
								Intent bgserviceintent = new Intent(getActivity(), NapBgService.class);
								bgserviceintent.putExtra("intentflag", "5");
								bgserviceintent.putExtra("keyid", "1");
								getActivity().startService(bgserviceintent);
							// Order matters: the lists are swapped first, then the list view's
							// backup and the header height update, and last the adapter notify,
							// which hands the new arrays to the list view.
							tasklist = newtasklist;
							taskviewtype = newviewtype;
							eventpeoplelist = newpeoplelist;
							alarmcontextlist.backupviewsit();
							headviewheight = getfirstitemheight(getActivity());
							heighthandler.sendEmptyMessage(0);
							alarmadapter.notifyDataSetChanged();
						}
					});
				}
				}
			}
		});
		thread.start();
	}

	/**
	 * Converts a time span in ms to "h hour(s) m" text, adding one minute to the whole minutes.
	 * Example: 5,430,000 ms is 90 whole minutes, becoming 91, which gives 1 hour and 31 minutes.
	 * Hours appear only when above 0; minuteremind ends with the value from R.string.minuteremind
	 * set last in initstring.
	 */
	private String getalarmremindtime(long time) {
		String remindtime = "";

		long l = time / (60 * 1000) + 1;
		int hourdata = (int) (l / 60);
		int minutedata = (int) (l - hourdata * 60);
		if (hourdata > 0) {
			remindtime = hourdata + (hourdata == 1 ? hour : hours) + " ";
		}
		remindtime = remindtime + minutedata + " " + minuteremind;
		return remindtime;
	}

	/**
	 * Returns the index of an exact match in colors; otherwise abs(color % 7), which is 0 to 6.
	 * Example: -100 % 7 is -2 in Java, so the flag is 2.
	 */
	private int getcolorflag(int color) {
		for (int i = 0; i < 8; i++) {
			if (colors[i] == color) {
				return i;
			}
		}
		return Math.abs(color % 7);
	}

	private void closecursor(Cursor cursor) {
		if (cursor != null) {
			cursor.close();
		}
	}

	// Single alarms (repeatmode 0, 4 or 5) use their first time, others their second time.
	private int gettomtimecolumn(Cursor cursor) {
		// Column 3 is alarmfirsttime and 4 alarmsecondtime in alarmvalues, matching the CASE sort
		// of the tomorrow query.
		int repeatmode = cursor.getInt(6);
		return (repeatmode == 0 || repeatmode == 4 || repeatmode == 5) ? 3 : 4;
	}

	// 横向滑动监听事件
	private class MySwipeActionListener implements MySwipeListView.SwipeActionListener {

		/**
		 * Title rows are ignored. Alarms flip the switch for the row's day, events open the shift
		 * dialog, naps toggle pause, and location events toggle open or closed based on
		 * locationopen.
		 */
		public void onoffevent(int position, int hour) {
			if(!isinactivity){
				return;
			}
			if(position>=taskviewtype.length||position < 0){
				return;
			}
			switch (taskviewtype[position]) {
			case 0:
				break;
			case 1:
				// 闹钟
				final HashMap<String, String> map = tasklist.get(position);
				final int alarmid = Integer.parseInt(map.get("alarm_id"));
				AlarmControl alarmcontrol;
				final int alarmday = Integer.parseInt(map.get("alarm_days"));
				alarmcontrol = new AlarmControl(mainactivity);
				// 切换开关状态
				alarmcontrol.turnonoroffdayalarm(alarmid, alarmday);
				refreshdata();
				break;
			case 2:
				// 日程
				showdelayeventdialog(position);
				break;
			case 3:
				// 小睡
				int napid = Integer
						.parseInt(tasklist.get(position)
								.get("nap_id"));
				AlarmControl napcontrol = new AlarmControl(mainactivity);
				napcontrol.PauseStartNap(napid);
				refreshdata();
				break;
			case 4:
				// 地理围栏
				final HashMap<String, String> maplocation = tasklist.get(position);
				final int locationid = Integer.parseInt(maplocation.get("locationid"));
				final int islocationopen = Integer.parseInt(maplocation.get("locationopen"));
				final LocationEventControl locationcontrol = new LocationEventControl(getActivity());
				if(islocationopen==1){
					locationcontrol.closelocationevent(locationid);
				}else{
					locationcontrol.openlocationevent(locationid);
				}
				refreshdata();
				break;
			}
		}

		/**
		 * Passes how far the header has scrolled past the top padding. Example: header top -200
		 * and paddingtop 100 pass 300 to the activity.
		 */
		public void scrollviewdata() {
			if (mainactivity != null) {
				mainactivity.listviewscroll(-(headlayout.getTop() - paddingtop));
			}
		}

		@Override
		public void deleteevent(int position) {
			if(!isinactivity){
				return;
			}
			if(position>=taskviewtype.length||position < 0){
				return;
			}
			switch (taskviewtype[position]) {
			case 0:
				break;
			case 1:
				// 闹钟
				AlarmControl alarmcontorl;
				final int alarmid = Integer.parseInt(tasklist
						.get(position).get("alarm_id"));
				alarmcontorl = new AlarmControl(mainactivity);

				alarmcontorl.deletealarm(alarmid);
				refreshdata();
				break;
			case 2:
				// 日程
				final int eventid = Integer.parseInt(tasklist
						.get(position).get("schedule_id"));
				ScheduleControl scontrol = new ScheduleControl(mainactivity);
				scontrol.deleteschedule(eventid);
				refreshdata();
				break;
			case 3:
				// 小睡
				HashMap<String, String> map = tasklist
						.get(position);
				final AlarmControl alarmcontrol = new AlarmControl(mainactivity);
				alarmcontrol.closeanddeletenap(Integer.parseInt(map
						.get("nap_id")));
				refreshdata();
				break;
			case 4:
				// 地理围栏
				LocationEventControl control = new LocationEventControl(getActivity());
				int id = Integer.parseInt(tasklist
						.get(position).get("locationid"));
				control.deleteevent(id);
				refreshdata();
				break;
			}
		}
	}

	/**
	 * The dialog and its layout are built once and reused, but the six buttons get a new
	 * EventControlClick for this row each time. Size is derived from the screen. Example: at 720 x
	 * 1280 it is 684 px wide, 612 px high and placed 280 px from the top. The blur offset adds the
	 * status bar height from Ice Cream Sandwich on.
	 */
	private void showdelayeventdialog(final int position) {
		HashMap<String, String> map = tasklist.get(position);
		final int allday = Integer.parseInt(map.get("allday"));
		final int instanceid = Integer.parseInt(map.get("id"));
		if (eventdialog == null) {
			eventdialog = new Dialog(getActivity(), R.style.dialog);
			eventlayout = (LinearLayout) inflater.inflate(
					R.layout.event_control_dialog_layout, null);
			EventBlurLinearLayout eventblurlayout = (EventBlurLinearLayout) eventlayout
					.findViewById(R.id.eventblurlayout);
					eventblurlayout.setparent(MainActivity.mainlayout);
			eventdialog.setContentView(eventlayout);
			Window dialogWindow = eventdialog.getWindow();
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			// 自定义对话框长宽(可以缺省)
			lp.y = (screenheight - screenwidth) / 2;
			lp.width = (int) (screenwidth * 0.95f);
			lp.height = (int) (screenwidth * 0.85f);
			dialogWindow.setAttributes(lp);
			dialogWindow.setGravity(Gravity.TOP);
			eventdialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					// Resets the list's left-swipe state when the dialog closes, however it was
					// closed.
					alarmcontextlist.setleftflag(false);
				}
			});
			int pagestatusbarheight = 0;
			try {
				Class<?> c;
				c = Class.forName("com.android.internal.R$dimen");
				Object obj = c.newInstance();
				Field field = c.getField("status_bar_height");
				int x = Integer.parseInt(field.get(obj).toString());
				pagestatusbarheight = getActivity()
						.getResources().getDimensionPixelSize(x);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			int y;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				y = (screenheight - screenwidth) / 2 + pagestatusbarheight;
			} else {
				y = (screenheight - screenwidth) / 2;
			}
			eventblurlayout.settrans((int) (screenwidth * 0.025f), y);
		}
		EventControlClick eventclick = new EventControlClick(instanceid,
				allday);
		TextView advance1 = (TextView) eventlayout
				.findViewById(R.id.eventadvance1);
		TextView advance2 = (TextView) eventlayout
				.findViewById(R.id.eventadvance2);
		TextView advance3 = (TextView) eventlayout
				.findViewById(R.id.eventadvance3);
		TextView delay1 = (TextView) eventlayout.findViewById(R.id.eventdelay1);
		TextView delay2 = (TextView) eventlayout.findViewById(R.id.eventdelay2);
		TextView delay3 = (TextView) eventlayout.findViewById(R.id.eventdelay3);
		advance1.setOnClickListener(eventclick);
		advance2.setOnClickListener(eventclick);
		advance3.setOnClickListener(eventclick);
		delay1.setOnClickListener(eventclick);
		delay2.setOnClickListener(eventclick);
		delay3.setOnClickListener(eventclick);
		// All-day events get day-step labels, timed events get minute-step labels;
		// EventControlClick applies the matching amounts.
		if (allday == 1) {
			advance1.setText(getString(R.string.event_delay_day1));
			advance2.setText(getString(R.string.event_delay_day2));
			advance3.setText(getString(R.string.event_delay_day3));
			delay1.setText(getString(R.string.event_delay_day1));
			delay2.setText(getString(R.string.event_delay_day2));
			delay3.setText(getString(R.string.event_delay_day3));
		} else {
			advance1.setText(getString(R.string.event_delay_time1));
			advance2.setText(getString(R.string.event_delay_time2));
			advance3.setText(getString(R.string.event_delay_time3));
			delay1.setText(getString(R.string.event_delay_time1));
			delay2.setText(getString(R.string.event_delay_time2));
			delay3.setText(getString(R.string.event_delay_time3));
		}
		eventdialog.show();
	}

	// 列表点击监听事件
	public class AlarmListOnItemClickListener implements AdapterView.OnItemClickListener {
		 
		/**
		 * Position 0 is the list header, so row i of tasklist is at position i plus 1. Alarms and
		 * events open the matching editor, and naps only parse their id. Any exception is
		 * swallowed.
		 */
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long itemid) {
			if (position <= 0) {
				return;
			}
			try {
				HashMap<String, String> clickmap = tasklist.get(position-1);
				switch (taskviewtype[position-1]) {
				case 1:
					// 闹钟
					int id = Integer.parseInt(clickmap.get("alarm_id"));
					mainactivity.gotootherfragment(1, id);
					break;
				case 2:
					// 日程
					int eventid = Integer.parseInt(clickmap.get("id"));
					mainactivity.gotootherfragment(2, eventid);
					break;
				case 3:
					// 小睡
					Integer.parseInt(clickmap.get("nap_id"));
					break;
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * On any received intent it only redraws rows from the current data, without reloading.
	 */
	protected BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			alarmadapter.notifyDataSetChanged();
		}
	};
	
 /**
  * Registered in onCreateView and unregistered in onDestroy; its onReceive is empty.
  */
 public BroadcastReceiver mainrefreshdatabroadcast=new BroadcastReceiver(){
	 
		@Override
		public void onReceive(Context context, Intent intent) {
		}
	};
	

	class MyGetBroadcast implements MainActivity.Getbroadcast {
		@Override
		public void broadcastaction() {
		}
	}

	/**
	 * isinactivity must be true before refreshdata, or the new thread returns at its first check.
	 */
	public void onResume() {
		super.onResume();
		isinactivity = true;
		MobclickAgent.onResume(mainactivity);
		refreshdata();
		isfirststartactivity = true;
		if (InstantPay.ispay && viewfactory != null) {
			viewfactory.setweatherview();
		}
		if (alarmcontextlist != null) {
			alarmcontextlist.setisvirator(MainActivity.isswipeable);
		}
		if (viewfactory != null) {
			viewfactory.refreshweather();
		}
		alarmcontextlist.couldshow(true);
	}

	/**
	 * Caches labels for the refresh thread; minuteremind is assigned twice, and the later
	 * R.string.minuteremind is the value in use.
	 */
	private void initstring() {
		singleevent = getString(R.string.singleevent);
		repeatevent = getString(R.string.repeatevent);
		alarmcloseremind = getString(R.string.beencloseremind);
		// 地理围栏
		geo_state_null = getString(R.string.gefence_state_null);
		geo_state_in = getString(R.string.geofencenoticetitle);
		geo_state_out = getString(R.string.geofence_exit_title);
		geo_state_close = getString(R.string.locationeventclose);
		hour = getString(R.string.hour);
		hours = getString(R.string.hours);
		// 日程
		minuteremind = getString(R.string.eventremindminute);
		event_no_remind = getString(R.string.eventnoremind);
		event_remind_done = getString(R.string.eventremindontime);
		event_remind_tq = getString(R.string.eventremindtiqian);
		minute = getString(R.string.minute);
		minutes = getString(R.string.minutes);
		eventremindminute = getString(R.string.eventremindminute);
		// 日程重复规则
		event_day_repeat = getString(R.string.eventdayrepeat);
		event_week_repeat = getString(R.string.eventweekrepeat);
		event_month_repeat = getString(R.string.eventmonthrepeat);
		event_year_repeat = getString(R.string.eventyearrepeat);
		minuteremind = getString(R.string.minuteremind);

	}

	// 计算日程的提醒信息
	private String geteventremind(int eventid) {
		String status = "";
		// 查询事件的提醒时间（提前，准时）
		int remindsminutes;
		Cursor remindcursor = cr.query(Reminders.CONTENT_URI,
				remindsvalues, Instances.EVENT_ID + " = " + eventid,
				null, null);
		remindcursor.moveToFirst();
		if (remindcursor.getCount() <= 0) {
			status = event_no_remind;
		} else {
			remindsminutes = remindcursor.getInt(0);
			if (remindsminutes == 0) {
				status = event_remind_done;
			} else {
				int hourdata = remindsminutes / 60;
				int minutedata = remindsminutes % 60;
				if (hourdata != 0 && minutedata != 0) {
					status = event_remind_tq
							+ " "
							+ hourdata
							+ ((hourdata > 1) ? hours : hour)
							+ " "
							+ minutedata
							+ ((minutedata > 1) ? minutes : minute)
							+ eventremindminute;
				}  else if (minutedata != 0 && hourdata == 0) {
					status = event_remind_tq + " " + remindsminutes
							+ ((minutedata > 1) ? minutes : minute)
							+ eventremindminute;
				}  else if (hourdata != 0 && minutedata == 0) {
					status = event_remind_tq + " " + hourdata
							+ ((hourdata > 1) ? hours : hour)
							+ eventremindminute;
				} 
			}
		}
		remindcursor.close();
		return status;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(mainactivity);
	}

	@Override
	public void onStop() {
		super.onStop();
		// Clearing the flag stops a running refresh at its next check and keeps it from
		// publishing.
		isinactivity = false;
		alarmcontextlist.couldshow(false);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		isinactivity = false;
	}
	
	public void onDestroy() {
		// Unregisters the receiver from onCreateView; it must run once per registration, or the
		// activity throws.
		getActivity().unregisterReceiver(mainrefreshdatabroadcast);
		super.onDestroy();
		try{
			if(tasklist!=null){
				tasklist.clear();
			}
			if(eventpeoplelist!=null){
				eventpeoplelist.clear();
			}
		}catch(Exception ex){
			
		}
	}

	public void onStart() {
		super.onStart();
	}

	/**
	 * Direction 0 moves the instance earlier and 1 later. The amount is in minutes: 10, 30 or 60
	 * for timed events, or 1,440 times 1, 2 or 3 for all-day events. Example: eventdelay2 on an
	 * all-day event passes 1, 2880. When done, the listener reloads the list.
	 */
	private class EventControlClick implements View.OnClickListener {
		private int instanceid;
		private int allday;
		private ScheduleControl eventcontrol;

		public EventControlClick(int id, int allday) {
			instanceid = id;
			this.allday = allday;
			eventcontrol = new ScheduleControl(mainactivity);
		}

		public void onClick(View v) {
			eventdialog.dismiss();
			MyEventControlListener listener = new MyEventControlListener();
			switch (v.getId()) {
			case R.id.eventadvance1:
				// 提前：全天事件1天，否则10分钟
				eventcontrol.delayschedule(
						instanceid,
						allday,
						0,
						(allday != 0 ? 24 * 60
								: 10), listener);
				break;
			case R.id.eventadvance2:
				// 提前：全天事件2天，否则30分钟
				eventcontrol.delayschedule(instanceid, allday, 0,
						(allday != 0 ? 24 * 60 * 2
								: 30), listener);
				break;
			case R.id.eventadvance3:
				// 提前：全天事件3天，否则60分钟
				eventcontrol.delayschedule(instanceid, allday, 0,
						(allday != 0 ? 24 * 60 * 3
								: 60), listener);
				break;
			case R.id.eventdelay1:
				// 推迟：全天事件1天，否则10分钟
				eventcontrol.delayschedule(
						instanceid,
						allday,
						1,
						(allday != 0 ? 24 * 60
								: 10), listener);
				break;
			case R.id.eventdelay2:
				// 推迟：全天事件2天，否则30分钟
				eventcontrol.delayschedule(instanceid, allday, 1,
						(allday != 0 ? 24 * 60 * 2
								: 30), listener);
				break;
			case R.id.eventdelay3:
				// 推迟：全天事件3天，否则60分钟
				eventcontrol.delayschedule(instanceid, allday, 1,
						(allday != 0 ? 24 * 60 * 3
								: 60), listener);
				break;
			}
		}
	}
	
	/**
	 * Called by ScheduleControl when a shift finishes, so the list shows the new times.
	 */
	private class MyEventControlListener implements ScheduleControl.EventControlListener {

		@Override
		public void controldone() {
			refreshdata();
		}
		
	}
	/**
	 * One holder type serves all five row layouts; only the fields for the row's layout are set,
	 * the rest stay null.
	 */
	private class ViewHolder {
		// 共用单一数据
		TextView titletext;
		// 闹钟
		TextView alarmcontenttext, timetext, alarmrepeattype;
		TextView drawflag;
		TextView alarmremindtext;
		// 日程
		LinearLayout eventcontactslayout;
		TextView eventrepeattype, eventswitch, eventcontenttext;
		TextView eventlocationtext;
		TextView taskcolorline;
		// 小睡
		CustomDigitalClock naptimetext;
		TextView napcontenttext;
		TextView nappauseflag;
		TextView locationcontenttext,locationtext,locationclosetitle;
		// 地址间线
		TextView eventlocationline,eventpeopleline;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		isinactivity =true;
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			if(alarmcontextlist!=null){
				alarmcontextlist.couldshow(false);
			}
			// 设置菜单
			setHasOptionsMenu(true);
			mainactivity.getActionBar().setBackgroundDrawable(
					getResources().getDrawable(R.drawable.actionbar_shape_default));
			mainactivity.getActionBar().setNavigationMode(
					ActionBar.NAVIGATION_MODE_LIST);
			mainactivity.getActionBar().setDisplayShowTitleEnabled(false);
			mainactivity.getActionBar().setIcon(R.drawable.actionbar_ic_launcher);

			mainactivity.setdrawertag(0);

			mainactivity.invalidateOptionsMenu();
			if(isfirststartactivity){
				refreshdata();
			}
			if(alarmcontextlist!=null){
				alarmcontextlist.couldshow(true);
			}
			if(FragmentData.isalarmcreate==2){
				showalarmdialog();
			}else if(FragmentData.isnapcreate==2){
				shownapdialog();
			}else if(FragmentData.islocationcreate==2){
				showlocationdialog();
			}else if (FragmentData.iseventcreate==2){
				showeventdialog();
			}
		} else {
			if(alarmcontextlist!=null){
				alarmcontextlist.couldshow(false);
			}
		}
	}
	
	@SuppressLint("InlinedApi")
	private void setnavigationbar(){
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
			mainactivity.tintManager.setNavigationBarTintColor(0xcc000000);
		}
	}
	
	@SuppressLint("InlinedApi")
	private void rebacknavigationbar(){
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
			mainactivity.tintManager.setNavigationBarTintColor(0);
		}
	}
	
	private void showalarmdialog(){
		// Shows the first-alarm guide full screen; the navigation tint is reset when it is
		// dismissed.
		setnavigationbar();
		// The shown flag is saved, then the in-memory flag is reset to 0 so the guide does not
		// repeat.
		SharedPreferences  settings = getActivity().getSharedPreferences("MyPrefsFile",Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("isalarmcreate", true);
		editor.commit();
		FragmentData.isalarmcreate=0;
		final Dialog alarmdialog = new Dialog(getActivity(), R.style.dialog);
		RelativeLayout alarmlayout = (RelativeLayout) inflater.inflate(R.layout.first_create_alarm_layout, null);
		Button donebtn = (Button) alarmlayout.findViewById(R.id.alarm_know_btn);
		alarmdialog.setContentView(alarmlayout);
		alarmdialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				rebacknavigationbar();
			}
		});
		donebtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				alarmdialog.dismiss();
			}
		});
		Window dialogWindow = alarmdialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes(); 
		lp.width= screenwidth;
		lp.height = screenheight;
		alarmdialog.getWindow().setAttributes(lp);
		alarmdialog.show();
	}
	
	private void shownapdialog(){
		// Same flow as the alarm guide: store isnapcreate, reset the in-memory flag, then show the
		// full-screen nap guide.
		setnavigationbar();
		SharedPreferences  settings = getActivity().getSharedPreferences("MyPrefsFile",Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("isnapcreate", true);
		editor.commit();
		FragmentData.isnapcreate=0;
		final Dialog napdialog = new Dialog(getActivity(), R.style.dialog);
		RelativeLayout naplayout = (RelativeLayout) inflater.inflate(R.layout.first_create_nap_layout, null);
		Button donebtn = (Button) naplayout.findViewById(R.id.nap_know_btn);
		napdialog.setContentView(naplayout);
		donebtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				napdialog.dismiss();
			}
		});
		napdialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				rebacknavigationbar();
			}
		});
		Window dialogWindow = napdialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes(); 
		lp.width= screenwidth;
		lp.height = screenheight;
		napdialog.getWindow().setAttributes(lp);
		napdialog.show();
	}
	
	private void showlocationdialog(){
		// Same flow for location events: the preference and flag are written first, so the guide
		// is shown only once.
		setnavigationbar();
		SharedPreferences  settings = getActivity().getSharedPreferences("MyPrefsFile",Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("islocationcreate", true);
		editor.commit();
		FragmentData.islocationcreate=0;
		final Dialog locationdialog = new Dialog(getActivity(), R.style.dialog);
		RelativeLayout locationlayout = (RelativeLayout) inflater.inflate(R.layout.first_create_location_layout, null);
		Button donebtn = (Button) locationlayout.findViewById(R.id.location_know_btn);
		locationdialog.setContentView(locationlayout);
		donebtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				locationdialog.dismiss();
			}
		});
		locationdialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				rebacknavigationbar();
			}
		});
		Window dialogWindow = locationdialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes(); 
		lp.width= screenwidth;
		lp.height = screenheight;
		locationdialog.getWindow().setAttributes(lp);
		locationdialog.show();
	}
	
	private void showeventdialog(){
		// Event guide. The local eventdialog and eventlayout shadow the fields used by the shift
		// dialog, leaving that reused dialog untouched.
		setnavigationbar();
		SharedPreferences  settings = getActivity().getSharedPreferences("MyPrefsFile",Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("iseventcreate", true);
		editor.commit();
		FragmentData.iseventcreate=0;
		final Dialog eventdialog = new Dialog(getActivity(), R.style.dialog);
		RelativeLayout eventlayout = (RelativeLayout) inflater.inflate(R.layout.first_create_event_layout, null);
		Button donebtn = (Button) eventlayout.findViewById(R.id.event_know_btn);
		eventdialog.setContentView(eventlayout);
		donebtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				eventdialog.dismiss();
			}
		});
		eventdialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				rebacknavigationbar();
			}
		});
		Window dialogWindow = eventdialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes(); 
		lp.width= screenwidth;
		lp.height = screenheight;
		eventdialog.getWindow().setAttributes(lp);
		eventdialog.show();
	}
	
	/**
	 * Collapse request from the notice factory. With one target value, ObjectAnimator takes the
	 * start from viewheight's getter, so the animation runs from headviewheight to 1 over 450 ms
	 * with deceleration. Each frame copies the height into headviewheight and the panel's layout
	 * params, and the panel is hidden at the end.
	 */
	private class MyNoticeViewListener implements NoticeViewFactory.NoticeViewListener {
		@Override
		public void resetview() {
			viewheight = new HeadViewHeight(headviewheight);
			ObjectAnimator heightanim = ObjectAnimator
					.ofInt(viewheight, "height",new int[] { 1 })
					.setDuration(450);
			heightanim.setInterpolator(new DecelerateInterpolator());
			heightanim.start();
			heightanim
					.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
						@Override
						public void onAnimationUpdate(ValueAnimator animation) {
							headviewheight = viewheight.getHeight();
							noticeparentlayout
									.setLayoutParams(new FrameLayout.LayoutParams(
											screenwidth, headviewheight));
						}
					});
			heightanim.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {

				}

				@Override
				public void onAnimationRepeat(Animator animation) {

				}

				@Override
				public void onAnimationEnd(Animator animation) {
					noticeparentlayout.setVisibility(View.GONE);
				}

				@Override
				public void onAnimationCancel(Animator animation) {

				}
			});
		}
	}

}
