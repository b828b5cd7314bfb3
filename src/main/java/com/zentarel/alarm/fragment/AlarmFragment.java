/*
 * Shows the stored alarms in a swipeable list, or an empty-state panel when there are none. Rows
 * are read from the Alarm content provider on a background thread, turned into string maps, and
 * handed to the adapter on the UI thread. onResume and onHiddenChanged both reapply the action
 * bar, reload the data and start NapBgService. Swipe callbacks toggle or delete an alarm through
 * AlarmControl, then reload in the same way. The isdestroy flag is cleared on create, resume and
 * show, and set on pause, stop, save and destroy. It is copied into the list view each time, and
 * swipe actions are ignored while it is set.
 */
package com.zentarel.alarm.fragment;

import android.app.ActionBar;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentarel.alarm.AlarmControl;
import com.zentarel.alarm.NapBgService;
import com.zentarel.alarm.R;
import com.zentarel.alarm.database.Alarm;
import com.zentarel.alarm.pay.InstantPay;
import com.zentarel.alarm.swipelistview.AlarmSiwpeListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class AlarmFragment extends Fragment {
	private AlarmAdapter alarmadapter;
	/**
	 * Static, so other classes can read it without an instance; it is set from the display's pixel
	 * width in onCreateView.
	 */
	public static int screenwidth;

	private ContentResolver contentres;
	private LayoutInflater inflater;

	/**
	 * 24-hour hour:minute pattern used by gettitletime for each row's time.
	 */
	private SimpleDateFormat hmdf = new SimpleDateFormat("HH:mm");

	public Typeface contenttf; // 字体
	public Typeface timetf;
	public AssetManager mgr;

	private AlarmSiwpeListView alarmlistview;
	private LinearLayout nulltasklayout;

	private MainActivity mainactivity;
	private String alarmminuteremind;
	private String alarmturnoff;
	private TextView titletext1, titletext2;
	private Animation alphaanim;
	private String oncealarm;
	private String singleweekalarm, doubleweekalarm;
	private String selfalarm, easyalarm;
	private String hardalarm, hour, hours;

	/**
	 * These are read only in onCreateView and scrollviewdata, so setpadding must be called before
	 * the view is created for the list and the empty panel to use them.
	 */
	private int paddingbottom, paddingtop;

	public void setpadding(int top, int bottom) {
		paddingbottom = bottom;
		paddingtop = top;
	}

	/**
	 * Resolves every label once per view creation; getString needs the fragment attached, which
	 * holds inside onCreateView.
	 */
	private void initstring() {
		oncealarm = getString(R.string.tasksinglealarm);
		singleweekalarm = getString(R.string.tasksingleweekalarm);
		doubleweekalarm = getString(R.string.taskdoubleweekalarm);
		selfalarm = getString(R.string.taskselfrepeatalarm);
		easyalarm = getString(R.string.tasksinglealarm);
		hardalarm = getString(R.string.tasksinglealarm);
		hour = getString(R.string.hour);
		hours = getString(R.string.hours);
		alarmturnoff = getString(R.string.alarmturnoff);
		alarmminuteremind = getString(R.string.minuteremind);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		isdestroy = false;
		this.inflater = inflater;

		// The host activity must be MainActivity or this cast throws.
		mainactivity = (MainActivity) getActivity();
		initstring();
		// -1 means "not loaded yet": getCount changes neither the list's nor the empty panel's
		// visibility until refreshdata posts a real count.
		tasknum = -1;
		WindowManager wm = mainactivity.getWindowManager();
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		screenwidth = dm.widthPixels; // 获取屏幕分辨率宽度
		contentres = mainactivity.getContentResolver();
		alphaanim = AnimationUtils.loadAnimation(getActivity(),
				R.anim.alpha_in);
		mgr = mainactivity.getAssets();
		contenttf = Typeface.createFromAsset(mgr, "fonts/RobotoCondensed-Light.ttf"); // 加载自定义字体
		timetf = Typeface.createFromAsset(mgr, "fonts/RobotoCondensed-Regular.ttf"); // 加载自定义字体
		Typeface thintf = Typeface.createFromAsset(mgr, "fonts/Roboto-Thin.ttf");
		FrameLayout mainlayout = (FrameLayout) inflater.inflate(
				R.layout.alarmfragmentlayout, null);
		alarmlistview = (AlarmSiwpeListView) mainlayout
				.findViewById(R.id.alarmswipelistview);
		nulltasklayout = (LinearLayout) mainlayout.findViewById(R.id.nulltasklayout);
		titletext1 = (TextView)mainlayout.findViewById(R.id.nulltaskalarmtext1);
		titletext2 = (TextView)mainlayout.findViewById(R.id.nulltaskalarmtext2);
		titletext1.setTypeface(timetf);
		titletext2.setTypeface(thintf);
		alarmlistview.setfragment(this);
		alarmlistview.SetSwipeListener(new AlarmControlEvent()); // 设置LISTVIEW控制事件
		// The same top and bottom padding goes on both the list and the empty panel, so switching
		// between them does not shift content.
		alarmlistview.setPadding(0, paddingtop, 0, paddingbottom); // 设置listview的padding

		nulltasklayout.setPadding(0, paddingtop, 0, paddingbottom);
		alarmlistview.setpadding(paddingbottom);
		setHasOptionsMenu(true);
		alarmlistview.setOnItemClickListener(new MyAlarmItemClickListener());
		tasklist = new ArrayList<HashMap<String, String>>();
		alarmadapter = new AlarmAdapter(getActivity());
		alarmlistview.setAdapter(alarmadapter);
		// Tag 2 is set again in onResume and onHiddenChanged, so the activity gets it back every
		// time this fragment returns.
		mainactivity.setdrawertag(2);
		mainactivity.getActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_shape_default));
		alarmlistview.setdestroy(isdestroy);
		return mainlayout;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The menu appears only while InstantPay.ispay is false, and today_sale of at least 1
		// picks timeline_menu over timeline_scle_menu.
		if(!InstantPay.ispay){
			if(MainActivity.today_sale>=1){
				inflater.inflate(R.menu.timeline_menu, menu);
			}else{
				inflater.inflate(R.menu.timeline_scle_menu, menu);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	private ArrayList<HashMap<String, String>> sqllist;

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Showing a hidden fragment repeats the onResume steps, because a hide or show transaction
		// does not trigger onResume.
		if (!hidden) {
			isdestroy = false;
			alarmlistview.setdestroy(isdestroy);
			setHasOptionsMenu(true);
			mainactivity.getActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_shape_default));
			mainactivity.getActionBar().setNavigationMode(
					ActionBar.NAVIGATION_MODE_LIST);
			mainactivity.getActionBar().setDisplayShowTitleEnabled(false);
			mainactivity.getActionBar().setIcon(R.drawable.actionbar_ic_launcher);
			mainactivity.setdrawertag(2);
			mainactivity.invalidateOptionsMenu();
			refreshdata();
			// Every reload is followed by the same request to NapBgService, with intentflag "5"
			// and keyid "1".
			Intent bgserviceintent = new Intent(getActivity(),NapBgService.class);
			bgserviceintent.putExtra("intentflag", "5");
			bgserviceintent.putExtra("keyid", "1");
			getActivity().startService(bgserviceintent);
		}
	}
	private boolean isdestroy = false;
	/**
	 * Returns false for an out-of-range position. For example, position 3 with three rows gives
	 * false without touching tasklist. Otherwise it returns true only when the row's "alarmswitch"
	 * is "1".
	 */
	public boolean getalarmswitch(int position) {
		boolean switchflag = false;
		if (position >= 0 && position < tasklist.size()) {
			if (tasklist.get(position).get("alarmswitch").equals("1")) {
				switchflag = true;
			} else {
				switchflag = false;
			}
		}
		return switchflag;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		isdestroy = true;
		alarmlistview.setdestroy(isdestroy);
	}
	@Override
	public void onStop() {
		super.onStop();
		isdestroy = true;
		alarmlistview.setdestroy(isdestroy);
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		isdestroy = true;
		alarmlistview.setdestroy(isdestroy);
	}
	/**
	 * Swipe actions are blocked from pause onward; only onResume or becoming visible again clears
	 * the flag.
	 */
	@Override
	public void onPause() {
		super.onPause();
		isdestroy = true;
		alarmlistview.setdestroy(isdestroy);
	}
	@Override
	public void onResume() {
		super.onResume();

		isdestroy = false;
		alarmlistview.setdestroy(isdestroy);
		
		setHasOptionsMenu(true);
		mainactivity.getActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_shape_default));
		mainactivity.getActionBar().setNavigationMode(
				ActionBar.NAVIGATION_MODE_LIST);
		mainactivity.getActionBar().setDisplayShowTitleEnabled(false);
		mainactivity.getActionBar().setIcon(R.drawable.actionbar_ic_launcher);
		mainactivity.setdrawertag(2);
		mainactivity.invalidateOptionsMenu();

		refreshdata();
		
		// MODE_MULTI_PROCESS rereads the file to pick up changes written by other processes.
		// Swipe vibration defaults to on.
		boolean isvirable = getActivity()
				.getSharedPreferences("com.zentarel.alarm_preferences",
						Context.MODE_MULTI_PROCESS).getBoolean("swipevirable",
						true);
		// Vibration is pushed to the list on every resume, so a changed setting applies without
		// recreating the view.
		if (alarmlistview != null) {
			alarmlistview.setisvibrator(isvirable);
		}
		Intent bgserviceintent = new Intent(getActivity(),NapBgService.class);
		bgserviceintent.putExtra("intentflag", "5");
		bgserviceintent.putExtra("keyid", "1");
		getActivity().startService(bgserviceintent);
	}

	/**
	 * This is the count getCount reports. It changes only together with tasklist on the UI thread.
	 */
	private int tasknum = -1;

	/**
	 * Each call starts a new thread, and overlapping calls apply their results in the order they
	 * finish. The list is built into a local and swapped in on the UI thread, so the adapter never
	 * sees a half-built list. If the activity is gone by then, the result is dropped.
	 */
	private void refreshdata() {

		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				final ArrayList<HashMap<String, String>> sqllist = new ArrayList<HashMap<String, String>>(); // 初始化存储map的list的链表
				// Indexes used below: 0 _id, 1 switch, 2 colorflag, 3 nextremindtime, 5 notice, 6
				// repeatmode, 7 cancelflag, 8 picflag; column 4 is requested but not read.
				String[] alarmvalues = { "_id",
						"switch",
						"colorflag",
						"nextremindtime",
						"alarmfirsttime",
						"notice",
						"repeatmode",
						"cancelflag",
						"picflag" };
				Cursor alarmcursor = contentres.query(Alarm.AlarmData.CONTENT_URI, // 创建游标
						alarmvalues, null, null, "_id DESC");
				// On an empty cursor isAfterLast is already true, so the loop is skipped. tasknum
				// then becomes 0 and the empty panel shows.
				alarmcursor.moveToFirst();
				while (!alarmcursor.isAfterLast()) {
					HashMap<String, String> map = new HashMap<String, String>();

					map.put("alarmid", alarmcursor.getString(0).toString());
					map.put("alarmcolor", alarmcursor.getString(2).toString());
					map.put("alarmswitch", alarmcursor.getString(1).toString());
					// The countdown text needs three values: the next fire time, the on/off switch
					// and the cancel flag.
					map.put("alarmnexttime",getnexttime(alarmcursor.getLong(3),alarmcursor.getInt(1),alarmcursor.getString(7).toString()));
					map.put("alarmtitletime",gettitletime(alarmcursor.getLong(3)));
					map.put("alarmnotice", alarmcursor.getString(5).toString());
					map.put("alarmtype",
							getalarmtype(alarmcursor.getInt(6)));
					// Stored as an index into the adapter's drawables array.
					map.put("alarm_pic", String.valueOf(alarmcursor.getInt(8)));
					sqllist.add(map);
					alarmcursor.moveToNext();
				}
				alarmcursor.close();
				if (getActivity()!=null) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {

							tasklist = sqllist; // 把数据取出来
							tasknum = tasklist.size();
							alarmadapter.notifyDataSetChanged();
						}
					});
				}
			}
		});
		thread.start();
	}

	/**
	 * Maps repeatmode 0 to 5 to its label; any other value gives an empty string.
	 */
	private String getalarmtype(int type) {
		String alarmtype = "";
		switch (type) {
		case 0:
			alarmtype = oncealarm;
			break;
		case 1:

			alarmtype = singleweekalarm;
			break;
		case 2:
			alarmtype = doubleweekalarm;
			break;
		case 3:
			alarmtype = selfalarm;
			break;
		case 4:
			alarmtype = easyalarm;
			break;
		case 5:
			alarmtype = hardalarm;
			break;
		}
		return alarmtype;
	}

	private ArrayList<HashMap<String, String>> tasklist;

	/**
	 * Opens the detail fragment (target 1) for the tapped row, parsing its id from the "alarmid"
	 * string.
	 */
	private class MyAlarmItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			int alarmid = Integer.parseInt(tasklist.get(position)
					.get("alarmid"));
			mainactivity.gotootherfragment(
					1, alarmid);
		}
	}

	private class AlarmAdapter extends BaseAdapter {
		/**
		 * Indexed by picflag, so valid values are 0 to 19.
		 */
		private int[] drawables = new int[]{
				R.drawable.pic_alarm_default,
				R.drawable.pic_alarm_sleep,
				R.drawable.pic_alarm_wakeup,
				R.drawable.pic_alarm_class,
				R.drawable.pic_alarm_bus,
				R.drawable.pic_alarm_dinner,
				R.drawable.pic_alarm_plane,
				R.drawable.pic_alarm_drug,
				R.drawable.pic_alarm_water,
				R.drawable.pic_alarm_mail,
				R.drawable.pic_alarm_shop,
				R.drawable.pic_alarm_basketball,
				R.drawable.pic_alarm_atm,
				R.drawable.pic_alarm_movie,
				R.drawable.pic_alarm_tv,
				R.drawable.pic_alarm_wash,
				R.drawable.pic_alarm_umbrella,
				R.drawable.pic_alarm_phone,
				R.drawable.pic_alarm_love,
				R.drawable.pic_alarm_note
				};

		public AlarmAdapter(Context context) {
		}

		/**
		 * The list view backs up its views before every data change, including reloads triggered
		 * from swipes.
		 */
		@Override
		public void notifyDataSetChanged() {
			alarmlistview.backupviewsit();
			super.notifyDataSetChanged();
		}

		/**
		 * Visibility is toggled here because the list asks for the count on each refresh. The fade
		 * plays only when the panel was GONE, so it runs when switching to empty, not on every
		 * call.
		 */
		@Override
		public int getCount() {
			if (tasknum == 0) { // 隐藏listview,显示无主页提示view
				alarmlistview.setVisibility(View.GONE);
				if (nulltasklayout.getVisibility() == View.GONE) {
					titletext1.startAnimation(alphaanim);
					titletext2.startAnimation(alphaanim);
				}
				nulltasklayout.setVisibility(View.VISIBLE);
			} else if (tasknum > 0) {
				alarmlistview.setVisibility(View.VISIBLE);
				nulltasklayout.setVisibility(View.GONE);
			}
			return tasknum;
		}

		/**
		 * Rows are read straight from tasklist, so no item object is returned.
		 */
		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Standard holder reuse: a new row is inflated only when there is no convertView. Recycled
		 * rows get MATCH_PARENT params again.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {

				alarmviewholder = new AlarmViewHolder();
				convertView = inflater.inflate(R.layout.maintaskalarmitem,
						parent, false);
				alarmviewholder.drawflag = (TextView) convertView.findViewById(R.id.taskdrawable);
				alarmviewholder.timetext = (TextView) convertView.findViewById(R.id.alarmitemtimetext);
				alarmviewholder.alarmcontenttext = (TextView) convertView.findViewById(R.id.alarmitemcontenttext);
				alarmviewholder.alarmrepeattype = (TextView) convertView.findViewById(R.id.alarmrepeattype);
				alarmviewholder.alarmremindtext = (TextView) convertView.findViewById(R.id.alarmswitch);

				alarmviewholder.timetext.setTypeface(timetf);
				alarmviewholder.alarmcontenttext.setTypeface(contenttf);
				convertView.setTag(alarmviewholder);
			} else {
				alarmviewholder = (AlarmViewHolder) convertView.getTag();
				convertView.setLayoutParams(new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
			}

			HashMap<String, String> map = tasklist.get(position);
			alarmviewholder.timetext.setText(map.get("alarmtitletime"));
			alarmviewholder.alarmcontenttext.setText(map.get("alarmnotice"));
			alarmviewholder.alarmrepeattype.setText(map.get("alarmtype"));
			alarmviewholder.alarmremindtext.setText(map.get("alarmnexttime"));
			alarmviewholder.drawflag.setCompoundDrawablesWithIntrinsicBounds(drawables[Integer.parseInt(map.get("alarm_pic"))], 0,0,0);
			return convertView;
		}

		/**
		 * Holds whichever holder getView bound last; it is only valid inside a getView call.
		 */
		private AlarmViewHolder alarmviewholder; // 创建viewholder对象

		private class AlarmViewHolder {
			TextView drawflag, timetext, alarmcontenttext, alarmrepeattype,
					alarmremindtext;
		}
	}

	/**
	 * Receives the list view's swipe callbacks: toggle, delete and scroll.
	 */
	private class AlarmControlEvent implements AlarmSiwpeListView.AlarmSwipeActionListener {

		HashMap<String, String> actionmap;

		/**
		 * Ignored while isdestroy is set or when position is at or past the end of tasklist.
		 * Otherwise the alarm is toggled, the data reloaded and the service notified.
		 */
		@Override
		public void onoffevent(int position) {
			if (!isdestroy) {
				int id;
				if (position < tasklist.size()) {
					actionmap = tasklist.get(position);
					id = Integer.parseInt(actionmap.get("alarmid"));
					AlarmControl alarmcontrol = new AlarmControl(getActivity());
					alarmcontrol.openorclose(id);
					refreshdata();
					Intent bgserviceintent = new Intent(getActivity(),NapBgService.class);
					bgserviceintent.putExtra("intentflag", "5");
					bgserviceintent.putExtra("keyid", "1");
					getActivity().startService(bgserviceintent);
				}
			}
		}

		/**
		 * Same guards and follow-up as onoffevent, but deletes the alarm.
		 */
		@Override
		public void deleteevent(int position) {
			if (!isdestroy) {
				int id;
				if (position < tasklist.size()) {
					actionmap = tasklist.get(position);
					id = Integer.parseInt(actionmap.get("alarmid"));
					AlarmControl alarmcontrol = new AlarmControl(getActivity());
					alarmcontrol.deletealarm(id);
					refreshdata();
					Intent bgserviceintent = new Intent(getActivity(),NapBgService.class);
					bgserviceintent.putExtra("intentflag", "5");
					bgserviceintent.putExtra("keyid", "1");
					getActivity().startService(bgserviceintent);
				}
			}
		}

		/**
		 * Reports how far the content has scrolled under the top padding. For example, with
		 * paddingtop 100 and the first visible child's top at 40, it reports 60. With no children
		 * it reports 0.
		 */
		@Override
		public void scrollviewdata() {
			if (alarmlistview.getChildAt(0) == null) {
				if (mainactivity != null) {
					mainactivity.listviewscroll(0);
				}
			} else {
				int flag = alarmlistview.getChildAt(0).getTop();
				if (mainactivity != null) {
					mainactivity.listviewscroll((paddingtop-flag));
				}
			}
		}
	}

	/**
	 * For example, a time at 7:05 in the morning, local time, becomes "07:05".
	 */
	private String gettitletime(long time){
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);
		return hmdf.format(calendar.getTime());
	}
	
	/**
	 * Shows alarmturnoff when the switch is 0, the time is -1 or cancelflag is "0". Otherwise it
	 * counts whole minutes remaining plus one. For example, 90 min 30 s ahead is 5430000 ms, which
	 * gives 90 + 1 = 91, split as 1 hour and 31 minutes.
	 */
	private String getnexttime(long time, int switchflag,String cancelflag) {
		
		String nexttime = "";
		if (switchflag == 0 || time  == -1|| cancelflag.equals("0")) {
			nexttime = alarmturnoff;
		} else {
			Calendar calendar = Calendar.getInstance();
			long chatime = time - calendar.getTimeInMillis();
			chatime = (chatime / 1000) / 60 + 1;
			// This local shadows the field, which is why the labels below use this.hour.
			int hour = (int)(chatime / 60);
			int minute = (int)(chatime - hour * 60);

			// The hour part is omitted under 60 minutes, but the minute count is always appended,
			// even when it is 0.
			if (hour > 0) {
				nexttime = new StringBuilder(String.valueOf(hour))
						.append(hour == 1 ? this.hour : this.hours).append(" ")
						.toString();
			}
			nexttime = new StringBuilder(String.valueOf(nexttime))
					.append(minute).append(" ").append(alarmminuteremind)
					.toString();

		}

		return nexttime;
	}
}
