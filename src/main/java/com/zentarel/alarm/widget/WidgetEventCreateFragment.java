/*
 * Builds the screen for creating or editing one event in the platform calendar provider and writes
 * the result back to it. When action is 1, onCreateView reads the event row whose _ID is editid,
 * then its reminders and attendees; otherwise it starts empty, or from the time passed to settime.
 * The user's choices build up in fields: the begin and end Calendars, rrule and its REPEAT_*
 * parts, the reminder rows, peoplechoicelist, locationcontent, colorflag and calendarid. setevent
 * turns them into one Events insert or update plus Reminders and Attendees inserts, then finishes
 * the host activity. Worker threads load accounts, time labels, contacts and geocoding results,
 * and post back to the UI thread only while isinactivity is true and an activity is attached;
 * setaction and settime must run before onCreateView, which reads their fields.
 */
package com.zentarel.alarm.widget;

import android.animation.LayoutTransition;
import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.CalendarContract.Attendees;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Colors;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.doomonafireball.betterpickers.calendardatepicker.CalendarDatePickerDialog;
import com.doomonafireball.betterpickers.radialtimepicker.RadialPickerLayout;
import com.doomonafireball.betterpickers.radialtimepicker.RadialTimePickerDialog;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.OnMapClickListener;
import com.google.android.gms.maps.GoogleMap.OnMarkerClickListener;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.zentarel.alarm.R;
import com.zentarel.alarm.fragment.FragmentData;
import com.zentarel.alarm.fragment.MainActivity;
import com.zentarel.alarm.map.ChoiceMapFragmentActivity;
import com.zentarel.alarm.view.MyTimeView;
import com.viewpagerindicator.TabPageIndicator;

import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

// 事件创建fragment
@SuppressLint("SimpleDateFormat")
public class WidgetEventCreateFragment extends Fragment implements
		RadialTimePickerDialog.OnTimeSetListener,
		CalendarDatePickerDialog.OnDateSetListener {
	/**
	 * Static, so every instance shares them; onCreateView fills both from the display metrics, and
	 * the dialogs here size themselves from them (the people dialog at 90% by 80% of the screen,
	 * the time and color dialogs from the width alone).
	 */
	public static int screenheight;
	public static int screenwidth;
	private LayoutInflater inflater;
	private ActionBar actionbar;
	/**
	 * Index shared by eventcolors, actionbaricons and colorindex, so it must stay in 0..7; 7 is
	 * the starting value and the value the color dialog's reset button restores, while
	 * getcolorflag and the swatches yield 0..6 for other colors.
	 */
	private int colorflag = 7; // 标记color
	/**
	 * Set true in onAttach, onCreateView, onResume and onActivityResult, and false in onStop and
	 * onDetach; each worker thread in this class checks it before posting work to the UI thread.
	 */
	private boolean isinactivity = false;
	// 内容变量
	// 控制按钮组
	private ImageButton event_reminder_btn, event_repeat_btn,
			event_person_btn, event_place_btn; // 增加提醒，增加重复，参与人，地点
	private ImageButton event_delete_repeat_btn;// 删除重复
	// 时间设置
	private LinearLayout eventtimesetlayout;
	private Spinner timetypespinner;// 事件时间选择
	private String[] eventtimetypestrings;// 内容
	/**
	 * Loaded from resources in onCreateView; initeventtimetypespinner uses the first two as labels
	 * for spinner entries 7 and 8, and the last two as the today or tomorrow marker after each
	 * relative time.
	 */
	private String tomorrowtime1, tomorrowtime2, todaystring, tomorrowstring;
	/**
	 * Ten spinner labels: indexes 0..6 are the offsets of 1, 2, 3, 4, 5, 6 and 12 hours, 7 and 8
	 * are tomorrow at 9:00 and 14:00, and 9 is the custom-time entry that reveals the date and
	 * time buttons.
	 */
	private Spannable[] eventtimewordtoSpan;
	private CheckBox alldaycheckbox; // 全天复选框
	private Button begindatebtn, begintimebtn, enddatebtn, endtimebtn;// 开始日期，开始时间,结束日期，结束时间

	// 重复设置
	private LinearLayout eventrepeatlayout;// 重复设置布局
	private Button repeatcontentbtn;// 重复时间设置按钮
	/**
	 * Recurrence rule in KEY=VALUE;KEY=VALUE form, split into the REPEAT_* fields by analyrrule;
	 * an empty string means the loaded event does not repeat. setevent writes it only while the
	 * repeat layout is visible.
	 */
	public String rrule = "";// 重复的rule规则
	private WidgetEventRepeatFactory repeatfactory;// 重复设置工厂
	// 参与人控制
	private LinearLayout personlayout;// 参与人设置布线
	private TextView persontitletext;// 参与人控制标签文字
	/**
	 * One row per attendee in the same order as peoplechoicelist; each row's tag holds its index
	 * in that list, and DeletePeopleClickListener renumbers the tags after a removal.
	 */
	private List<LinearLayout> peoplelayoutlist;// 参与人layout列表
	/**
	 * Page the people dialog shows: 0 is the phone page and 1 the email page; onPageSelected sets
	 * it, and both dialog buttons branch on it.
	 */
	private int contactpageid = 0;// 现在所在页面，参与者对话框页
	private Dialog peopledialog;// 参与人对话框
	private LinearLayout peopledialoglayout;// 参与人对话框内的布局
	/**
	 * Phone rows from the contacts provider, replaced as a whole by the ContactAdapter thread once
	 * its query finishes.
	 */
	private List<HashMap<String, String>> peopleshowlist;// 参与人显示列表
	/**
	 * Attendees that setevent will write; each map carries peopleName, phoneNum, phoneEmail and
	 * contacttype, and contacttype is parsed as an int for ATTENDEE_TYPE.
	 */
	private List<HashMap<String, String>> peoplechoicelist;// 已选择参与人列表
	/**
	 * Email rows from the contacts provider, created empty by the EmailAdapter constructor and
	 * replaced when its thread finishes.
	 */
	private List<HashMap<String, String>> emailshowlist;// email参与人列表
	private ContactAdapter msncontactadapter;
	private EmailAdapter emailadapter;
	private LinearLayout selfphonelayout, selfemaillayout;
	private EditText selfphonenametext, selfphonenumtext, selfemailnametext,
			selfemailaddresstext;
	private int peopleflag = 0;// 人物添加标记
	/**
	 * Count of attendee rows on screen; it is both the tag given to a new row and part of that
	 * row's insertion index, and it goes down by one on each delete.
	 */
	private int peoplenum = 0;// 当前选定人物标记
	/**
	 * Position of the checked row in the phone list; ContactAdapter resets it to 0, so the first
	 * row starts checked.
	 */
	private int msncontactid = 0;// 电话记录标记
	/**
	 * Position of the checked row in the email list; the OK button only dismisses the dialog when
	 * this is past the end of emailshowlist.
	 */
	private int emailid = 0;// email记录标记
	// 自动完成
	private AutoCompleteTextView auto_text;
	/**
	 * Autocomplete sources built by set_completeadapter: phone numbers with usetype 1, then email
	 * addresses with usetype 2.
	 */
	ArrayList<Usename> autolist;
	private AutoCompleteAdapter autoadapter;
	// 提醒设置
	private TextView remindtitletext;// 提醒设置标签
	private List<LinearLayout> remindlayoutlist;// 提醒layout列表
	// 地点控制
	private ViewStub locationviewstub;// 地图设置异步加载对象
	private LinearLayout locationcontentlayout;// 地点设置布线
	private ImageButton gotomapbtn;// 进入地图
	private EditText locationedittext;// 地点设置输入
	private TextView locationtext;// 地点设置输出
	private FrameLayout choicemaplayout;// 选择地图布局
	/**
	 * Text written to Events.EVENT_LOCATION; it comes from the loaded row, the map picker result,
	 * the geocoder, or the typed text that setevent reads when the map is hidden.
	 */
	private String locationcontent = "";
	/**
	 * Latitude and longitude of the chosen place, -1 until a picker result or a map tap sets them;
	 * the picker result path falls back to 0 when an extra is missing.
	 */
	private double locationx = -1.0, locationy = -1.0;
	/**
	 * Address and coordinates used in place of locationcontent and locationx/locationy when
	 * timeeventradiobtn is not checked.
	 */
	private String locationtypecontent = "";
	private double locationtypex = -1.0, locationtypey = -1.0;
	private RadioButton timeeventradiobtn;
	// 选择地图器
	private SupportMapFragment choicemapfragment;
	private GoogleMap choicemap;
	private LinearLayout locationtitlelayout;// 地点标题布局
	private ProgressBar mapsearchbar;// 地址获取进度条
	private TextView mapsearchtextview;// 地址获取进度条文字

	// 日程控制
	private LinearLayout eventcontentlayout;// 内容布局控制
	private LinearLayout eventcontrollayout;// 控制布局
	// 日程数据
	private int calendarid = -1;// 账户id
	/**
	 * Account names shown in the account spinner and written to Events.ORGANIZER, parallel by
	 * index to calendarids.
	 */
	private String[] accountnames;// 账户名称标签
	/**
	 * Provider _ID of each listed calendar; setevent writes calendarids[calendarid] as
	 * Events.CALENDAR_ID.
	 */
	private int[] calendarids;// 账户原始id
	private Spinner accountspinner;// 账户选择器
	/**
	 * Color keys written as Events.EVENT_COLOR_KEY for calendars of type com.google when the
	 * Colors table has rows; indexed by colorflag, so it needs eight entries like eventcolors.
	 */
	private String[] colorindex = { "2", "10", "7", "5", "11", "6", "1", "8" };
	/**
	 * Fallback match for initaccount, compared with account names when no calendar matched the
	 * account type or the edited calendar id.
	 */
	private String CALENDAR_DISPLAY_NAME = "Alarmone";
	/**
	 * Eight ARGB values set in onCreateView, indexed by colorflag; setevent writes one as
	 * Events.EVENT_COLOR when no color key applies, and getcolorflag maps a loaded display color
	 * back to its index.
	 */
	private int[] eventcolors;// 8个颜色标记
	private int[] accountcolors;// 账户颜色标记
	private String[] accounttypes;// 账户类别
	/**
	 * Row count of the provider's Colors table, queried in setevent; a count above zero lets
	 * Google-type calendars take a color key instead of a raw color.
	 */
	private int googlecolornum = 0;// google颜色数量
	/**
	 * Menu icons for the color item, indexed by colorflag in onPrepareOptionsMenu.
	 */
	private int[] actionbaricons; // 8个标题栏颜色

	private EditText eventcontentedit;
	/**
	 * Begin and end of the event. They can be null until an edit load, a quick create or the time
	 * spinner listener's constructor fills them; setevent and the pickers read them without null
	 * checks.
	 */
	private Calendar eventbegincalendar, eventendcalendar;
	// 对话
	private Dialog begintimedialog, endtimedialog;
	private MyTimeView begintimeview, endtimeview;
	/**
	 * Formats hours and minutes for the four time buttons and for the relative-time spinner
	 * labels.
	 */
	private SimpleDateFormat dfhm = new SimpleDateFormat("HH:mm");
	// 地图部分
	private SupportMapFragment showmapfragment;
	private GoogleMap mMap;// 地图对象
	private LocationManager locationManager;// 系统位置管理对象
	private Location mylocation;// 现在所在位置
	private String currentProvider;
	private UiSettings mUiSettings;
	// 日程输入变量
	private int action = 0;// 动作参数
	/**
	 * _ID of the edited event; it selects the row loaded in onCreateView and the reminder and
	 * attendee rows that are read on load and deleted on save.
	 */
	private int editid;// 编辑日程的id
	private String eventcontent = "";

	public WidgetEventCreateFragment() {
	}

	/**
	 * Marks the fragment as attached before any worker thread can finish.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		isinactivity = true;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getlocation();
	}

	/**
	 * firstweek later picks WKST for a new weekly rule: 0 gives MO, anything else SU.
	 */
	@Override
	public void onResume() {
		super.onResume();
		// The setting is stored as a string and parsed here; a value that is not an integer makes
		// parseInt throw.
		firstweek = Integer.parseInt(getActivity().getSharedPreferences(
				"com.zentarel.alarm_preferences",
				Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS)
				.getString("firstweek", "0"));
		isinactivity = true;
	}

	/**
	 * Clearing the flag makes worker threads that finish while the screen is stopped skip their UI
	 * update.
	 */
	@Override
	public void onStop() {
		super.onStop();
		isinactivity = false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();

	}

	// 是否需要设置开始时间
	private boolean edittimeset = false;
	/**
	 * ALL_DAY from the loaded row; it sets the checkbox and hides the time buttons before any
	 * listener is attached.
	 */
	private boolean editallday = false;
	/**
	 * Provider calendar id of the loaded event; initaccount turns it into the spinner index
	 * calendarid.
	 */
	private int editcalendarid;
	// 是否是快速创建
	private boolean isquickcreate = false;
	/**
	 * Length in seconds added to quicktime to get the quick-create end time.
	 */
	private long duringtime;
	/**
	 * Quick-create start in epoch milliseconds.
	 */
	private long quicktime;

	/**
	 * Stores the mode, the edited event id and the starting color index, all read by onCreateView;
	 * the last argument is not stored.
	 */
	public void setaction(int action, int editid, int colorflag, int stript) {
		this.action = action;
		this.editid = editid;
		this.colorflag = colorflag;
	}

	public void setstartaction(int starttype) {

	}

	public void setstatus() {

	}

	/**
	 * Switches onCreateView into quick-create mode; it has to be called before the view is created
	 * to take effect.
	 */
	public void settime(long time) {
		isquickcreate = true;
		quicktime = time;
	}
	/**
	 * Nulls the support Fragment's private child fragment manager by reflection, so the next
	 * getChildFragmentManager call builds a new one instead of reusing the one bound to the old
	 * activity. A missing or inaccessible field is rethrown as RuntimeException.
	 */
	@Override
	public void onDetach() {
		super.onDetach();
		try {
			Field childFragmentManager = Fragment.class
					.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);

		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		isinactivity = false;
	}
	/**
	 * The inflated menu holds the color item and the accept item that onOptionsItemSelected
	 * handles.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.eventaccept, menu);
	}

	/**
	 * Runs again whenever a color choice calls invalidatePanelMenu, so the icon follows colorflag.
	 */
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		MenuItem menuItem = menu.findItem(R.id.choicecolor);
		menuItem.setIcon(actionbaricons[colorflag]);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * Looks up a provider color in eventcolors and returns its index 0..7; an unknown color falls
	 * back to its remainder by 7 with the sign dropped, for example -15 % 7 is -1, which gives
	 * index 1.
	 */
	private int getcolorflag(int eventcolor) {
		for (int i = 0; i < 8; i++) {
			if (eventcolors[i] == eventcolor) {
				return i;
			}
		}
		return Math.abs(eventcolor % 7);
	}

	/**
	 * Builds the whole screen in a fixed order: load the edited event, apply a quick-create time,
	 * inflate and wire the views, start the account and time-label threads, restore or add
	 * reminders, location, repeat and attendees, then size the content and animate it in. The
	 * layout has to exist before editinitremind, initlocation and initperson insert rows into it.
	 */
	@SuppressLint({ "InlinedApi", "NewApi" })
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		isinactivity = true;
		// 初始化颜色数组
		eventcolors = new int[] { -8722497, -11421879, -12134693,
				-272549, -2350809, -18312, -5980676, -1973791, };
		// 初始化标题栏图标数组
		actionbaricons = new int[] { R.drawable.actionbar_ic_color_green,
				R.drawable.actionbar_ic_color_green2,
				R.drawable.actionbar_ic_color_blue,
				R.drawable.actionbar_ic_color_gold,
				R.drawable.actionbar_ic_color_red,
				R.drawable.actionbar_ic_color_orange,
				R.drawable.actionbar_ic_color_purple,
				R.drawable.actionbar_ic_color, };
		// Weekday names, indexed Monday first like ruleweek, as getweekrule and getrruletitle read
		// them.
		weeks = getResources().getStringArray(R.array.weekselect);
		eventtimetypestrings = getResources().getStringArray(
				R.array.eventtimetypestring);
		tomorrowtime1 = getString(R.string.tomorrowtime1);
		tomorrowtime2 = getString(R.string.tomorrowtime2);
		todaystring = getString(R.string.today);
		tomorrowstring = getString(R.string.tomorrow);
		// Edit mode reads the event row before any view exists, so the load results can seed the
		// widgets below.
		if (action == 1) {
			// Positions matter: 0 DTSTART, 1 DTEND, 2 CALENDAR_ID, 3 TITLE, 4 ALL_DAY, 6
			// EVENT_LOCATION, 7 RRULE, 8 DURATION, 9 color; CALENDAR_ID is listed twice, so index
			// 5 is unused. From API 16 the event's display color is read, on older levels the
			// calendar color.
			String eventsvalues[] = new String[] { Events.DTSTART,
					Events.DTEND, Events.CALENDAR_ID, Events.TITLE,
					Events.ALL_DAY, Events.CALENDAR_ID, Events.EVENT_LOCATION,
					Events.RRULE, Events.DURATION,
					Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ? Events.DISPLAY_COLOR
							: Events.CALENDAR_COLOR, Events.EVENT_TIMEZONE, };
			Cursor eventcursor = getActivity().getContentResolver().query(
					Events.CONTENT_URI, eventsvalues,
					Events._ID + " = ?",
					new String[] { String.valueOf(editid) },
					null);
			// An empty cursor skips the whole load, so the begin and end Calendars stay null until
			// the time spinner listener creates them.
			eventcursor.moveToFirst();
			if (!eventcursor.isAfterLast()) {
				if (!eventcursor.isNull(7)) {
					rrule = eventcursor.getString(7).toString();
				}
				// Runs on an empty rrule too; splitting "" gives one entry that matches no key, so
				// nothing is set.
				analyrrule();
				editallday = (eventcursor.getInt(4) == 1);
				eventbegincalendar = Calendar.getInstance();
				eventendcalendar = Calendar.getInstance();

				// A non-repeating event has a DTEND; a repeating one is read through DURATION in
				// the branch below.
				if (rrule.equals("")) {
					// All-day times are stored as UTC midnights, so the date parts are read in UTC
					// and rebuilt at local midnight. DTEND is the day after the last day, so one
					// is taken off and the hour set to 1 to keep the end after the begin: a
					// one-day event on day D loads as D 00:00 to D 01:00.
					if (editallday) {
						Calendar calendar = Calendar.getInstance();
						calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
						calendar.setTimeInMillis(eventcursor.getLong(0));
						eventbegincalendar.set(calendar.get(Calendar.YEAR),
								calendar.get(Calendar.MONTH),
								calendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
						eventbegincalendar.set(Calendar.MILLISECOND, 0);
						calendar.setTimeInMillis(eventcursor.getLong(1));
						eventendcalendar.set(calendar.get(Calendar.YEAR),
								calendar.get(Calendar.MONTH),
								calendar.get(Calendar.DAY_OF_MONTH) - 1, 1, 0,
								0);
						eventendcalendar.set(Calendar.MILLISECOND, 0);
					} else {
						eventbegincalendar.setTimeInMillis(eventcursor
								.getLong(0));
						eventendcalendar.setTimeInMillis(eventcursor.getLong(1));
					}

				} else {
					// Assumes the P<n>D or P<n>S form that setevent writes: substring strips the
					// leading P and the unit letter, so "P3600S" gives 3600. Any other form makes
					// parseInt throw.
					String duration = eventcursor.getString(8).toString();
					if (editallday) {
						// All-day repeat: n days become an end n-1 days plus one hour after the
						// local-midnight begin, so "P3D" starting on day D loads as D+2 01:00,
						// matching the day shift in the non-repeating branch.
						int groups = Integer.parseInt(duration.substring(1,
								duration.length() - 1));
						Calendar calendar = Calendar.getInstance();
						calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
						calendar.setTimeInMillis(eventcursor.getLong(0));
						eventbegincalendar.set(calendar.get(Calendar.YEAR),
								calendar.get(Calendar.MONTH),
								calendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
						eventbegincalendar.set(Calendar.MILLISECOND, 0);
						eventendcalendar
								.setTimeInMillis(eventbegincalendar
										.getTimeInMillis()
										+ ((groups - 1) * 24L * 3600 * 1000)
										+ 1000 * 3600);
					} else {
						// Timed repeat: the value is seconds, so "P5400S" sets the end 90 minutes
						// after DTSTART.
						int during = Integer.parseInt(duration.substring(1,
								duration.length() - 1));
						eventbegincalendar.setTimeInMillis(eventcursor
								.getLong(0));
						eventendcalendar.setTimeInMillis(eventcursor.getLong(0)
								+ during * 1000L);
					}
				}
				eventcontent = eventcursor.isNull(3) ? "" : eventcursor.getString(3);
				editcalendarid = eventcursor.getInt(2);
				// Maps the loaded display color to the nearest palette index for the menu icon and
				// for saving.
				colorflag = getcolorflag(eventcursor.getInt(9));
				// The try swallows the exception a null location column causes, leaving
				// locationcontent empty.
				try {
					locationcontent = eventcursor.getString(6)
							.toString();

				} catch (Exception e) {
				}

			}
			eventcursor.close();
		}

		// Runs after the edit load, so a quick-create time overrides any loaded times; the end is
		// quicktime plus duringtime seconds.
		if (isquickcreate) {
			eventbegincalendar = Calendar.getInstance();
			eventbegincalendar.setTimeInMillis(quicktime);
			eventendcalendar = Calendar.getInstance();
			eventendcalendar.setTimeInMillis(eventbegincalendar
					.getTimeInMillis()
					+ (duringtime * 1000));
		}
		// The host must be a WidgetCreateActivity, or this cast throws.
		mainactivity = (WidgetCreateActivity) getActivity();
		this.inflater = inflater;
		// Inflated without a parent and returned as the fragment's root view.
		mainscrollview = (ScrollView) inflater.inflate(
				R.layout.eventcreatelayout, null);
		eventcontentlayout = (LinearLayout) mainscrollview
				.findViewById(R.id.eventcontentlayout);
		eventcontrollayout = (LinearLayout) mainscrollview
				.findViewById(R.id.eventcreatecontrollayout);
		context = getActivity();
		actionbar = getActivity().getActionBar();
		actionbar.setDisplayHomeAsUpEnabled(true);
		// paddingtop and paddingbottom come from setpadding, which must be called before the view
		// is created. They stay 0 otherwise.
		mainscrollview.setPadding(0, paddingtop, 0, FragmentData.paddingbottom);
		accountspinner = (Spinner) mainscrollview
				.findViewById(R.id.accountspinner);
		timetypespinner = (Spinner) mainscrollview
				.findViewById(R.id.eventtimetype);

		// One listener serves the four date and time buttons and picks the dialog by view id.
		EventBtnOnClickListener eventbtnclicklistener = new EventBtnOnClickListener();

		event_reminder_btn = (ImageButton) mainscrollview
				.findViewById(R.id.event_create_reminder_btn);
		event_repeat_btn = (ImageButton) mainscrollview
				.findViewById(R.id.event_create_repeat_btn);
		event_person_btn = (ImageButton) mainscrollview
				.findViewById(R.id.event_create_person_btn);
		event_place_btn = (ImageButton) mainscrollview
				.findViewById(R.id.event_create_place_btn);
		// A single listener dispatches every add, delete and open action by view id; more
		// instances are made for views found later.
		EventControlClickListener controlclicklistener = new EventControlClickListener();
		event_reminder_btn.setOnClickListener(controlclicklistener);
		event_repeat_btn.setOnClickListener(controlclicklistener);
		event_person_btn.setOnClickListener(controlclicklistener);
		event_place_btn.setOnClickListener(controlclicklistener);

		eventtimesetlayout = (LinearLayout) mainscrollview
				.findViewById(R.id.eventsettimelayout);
		// 初始化提醒列表
		remindtitletext = (TextView) mainscrollview
				.findViewById(R.id.eventremindtitle);

		// 全天事件
		alldaycheckbox = (CheckBox) mainscrollview
				.findViewById(R.id.alldaycheckbox);

		/** 获取日期与时间等按钮 */
		begindatebtn = (Button) mainscrollview
				.findViewById(R.id.eventbegindatebtn);
		begintimebtn = (Button) mainscrollview
				.findViewById(R.id.eventbegintimebtn);
		enddatebtn = (Button) mainscrollview.findViewById(R.id.eventenddatebtn);
		endtimebtn = (Button) mainscrollview.findViewById(R.id.eventendtimebtn);
		// Set before the checked-change listener is attached at the AllDayCheckListener line, so
		// no callback fires and the time buttons are hidden by hand just below.
		alldaycheckbox.setChecked(editallday);
		if (editallday) {
			begintimebtn.setVisibility(View.GONE);
			endtimebtn.setVisibility(View.GONE);
		}
		persontitletext = (TextView) mainscrollview
				.findViewById(R.id.eventpeopletitle);
		eventcontentedit = (EditText) mainscrollview
				.findViewById(R.id.eventcontentedit);
		eventcontentedit.setText(eventcontent);

		beginlayout = (LinearLayout) mainscrollview
				.findViewById(R.id.beginlayout);
		endlayout = (LinearLayout) mainscrollview.findViewById(R.id.endlayout);
		// Animates the time buttons when the all-day checkbox hides or shows them.
		beginlayout.setLayoutTransition(new LayoutTransition());
		endlayout.setLayoutTransition(new LayoutTransition());
		alldaycheckbox.setOnCheckedChangeListener(new AllDayCheckListener());
		begindatebtn.setOnClickListener(eventbtnclicklistener);
		begintimebtn.setOnClickListener(eventbtnclicklistener);
		enddatebtn.setOnClickListener(eventbtnclicklistener);
		endtimebtn.setOnClickListener(eventbtnclicklistener);
		// 人物参与
		personlayout = (LinearLayout) mainscrollview
				.findViewById(R.id.personlayout);
		// 创建layout动画
		LayoutTransition layouttransition = new LayoutTransition();
		// Zero start delays make rows such as reminders, attendees and the location block animate
		// in and out at once instead of after the default delay.
		layouttransition.setStartDelay(LayoutTransition.APPEARING, 0);
		layouttransition.setStartDelay(LayoutTransition.CHANGE_APPEARING, 0);
		layouttransition.setStartDelay(LayoutTransition.DISAPPEARING, 0);
		layouttransition.setStartDelay(LayoutTransition.CHANGE_DISAPPEARING, 0);
		eventcontentlayout.setLayoutTransition(layouttransition);
		LayoutTransition lcontroltransition = new LayoutTransition();
		lcontroltransition.setStartDelay(LayoutTransition.APPEARING, 0);
		lcontroltransition.setStartDelay(LayoutTransition.CHANGE_APPEARING, 0);
		lcontroltransition.setStartDelay(LayoutTransition.DISAPPEARING, 0);
		lcontroltransition.setStartDelay(LayoutTransition.CHANGE_DISAPPEARING,
				0);
		eventcontrollayout.setLayoutTransition(lcontroltransition);

		// Both calls return at once; their threads fill the account and time spinners later on the
		// UI thread.
		initaccount();
		initeventtimetypespinner();
		// Edit mode rebuilds one row per stored reminder; a new event starts with a single default
		// reminder row.
		if (action == 1) {
			editinitremind();

		} else {
			addeventremind();
		}
		// The location block is inflated only when the loaded event has a location, and the
		// add-place button is hidden while it shows.
		if (locationcontent != null && !(locationcontent.equals(""))) {
			event_place_btn.setVisibility(View.GONE);
			initlocation();
		}
		// A loaded repeat rule reveals the repeat row, labelled from the REPEAT_* fields that
		// analyrrule filled, and hides the add-repeat button.
		if (!rrule.equals("")) {
			eventrepeatlayout = (LinearLayout) mainscrollview
					.findViewById(R.id.eventrepeatlayout);
			repeatcontentbtn = (Button) mainscrollview
					.findViewById(R.id.eventrepeatemode);
			repeatcontentbtn
					.setOnClickListener(new EventControlClickListener());
			event_delete_repeat_btn = (ImageButton) mainscrollview
					.findViewById(R.id.eventdeleterepeatbtn);
			event_delete_repeat_btn
					.setOnClickListener(new EventControlClickListener());
			eventrepeatlayout.setVisibility(View.VISIBLE);
			repeatcontentbtn.setText(getrruletitle());
			event_repeat_btn.setVisibility(View.GONE);
		}
		// Attendees are read only in edit mode; the date and time buttons start visible because
		// the loaded times have to be shown.
		if (action == 1) {
			initperson();
			eventtimesetlayout.setVisibility(View.VISIBLE);
		}
		if (isquickcreate) {
			eventtimesetlayout.setVisibility(View.VISIBLE);
		}
		// Fills the static screen size that the dialogs and the content height use.
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenwidth = dm.widthPixels;
		screenheight = dm.heightPixels;
		// Lets the content fill the screen between the two paddings even when it has few rows.
		eventcontentlayout.setMinimumHeight(screenheight - paddingtop
				- paddingbottom);
		// Needed for onCreateOptionsMenu and onPrepareOptionsMenu to run.
		setHasOptionsMenu(true);
		/** action bar处理 */
		try {
			// The action bar calls sit in a try whose exceptions are dropped, so a failure only
			// leaves the bar as it was.
			actionbar.setNavigationMode(4);
			mainactivity.getActionBar().setDisplayHomeAsUpEnabled(true);
			actionbar.setDisplayShowTitleEnabled(true);
			actionbar.setIcon(R.drawable.drawer_ic_event);
			actionbar.setTitle(R.string.schedulenoticetitle);
			// setHomeAsUpIndicator exists only from API 18.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
				actionbar.setHomeAsUpIndicator(R.drawable.actionbar_back);
			}
		} catch (Exception e) {

		}
		Message message = new Message();
		message.what = 4;
		// Runs while the view is being returned, so the entrance animation plays as the screen
		// first lays out.
		startanim();
		return mainscrollview;
	}

	/**
	 * Splits the rule on ';' and then '=', copying known keys into the REPEAT_* fields and
	 * ignoring others; "FREQ=WEEKLY;WKST=MO;BYDAY=TU" sets REPEAT_FREQ to WEEKLY, REPEAT_WKST to
	 * MO and REPEAT_BYDAY to TU. A non-empty part without '=' makes values[1] throw.
	 */
	private void analyrrule() {
		String[] rules = rrule.split(";");
		int rrulesnum = rules.length;
		for (int i = 0; i < rrulesnum; i++) {
			String[] values = rules[i].split("=");
			if (values[0].equals("FREQ")) {
				REPEAT_FREQ = values[1];
			} else if (values[0].equals("COUNT")) {
				REPEAT_COUNT = values[1];
			} else if (values[0].equals("UNTIL")) {
				REPEAT_UNTIL = values[1];
			} else if (values[0].equals("INTERVAL")) {
				REPEAT_INTERVAL = values[1];
			} else if (values[0].equals("WKST")) {
				REPEAT_WKST = values[1];
			} else if (values[0].equals("BYDAY")) {
				REPEAT_BYDAY = values[1];
			}
		}
	}

	/**
	 * Parts of the current rule; fields a rule does not mention keep these defaults, so INTERVAL
	 * reads as 1 when absent.
	 */
	public String REPEAT_FREQ = "";
	public String REPEAT_COUNT = "";
	public String REPEAT_UNTIL = "";
	public String REPEAT_INTERVAL = "1";
	public String REPEAT_WKST = "";
	public String REPEAT_BYDAY = "";
	/**
	 * Rule weekday codes, Monday first; (DAY_OF_WEEK + 5) % 7 turns a Calendar weekday into an
	 * index here, so Sunday (1) gives 6 and Monday (2) gives 0.
	 */
	String[] ruleweek = { "MO", "TU", "WE", "TH", "FR", "SA", "SU" };
	private String[] weeks;

	/**
	 * Builds the repeat button label from the REPEAT_* fields: a FREQ-specific phrase with the
	 * interval, then the UNTIL date and the COUNT when present. A FREQ other than the four handled
	 * leaves the phrase empty.
	 */
	private String getrruletitle() {
		String rruletitle = "";
		String repeatday = "";
		if (REPEAT_FREQ.equals("DAILY")) {
			repeatday = getString(R.string.rrule_repeatdaytitle1)
					+ REPEAT_INTERVAL + getString(R.string.rrule_repeatdaytitle2);
		} else if (REPEAT_FREQ.equals("WEEKLY")) {
			repeatday = getString(R.string.rrule_repeatdaytitle1)
					+ REPEAT_INTERVAL + getString(R.string.rrule_repeatweekintervaltitle) + " "
					+ getweekrule();
		} else if (REPEAT_FREQ.equals("MONTHLY")) {
			// For a monthly rule by weekday, the label is taken from eventbegincalendar rather
			// than from the BYDAY text: a begin on the third Wednesday gives month_week_flags[2]
			// and weeks[(4 + 5) % 7], which is weeks[2].
			String[] month_week_flags = getResources().getStringArray(R.array.repeatnoth_week_flags);
			repeatday = getString(R.string.rrule_repeatdaytitle1)
					+ REPEAT_INTERVAL + getString(R.string.rrule_repeatmonthintervaltitle);
			if(!REPEAT_BYDAY.equals("")){
				repeatday+="(" + month_week_flags[eventbegincalendar.get(Calendar.DAY_OF_WEEK_IN_MONTH)-1] 
					+	weeks[(eventbegincalendar.get(Calendar.DAY_OF_WEEK)+5)%7]+")";
			}
		} else if (REPEAT_FREQ.equals("YEARLY")) {
			repeatday = getString(R.string.rrule_repeatdaytitle1)
					+ REPEAT_INTERVAL + getString(R.string.rrule_repeatyear_title);
		}
		
		rruletitle = repeatday;

		// UNTIL is parsed as a UTC time and shown date-only through format3339(true).
		if (!REPEAT_UNTIL.equals("")) {
			Time time = new Time();
			time.timezone = "UTC";
			time.parse(REPEAT_UNTIL);
			rruletitle += " ;" + getString(R.string.rrule_repeat_until_title)
					+ time.format3339(true);
		}

		// A count of 1 is left out of the label, as is an absent count.
		if (!REPEAT_COUNT.equals("") && !(REPEAT_COUNT.equals("1"))) {
			rruletitle += " ;" + getString(R.string.rrule_repeat_count_times)
					+ REPEAT_COUNT+ getString(R.string.rrule_repeatcounttimes);
		}
		return rruletitle;
	}

	/**
	 * Turns a comma-separated BYDAY such as "MO,FR" into localized names joined by commas, here
	 * weeks[0] + "," + weeks[4].
	 */
	private String getweekrule() {
		String weekrule = "";
		String[] weekbodys = REPEAT_BYDAY.split(",");
		for (int i = 0; i < weekbodys.length; i++) {
			if (weekrule.equals("")) {
				weekrule = weeks[getweekid(weekbodys[i])];
			} else {
				weekrule += "," + weeks[getweekid(weekbodys[i])];
			}
		}
		return weekrule;
	}

	/**
	 * Linear search over the seven codes; a code not among them, such as one with a numeric
	 * prefix, returns 0, the Monday entry.
	 */
	private int getweekid(String weekbody) {
		int weekid = 0;
		for (int i = 0; i < 7; i++) {
			if (weekbody.equals(ruleweek[i])) {
				weekid = i;
				break;
			}
		}
		return weekid;
	}

	/**
	 * Loads the edited event's attendees except the organizer and rebuilds one row per attendee
	 * through the same helpers the dialog uses, so peoplechoicelist and the rows match on save.
	 */
	private void initperson() {
		// 参与人
		String attendeevalues[] = new String[] { Attendees.EVENT_ID,
				Attendees.ATTENDEE_NAME, Attendees.ATTENDEE_EMAIL,
				Attendees.ATTENDEE_TYPE, };
		// The event id is concatenated into the selection rather than passed as an argument;
		// editid is an int, so the text is always a plain number.
		Cursor attendeescursor = mainactivity.getContentResolver().query(
				Attendees.CONTENT_URI,
				attendeevalues,
				Attendees.EVENT_ID + " = " + editid + " AND "
						+ Attendees.ATTENDEE_RELATIONSHIP + "!="
						+ Attendees.RELATIONSHIP_ORGANIZER, null, null);
		if (attendeescursor != null) {
			attendeescursor.moveToFirst();
			// Only when at least one attendee exists does the people section open and autocomplete
			// load (handler message 5).
			if (!attendeescursor.isAfterLast()) {
				personlayout.setVisibility(View.VISIBLE);
				persontitletext.setVisibility(View.VISIBLE);
				ImageButton addpersonbtn = (ImageButton) mainscrollview
						.findViewById(R.id.eventaddpersonbtn);
				addpersonbtn.setOnClickListener(new EventControlClickListener());
				auto_text = (AutoCompleteTextView) mainscrollview
						.findViewById(R.id.contacts_auto_text);
				eventhandler.sendEmptyMessage(5);
				while (!attendeescursor.isAfterLast()) {
					String name = attendeescursor.getString(1);
					String num = attendeescursor.getString(2);
					int contacttype = Integer.parseInt(attendeescursor
							.getString(3).toString());
					// Rows with neither a name nor an address are skipped; a name alone becomes a
					// name-only entry.
					if ((!(name == null || name.equals(""))) || ((!(num==null || num.equals(""))))) {
						if ((num==null || num.equals(""))) {
							addeventpeoplefromedit(name);
						} else {
							// setevent writes contacttype into ATTENDEE_TYPE, 0 for email entries
							// and 2 for phone entries, and keeps phone numbers in the email
							// column; so type 0 or 1 reads back as an email entry and any other
							// type as a phone entry.
							if (contacttype == 1 || contacttype==0) {
								addeventemailfromedit(name, num);
							} else {
								addeventpeoplefromedit(name, num);
							}
						}

					}
					attendeescursor.moveToNext();
				}
			} else {
				// The early return closes the cursor itself because the close below is skipped.
				attendeescursor.close();
				return;
			}
			if (attendeescursor != null) {
				attendeescursor.close();

			}
		}

	}

	/**
	 * Inflates the location block the first time and reuses it afterwards, since a ViewStub can be
	 * inflated only once; the locationviewstub null check is the guard. The same steps appear in
	 * the place-button case of EventControlClickListener, which shares that guard.
	 */
	private void initlocation() {
		if (locationviewstub == null) {
			// 控制地点控制按钮
			locationviewstub = (ViewStub) mainscrollview
					.findViewById(R.id.eventlocationviewstub);
			locationcontentlayout = (LinearLayout) locationviewstub.inflate();
			LayoutTransition layouttransition = new LayoutTransition();
			layouttransition.setStartDelay(LayoutTransition.APPEARING, 0);
			layouttransition.setStartDelay(LayoutTransition.CHANGE_APPEARING, 0);
			layouttransition.setStartDelay(LayoutTransition.DISAPPEARING, 0);
			layouttransition.setStartDelay(LayoutTransition.CHANGE_DISAPPEARING, 0);
			locationcontentlayout.setLayoutTransition(layouttransition);
			gotomapbtn = (ImageButton) locationcontentlayout
					.findViewById(R.id.gotomapbtn);
			locationedittext = (EditText) locationcontentlayout
					.findViewById(R.id.locationedittext);
			locationtext = (TextView) locationcontentlayout
					.findViewById(R.id.locationtext);
			ImageButton deletemapbtn = (ImageButton) locationcontentlayout
					.findViewById(R.id.eventdeletemapbtn);
			deletemapbtn.setOnClickListener(new EventControlClickListener());
			gotomapbtn.setOnClickListener(new EventControlClickListener());
			// 地图添加
			choicemaplayout = (FrameLayout) locationcontentlayout
					.findViewById(R.id.choicemaplayout);
			// The map preview is added as a child fragment only when the host reports Google
			// services; otherwise its container is hidden, and the rest of the code treats a
			// hidden container as having no map.
			if (MainActivity.ishasgoogleservice) {
				choicemapfragment = new SupportMapFragment();
				FragmentTransaction transaction = getChildFragmentManager()
						.beginTransaction();
				transaction.add(R.id.choicemaplayout, choicemapfragment);
				transaction.commit();
			}else{
				choicemaplayout.setVisibility(View.GONE);
			}
		}
		locationedittext.setText(locationcontent);
		locationcontentlayout.setVisibility(View.VISIBLE);
	}

	private LinearLayout beginlayout, endlayout;

	/**
	 * Slides each visible child up 300 px while fading it in over 500 ms, staggered 50 ms per
	 * visible child after a 100 ms base, so the third visible child starts at 2 * 50 + 100 = 200
	 * ms. Hidden children are skipped and do not add to the stagger.
	 */
	private void startanim() {
		int childnum = eventcontentlayout.getChildCount();
		int delay = 0;
		for (int i = 0; i < childnum; i++) {
			TranslateAnimation translateini = new TranslateAnimation(0, 0,
					300.0F, 0);
			translateini.setStartOffset(delay * 50 + 100);
			translateini.setDuration(500);
			translateini.setInterpolator(new DecelerateInterpolator());
			AlphaAnimation AlphaAnimationini = new AlphaAnimation(0.0F, 1.0F);
			AlphaAnimationini.setStartOffset(delay * 50 + 100);
			AlphaAnimationini.setDuration(500);
			AlphaAnimationini.setInterpolator(new AccelerateInterpolator());

			AnimationSet animationSetini = new AnimationSet(true);
			animationSetini.addAnimation(translateini);
			animationSetini.addAnimation(AlphaAnimationini);
			if (eventcontentlayout.getChildAt(i).getVisibility() == View.VISIBLE) {
				eventcontentlayout.getChildAt(i).startAnimation(
						animationSetini);
				delay++;
			}
		}
	}

	/**
	 * Handles the place picker started with request code 99. A null result intent returns before
	 * anything changes; result code 0 brings an address with a map preview, result code 1 an
	 * address only.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		isinactivity = true;
		if (data == null)
			return;
		// 如果是返回
		if (requestCode == 99) {
			// 如果是返回地图类型
			String address;
			if (resultCode == 0) {
				// The map object can still be null here, in which case the preview keeps no
				// listeners or marker but the address is still shown.
				choicemap = choicemapfragment.getMap();
				if (choicemap != null) {
					// Tapping the preview or its marker opens the picker again with the current
					// color and padding; the marker listener returns false so the map's default
					// marker handling also runs.
					choicemap
							.setOnMapClickListener(new OnMapClickListener() {
								@Override
								public void onMapClick(LatLng point) {
									// 对地图的监听，用于更新
									Intent intent = new Intent();
									intent.putExtra("colorflag", colorflag);
									intent.putExtra("padding", paddingtop);
									intent.setClass(getActivity(),
											ChoiceMapFragmentActivity.class);
									startActivityForResult(intent, 99);
									getActivity().overridePendingTransition(
											R.anim.in_from_right,
											R.anim.out_to_left);
								}
							});
					choicemap
							.setOnMarkerClickListener(new OnMarkerClickListener() {
								@Override
								public boolean onMarkerClick(Marker marker) {
									Intent intent = new Intent();
									intent.putExtra("colorflag", colorflag);
									intent.putExtra("padding", paddingtop);
									intent.setClass(getActivity(),
											ChoiceMapFragmentActivity.class);
									startActivityForResult(intent, 99);
									getActivity().overridePendingTransition(
											R.anim.in_from_right,
											R.anim.out_to_left);
									return false;
								}
							});
					// The preview is static: location layer, controls and every gesture are turned
					// off so taps only reach the listeners above.
					choicemap.setMyLocationEnabled(false);
					UiSettings mapuiset = choicemap.getUiSettings();
					mapuiset.setZoomControlsEnabled(false);
					mapuiset.setCompassEnabled(false);
					mapuiset.setMyLocationButtonEnabled(false);
					mapuiset.setScrollGesturesEnabled(false);
					mapuiset.setZoomGesturesEnabled(false);
					mapuiset.setTiltGesturesEnabled(false);
					mapuiset.setRotateGesturesEnabled(false);
				}
				// Missing coordinate extras default to 0; the camera below then centres on 0,0.
				address = data.getStringExtra("address");
				locationcontent = address;
				locationx = data.getDoubleExtra("locationx", 0);
				locationy = data.getDoubleExtra("locationy", 0);
				locationedittext.setVisibility(View.GONE);
				locationtext.setVisibility(View.VISIBLE);
				locationtext.setText(address);

				choicemaplayout.setVisibility(View.VISIBLE);
				CameraPosition LOCATION = new CameraPosition.Builder()
						.target(new LatLng(locationx, locationy)).zoom(14.5f)
						.bearing(0).tilt(0).build();
				CameraUpdateFactory.newCameraPosition(LOCATION);
				if (choicemap != null) {
					choicemap.animateCamera(
							CameraUpdateFactory.newCameraPosition(LOCATION),
							null);
					// Clearing first keeps only the newly chosen place marked.
					choicemap.clear();
					LatLng point = new LatLng(locationx, locationy);
					choicemap.addMarker(new MarkerOptions().position(point)
							.draggable(false));
				}
			} else if (resultCode == 1) {
				// No preview here: the address replaces the typed text and is also shown in the
				// read-only view.
				address = data.getStringExtra("address");
				locationcontent = address;
				locationx = data.getDoubleExtra("locationx", 0);
				locationy = data.getDoubleExtra("locationy", 0);
				locationedittext.setVisibility(View.GONE);
				locationtext.setVisibility(View.VISIBLE);
				locationedittext.setText(address);
				locationtext.setText(address);
			}
		}
	}

	/**
	 * Rebuilds one reminder row per stored Reminders row and maps each stored minute count to a
	 * spinner index using the table below.
	 */
	private void editinitremind() {
		String remindsvalues[] = new String[] { Reminders.MINUTES, };
		Cursor remindcursor = getActivity().getContentResolver().query(
				Reminders.CONTENT_URI, remindsvalues, Reminders.EVENT_ID + " = " + editid,
				null, null);
		remindcursor.moveToFirst();
		remindlayoutlist = new ArrayList<LinearLayout>();
		int remindnum = remindcursor.getCount();
		int[] valuesoftime = new int[7];
		// These bounds are spinner indices 1..6, the minutes setevent writes for each index.
		valuesoftime[1] = 10;
		valuesoftime[2] = 30;
		valuesoftime[3] = 60;
		valuesoftime[4] = 120;
		valuesoftime[5] = 360;
		valuesoftime[6] = 1440;
		// A stored value picks the first table entry at or above it: 45 minutes lies in (30, 60],
		// so index 3. 0 selects index 0, and a value above 1440 or below 0 matches nothing and
		// keeps index 1.
		if (remindnum > 0) {
			for (int i = 0; i < remindnum; i++) {
				remindcursor.moveToPosition(i);
				LinearLayout remindlayout = (LinearLayout) inflater.inflate(
						R.layout.eventremindlayout, null);
				Spinner advancespinner = (Spinner) remindlayout
						.findViewById(R.id.advancespinner);
				ImageButton deleteremindbtn = (ImageButton) remindlayout
						.findViewById(R.id.deleteeventremind);
				deleteremindbtn.setOnClickListener(new DeleteRemindBtnListener());
				ArrayAdapter<CharSequence> advanceadapter = ArrayAdapter
						.createFromResource(context,
								R.array.eventadvancestring,
								R.layout.alarmcreatespinneritem);
				advanceadapter
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				advancespinner.setAdapter(advanceadapter);
				int remindtime = remindcursor.getInt(0);
				int timemode = 1;
				if ((remindtime == 0)) {
					timemode = 0;
				} else {
					for (int j = 0; j < 6; j++) {
						if (remindtime > valuesoftime[j]
								&& remindtime <= valuesoftime[j + 1]) {
							timemode = j + 1;
						}
					}
				}
				advancespinner.setSelection(timemode);
				// Reminder rows go in after the first six children of the content layout;
				// addeventremind uses the same offset of 6, and attendee rows follow at offset 8
				// past the reminders, so these numbers depend on the child order of
				// eventcreatelayout.
				eventcontentlayout.addView(remindlayout, i + 6);
				remindlayoutlist.add(remindlayout);
			}
		}
		remindcursor.close();
		// The limit of five reminders is also enforced by addeventremind and by the delete
		// listener.
		if (remindnum >= 5) {
			event_reminder_btn.setVisibility(View.GONE);
		}
		if (remindnum == 0) {
			remindtitletext.setVisibility(View.GONE);
		} else {
			remindtitletext.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The accept item saves only when the title field is not empty; an empty title shows a toast
	 * and keeps the screen open.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.choicecolor) {
			showcolorflagdialog();
		} else if (item.getItemId() == R.id.eventaccept) {
			eventcontent = eventcontentedit.getText().toString();
			if (eventcontent.equals("")) {
				Toast.makeText(context,
						getString(R.string.eventcontentnotnull),
						Toast.LENGTH_LONG).show();
			} else {
				setevent();
			}
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Adds a reminder row preset to index 1, which setevent saves as 10 minutes. The row is
	 * inserted at the current count plus 6 before it is added to the list, so it lands after the
	 * existing reminder rows.
	 */
	private void addeventremind() {
		if (remindlayoutlist == null) {
			remindlayoutlist = new ArrayList<LinearLayout>();
		}
		if (remindtitletext.getVisibility() == View.GONE) {
			remindtitletext.setVisibility(View.VISIBLE);
		}
		LinearLayout remindlayout = (LinearLayout) inflater.inflate(
				R.layout.eventremindlayout, null);
		Spinner reminderspinner = (Spinner) remindlayout
				.findViewById(R.id.advancespinner);
		ImageButton deleteremindbtn = (ImageButton) remindlayout
				.findViewById(R.id.deleteeventremind);
		deleteremindbtn.setOnClickListener(new DeleteRemindBtnListener());
		ArrayAdapter<CharSequence> advanceadapter = ArrayAdapter
				.createFromResource(context, R.array.eventadvancestring,
						R.layout.alarmcreatespinneritem);
		advanceadapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		reminderspinner.setAdapter(advanceadapter);
		reminderspinner.setSelection(1);
		// Using the list size before the add keeps the new row directly below the last reminder.
		eventcontentlayout.addView(remindlayout, remindlayoutlist.size() + 6);

		remindlayoutlist.add(remindlayout);
		if (remindlayoutlist.size() >= 5) {
			event_reminder_btn.setVisibility(View.GONE);
		}
	}

	/**
	 * Loads the calendars the user owns on a worker thread, keeps those enabled in preferences
	 * (keyed by display name, enabled when absent) and those matching the fixed app display name,
	 * then picks the initial selection and fills the account spinner on the UI thread.
	 */
	private void initaccount() {
		Thread initthread = new Thread(new Runnable() {
			@Override
			public void run() {
				// 初始化账户
				SharedPreferences preferences = getActivity()
						.getSharedPreferences("com.zentarel.alarm_preferences",
								Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
				String titlevalues[] = new String[] { Calendars._ID,
						Calendars.ACCOUNT_NAME, Calendars.CALENDAR_DISPLAY_NAME,
						Calendars.CALENDAR_COLOR, Calendars.ACCOUNT_TYPE, };
				Cursor titlecursor = context.getContentResolver().query(
						Calendars.CONTENT_URI, titlevalues,
						Calendars.CALENDAR_ACCESS_LEVEL + " = "
								+ Calendars.CAL_ACCESS_OWNER, null, null);
				// Flat list of four values per calendar: id, account name, color, account type;
				// the loop below reads it back with stride 4.
				ArrayList<Object> alist = new ArrayList<Object>();
				if (titlecursor != null) {
					titlecursor.moveToFirst();
					while (!titlecursor.isAfterLast()) {
						if (preferences.getBoolean(
								titlecursor.getString(2), true)||titlecursor.getString(2).equals("Alarmone")) {
							alist.add(titlecursor.getInt(0));
							alist.add(titlecursor.getString(1));
							alist.add(titlecursor.getInt(3));
							alist.add(titlecursor.getString(4));
						}

						titlecursor.moveToNext();
					}
					titlecursor.close();
					int accountnum = alist.size() / 4;
					calendarids = new int[accountnum];
					accountnames = new String[accountnum];
					accountcolors = new int[accountnum];
					accounttypes = new String[accountnum];
					for (int i = 0; i < accountnum; i++) {
						calendarids[i] = (Integer) alist.get(i * 4);
						accountnames[i] = alist.get(i * 4 + 1).toString();
						accountcolors[i] = (Integer) alist.get(i * 4 + 2);
						accounttypes[i] = alist.get(i * 4 + 3).toString();
						// Creating selects the last calendar of type com.google; editing selects
						// the calendar whose id equals the loaded event's.
						if (action == 0) {
							if (accounttypes[i].equals("com.google")) {
								calendarid = i;
							}
						} else {
							if (calendarids[i] == editcalendarid) {
								calendarid = i;
							}
						}
					}
					// Falls back to an account name equal to CALENDAR_DISPLAY_NAME; if nothing
					// matches, calendarid stays -1.
					if(calendarid==-1){
						for(int i=0;i<accountnum;i++){
							if(accountnames[i].equals(CALENDAR_DISPLAY_NAME)){
								calendarid=i;
							}
						}
					}
				}
				// accountnames is null when the query returned no cursor, and then the spinner
				// stays empty.
				if (isinactivity&&getActivity()!=null&&accountnames!=null) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ArrayAdapter<String> accountadapter = new ArrayAdapter<String>(
									context, R.layout.alarmcreatespinneritem,
									accountnames);
							accountadapter
									.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
							accountspinner.setAdapter(accountadapter);
							accountspinner.setSelection(calendarid);
							accountspinner
									.setOnItemSelectedListener(new AccountSelectListener());
						}
					});

				}

			}
		});
		initthread.start();
	}

	/**
	 * Builds the time-type labels on a worker thread from now, or from quicktime in quick-create
	 * mode, then fills the spinner on the UI thread and attaches its listener.
	 */
	private void initeventtimetypespinner() {
		Thread initthread = new Thread(new Runnable() {
			@Override
			public void run() {
				eventtimewordtoSpan = new Spannable[10];
				Calendar calendar = Calendar.getInstance();
				if (isquickcreate) {
					calendar.setTimeInMillis(quicktime);
				}
				// The start hour is kept to judge whether each shifted time falls today or
				// tomorrow.
				int hour = calendar.get(Calendar.HOUR_OF_DAY);
				long time = calendar.getTimeInMillis();
				eventtimewordtoSpan[9] = new SpannableString(
						eventtimetypestrings[9]);
				eventtimewordtoSpan[7] = new SpannableString(tomorrowtime1);
				eventtimewordtoSpan[8] = new SpannableString(tomorrowtime2);
				// Each label gets the shifted time and a marker; the marker is today when the
				// shifted hour is at or after the start hour. At 22:30, +1 hour gives 23:30, 23 >=
				// 22, today; +2 hours gives 00:30, 0 < 22, tomorrow.
				for (int i = 0; i < 7; i++) {
					switch (i) {
					case 0:
						calendar.setTimeInMillis(1 * 3600000L + time);
						break;
					case 1:
						calendar.setTimeInMillis(2 * 3600000L + time);
						break;
					case 2:
						calendar.setTimeInMillis(3 * 3600000L + time);
						break;
					case 3:
						calendar.setTimeInMillis(4 * 3600000L + time);
						break;
					case 4:
						calendar.setTimeInMillis(5 * 3600000L + time);
						break;
					case 5:
						calendar.setTimeInMillis(6 * 3600000L + time);
						break;
					case 6:
						calendar.setTimeInMillis(12 * 3600000L + time);
						break;
					default:
						break;
					}
					// Labels are appended in place; onCreateView reloads the array from resources
					// each time, so text never doubles.
					eventtimetypestrings[i] = eventtimetypestrings[i]
							+ " ("
							+ (calendar.get(Calendar.HOUR_OF_DAY) >= hour ? todaystring
									: tomorrowstring) + " "
							+ dfhm.format(calendar.getTime()) + ")";
					eventtimewordtoSpan[i] = new SpannableString(
							eventtimetypestrings[i]);
				}
				// The array is cleared once the Spannables hold the labels.
				eventtimetypestrings = null;
				if (isinactivity&&getActivity()!=null){
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ArrayAdapter<Spannable> eventtimetypeadapter = new ArrayAdapter<Spannable>(
									context, R.layout.alarmcreatespinneritem,
									eventtimewordtoSpan);
							eventtimetypeadapter
									.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
							timetypespinner.setAdapter(eventtimetypeadapter);
							// A new event starts on +1 hour; an edit or a quick create starts on
							// the custom entry so its own times show.
							if (action == 0) {
								timetypespinner
										.setSelection(0);
							} else {
								timetypespinner
										.setSelection(9);
							}
							if(isquickcreate){
								timetypespinner.setSelection(9);
							}
							// The listener is attached after setSelection, yet the spinner still
							// reports its selection once laid out, which is the first call the
							// edittimeset flag in case 9 absorbs.
							timetypespinner
									.setOnItemSelectedListener(new EventTimeSpinnerSelectListener());

						}
					});
				}

			}
		});
		initthread.start();
	}

	/**
	 * Brings everything that hangs on the begin date up to date: the monthly weekday rule, the
	 * label, the end time and all four date and time buttons.
	 */
	private void initrepeatspinner() {
		// A monthly rule by weekday follows the new begin date: a begin on the third Tuesday gives
		// BYDAY=3TU, and a fifth occurrence is stored as -1, so a fifth Friday gives BYDAY=-1FR.
		if (REPEAT_FREQ.equals("MONTHLY") && !REPEAT_BYDAY.equals("")) {
			int date = eventbegincalendar.get(Calendar.DAY_OF_WEEK);
			int indexweek = (date + 5) % 7;
			int mouth_week_flag = eventbegincalendar.get(Calendar.DAY_OF_WEEK_IN_MONTH);
			if(mouth_week_flag==5){
				mouth_week_flag = -1;
			}
			REPEAT_BYDAY = mouth_week_flag+ ruleweek[indexweek];
			// Swaps only the BYDAY value and leaves the other rule parts as they are.
			rrule = rrule.replaceAll("BYDAY=[^;]*", "BYDAY=" + REPEAT_BYDAY);
			if(repeatcontentbtn!=null){
				repeatcontentbtn.setText(getrruletitle());
			}
		}
		Thread initthread = new Thread(new Runnable() {

			@Override
			public void run() {
				// With no begin yet, the default is tomorrow at the current time, ending one hour
				// later.
				if (eventbegincalendar == null) {
					eventbegincalendar = Calendar.getInstance();
					eventbegincalendar.set(Calendar.DATE,
							eventbegincalendar.get(Calendar.DATE) + 1);
					eventendcalendar = Calendar.getInstance();
					eventendcalendar
							.setTimeInMillis(eventbegincalendar
									.getTimeInMillis() + 1 * 3600000L);
				}
				// Keeps the event non-empty: an end at or before the begin moves to one hour after
				// it.
				if (eventbegincalendar.getTimeInMillis() >= eventendcalendar
						.getTimeInMillis()) {
					eventendcalendar
							.setTimeInMillis(eventbegincalendar
									.getTimeInMillis() + 1 * 3600000L);
				}

				if (isinactivity&&getActivity()!=null) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							begindatebtn.setText(DateFormat.getDateInstance(
									DateFormat.FULL).format(
									eventbegincalendar.getTime()));
							begintimebtn.setText(dfhm.format(eventbegincalendar
									.getTime()));
							enddatebtn.setText(DateFormat.getDateInstance(
									DateFormat.FULL).format(
									eventendcalendar.getTime()));
							endtimebtn.setText(dfhm.format(eventendcalendar
									.getTime()));
						}
					});
				}

			}
		});
		initthread.start();
	}

	/**
	 * Message codes: 0 scrolls down 800 px, 1 sets up the full map, 3 reruns initrepeatspinner, 4
	 * focuses the title and toggles the keyboard, 5 loads the autocomplete list.
	 */
	private Handler eventhandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				mainscrollview.smoothScrollBy(0, 800);
				break;
			case 1:
				setUpMapIfNeeded();
				break;
			case 3:
				initrepeatspinner();
				break;
			case 4:
				eventcontentedit.requestFocus();
				InputMethodManager inputManager = (InputMethodManager)eventcontentedit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				break;
			case 5:
				set_completeadapter();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Takes the map from its fragment once and configures it only when the map is ready; a null
	 * map leaves mMap null so a later call tries again.
	 */
	private void setUpMapIfNeeded() {
		if (mMap == null) {
			mMap = showmapfragment.getMap();
			if (mMap != null) {
				setUpMap();
			}
		}
	}

	/**
	 * Picks the best enabled provider for coarse, low-power use once, then reads its last known
	 * location each call. Any exception, such as no enabled provider, is dropped and leaves
	 * mylocation as it was.
	 */
	private void getlocation() {
		if (locationManager == null) {
			locationManager = (LocationManager) getActivity()
					.getSystemService(Context.LOCATION_SERVICE);
			Criteria criteria = new Criteria();
			criteria.setAccuracy(Criteria.ACCURACY_COARSE);
			criteria.setAltitudeRequired(false);
			criteria.setBearingRequired(false);
			// 是否有花销
			criteria.setCostAllowed(true);
			criteria.setPowerRequirement(Criteria.POWER_LOW);
			criteria.setSpeedRequired(false);
			// 获取最合适的位置提供者
			currentProvider = locationManager.getBestProvider(criteria, true);
		}
		try {
			if (locationManager != null) {
				mylocation = locationManager.getLastKnownLocation(currentProvider);
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Makes the full map interactive, pads it like the content, routes taps to
	 * MyChoiceMapClickClickListener and centres on the last known location at zoom 14.5 when one
	 * exists.
	 */
	private void setUpMap() {
		getlocation();
		mMap.setMyLocationEnabled(true);
		mMap.setPadding(0, paddingtop, 0, paddingbottom);
		mUiSettings = mMap.getUiSettings();
		mUiSettings.setZoomControlsEnabled(false);
		mUiSettings.setCompassEnabled(true);
		mUiSettings.setMyLocationButtonEnabled(true);
		mUiSettings.setScrollGesturesEnabled(true);
		mUiSettings.setZoomGesturesEnabled(true);
		mUiSettings.setTiltGesturesEnabled(true);
		mUiSettings.setRotateGesturesEnabled(true);
		mMap.setOnMapClickListener(new MyChoiceMapClickClickListener());
		try {
			if (mylocation != null) {
				CameraPosition LOCATION = new CameraPosition.Builder()
						.target(new LatLng(mylocation.getLatitude(),
								mylocation.getLongitude())).zoom(14.5f).bearing(0)
						.tilt(0).build();
				CameraUpdateFactory.newCameraPosition(LOCATION);
				if (mMap != null) {
					mMap.animateCamera(
							CameraUpdateFactory.newCameraPosition(LOCATION),
							null);
				}
			}
		} catch (Exception e) {

		}

	}

	/**
	 * Stores the spinner position, which setevent uses to index the calendar arrays.
	 */
	private class AccountSelectListener implements OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			calendarid = position;
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}
	}

	/**
	 * Turns a time-type choice into begin and end times and shows or hides the date and time
	 * buttons. Entries 0..8 always end one hour after the begin, and entries 0..6 are measured
	 * from now rather than from quicktime.
	 */
	private class EventTimeSpinnerSelectListener implements
			OnItemSelectedListener {
		/**
		 * Ensures both Calendars exist before any selection, because later code only calls setters
		 * on them.
		 */
		public EventTimeSpinnerSelectListener() {
			if (eventbegincalendar == null) {
				eventbegincalendar = Calendar.getInstance();
			}
			if (eventendcalendar == null) {
				eventendcalendar = Calendar.getInstance();
			}

		}

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			switch (position) {
			// Entries 0..6 start 1, 2, 3, 4, 5, 6 or 12 hours from now and all end one hour after
			// the begin.
			case 0:
				eventbegincalendar = Calendar.getInstance();
				eventbegincalendar
						.setTimeInMillis(eventbegincalendar.getTimeInMillis()
								+ 1 * 3600000L);
				eventendcalendar
						.setTimeInMillis(eventbegincalendar.getTimeInMillis()
								+ 1 * 3600000L);
				break;
			case 1:
				eventbegincalendar = Calendar.getInstance();
				eventbegincalendar
						.setTimeInMillis(eventbegincalendar.getTimeInMillis()
								+ 2 * 3600000L);
				// 默认为一小时事件
				eventendcalendar
						.setTimeInMillis(eventbegincalendar.getTimeInMillis()
								+ 1 * 3600000L);
				break;
			case 2:
				eventbegincalendar = Calendar.getInstance();
				eventbegincalendar
						.setTimeInMillis(eventbegincalendar.getTimeInMillis()
								+ 3 * 3600000L);
				eventendcalendar
						.setTimeInMillis(eventbegincalendar.getTimeInMillis()
								+ 1 * 3600000L);
				break;
			case 3:
				eventbegincalendar = Calendar.getInstance();
				eventbegincalendar
						.setTimeInMillis(eventbegincalendar.getTimeInMillis()
								+ 4 * 3600000L);
				eventendcalendar
						.setTimeInMillis(eventbegincalendar.getTimeInMillis()
								+ 1 * 3600000L);
				break;
			case 4:
				eventbegincalendar = Calendar.getInstance();
				eventbegincalendar
						.setTimeInMillis(eventbegincalendar.getTimeInMillis()
								+ 5 * 3600000L);
				eventendcalendar
						.setTimeInMillis(eventbegincalendar.getTimeInMillis()
								+ 1 * 3600000L);
				break;
			case 5:
				eventbegincalendar = Calendar.getInstance();
				eventbegincalendar
						.setTimeInMillis(eventbegincalendar.getTimeInMillis()
								+ 6 * 3600000L);
				eventendcalendar
						.setTimeInMillis(eventbegincalendar.getTimeInMillis()
								+ 1 * 3600000L);
				break;
			case 6:
				eventbegincalendar = Calendar.getInstance();
				eventbegincalendar
						.setTimeInMillis(eventbegincalendar.getTimeInMillis()
								+ 12 * 3600000L);
				eventendcalendar
						.setTimeInMillis(eventbegincalendar.getTimeInMillis()
								+ 1 * 3600000L);
				break;
			case 7:
				eventbegincalendar = Calendar.getInstance();
				// Tomorrow at 9:00 (case 7) or 14:00 (case 8); set with five fields leaves seconds
				// and milliseconds as they were taken from now.
				eventbegincalendar.set(eventbegincalendar.get(Calendar.YEAR),
						eventbegincalendar.get(Calendar.MONTH),
						eventbegincalendar.get(Calendar.DATE) + 1, 9, 0);
				eventendcalendar
						.setTimeInMillis(eventbegincalendar.getTimeInMillis()
								+ 1 * 3600000L);
				break;
			case 8:
				eventbegincalendar = Calendar.getInstance();
				eventbegincalendar.set(eventbegincalendar.get(Calendar.YEAR),
						eventbegincalendar.get(Calendar.MONTH),
						eventbegincalendar.get(Calendar.DATE) + 1, 14, 0);
				eventendcalendar
						.setTimeInMillis(eventbegincalendar.getTimeInMillis()
								+ 1 * 3600000L);
				break;
			case 9:
				// In edit mode the first selection of the custom entry only sets the flag, so the
				// loaded times survive; later selections, and a quick create, reset the begin to
				// now or quicktime with a one-hour end.
				if (!edittimeset && action != 0) {
					edittimeset = true;
				} else {
					eventbegincalendar = Calendar.getInstance();
					if (isquickcreate) {
						eventbegincalendar.setTimeInMillis(quicktime);
					}
					eventendcalendar
							.setTimeInMillis(eventbegincalendar
									.getTimeInMillis() + 1 * 3600000L);
					break;
				}

			default:
				break;
			}
			// The custom entry reveals and labels the four buttons; when the repeat row shows,
			// message 3 reruns initrepeatspinner one second later.
			if (position == 9) {
				eventtimesetlayout.setVisibility(View.VISIBLE);
				begindatebtn.setText(DateFormat.getDateInstance(
						DateFormat.FULL).format(eventbegincalendar.getTime()));
				begintimebtn.setText(dfhm.format(eventbegincalendar.getTime()));
				enddatebtn.setText(DateFormat.getDateInstance(
						DateFormat.FULL).format(eventendcalendar.getTime()));
				endtimebtn.setText(dfhm.format(eventendcalendar.getTime()));
				if (eventrepeatlayout != null
						&& eventrepeatlayout.getVisibility() == View.VISIBLE)
				{
					Message message = new Message();
					message.what = 3;
					eventhandler.sendMessageDelayed(message,
							1000L);
				}
			} else if (eventtimesetlayout.getVisibility() == View.VISIBLE) {
				// Switching away from the custom entry hides the buttons and also queues the
				// delayed repeat refresh.
				eventtimesetlayout.setVisibility(View.GONE);
				if (eventrepeatlayout != null
						&& eventrepeatlayout.getVisibility() == View.VISIBLE) {
					Message message = new Message();
					message.what = 3;
					eventhandler.sendMessageDelayed(message,
							1000L);
				}
			} else {
				// When the buttons were already hidden, the repeat refresh runs at once.
				if (eventrepeatlayout != null
						&& eventrepeatlayout.getVisibility() == View.VISIBLE) {
					initrepeatspinner();
				}
			}

		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}

	}

	/**
	 * Adds a row for the map the caller has just appended to peoplechoicelist; it reads that map
	 * back at index peoplenum, so the list must hold exactly peoplenum entries before the append.
	 */
	private void addeventpeoplefromlist() {
		if (peoplechoicelist == null) {
			peoplechoicelist = new ArrayList<HashMap<String, String>>();
		}
		if (peoplelayoutlist == null) {
			peoplelayoutlist = new ArrayList<LinearLayout>();
		}
		LinearLayout peopleitem = (LinearLayout) inflater.inflate(
				R.layout.eventpeopleitem, null);
		ImageButton deletebtn = (ImageButton) peopleitem
				.findViewById(R.id.eventpeopledeletebtn);
		TextView nametextview = (TextView) peopleitem
				.findViewById(R.id.eventpeoplenametitle);
		TextView numtextview = (TextView) peopleitem
				.findViewById(R.id.eventpeoplenum);
		HashMap<String, String> map = peoplechoicelist.get(peoplenum);
		nametextview.setText(map.get("peopleName").toString());
		numtextview.setText(map.get("phoneNum").toString());
		deletebtn.setOnClickListener(new DeletePeopleClickListener());
		peopleitem.setTag(peoplenum);
		peoplelayoutlist.add(peopleitem);
		// Attendee rows sit past the reminder rows plus eight fixed children, in attendee order.
		eventcontentlayout.addView(peopleitem, remindlayoutlist.size() + 8
				+ peoplenum, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		peoplenum++;
		peopleflag++;
	}

	/**
	 * Name-only attendee: phoneNum and phoneEmail are empty, contacttype is 2, and the number view
	 * is hidden.
	 */
	private void addeventpeoplefromedit(String peoplename) {
		if (peoplechoicelist == null) {
			peoplechoicelist = new ArrayList<HashMap<String, String>>();
		}
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("peopleName", peoplename);
		map.put("phoneNum", "");
		map.put("contacttype", "2");
		map.put("phoneEmail", "");
		peoplechoicelist.add(map);

		if (peoplelayoutlist == null) {
			peoplelayoutlist = new ArrayList<LinearLayout>();
		}
		LinearLayout peopleitem = (LinearLayout) inflater.inflate(
				R.layout.eventpeopleitem, null);
		ImageButton deletebtn = (ImageButton) peopleitem
				.findViewById(R.id.eventpeopledeletebtn);
		TextView nametextview = (TextView) peopleitem
				.findViewById(R.id.eventpeoplenametitle);
		TextView numtextview = (TextView) peopleitem
				.findViewById(R.id.eventpeoplenum);
		nametextview.setText(peoplename);
		numtextview.setVisibility(View.GONE);
		deletebtn.setOnClickListener(new DeletePeopleClickListener());
		peopleitem.setTag(peoplenum);
		peoplelayoutlist.add(peopleitem);
		eventcontentlayout.addView(peopleitem, remindlayoutlist.size() + 8
				+ peoplenum, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		peoplenum++;
		peopleflag++;
	}

	/**
	 * Phone attendee: the number goes into both phoneNum and phoneEmail, because setevent writes
	 * phoneEmail into the attendee's email column.
	 */
	private void addeventpeoplefromedit(String peoplename, String phonemun) {
		if (peoplechoicelist == null) {
			peoplechoicelist = new ArrayList<HashMap<String, String>>();
		}
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("peopleName", peoplename);
		map.put("phoneNum", phonemun);
		map.put("contacttype", "2");
		map.put("phoneEmail", phonemun + "");
		if (peoplelayoutlist == null) {
			peoplelayoutlist = new ArrayList<LinearLayout>();
		}
		peoplechoicelist.add(map);

		LinearLayout peopleitem = (LinearLayout) inflater.inflate(
				R.layout.eventpeopleitem, null);
		ImageButton deletebtn = (ImageButton) peopleitem
				.findViewById(R.id.eventpeopledeletebtn);
		TextView nametextview = (TextView) peopleitem
				.findViewById(R.id.eventpeoplenametitle);
		TextView numtextview = (TextView) peopleitem
				.findViewById(R.id.eventpeoplenum);
		nametextview.setText(peoplename);
		numtextview.setText(phonemun);
		deletebtn.setOnClickListener(new DeletePeopleClickListener());
		peopleitem.setTag(peoplenum);
		peoplelayoutlist.add(peopleitem);
		eventcontentlayout.addView(peopleitem, remindlayoutlist.size() + 8
				+ peoplenum, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		peoplenum++;
		peopleflag++;
	}

	/**
	 * Adds the checked row of the email list to the attendees; the map appended is the same object
	 * held by emailshowlist.
	 */
	private void addeventemailfromlist() {
		if (peoplechoicelist == null) {
			peoplechoicelist = new ArrayList<HashMap<String, String>>();
		}
		HashMap<String, String> map = emailshowlist.get(emailid);
		peoplechoicelist.add(map);
		if (peoplelayoutlist == null) {
			peoplelayoutlist = new ArrayList<LinearLayout>();
		}
		LinearLayout peopleitem = (LinearLayout) inflater.inflate(
				R.layout.eventpeopleitem, null);
		ImageView deletebtn = (ImageView) peopleitem
				.findViewById(R.id.eventpeopledeletebtn);
		TextView nametextview = (TextView) peopleitem
				.findViewById(R.id.eventpeoplenametitle);
		TextView numtextview = (TextView) peopleitem
				.findViewById(R.id.eventpeoplenum);
		nametextview.setText(map.get("peopleName"));
		numtextview.setText(map.get("phoneEmail"));
		deletebtn.setOnClickListener(new DeletePeopleClickListener());
		peopleitem.setTag(Integer.valueOf(peoplenum));
		peoplelayoutlist.add(peopleitem);
		eventcontentlayout.addView(peopleitem, remindlayoutlist.size() + 8
				+ peoplenum, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		peoplenum++;
		peopleflag++;
	}

	/**
	 * Manual or autocompleted email attendee with contacttype 0, which initperson maps back to an
	 * email entry on the next load.
	 */
	private void addeventemailfromedit(String nametext, String mailtext) {
		if (peoplechoicelist == null) {
			peoplechoicelist = new ArrayList<HashMap<String, String>>();
		}

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("peopleName", nametext);
		map.put("phoneEmail", mailtext);
		map.put("phoneNum", "");
		map.put("contacttype", "0");
		peoplechoicelist.add(map);
		if (peoplelayoutlist == null) {
			peoplelayoutlist = new ArrayList<LinearLayout>();
		}
		LinearLayout peopleitem = (LinearLayout) inflater.inflate(
				R.layout.eventpeopleitem, null);
		ImageView deletebtn = (ImageView) peopleitem
				.findViewById(R.id.eventpeopledeletebtn);
		TextView nametextview = (TextView) peopleitem
				.findViewById(R.id.eventpeoplenametitle);
		TextView numtextview = (TextView) peopleitem
				.findViewById(R.id.eventpeoplenum);
		nametextview.setText(nametext);
		numtextview.setText(mailtext);
		deletebtn.setOnClickListener(new DeletePeopleClickListener());
		peopleitem.setTag(Integer.valueOf(peoplenum));
		peoplelayoutlist.add(peopleitem);
		eventcontentlayout.addView(peopleitem, remindlayoutlist.size() + 8
				+ peoplenum, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		peoplenum++;
		peopleflag++;
	}

	/**
	 * Two fixed pages for the people dialog, phones and emails. The constructor assigns the
	 * fragment's manual-entry fields and creates both list adapters, whose constructors start
	 * their loading threads.
	 */
	private class ContactPagerAdapter extends PagerAdapter {
		private List<View> viewlist = new ArrayList<View>();
		private ListView contactslistview, emaillistview;
		/**
		 * Page titles for the tab indicator, read from resources when the adapter is built.
		 */
		private String[] pagertitles = new String[] {
				getString(R.string.telephone), getString(R.string.email) };

		public ContactPagerAdapter(Context mcontext) {
			LinearLayout phonecontactlayout = (LinearLayout) inflater.inflate(
					R.layout.eventchoicephonelayout, null);
			LinearLayout emailcontactlayout = (LinearLayout) inflater.inflate(
					R.layout.eventchoicemaillayout, null);
			LayoutTransition layouttransition = new LayoutTransition();
			phonecontactlayout.setLayoutTransition(layouttransition);
			LayoutTransition emaillayout = new LayoutTransition();
			emailcontactlayout.setLayoutTransition(emaillayout);
			selfphonenametext = (EditText) phonecontactlayout
					.findViewById(R.id.selfphonenametext);
			selfphonenumtext = (EditText) phonecontactlayout
					.findViewById(R.id.selfphonenumtext);
			selfemailnametext = (EditText) emailcontactlayout
					.findViewById(R.id.selfemailnametext);
			selfemailaddresstext = (EditText) emailcontactlayout
					.findViewById(R.id.selfemailaddresstext);
			viewlist.add(phonecontactlayout);
			viewlist.add(emailcontactlayout);
			selfphonelayout = (LinearLayout) phonecontactlayout
					.findViewById(R.id.selfphonelayout);
			selfemaillayout = (LinearLayout) emailcontactlayout
					.findViewById(R.id.selfemaillayout);
			contactslistview = (ListView) phonecontactlayout
					.findViewById(R.id.contactslistview);
			emaillistview = (ListView) emailcontactlayout
					.findViewById(R.id.emaillistview);
			msncontactadapter = new ContactAdapter(mcontext);
			contactslistview.setAdapter(msncontactadapter);
			emailadapter = new EmailAdapter(mcontext);
			emaillistview.setAdapter(emailadapter);
			contactslistview
					.setOnItemClickListener(new MyContactItemClickListener(0));
			emaillistview
					.setOnItemClickListener(new MyContactItemClickListener(1));

		}

		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == ((View) object);
		}

		/**
		 * Uses the View-container variants of the PagerAdapter callbacks; each page view is
		 * created once in the constructor and only added and removed here.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(viewlist.get(position));
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(viewlist.get(position));
			return viewlist.get(position);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return pagertitles[position];
		}

	}

	/**
	 * flag 0 tracks the phone list and any other value the email list; the position is stored and
	 * the list redrawn so only that row's radio button is checked.
	 */
	private class MyContactItemClickListener implements OnItemClickListener {
		int flag = 0;

		public MyContactItemClickListener(int flag) {
			this.flag = flag;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (flag == 0) {
				msncontactid = position;
				msncontactadapter.notifyDataSetChanged();
			} else {
				emailid = position;
				emailadapter.notifyDataSetChanged();
			}

		}

	}

	/**
	 * Lists contacts' phone numbers with a radio button on the checked row. Its thread loads them
	 * sorted by display name, then swaps peopleshowlist and invalidates the list on the UI thread.
	 */
	private class ContactAdapter extends BaseAdapter {
		private Contactholder contactholder;
		ArrayList<HashMap<String, String>> peopleshowlist1;
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				peopleshowlist1 = new ArrayList<HashMap<String, String>>();
				Cursor cursor = null;
				try {
					cursor = context.getContentResolver().query(
							CommonDataKinds.Phone.CONTENT_URI,
							null, null, null,
							Phone.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
				} catch (Exception e) {

				}

				if (cursor != null) {
					try {
						// Each phone row stores the number as both phoneNum and phoneEmail with
						// contacttype 2, the shape setevent expects for a phone attendee.
						while (cursor.moveToNext()) {
							HashMap<String, String> map = new HashMap<String, String>();
							int indexPeopleName = cursor
									.getColumnIndex(Phone.DISPLAY_NAME
											.toString());
							int indexPhoneNum = cursor
									.getColumnIndex(Phone.DATA1.toString());
							String strPeopleName = cursor
									.getString(indexPeopleName);
							String strPhoneNum = cursor.getString(indexPhoneNum);
							map.put("peopleName", strPeopleName);
							map.put("phoneNum", strPhoneNum);
							map.put("phoneEmail", strPhoneNum);
							map.put("contacttype", "2");
							peopleshowlist1.add(map);
						}
					} catch (Exception e) {
					}
				}
				// The cursor is null when the query threw, so close runs inside a try that absorbs
				// that case.
				try {
					cursor.close();
				} catch (Exception e) {
				}
				if (isinactivity&&getActivity()!=null) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							peopleshowlist = peopleshowlist1;
							msncontactadapter.notifyDataSetInvalidated();
						}
					});

				}

			}
		});

		@Override
		public int getCount() {
			return peopleshowlist.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Resets the checked row to the first and makes sure getCount has a list before the thread
		 * finishes.
		 */
		public ContactAdapter(Context context) {
			msncontactid = 0;
			if (peopleshowlist == null) {
				peopleshowlist = new ArrayList<HashMap<String, String>>();
			}
			thread.start();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				contactholder = new Contactholder();
				convertView = inflater.inflate(R.layout.msncontactitemlayout,
						null);
				contactholder.contactname = (TextView) convertView
						.findViewById(R.id.msncontactnametext);
				contactholder.contactnum = (TextView) convertView
						.findViewById(R.id.msncontactnumtext);
				contactholder.contactradiobtn = (RadioButton) convertView
						.findViewById(R.id.msncontentitemradiobtn);
				convertView.setTag(contactholder);
			} else {
				contactholder = (Contactholder) convertView.getTag();
			}
			HashMap<String, String> map = peopleshowlist.get(position);
			contactholder.contactname.setText(map.get("peopleName").toString());
			contactholder.contactnum.setText(map.get("phoneEmail").toString());
			if (position == msncontactid) {
				contactholder.contactradiobtn.setChecked(true);
			} else {
				contactholder.contactradiobtn.setChecked(false);
			}
			return convertView;
		}

		private class Contactholder {
			TextView contactname, contactnum;
			RadioButton contactradiobtn;
		}
	}

	/**
	 * Lists contacts' email addresses; its thread runs one email query per contact and builds one
	 * row per address, each with contacttype 0.
	 */
	private class EmailAdapter extends BaseAdapter {
		private EmailHolder emailholder;
		private ArrayList<HashMap<String, String>> emailshowlist1;
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				emailshowlist1 = new ArrayList<HashMap<String, String>>();
				try {
					// Any exception in this block drops the whole load silently, and the list
					// stays empty.
					Cursor peoplecursor = context
							.getContentResolver()
							.query(Contacts.CONTENT_URI, null, null, null, null);
					peoplecursor.moveToFirst();
					while (!peoplecursor.isAfterLast()) {
						String peopleid = peoplecursor.getString(peoplecursor
								.getColumnIndex(Contacts._ID));
						Cursor emailcursor = context.getContentResolver().query(
								CommonDataKinds.Email.CONTENT_URI,
								null,
								CommonDataKinds.Email.CONTACT_ID
										+ " = ?",
								new String[] { peopleid }, null);
						emailcursor.moveToFirst();
						while (!emailcursor.isAfterLast()) {
							try {
								HashMap<String, String> map = new HashMap<String, String>();
								map.put("peopleName",
										peoplecursor.getString(peoplecursor
												.getColumnIndex(Contacts.DISPLAY_NAME)));
								map.put("phoneNum", "");
								map.put("phoneEmail",
										emailcursor.getString(emailcursor
												.getColumnIndex(CommonDataKinds.Email.DATA)));
								map.put("contacttype", "0");
								emailshowlist1.add(map);
							} catch (Exception e) {
							}
							emailcursor.moveToNext();
						}
						emailcursor.close();
						peoplecursor.moveToNext();
					}
					peoplecursor.close();
					if (isinactivity&&getActivity()!=null) {
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								emailshowlist = emailshowlist1;
								emailadapter.notifyDataSetInvalidated();
								// With no addresses found, the manual email form opens so an
								// address can still be typed.
								if (emailshowlist.size() == 0) {
									selfemaillayout.setVisibility(View.VISIBLE);
								}
							}
						});

					}
				} catch (Exception e) {

				}
			}
		});

		@Override
		public int getCount() {
			return emailshowlist.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Starts with an empty list so getCount works before the thread finishes.
		 */
		public EmailAdapter(Context context) {
			emailshowlist = new ArrayList<HashMap<String, String>>();
			thread.start();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				emailholder = new EmailHolder();
				convertView = inflater.inflate(R.layout.msncontactitemlayout,
						null);
				emailholder.emailname = (TextView) convertView
						.findViewById(R.id.msncontactnametext);
				emailholder.emaildata = (TextView) convertView
						.findViewById(R.id.msncontactnumtext);
				emailholder.emailradiobtn = (RadioButton) convertView
						.findViewById(R.id.msncontentitemradiobtn);
				convertView.setTag(emailholder);
			} else {
				emailholder = (EmailHolder) convertView.getTag();
			}
			HashMap<String, String> map = emailshowlist.get(position);
			emailholder.emailname.setText(map.get("peopleName").toString());
			emailholder.emaildata.setText(map.get("phoneEmail").toString());
			if (position == emailid) {
				emailholder.emailradiobtn.setChecked(true);
			} else {
				emailholder.emailradiobtn.setChecked(false);
			}
			return convertView;
		}

		private class EmailHolder {
			TextView emailname, emaildata;
			RadioButton emailradiobtn;
		}
	}

	/**
	 * Only hides or shows the time buttons; setevent reads the checkbox itself and cuts the times
	 * down to dates.
	 */
	private class AllDayCheckListener implements OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			if (isChecked) {
				begintimebtn.setVisibility(View.GONE);
				endtimebtn.setVisibility(View.GONE);
			} else {
				begintimebtn.setVisibility(View.VISIBLE);
				endtimebtn.setVisibility(View.VISIBLE);
			}

		}

	}

	/**
	 * Opens the matching date or time dialog for the four buttons it is attached to.
	 */
	private class EventBtnOnClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.eventbegindatebtn:
				showsetbegindatedialog();
				break;
			case R.id.eventbegintimebtn:
				showsetbegintimedialog();
				break;
			case R.id.eventenddatebtn:
				showsetenddatedialog();

				break;
			case R.id.eventendtimebtn:
				showsetendtimedialog();
				break;
			case R.id.gotomapbtn:
				if (choicemaplayout != null
						&& !(choicemaplayout.getVisibility() == View.GONE)) {
					locationcontent = "";
					gotomapbtn.setImageResource(R.drawable.btn_card_map_style);
					locationedittext.setVisibility(View.VISIBLE);
					locationtext.setVisibility(View.GONE);
					choicemaplayout.setVisibility(View.GONE);
					break;
				}
				Intent intent = new Intent();
				intent.putExtra("colorflag", colorflag);
				intent.putExtra("padding", paddingtop);
				intent.setClass(getActivity(),
						ChoiceMapFragmentActivity.class);
				startActivityForResult(intent, 99);
				getActivity().overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Removes the reminder row holding the clicked button, which is a direct child of the row; it
	 * re-shows the add button below five rows and hides the title when none remain.
	 */
	private class DeleteRemindBtnListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			LinearLayout father = (LinearLayout) v.getParent();
			eventcontentlayout.removeView(father);
			remindlayoutlist.remove(father);
			if (remindlayoutlist.size() >= 5) {
				event_reminder_btn.setVisibility(View.GONE);
			} else {
				event_reminder_btn.setVisibility(View.VISIBLE);
			}
			if (remindlayoutlist.size() == 0) {
				remindtitletext.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * The row's tag is its index in peoplechoicelist. After removal the remaining rows are
	 * renumbered 0..n-1 to match the shifted list: with tags 0, 1, 2, deleting 1 leaves rows
	 * tagged 0 and 1 and peoplenum 2.
	 */
	private class DeletePeopleClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			eventcontentlayout.removeView((LinearLayout) v.getParent());
			peoplelayoutlist.remove((LinearLayout) v.getParent());
			int mypeoplenum = Integer.parseInt(((LinearLayout) v.getParent())
					.getTag().toString());
			peoplechoicelist.remove(mypeoplenum);
			int listnum = peoplelayoutlist.size();
			for (int i = 0; i < listnum; i++) {
				peoplelayoutlist.get(i).setTag(Integer.valueOf(i));
			}
			peoplenum--;
		}
	}

	/**
	 * Dispatches the add, delete and open actions of the reminder, repeat, people and place
	 * sections by view id.
	 */
	private class EventControlClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.event_create_reminder_btn:
				addeventremind();
				break;
			case R.id.event_create_repeat_btn:
				// The first repeat click finds the repeat views and builds a weekly rule on the
				// begin weekday: a Thursday begin with firstweek 0 gives
				// FREQ=WEEKLY;WKST=MO;BYDAY=TH. eventbegincalendar must exist by then; the time
				// spinner listener's constructor makes sure of that.
				if (eventrepeatlayout == null) {
					eventrepeatlayout = (LinearLayout) mainscrollview
							.findViewById(R.id.eventrepeatlayout);
					repeatcontentbtn = (Button) mainscrollview
							.findViewById(R.id.eventrepeatemode);
					event_delete_repeat_btn = (ImageButton) mainscrollview
							.findViewById(R.id.eventdeleterepeatbtn);
					event_delete_repeat_btn
							.setOnClickListener(new EventControlClickListener());
					repeatcontentbtn
							.setOnClickListener(new EventControlClickListener());
					eventrepeatlayout.setVisibility(View.VISIBLE);
					REPEAT_FREQ = "WEEKLY";
					REPEAT_WKST = firstweek == 0 ? "MO" : "SU";
					REPEAT_BYDAY = ruleweek[(eventbegincalendar
							.get(Calendar.DAY_OF_WEEK) + 5) % 7];
					rrule = "FREQ=WEEKLY"
							+ ";WKST="
							+ REPEAT_WKST
							+ ";BYDAY=" + REPEAT_BYDAY;
					repeatcontentbtn.setText(getrruletitle());
					event_repeat_btn.setVisibility(View.GONE);
					break;
				}
				// Later clicks only re-show the repeat row that the delete button hid, keeping the
				// rule as it was.
				if (eventrepeatlayout.getVisibility() == View.GONE) {
					eventrepeatlayout.setVisibility(View.VISIBLE);
				}
				break;
			case R.id.eventrepeatemode:
				// The repeat editor is created once with the rule and begin time of that moment;
				// each show gets the current begin, and RepeatSetDone receives the edited rule.
				if (repeatfactory == null) {
					repeatfactory = new WidgetEventRepeatFactory(mainactivity,
							rrule, eventbegincalendar.getTimeInMillis(),WidgetEventCreateFragment.this);
				}
				repeatfactory.show(eventbegincalendar);
				repeatfactory.setDoneListener(new RepeatSetDone());

				break;
			// Hiding the row is enough to drop the repeat: setevent writes an empty rule whenever
			// the row is not visible.
			case R.id.eventdeleterepeatbtn:
				eventrepeatlayout.setVisibility(View.GONE);
				event_repeat_btn.setVisibility(View.VISIBLE);
				break;
			case R.id.event_create_person_btn:
				// The first click opens the people section and starts the autocomplete load
				// through message 5; later clicks open the choose-people dialog.
				if (personlayout.getVisibility() == View.GONE) {
					personlayout.setVisibility(View.VISIBLE);
					persontitletext.setVisibility(View.VISIBLE);
					ImageButton addpersonbtn = (ImageButton) mainscrollview
							.findViewById(R.id.eventaddpersonbtn);
					addpersonbtn
							.setOnClickListener(new EventControlClickListener());
					auto_text = (AutoCompleteTextView) mainscrollview
							.findViewById(R.id.contacts_auto_text);
					eventhandler.sendEmptyMessage(5);
				} else {
					showchoicepeopledialog();
				}
				break;
			case R.id.eventaddpersonbtn:
				showchoicepeopledialog();
				break;
			// Starts the place picker with request code 99, handled in onActivityResult.
			case R.id.gotomapbtn:
				Intent intent = new Intent();
				intent.putExtra("colorflag", colorflag);
				intent.putExtra("padding", paddingtop);
				intent.setClass(getActivity(),
						ChoiceMapFragmentActivity.class);
				startActivityForResult(intent, 99);
				getActivity().overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
				break;
			case R.id.event_create_place_btn:
				// Same one-time inflation as initlocation; either path leaves locationviewstub
				// non-null, so the block is never inflated twice.
				if (locationviewstub == null) {
					// 控制地点控制按钮
					locationviewstub = (ViewStub) mainscrollview
							.findViewById(R.id.eventlocationviewstub);
					locationcontentlayout = (LinearLayout) locationviewstub
							.inflate();
					LayoutTransition layouttransition = new LayoutTransition();
					layouttransition.setStartDelay(LayoutTransition.APPEARING,
							0);
					layouttransition.setStartDelay(
							LayoutTransition.CHANGE_APPEARING, 0);
					layouttransition.setStartDelay(
							LayoutTransition.DISAPPEARING, 0);
					layouttransition.setStartDelay(
							LayoutTransition.CHANGE_DISAPPEARING, 0);
					locationcontentlayout.setLayoutTransition(layouttransition);
					gotomapbtn = (ImageButton) locationcontentlayout
							.findViewById(R.id.gotomapbtn);
					locationedittext = (EditText) locationcontentlayout
							.findViewById(R.id.locationedittext);
					locationtext = (TextView) locationcontentlayout
							.findViewById(R.id.locationtext);
					ImageButton deletemapbtn = (ImageButton) locationcontentlayout
							.findViewById(R.id.eventdeletemapbtn);
					deletemapbtn
							.setOnClickListener(new EventControlClickListener());
					gotomapbtn
							.setOnClickListener(new EventControlClickListener());
					// 地图添加
					choicemaplayout = (FrameLayout) locationcontentlayout
							.findViewById(R.id.choicemaplayout);
					if (MainActivity.ishasgoogleservice) {
						choicemapfragment = new SupportMapFragment();
						FragmentTransaction transaction = getChildFragmentManager()
								.beginTransaction();
						transaction.add(R.id.choicemaplayout,
								choicemapfragment);
						transaction.commit();
					}else{
						choicemaplayout.setVisibility(View.GONE);
					}
				}
				locationcontentlayout.setVisibility(View.VISIBLE);
				event_place_btn.setVisibility(View.GONE);
				break;
			// Clears the place, restores the typed-text mode, hides the block and brings back the
			// add-place button, so setevent stores an empty location.
			case R.id.eventdeletemapbtn:
				locationcontent = "";
				locationedittext.setText("");
				locationtext.setText("");
				gotomapbtn.setImageResource(R.drawable.btn_card_map_style);
				locationedittext.setVisibility(View.VISIBLE);
				locationtext.setVisibility(View.GONE);
				choicemaplayout.setVisibility(View.GONE);
				event_place_btn.setVisibility(View.VISIBLE);
				locationcontentlayout.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Marks a tapped point on the full map and reverse-geocodes it on a worker thread, storing the
	 * address in locationcontent or locationtypecontent according to timeeventradiobtn.
	 */
	private class MyChoiceMapClickClickListener implements OnMapClickListener {
		@Override
		public void onMapClick(LatLng point) {
			if (locationtitlelayout.getVisibility() == View.GONE) {
				locationtitlelayout.setVisibility(View.VISIBLE);
			}
			mapsearchbar.setVisibility(View.VISIBLE);
			mapsearchtextview.setText("");
			CameraPosition LOCATION = new CameraPosition.Builder()
					.target(new LatLng(point.latitude, point.longitude))
					.zoom(15.5f).bearing(0).tilt(0).build();
			// The radio button picks which pair of coordinates the tap fills; the worker thread
			// reads it again to choose the matching pair and text field.
			if (timeeventradiobtn.isChecked()) {
				locationx = point.latitude;
				locationy = point.longitude;
			} else {
				locationtypex = point.latitude;
				locationtypey = point.longitude;
			}
			CameraUpdateFactory.newCameraPosition(LOCATION);
			mMap.animateCamera(
					CameraUpdateFactory.newCameraPosition(LOCATION), null);
			mMap.clear();
			mMap.addMarker(new MarkerOptions().position(point)
					.draggable(false));

			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					HttpClient client = new DefaultHttpClient();
					String uri;
					// The host comes from the googlemapshost preference with a built-in default;
					// the two %s slots take latitude and longitude, and the result language is
					// fixed.
					String requesturi = mainactivity.getSharedPreferences("com.zentarel.alarm_preferences", Context.MODE_MULTI_PROCESS).getString("googlemapshost", "http://maps.googleapis.com") + "/maps/api/geocode/json?latlng=%s,%s&sensor=true&language="
							+ "zh_cn";
					if (timeeventradiobtn.isChecked()) {
						uri = String.format(requesturi, locationx + "",
								locationy + "");
					} else {
						uri = String.format(requesturi, locationtypex + "",
								locationtypey + "");
					}
					HttpGet request = new HttpGet(uri);
					try {
						HttpResponse response = client.execute(request);
						String result = EntityUtils.toString(response
								.getEntity());
						JSONObject jsonObject = new JSONObject(result);
						JSONArray jsonArray = jsonObject
								.getJSONArray("results");
						// Only the first result's formatted_address is used; an empty result or
						// any network or JSON error is dropped and keeps the previous text.
						JSONObject jsonObject2 = (JSONObject) jsonArray
								.opt(0);
						if (timeeventradiobtn.isChecked()) {
							locationcontent = jsonObject2
									.getString("formatted_address");
						} else {
							locationtypecontent = jsonObject2
									.getString("formatted_address");
						}
					} catch (Exception e) {
					} finally {
						// Shutting the connection manager releases the client's connections on
						// every path.
						client.getConnectionManager().shutdown();
					}
					// The progress bar is hidden and the text refreshed whether or not the lookup
					// succeeded.
					if (isinactivity&&getActivity()!=null) {
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								mapsearchbar.setVisibility(View.INVISIBLE);
								if (timeeventradiobtn.isChecked()) {
									mapsearchtextview
											.setText(locationcontent);
								} else {
									mapsearchtextview
											.setText(locationtypecontent);
								}
							}
						});

					}

				}
			});
			thread.start();

		}
	}

	/**
	 * Takes the rule and label from the repeat editor; only the label and rrule change here, the
	 * REPEAT_* fields keep their old values.
	 */
	private class RepeatSetDone implements
			WidgetEventRepeatFactory.EventRepeatDoneListener {
		@Override
		public void RepeatDone(String rrule, String title) {
			repeatcontentbtn.setText(title);
			WidgetEventCreateFragment.this.rrule =rrule;
		}
	}

	/**
	 * Builds the people dialog once and reuses it, so manual-entry text and list choices persist
	 * between openings; it is sized to 90% by 80% of the screen.
	 */
	private void showchoicepeopledialog() {
		if (peoplechoicelist == null) {
			peoplechoicelist = new ArrayList<HashMap<String, String>>();
		}
		if (peopledialoglayout == null)

		{
			peopledialog = new Dialog(context, R.style.dialog1);
			peopledialoglayout = (LinearLayout) inflater.inflate(
					R.layout.eventpeoplelayout, null);
			final ViewPager contactviewpager = (ViewPager) peopledialoglayout
					.findViewById(R.id.contactviewpager);
			final TabPageIndicator contactindicator = (TabPageIndicator) peopledialoglayout
					.findViewById(R.id.eventcontactindicator);
			// Creating the pager adapter also creates both list adapters and starts the contact
			// loads.
			contactviewpager.setAdapter(new ContactPagerAdapter(context));
			contactindicator.setViewPager(contactviewpager);
			final Button createnewbtn = (Button) peopledialoglayout
					.findViewById(R.id.eventpeoplenewbtn);
			// Toggles the current page between its contact list and its manual-entry form and
			// labels the button with the mode it switches to.
			createnewbtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (contactpageid == 0) {
						if (selfphonelayout.getVisibility() != View.GONE
								&& selfphonelayout.getVisibility() != View.INVISIBLE) {
							selfphonelayout.setVisibility(View.GONE);
							createnewbtn.setText(getResources().getString(
									R.string.create));
						} else {
							selfphonelayout.setVisibility(View.VISIBLE);
							createnewbtn.setText(getResources().getString(
									R.string.addressbook));
						}
					} else {
						if (selfemaillayout.getVisibility() != View.GONE
								&& selfemaillayout.getVisibility() != View.INVISIBLE) {
							selfemaillayout.setVisibility(View.GONE);
							createnewbtn.setText(getResources().getString(
									R.string.create));
						} else {
							selfemaillayout.setVisibility(View.VISIBLE);
							createnewbtn.setText(getResources().getString(
									R.string.addressbook));
						}
					}
				}
			});
			Button addbtn = (Button) peopledialoglayout
					.findViewById(R.id.eventpeopleokbtn);
			// Adds one attendee from the current page: the manual form when it is visible,
			// otherwise the checked list row.
			addbtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (contactpageid == 0) {
						// A manual phone entry needs a name; the number is optional, and without
						// one a name-only attendee is added.
						if (selfphonelayout.getVisibility() == View.VISIBLE) {
							if (selfphonenametext.getText().toString()
									.equals("")) {
								Toast.makeText(context,
										getString(R.string.contactnamenotnull),
										Toast.LENGTH_LONG).show();
							} else if (selfphonenumtext.getText().toString()
									.equals("")) {
								addeventpeoplefromedit(selfphonenametext
										.getText().toString());
								selfphonenametext.setText("");
								selfphonenumtext.setText("");
								peopledialog.dismiss();
							} else {
								addeventpeoplefromedit(selfphonenametext
										.getText().toString(), selfphonenumtext
										.getText().toString());
								selfphonenametext.setText("");
								selfphonenumtext.setText("");
								peopledialog.dismiss();
							}
						} else {
							// With the checked index past the end, for example while the list is
							// still empty, the dialog just closes.
							if (msncontactid >= peopleshowlist.size()) {
								peopledialog.dismiss();
							} else {
								HashMap<String, String> map = peopleshowlist
										.get(msncontactid);
								// Appending first puts the map at index peoplenum, where
								// addeventpeoplefromlist reads it back.
								peoplechoicelist.add(map);
								addeventpeoplefromlist();
								peopledialog.dismiss();
							}

						}
					} else {
						// A manual email entry needs both a name and an address.
						if (selfemaillayout.getVisibility() == View.VISIBLE) {
							if (selfemailnametext.getText().toString()
									.equals("")) {
								Toast.makeText(context,
										getString(R.string.emailnamenotnull),
										Toast.LENGTH_LONG).show();
							} else if (selfemailaddresstext.getText()
									.toString().equals("")) {
								Toast.makeText(context,
										getString(R.string.emailaddressnotnull),
										Toast.LENGTH_LONG).show();
							} else {
								addeventemailfromedit(selfemailnametext
										.getText().toString(),
										selfemailaddresstext.getText()
												.toString());
								selfemailnametext.setText("");
								selfemailaddresstext.setText("");
								peopledialog.dismiss();
							}
						} else {
							if (emailid >= emailshowlist.size()) {
								peopledialog.dismiss();
							} else {
								addeventemailfromlist();
								peopledialog.dismiss();
							}
						}
					}

				}
			});
			// Keeps the mode button's label in step with the page just selected.
			contactindicator.setOnPageChangeListener(new OnPageChangeListener() {

				@Override
				public void onPageSelected(int position) {
					contactpageid = position;
					if (contactpageid == 0) {
						if (selfphonelayout.getVisibility() != View.GONE
								&& selfphonelayout.getVisibility() != View.INVISIBLE) {
							createnewbtn.setText(getResources().getString(
									R.string.addressbook));
						} else {
							createnewbtn.setText(getResources().getString(
									R.string.create));
						}
					} else {
						if (selfemaillayout.getVisibility() != View.GONE
								&& selfemaillayout.getVisibility() != View.INVISIBLE) {
							createnewbtn.setText(getResources().getString(
									R.string.addressbook));
						} else {
							createnewbtn.setText(getResources().getString(
									R.string.create));
						}
					}
				}

				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

				}

				@Override
				public void onPageScrollStateChanged(int state) {

				}
			});
			peopledialog.setContentView(peopledialoglayout);
			WindowManager.LayoutParams lp = peopledialog.getWindow()
					.getAttributes();
			lp.width = screenwidth * 9 / 10;
			lp.height = screenheight * 8 / 10;
			peopledialog.getWindow().setAttributes(lp);
		}

		peopledialog.show();
	}

	/**
	 * Fills the autocomplete list on a worker thread with each phone number (usetype 1) and each
	 * contact email (usetype 2), then attaches the adapter and item listener on the UI thread.
	 */
	private void set_completeadapter() {
		autolist = new ArrayList<Usename>();
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				final String[] CONTACT_PROJECTION = new String[] { Phone._ID, // 0
						Phone.DISPLAY_NAME, // 1
						Phone.NUMBER, // 2
						Phone.SORT_KEY_ALTERNATIVE,// 3
				};
				Cursor cursor = null;
				try {
					cursor = context.getContentResolver().query(CommonDataKinds.Phone.CONTENT_URI,
							CONTACT_PROJECTION, null, null,
							Phone.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
				} catch (Exception e) {

				}
				if (cursor != null) {
					try {
						cursor.moveToFirst();
						while (!cursor.isAfterLast()) {
							Usename use = new Usename();
							use.usename = cursor.getString(1);
							// The alternative sort key is kept as a third text the filter can
							// match against.
							use.usedisplayname = cursor.getString(3);
							use.usedata = cursor.getString(2);
							use.usetype = 1;
							autolist.add(use);
							cursor.moveToNext();
						}
						cursor.close();
					} catch (Exception e) {
					}
				}

				Cursor people = context.getContentResolver().query(
						ContactsContract.Contacts.CONTENT_URI, null, null,
						null, null);
				if (people != null) {
					try {
						people.moveToFirst();
						while (!people.isAfterLast()) {
							String contactId = people.getString(people
									.getColumnIndex(ContactsContract.Contacts._ID));
							Cursor emails = context
									.getContentResolver()
									.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
											null,
											ContactsContract.CommonDataKinds.Email.CONTACT_ID
													+ " = ?",
											new String[] { contactId }, null);
							// A contact whose email query returns no cursor is skipped.
							if (emails == null) {
								people.moveToNext();
								continue;
							}
							emails.moveToFirst();
							while (!emails.isAfterLast()) {
								try {
									Usename use = new Usename();
									use.usename = people.getString(people
											.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
									use.usedata = emails.getString(emails
											.getColumnIndex(CommonDataKinds.Email.DATA));
									use.usetype = 2;
									use.usedisplayname = people
											.getString(people
													.getColumnIndex(ContactsContract.Contacts.SORT_KEY_ALTERNATIVE));
									autolist.add(use);
								} catch (Exception e) {
								}
								emails.moveToNext();
							}
							emails.close();
							people.moveToNext();
						}
						people.close();
					} catch (Exception e) {

					}
				}
				// The adapter is created only after the whole list is built, so the filter never
				// sees a list still being filled.
				if (isinactivity&&getActivity()!=null) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							autoadapter = new AutoCompleteAdapter(autolist);
							auto_text.setAdapter(autoadapter);
							auto_text
									.setOnItemClickListener(new Auto_Item_ClickListener());
						}
					});

				}

			}
		});
		thread.start();
	}

	/**
	 * Adds the picked suggestion as an attendee; the position indexes the filtered list, not the
	 * full one. usetype 1 becomes a phone attendee and anything else an email attendee.
	 */
	private class Auto_Item_ClickListener implements OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			ArrayList<Usename> list = autoadapter.getlist();
			Usename use = list.get(position);
			if (use.usetype == 1) {
				addeventpeoplefromedit(use.usename, use.usedata);
			} else {
				addeventemailfromedit(use.usename, use.usedata);
			}
			auto_text.setText("");
			auto_text.dismissDropDown();
			InputMethodManager imm = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			// Toggles the soft keyboard after a pick while the input method is active.
			if (imm.isActive()) {
				imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,
						InputMethodManager.HIDE_NOT_ALWAYS);
			}

		}
	}

	/**
	 * Suggestion adapter whose filter keeps entries where the name, address or number, or sort key
	 * starts with the typed text.
	 */
	private class AutoCompleteAdapter extends BaseAdapter implements Filterable {
		private MyFilter myfilter;
		public ArrayList<Usename> querylist;
		private final Object mLock = new Object();
		/**
		 * Full list the filter scans; querylist holds the current matches shown in the drop-down.
		 */
		private ArrayList<Usename> alllist;
		private ViewHolder viewholder;

		public AutoCompleteAdapter(ArrayList<Usename> usenamelist) {
			this.alllist = usenamelist;
			querylist = new ArrayList<Usename>();
		}

		public ArrayList<Usename> getlist() {
			return querylist;
		}

		@Override
		public int getCount() {
			return querylist != null && querylist.size() > 0 ? querylist.size()
					: 0;
		}

		@Override
		public Object getItem(int position) {
			return querylist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.auto_complete_item_layout, null);
				viewholder = new ViewHolder();
				viewholder.nametext = ((TextView) convertView
						.findViewById(R.id.nametext));
				viewholder.datatext = ((TextView) convertView
						.findViewById(R.id.datatext));
				convertView.setTag(viewholder);
			} else {
				try {
					viewholder = (ViewHolder) convertView.getTag();
				} catch (Exception e) {
					convertView = inflater.inflate(
							R.layout.auto_complete_item_layout, null);
					viewholder = new ViewHolder();
					viewholder.nametext = ((TextView) convertView
							.findViewById(R.id.nametext));
					viewholder.datatext = ((TextView) convertView
							.findViewById(R.id.datatext));
					convertView.setTag(viewholder);
				}

			}
			// No list means no row view.
			if (querylist == null) {
				return null;
			}
			Usename use = querylist.get(position);
			viewholder.nametext.setText(use.usename);
			viewholder.datatext.setText(use.usedata);
			return convertView;
		}

		@Override
		public android.widget.Filter getFilter() {
			if (myfilter == null) {
				myfilter = new MyFilter();
			}
			return myfilter;
		}

		class MyFilter extends android.widget.Filter {
			@Override
			protected FilterResults performFiltering(CharSequence prefix) {
				FilterResults results = new FilterResults();
				// An empty prefix returns a copy of the full list, made under mLock.
				if (prefix == null || prefix.length() == 0) {
					synchronized (mLock) {
						ArrayList<Usename> list = new ArrayList<Usename>(
								alllist);
						results.values = list;
						results.count = list.size();
					}
				} else {
					String prefixString = prefix.toString();
					final int count = alllist.size();
					final ArrayList<Usename> newValues = new ArrayList<Usename>(
							count);

					for (int i = 0; i < count; i++) {
						final Usename user = alllist.get(i);
						String name = user.usename;
						String displayname = user.usedisplayname;
						String data = user.usedata;
						// The match is a case-sensitive prefix test: typing "An" matches "Anna"
						// but not "anna".
						if (name.startsWith(prefixString)
								|| data.startsWith(prefixString)
								|| displayname.startsWith(prefixString)) {
							newValues.add(user);
						}
					}

					results.values = newValues;
					results.count = newValues.size();
				}

				return results;
			}

			@Override
			protected void publishResults(CharSequence constraint,
					FilterResults results) {

				// Swaps in the new matches; a result with no rows invalidates the list so the
				// drop-down empties.
				querylist = (ArrayList<Usename>) results.values;
				if (results.count > 0) {
					autoadapter.notifyDataSetChanged();
				} else {
					autoadapter.notifyDataSetInvalidated();
				}
			}
		}

		private class ViewHolder {
			TextView nametext;
			TextView datatext;
		}
	}

	/**
	 * One autocomplete entry: a display name, a phone number or email address, a sort key, and
	 * usetype 1 for a phone or 2 for an email.
	 */
	private class Usename {
		public String usename;
		public String usedata;
		public String usedisplayname;
		public int usetype;
	}

	/**
	 * Builds the color dialog once. Its seven swatches set colorflag 0..6 through
	 * MyColorBtnOnClick and the reset button sets 7; each choice redraws the options menu so the
	 * color icon changes.
	 */
	private void showcolorflagdialog() {
		if (colordialog == null) {
			colordialog = new Dialog(context, R.style.dialog1);
			LinearLayout colordialoglayout = (LinearLayout) inflater.inflate(
					R.layout.colordialoglayout, null);
			Button resetbtn = (Button) colordialoglayout
					.findViewById(R.id.resetcolor);
			resetbtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					colorflag = 7;
					mainactivity.getWindow().invalidatePanelMenu(
							Window.FEATURE_OPTIONS_PANEL);
					colordialog.dismiss();
				}
			});
			colordialog.setContentView(colordialoglayout);
			WindowManager.LayoutParams lp = colordialog.getWindow()
					.getAttributes();
			// The height is derived from the screen width too, 0.6 of it, so the dialog keeps one
			// shape in both orientations.
			lp.width = (int) (screenwidth * 0.9f);
			lp.height = (int) (screenwidth * 0.6f);
			colordialog.getWindow().setAttributes(lp);
			ImageView[] colorimages = {
					(ImageView) colordialoglayout
							.findViewById(R.id.colorflaggreen),
					(ImageView) colordialoglayout
							.findViewById(R.id.colorflaggreen2),

					(ImageView) colordialoglayout
							.findViewById(R.id.colorflagblue),
					(ImageView) colordialoglayout
							.findViewById(R.id.colorflagblue2),

					(ImageView) colordialoglayout
							.findViewById(R.id.colorflagred),
					(ImageView) colordialoglayout
							.findViewById(R.id.colorflagorange),
					(ImageView) colordialoglayout
							.findViewById(R.id.colorflagpurple) };
			MyColorBtnOnClick colorbtnclicklistener = new MyColorBtnOnClick();
			for (int i = 0; i < 7; i++) {
				colorimages[i].setOnClickListener(colorbtnclicklistener);
			}
		}
		colordialog.show();
	}

	/**
	 * Sets colorflag from the clicked swatch's view id, then calls invalidatePanelMenu so
	 * onPrepareOptionsMenu swaps the menu icon.
	 */
	private class MyColorBtnOnClick implements OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.colorflaggreen:
				colorflag = 0;
				break;
			case R.id.colorflaggreen2:
				colorflag = 1;
				break;
			case R.id.colorflagblue:
				colorflag = 2;
				break;
			case R.id.colorflagblue2:
				colorflag = 3;
				break;
			case R.id.colorflagred:
				colorflag = 4;
				break;
			case R.id.colorflagorange:
				colorflag = 5;
				break;
			case R.id.colorflagpurple:
				colorflag = 6;
			default:
				break;
			}
			mainactivity.getWindow().invalidatePanelMenu(
					Window.FEATURE_OPTIONS_PANEL);
			colordialog.dismiss();
		}
	}

	/**
	 * The host activity, set in onCreateView and used by the worker threads for provider queries.
	 */
	private Context context;

	private WidgetCreateActivity mainactivity;

	private ScrollView mainscrollview;

	/**
	 * paddingbottom is used for the content's minimum height and the map padding; the scroll
	 * view's own bottom padding comes from FragmentData instead.
	 */
	private int paddingtop, paddingbottom;

	private Dialog colordialog;

	/**
	 * Read in onResume; 0 makes new weekly rules start weeks on Monday, other values on Sunday.
	 */
	private int firstweek;

	public void setpadding(int top, int bottom) {
		paddingtop = top;
		paddingbottom = bottom;
	}

	/**
	 * Builds the begin-time dialog once; each opening seeds the clock view with the current begin.
	 */
	private void showsetbegintimedialog() {

		if (begintimedialog == null) {
			LinearLayout choicetimelayout = (LinearLayout) inflater.inflate(
					R.layout.alarm_choicetime_layout, null);
			LinearLayout timecontentlayout = (LinearLayout) choicetimelayout
					.findViewById(R.id.timecontentlayout);
			begintimedialog = new Dialog(getActivity(), R.style.createdialog);
			begintimeview = new MyTimeView(getActivity());
			timecontentlayout.addView(begintimeview, new LinearLayout.LayoutParams(
					(int) (screenwidth * 0.8f), (int) (screenwidth * 0.8f)));
			Button setbtn = (Button) choicetimelayout
					.findViewById(R.id.settimebtn);
			setbtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only hour and minute change, so the begin date stays; a begin that moves
					// past the end pushes the end to one hour after it and relabels the end
					// buttons.
					eventbegincalendar
							.set(Calendar.HOUR_OF_DAY, begintimeview.gethour());
					eventbegincalendar
							.set(Calendar.MINUTE, begintimeview.getminute());
					begintimebtn.setText(dfhm.format(eventbegincalendar
							.getTime()));
					if (eventbegincalendar.getTimeInMillis() > eventendcalendar
							.getTimeInMillis()) {
						eventendcalendar.setTimeInMillis(eventbegincalendar
								.getTimeInMillis() + 1 * 3600000L);
						enddatebtn.setText(DateFormat.getDateInstance(
								DateFormat.FULL)
								.format(eventendcalendar.getTime()));
						endtimebtn.setText(dfhm.format(eventendcalendar
								.getTime()));
					}
					begintimedialog.dismiss();
				}
			});
			begintimedialog.setContentView(choicetimelayout);
			Window dialogWindow = begintimedialog.getWindow();
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			lp.width = (int) (screenwidth * 0.8f);
			lp.height = screenwidth;
			dialogWindow.setAttributes(lp);
		}
		begintimeview.setdata(eventbegincalendar.get(Calendar.HOUR_OF_DAY),
				eventbegincalendar.get(Calendar.MINUTE),
				(int) (screenwidth * 0.8f), (int) (screenwidth * 0.8f),
				1);
		begintimedialog.show();
	}

	/**
	 * The date picker runs as a child fragment; its result comes back through this fragment's
	 * onDateSet.
	 */
	private void showsetbegindatedialog() {
		FragmentManager fm = getChildFragmentManager();
		CalendarDatePickerDialog d = CalendarDatePickerDialog.newInstance(
				WidgetEventCreateFragment.this,
				eventbegincalendar.get(Calendar.YEAR),
				eventbegincalendar.get(Calendar.MONTH),
				eventbegincalendar.get(Calendar.DAY_OF_MONTH));
		d.show(fm, "fragment_date_picker_name");
	}

	/**
	 * Builds the end-time dialog once; each opening seeds the clock view with the current end.
	 */
	private void showsetendtimedialog() {
		if (endtimedialog == null) {
			LinearLayout choicetimelayout = (LinearLayout) inflater.inflate(
					R.layout.alarm_choicetime_layout, null);
			LinearLayout timecontentlayout = (LinearLayout) choicetimelayout
					.findViewById(R.id.timecontentlayout);
			endtimedialog = new Dialog(getActivity(), R.style.createdialog);
			// 自定义tiemview设置时间的进行
			endtimeview = new MyTimeView(getActivity());
			timecontentlayout.addView(endtimeview, new LinearLayout.LayoutParams(
					(int) (screenwidth * 0.8f), (int) (screenwidth * 0.8f)));
			Button setbtn = (Button) choicetimelayout
					.findViewById(R.id.settimebtn);
			setbtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The previous end is saved so a time at or before the begin can be undone;
					// the button then keeps its old label.
					long endtime = eventendcalendar.getTimeInMillis();
					eventendcalendar.set(Calendar.HOUR_OF_DAY,
							endtimeview.gethour());
					eventendcalendar.set(Calendar.MINUTE,
							endtimeview.getminute());
					if (eventendcalendar.getTimeInMillis() > eventbegincalendar
							.getTimeInMillis()) {
						endtimebtn.setText(dfhm.format(eventendcalendar
								.getTime()));
					} else {
						eventendcalendar.setTimeInMillis(endtime);
					}
					endtimedialog.dismiss();
				}
			});
			endtimedialog.setContentView(choicetimelayout);
			Window dialogWindow = endtimedialog.getWindow();
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			lp.width = (int) (screenwidth * 0.8f);
			lp.height = screenwidth;
			dialogWindow.setAttributes(lp);
		}
		endtimeview.setdata(eventendcalendar.get(Calendar.HOUR_OF_DAY),
				eventendcalendar.get(Calendar.MINUTE), (int) (screenwidth * 0.8f),
				(int) (screenwidth * 0.8f), 1);
		endtimedialog.show();

	}

	/**
	 * Reuses the date picker but routes the result to EndDataListener instead of onDateSet.
	 */
	private void showsetenddatedialog() {
		FragmentManager fm = getChildFragmentManager();
		CalendarDatePickerDialog d = CalendarDatePickerDialog.newInstance(
				new EndDataListener(),
				eventendcalendar.get(Calendar.YEAR),
				eventendcalendar.get(Calendar.MONTH),
				eventendcalendar.get(Calendar.DAY_OF_MONTH));
		d.show(fm, "fragment_date_picker_name");
	}

	/**
	 * Applies an end date only when the end stays after the begin; otherwise the previous end is
	 * restored with no message.
	 */
	private class EndDataListener implements
			CalendarDatePickerDialog.OnDateSetListener {
		@Override
		public void onDateSet(CalendarDatePickerDialog dialog, int year,
				int monthOfYear, int dayOfMonth) {
			long endtime = eventendcalendar.getTimeInMillis();
			eventendcalendar.set(year, monthOfYear, dayOfMonth);
			if (eventendcalendar.getTimeInMillis() > eventbegincalendar
					.getTimeInMillis()) {
				enddatebtn.setText(DateFormat.getDateInstance(
						DateFormat.FULL)
						.format(eventendcalendar.getTime()));
			} else {
				eventendcalendar.setTimeInMillis(endtime);
			}
		}
	}

	/**
	 * Radial-picker counterpart of the end-time dialog, with the same rule: an end at or before
	 * the begin is undone.
	 */
	private class EndTimeListener implements
			RadialTimePickerDialog.OnTimeSetListener {

		@Override
		public void onTimeSet(RadialTimePickerDialog view, int hourOfDay,
				int minute) {
			long endtime = eventendcalendar.getTimeInMillis();
			eventendcalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
			eventendcalendar.set(Calendar.MINUTE, minute);
			if (eventendcalendar.getTimeInMillis() > eventbegincalendar
					.getTimeInMillis()) {
				endtimebtn.setText(dfhm.format(eventendcalendar.getTime()));
			} else {
				eventendcalendar.setTimeInMillis(endtime);
			}

		}

	}

	/**
	 * Changes only the begin date; initrepeatspinner then refreshes all four buttons, fixes a
	 * monthly weekday rule and moves the end when it is no longer after the begin.
	 */
	@Override
	public void onDateSet(CalendarDatePickerDialog dialog, int year,
			int monthOfYear, int dayOfMonth) {
		eventbegincalendar.set(year, monthOfYear, dayOfMonth);
		initrepeatspinner();
	}

	/**
	 * Radial-picker counterpart of the begin-time dialog: it sets the hour and minute and pushes
	 * the end one hour past a later begin.
	 */
	@Override
	public void onTimeSet(RadialTimePickerDialog view, int hourOfDay, int minute) {
		eventbegincalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
		eventbegincalendar.set(Calendar.MINUTE, minute);
		begintimebtn.setText(dfhm.format(eventbegincalendar.getTime()));
		if (eventbegincalendar.getTimeInMillis() > eventendcalendar
				.getTimeInMillis()) {
			eventendcalendar.setTimeInMillis(eventbegincalendar
					.getTimeInMillis() + 1 * 3600000L);
			enddatebtn.setText(DateFormat.getDateInstance(DateFormat.FULL)
					.format(eventendcalendar.getTime()));
			endtimebtn.setText(dfhm.format(eventendcalendar.getTime()));
		}
	}

	/**
	 * Closes the host activity; returning true reports the key as handled.
	 */
	public boolean onKeyDown() {
		mainactivity.finish();
		return true;
	}

	// 设置事件
	@SuppressLint({ "InlinedApi", "NewApi" })
	private void setevent() {
		// Saves the event: the time fields are chosen by all-day and repeat state, then the row is
		// inserted or updated, and after it the attendees and reminders are written.
		try {
			if (FragmentData.iseventcreate == 1) {
				FragmentData.iseventcreate = 2;
			}
			// The Colors table exists from API 15; on older levels the count stays 0, so the raw
			// event color is used.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
				Cursor colorcursor = getActivity().getContentResolver().query(
						Colors.CONTENT_URI, null, null, null,
						null);
				googlecolornum = colorcursor.getCount();
				colorcursor.close();
			} else {
				googlecolornum = 0;
			}

			// 获取输入内容
			ContentValues values = new ContentValues();
			// Repeat is on only while its row is visible; a hidden row saves an empty rule even if
			// rrule still holds text.
			boolean ishasrepeat = false;
			if (eventrepeatlayout != null
					&& eventrepeatlayout.getVisibility() == View.VISIBLE) {
				ishasrepeat = true;
			}
			boolean isallday = alldaycheckbox.isChecked();
			values.put(Events.ALL_DAY, isallday ? 1 : 0);
			Calendar savebegincalendar = Calendar.getInstance();
			Calendar saveendcalendar = Calendar.getInstance();
			// All-day dates are stored as UTC midnights taken from the local date parts.
			if (isallday) {
				savebegincalendar.setTimeZone(TimeZone.getTimeZone("UTC"));
				saveendcalendar.setTimeZone(TimeZone.getTimeZone("UTC"));
				// The end date is exclusive: an event on day D alone gets DTSTART D 00:00 UTC and
				// DTEND D+1 00:00 UTC, the day the edit load takes back off.
				if (!ishasrepeat) {
					savebegincalendar.set(eventbegincalendar.get(Calendar.YEAR),
							eventbegincalendar.get(Calendar.MONTH),
							eventbegincalendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
					savebegincalendar.set(Calendar.MILLISECOND, 0);
					values.put(Events.DTSTART,
							savebegincalendar.getTimeInMillis());
					saveendcalendar.set(eventendcalendar.get(Calendar.YEAR),
							eventendcalendar.get(Calendar.MONTH),
							eventendcalendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
					saveendcalendar.set(Calendar.MILLISECOND, 0);
					values.put(Events.DTEND,
							saveendcalendar.getTimeInMillis() + (24 * 3600 * 1000));
					values.put(Events.DURATION, "");
				} else {
					savebegincalendar.set(eventbegincalendar.get(Calendar.YEAR),
							eventbegincalendar.get(Calendar.MONTH),
							eventbegincalendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
					savebegincalendar.set(Calendar.MILLISECOND, 0);
					saveendcalendar.set(eventendcalendar.get(Calendar.YEAR),
							eventendcalendar.get(Calendar.MONTH),
							eventendcalendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
					saveendcalendar.set(Calendar.MILLISECOND, 0);
					// Adding one day through DATE lets Calendar roll over month and year ends.
					saveendcalendar.set(Calendar.DATE,
							saveendcalendar.get(Calendar.DATE) + 1);
					values.put(Events.DTSTART,
							savebegincalendar.getTimeInMillis());
					values.put(Events.DTEND, "");
					int groups = (int) ((saveendcalendar.getTimeInMillis() - savebegincalendar
							.getTimeInMillis()) / (24 * 3600 * 1000));
					values.put(Events.DURATION, "P" + groups + "D");
					values.put(Events.LAST_DATE, "");
				}

			} else {
				// A timed event without repeat stores exact begin and end milliseconds.
				if (!ishasrepeat) {
					values.put(Events.DTSTART,
							eventbegincalendar.getTimeInMillis());
					values.put(Events.DTEND, eventendcalendar.getTimeInMillis());
					values.put(Events.DURATION, "");
				} else {
					values.put(Events.DTSTART,
							eventbegincalendar.getTimeInMillis());
					values.put(Events.DTEND, "");
					values.put(
							Events.DURATION,
							"P"
									+ ((eventendcalendar.getTimeInMillis() - eventbegincalendar
											.getTimeInMillis()) / 1000) + "S");
					values.put(Events.LAST_DATE, "");
				}

			}
			// Typed text is used only when no map preview shows and the text field is visible;
			// otherwise locationcontent keeps the picker or geocoder address.
			if (choicemaplayout != null&&choicemaplayout.getVisibility()==View.GONE&&locationedittext.getVisibility()==View.VISIBLE) {
				locationcontent=locationedittext.getText().toString();
			}
			values.put(Events.TITLE, eventcontent);
			// calendarid is the spinner index, so the arrays turn it into the provider id and
			// account name.
			values.put(Events.CALENDAR_ID, calendarids[calendarid]);
			values.put(Events.GUESTS_CAN_MODIFY, 1);
			values.put(Events.ORGANIZER, accountnames[calendarid]);
			// Google-type calendars with a filled Colors table take a color key; others get the
			// ARGB value.
			if (accounttypes[calendarid].equals("com.google")
					&& googlecolornum > 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
				values.put(Events.EVENT_COLOR_KEY, colorindex[colorflag]);
			} else {
				values.put(Events.EVENT_COLOR, eventcolors[colorflag]);
			}
			values.put(Events.EVENT_LOCATION, locationcontent);
			values.put(Events.RRULE, ishasrepeat ? rrule : "");
			TimeZone tz = TimeZone.getDefault();
			String timezoneid = tz.getID();
			// All-day events are saved in UTC to match their UTC-midnight times; timed events use
			// the device's default zone.
			if (!isallday) {
				values.put(Events.EVENT_TIMEZONE, timezoneid);
			} else {
				values.put(Events.EVENT_TIMEZONE, "UTC");
			}
					Uri uri;
					long newaddeventid = 0;
					// Insert returns the new row's URI and its id; an update keeps editid, then
					// deletes the old reminders and attendees so the current lists replace them.
					if (action == 0) {
						// insert
						Uri eventsUri = Events.CONTENT_URI;
						uri = context.getContentResolver().insert(
								eventsUri, values);
						newaddeventid = ContentUris.parseId(uri);
					} else {
						// update
						uri = ContentUris.withAppendedId(
								Events.CONTENT_URI, editid);
						context.getContentResolver().update(uri, values, null, null);
						newaddeventid = editid;
						context.getContentResolver().delete(
								Reminders.CONTENT_URI,
								Reminders.EVENT_ID + " = ?", new String[] { editid + "" });
						context.getContentResolver().delete(
								Attendees.CONTENT_URI,
								Attendees.EVENT_ID + " = ?", new String[] { editid + "" });
					}

					boolean haspeople = false;
					if (peoplechoicelist != null && peoplechoicelist.size() > 0) {
						haspeople = true;
					}

					// Each map becomes one attendee row: the name, phoneEmail as the email column
					// (a phone number for phone entries), no relationship, and contacttype as the
					// attendee type.
					if (haspeople) {
						int attendnum = peoplechoicelist.size();
						for (int i = 0; i < attendnum; i++) {
							ContentValues peoplevalues = new ContentValues();
							HashMap<String, String> map = peoplechoicelist.get(i);
							peoplevalues.put(Attendees.ATTENDEE_NAME,
									map.get("peopleName"));
							peoplevalues.put(Attendees.ATTENDEE_EMAIL,
									map.get("phoneEmail"));
							peoplevalues.put(Attendees.ATTENDEE_RELATIONSHIP,
									Attendees.RELATIONSHIP_NONE);
							peoplevalues.put(Attendees.EVENT_ID, newaddeventid);
							peoplevalues.put(
									Attendees.ATTENDEE_TYPE,
									Integer.parseInt(map.get("contacttype")
											.toString()));
							context.getContentResolver().insert(
									Attendees.CONTENT_URI, peoplevalues);
						}
					}

					// Each reminder row becomes one alert; the spinner's item id equals its
					// position, so index 0 gives 0 minutes, 1 gives 10, 2 gives 30, 3 gives 60, 4
					// gives 120, 5 gives 360 and 6 gives 1440.
					int remindnum = remindlayoutlist.size();
					for (int i = 0; i < remindnum; i++) {
						LinearLayout remindlayout = remindlayoutlist.get(i);
						Spinner remindadvancespinner = (Spinner) remindlayout
								.findViewById(R.id.advancespinner);
						ContentValues remindvalues = new ContentValues();
						int id = (int) remindadvancespinner.getSelectedItemId();
						int taddvancetime = 0;
						switch (id) {
						case 0:
							taddvancetime = 0;
							break;
						case 1:
							taddvancetime = 10;
							break;
						case 2:
							taddvancetime = 30;
							break;
						case 3:
							taddvancetime = 60;
							break;
						case 4:
							taddvancetime = 2 * 60;
							break;
						case 5:
							taddvancetime = 6 * 60;
							break;
						case 6:
							taddvancetime = 24 * 60;
							break;
						default:
							break;
						}
						remindvalues.put(Reminders.MINUTES, taddvancetime);
						remindvalues.put(Reminders.EVENT_ID, newaddeventid);
						remindvalues
								.put(Reminders.METHOD, Reminders.METHOD_ALERT);
						context.getContentResolver().insert(Reminders.CONTENT_URI,
								remindvalues);
					}
		} catch (Exception e) {
			// Any exception shows its text and keeps the screen open; provider writes made before
			// it are not undone.
			Toast.makeText(context, e.toString(), Toast.LENGTH_LONG).show();
			return;
		}
		

		// The host closes only after every write succeeded.
		mainactivity.finish();
	}
}
