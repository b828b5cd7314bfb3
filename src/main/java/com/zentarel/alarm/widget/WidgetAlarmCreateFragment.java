/*
 * Runs the full-screen alarm editor inside WidgetCreateActivity or MainActivity. A time dial, or a scrolling list
 * of per-day times in the custom repeat mode, sits above six title buttons, and each button slides
 * a settings panel up from the bottom into mainlayout. Starting values come from SharedPreferences
 * defaults (action 0), from a stored Alarm row (action 1, id given through setupdata before the
 * view is built), or from a voice-given hour and minute (action 3, through setaction). Panels are
 * built once and cached in addviews, with their heights in addviewheight; titlestate records which
 * panel is open, and titleanimstate blocks taps while a slide runs. The accept menu item writes
 * one Alarm row through a create method per repeat mode, schedules it through AlarmControl and
 * NapBgService, and then animates out and leaves the host; onStop saves the last-used values
 * as the next defaults.
 */
package com.zentarel.alarm.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.doomonafireball.betterpickers.calendardatepicker.CalendarDatePickerDialog;
import com.doomonafireball.betterpickers.radialtimepicker.RadialPickerLayout;
import com.doomonafireball.betterpickers.radialtimepicker.RadialTimePickerDialog;
import com.zentarel.alarm.AlarmControl;
import com.zentarel.alarm.NapBgService;
import com.zentarel.alarm.R;
import com.zentarel.alarm.blurlayout.BlurLinearLayout;
import com.zentarel.alarm.blurlayout.BlurRelativeLayout;
import com.zentarel.alarm.database.Alarm;
import com.zentarel.alarm.database.Msn;
import com.zentarel.alarm.dialog.DialogFactory;
import com.zentarel.alarm.fragment.FragmentData;
import com.zentarel.alarm.fragment.MainActivity;
import com.zentarel.alarm.pay.InstantPay;
import com.zentarel.alarm.pay.PayDialogFactory;
import com.zentarel.alarm.view.MyTimeView;
import com.viewpagerindicator.TabPageIndicator;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

@SuppressLint("SimpleDateFormat")
public class WidgetAlarmCreateFragment extends Fragment implements
		RadialTimePickerDialog.OnTimeSetListener,
		CalendarDatePickerDialog.OnDateSetListener {

	private TextView timetext;
	private ImageButton addselfdaybtn;
	private ImageButton deleteselfdaybtn;
	/**
	 * Custom-repeat view that replaces the time dial when repeatmode is 3; it is built once by
	 * initselfrepeatlayout and kept even while the dial is shown, so its rows survive switching
	 * modes.
	 */
	ScrollView selfrepeatlayout;
	private LinearLayout selfrepeatcontentlayout;
	private LayoutInflater inflater;
	private TextView selfbegintime;
	private FrameLayout alarmcontentlayout;
	private LinearLayout alarmcreatetitlelayout;
	private TextView alarmtitlelinetext;
	/**
	 * Panel cache indexed by state: 0 repeat, 1 ringtone, 2 snooze, 3 volume, 4 label, 5 msn list,
	 * 6 single-week days, 7 double-week days, 8 chosen msn summary. Each entry is created on first
	 * open and reused afterwards, so its widgets keep their state between openings.
	 */
	private ViewGroup[] addviews;
	/**
	 * Slide distance for each addviews index. The pre-draw listener creates it once the content
	 * size is known; entries 6 to 8 start at -1 and are overwritten when those panels are built or
	 * measured, so no panel can open before the first layout pass.
	 */
	private int[] addviewheight;
	/**
	 * Title buttons in the same order as the first six panel indices, so a button's position in
	 * this array equals the state it opens; settitlestate uses that match to highlight the pressed
	 * one.
	 */
	private LinearLayout[] titlelayout;
	private TextView[] titletexts;

	/**
	 * Repeat-mode names indexed directly by repeatmode, so repeatmode must stay within 0 to 3
	 * whenever a title is set from it.
	 */
	private String[] repeatalarmsstring;
	/**
	 * Label texts indexed like drawables and picflag; entry 0 is the default notice, and
	 * MyColorBtnOnClick compares the edit box against the entry for the current picflag to decide
	 * whether it may overwrite the text.
	 */
	private String[] alarmlables;

	public Typeface lighttf;
	// 二级界面参数
	LinearLayout singleweeklayout;
	LinearLayout doubleweekrepeatlayout;
	BlurLinearLayout blurlayout;
	private LinearLayout alarmmainlayout;
	private int screenwidth;
	private int screenheight;
	private Vibrator vibrator;

	private ImageView picimageview;
	public AssetManager mgr;
	/**
	 * Picture resources indexed by picflag; 20 entries to match the 20 picture buttons in the
	 * label panel and the picture dialog.
	 */
	private int[] drawables;
	private FrameLayout alarmtimecontentlayout;
	private RelativeLayout mainlayout;
	private int content_width;
	private int content_height;
	/**
	 * Points at whichever 20 picture views were built last, either the label panel's or the
	 * picture dialog's, so MyColorBtnOnClick and the reset button update only that set.
	 */
	private ImageView[] piciamge;
	/**
	 * Snooze slider position, not minutes: 0 shows the nextremind1 text, 1 to 10 mean that many
	 * minutes, and above 10 each step adds 5 minutes via (d - 10) * 5 + 10, so 14 shows 30
	 * minutes. The raw position is what gets stored.
	 */
	private int delaytimes = 10;
	/**
	 * Volume percentage in steps of 10; 0 means vibrate only and forces the vibrate box on.
	 */
	private int ringpower = 50;
	private Dialog colordialog;
	private TextView addalarmsnoozetitletext;
	private CheckBox setvirable;
	private boolean isvirable = false;
	private Dialog choicetimedialog;
	private float scale;
	/**
	 * Index of the open panel (see addviews) or -1 when none is open; back handling and the title
	 * buttons branch on it.
	 */
	private int titlestate = -1;
	/**
	 * Set to 1 by animator listeners while a slide runs and back to 0 when it ends; title clicks
	 * and back presses do nothing while it is 1.
	 */
	private int titleanimstate = 0;
	private MyTimeView timeview;
	/**
	 * Label text saved as the alarm notice; an empty value is replaced by the default alarm string
	 * when the alarm is saved.
	 */
	private String alarmnotice = "";

	private EditText contentedittext;
	private EditText msnedittext;
	private Activity mainactivity;

	/**
	 * Day format for the custom-repeat start date; hmdf formats the per-day times as 24-hour hours
	 * and minutes.
	 */
	public SimpleDateFormat ymddf = new SimpleDateFormat("yyyy.MM.dd");
	private SimpleDateFormat hmdf = new SimpleDateFormat("HH:mm");
	/**
	 * Number of days in the custom cycle. New cycles start with 3, and deleteselfday never goes
	 * below 3, which is also when the delete button is hidden.
	 */
	private int repeatdaysnum = 3;

	/**
	 * These four lists run in parallel, with index i being day i+1 of the custom cycle. Times are
	 * millisecond offsets from that day's midnight, so 07:30 is (7*3600 + 30*60) * 1000 =
	 * 27,000,000. The flags are the per-day on/off switches.
	 */
	private List<TextView> selftimeviewlist;
	private List<Switch> selfswitchlist;
	private List<Long> selfrepeattimelist;
	private List<Boolean> selfrepeatflag;
	/**
	 * Midnight of the custom cycle's first day; row labels add each day's offset to it, and the
	 * date picker is seeded from it.
	 */
	private Calendar selfbegincalendar;

	private int selfbeginyear;
	private int selfbeginmonth;
	private int selfbeginday;
	/**
	 * Current dial time; the defaults only apply until initdata, createupdataalarm or a voice time
	 * replaces them.
	 */
	private int timehour = 8;
	private int timeminute = 30;

	/**
	 * Row index that the shared time dialog is editing; set before the dialog opens and read by
	 * its set button.
	 */
	private int settimeposition;
	private MyTimeView choicetimeview;

	/**
	 * 0 once, 1 weekly, 2 two-week cycle, 3 custom cycle; the stored values 4 and 5 are edited as
	 * 0.
	 */
	private int repeatmode = 0;
	/**
	 * Runs on the thread that created the fragment, so the ringtone lookup thread can post title
	 * updates back through it.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler;

	/**
	 * Preview player shared by the ringtone lists and the volume slider; it is replaced with a new
	 * instance each time a preview starts, and stopmusic halts it when a panel closes.
	 */
	private MediaPlayer alarmMediaPlayer;
	/**
	 * Time handed in by setaction and copied into the dial time in onCreateView when action is 3.
	 */
	private int voicehour;
	private int voiceminute;

	/**
	 * Which list musicid indexes: 1 is the internal alarm-tone list and 2 the external audio list.
	 * A musicid of -1 means the bundled fallback file under the app's files directory.
	 */
	private int musictype = 1;
	private int musicid = 0;
	private String musictitle;
	private String musicaddress;
	private final String MUSIC_DATA = "musicdata";
	private final String MUSIC_TITLE = "musictitle";
	/**
	 * Projection shared by initringtitle and MusicAdapter; both read column 1 as the file path and
	 * column 2 as the title, and both use the same selection and sort, so a list position means
	 * the same track in each.
	 */
	private String[] musicvalues = new String[] { MediaStore.Audio.Media._ID,
			MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.TITLE,
			MediaStore.Audio.Media.IS_ALARM };

	/**
	 * Chosen picture index into drawables and alarmlables; 0 is the default, and indices 3 and
	 * above are offered only when InstantPay.ispay is set.
	 */
	private int picflag = 0;
	private ImageButton addmsnbtn;
	private LinearLayout msnfirstcontentlayout;
	/**
	 * Phone number of the msn recipient, taken from the contact list or the stored row; shown
	 * beside the name on panel 8.
	 */
	private String msnsendnum = "";

	private LinearLayout msnsecondview;
	/**
	 * Contacts loaded by MsnContactAdapter; the item click listener indexes it with the clicked
	 * list position, so it must be filled before the list is shown.
	 */
	private List<HashMap<String, String>> contactlist;

	/**
	 * 0 creates a new alarm from defaults, 1 edits row updataid, and 3 creates one from a voice
	 * time; the create methods insert for 0 and 3 and update otherwise.
	 */
	private int action = 0;
	private int updataid = 0;
	private boolean hostleft = false;
	private String msncontent = "";
	private String msnsendname = "";
	private boolean ismsnsend = false;
	private ScrollView msnfirstview;
	/**
	 * Margins supplied by setpadding: the top value offsets the dial and custom list, and the
	 * bottom value lifts the title bar and sets how far it slides off screen on exit.
	 */
	private int paddingtop;
	private int paddingbottom;

	/**
	 * Cleared by onStop and onDetach and set again by onAttach and onResume; the ringtone lookup
	 * thread posts its title update only while it is true.
	 */
	private boolean couldshowdialog = true;
	/**
	 * msn panel step: -1 nothing built, 0 saved-message list shown, 1 contact list shown, 2
	 * message and recipient chosen, in which case the title button opens panel 8 instead.
	 */
	private int msnstate = -1;

	/**
	 * Lets background work post UI updates again once the fragment is visible.
	 */
	@Override
	public void onResume() {
		super.onResume();
		couldshowdialog = true;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		couldshowdialog = false;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		couldshowdialog = true;
	}

	/**
	 * Has to be called before onCreateView, which reads action to choose where the starting values
	 * come from and reads the id to load the stored row.
	 */
	public void setupdata(int action, int id) {
		this.action = action;
		updataid = id;
	}

	/**
	 * Also has to be called before onCreateView, which applies both values as layout margins.
	 */
	public void setpadding(int top, int bottom) {
		paddingtop = top;
		paddingbottom = bottom;
	}

	/**
	 * Sets the action (3: start at the given time, applied when the view is created) and the time.
	 */
	public void setaction(int i, int hour, int minute) {
		action = i;
		voiceminute = minute;
		voicehour = hour;
	}

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		// context and settings are assigned here rather than at declaration because the activity
		// is only reachable once the fragment is attached.
		context = getActivity();
		settings = getActivity().getSharedPreferences("MyPrefsFile",
				Context.MODE_PRIVATE);
		drawables = new int[] { R.drawable.pic_alarm_default,
				R.drawable.pic_alarm_sleep, R.drawable.pic_alarm_wakeup,
				R.drawable.pic_alarm_class, R.drawable.pic_alarm_bus,
				R.drawable.pic_alarm_dinner, R.drawable.pic_alarm_plane,
				R.drawable.pic_alarm_drug, R.drawable.pic_alarm_water,
				R.drawable.pic_alarm_mail, R.drawable.pic_alarm_shop,
				R.drawable.pic_alarm_basketball, R.drawable.pic_alarm_atm,
				R.drawable.pic_alarm_movie, R.drawable.pic_alarm_tv,
				R.drawable.pic_alarm_wash, R.drawable.pic_alarm_umbrella,
				R.drawable.pic_alarm_phone, R.drawable.pic_alarm_love,
				R.drawable.pic_alarm_note };
		alarmlables = getResources().getStringArray(
				R.array.alarm_lable_titles);
		// The default notice is the label for picture 0, so an untouched label still counts as
		// matching picflag 0 in MyColorBtnOnClick.
		alarmnotice = alarmlables[0];
		mainactivity = getActivity();
		vibrator = (Vibrator) getActivity().getSystemService(
				Context.VIBRATOR_SERVICE);
		// Density used to turn dp sizes into pixels for panel heights and paddings.
		scale = mainactivity.getResources().getDisplayMetrics().density;

		// Starting values are loaded before any views are filled, because setbeginview and the
		// pre-draw listener read them; a request's time (action 3) then replaces the default time.
		if (action == 0 || action == 3)
			initdata();
		if (action == 1)
			createupdataalarm(); // 创建更新闹钟数据
		if (action == 3) {
			timehour = voicehour;
			timeminute = voiceminute;
		}
		// Kept so panels, rows and list items can be inflated later from listeners.
		this.inflater = inflater;

		alarmmainlayout = (LinearLayout) inflater.inflate(
				R.layout.alarmcreatelayout, null);

		alarmcontentlayout = (FrameLayout) alarmmainlayout
				.findViewById(R.id.alarmcontentlayout);
		alarmtimecontentlayout = (FrameLayout) alarmmainlayout
				.findViewById(R.id.alarmtimecontentlayout);
		mainlayout = (RelativeLayout) alarmmainlayout
				.findViewById(R.id.acmainlayout);
		// The content gets the caller's top padding as a margin; content_height later subtracts
		// the same amount.
		FrameLayout.LayoutParams addlayoutparams = (FrameLayout.LayoutParams) mainlayout
				.getLayoutParams();
		addlayoutparams.topMargin = paddingtop;

		// The content size is unknown until layout, so the dial is sized and added from this
		// one-shot pre-draw listener rather than here.
		alarmcontentlayout.getViewTreeObserver().addOnPreDrawListener(
				mainviewlistener);

		// Screen size in pixels sets panel widths and is the distance for horizontal slides and
		// off-screen positions.
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

		screenwidth = dm.widthPixels;
		screenheight = dm.heightPixels;

		titlelayout = new LinearLayout[6];
		titlelayout[0] = (LinearLayout) alarmmainlayout
				.findViewById(R.id.repeattitlelayout);
		titlelayout[1] = (LinearLayout) alarmmainlayout
				.findViewById(R.id.ringtonetitlelayout);
		titlelayout[2] = (LinearLayout) alarmmainlayout
				.findViewById(R.id.snoozetitlelayout);
		titlelayout[3] = (LinearLayout) alarmmainlayout
				.findViewById(R.id.volumetitlelayout);
		titlelayout[4] = (LinearLayout) alarmmainlayout
				.findViewById(R.id.labeltitlelayout);
		titlelayout[5] = (LinearLayout) alarmmainlayout
				.findViewById(R.id.addmsntitlelayout);

		// One listener serves all six buttons and switches on the clicked view's id.
		MyTitleOnClickListener clicklistener = new MyTitleOnClickListener();
		titlelayout[0].setOnClickListener(clicklistener);
		titlelayout[1].setOnClickListener(clicklistener);
		titlelayout[2].setOnClickListener(clicklistener);
		titlelayout[3].setOnClickListener(clicklistener);
		titlelayout[4].setOnClickListener(clicklistener);
		titlelayout[5].setOnClickListener(clicklistener);

		// The dial is created here but only sized and attached in the pre-draw listener; its
		// callback keeps timehour and timeminute current.
		timeview = new MyTimeView(getActivity());
		timeview.settimechangelistener(new MyTimeChangeListener());

		// Nine slots cover panel states 0 to 8.
		addviews = new ViewGroup[9];
		alarmcreatetitlelayout = (LinearLayout) alarmmainlayout
				.findViewById(R.id.alarmtitlecontentlayout);
		LinearLayout.LayoutParams layoutparams = (LinearLayout.LayoutParams) alarmcreatetitlelayout
				.getLayoutParams();
		layoutparams.bottomMargin = paddingbottom;

		alarmtitlelinetext = (TextView) alarmmainlayout
				.findViewById(R.id.alarmtitleline);
		// The same animation object drives both views, so the title bar and its line rise together
		// after a 700 ms delay.
		Animation inanim = AnimationUtils.loadAnimation(getActivity(),
				R.anim.create_in_from_bottom);
		inanim.setStartOffset(700);

		alarmcreatetitlelayout.startAnimation(inanim);
		alarmtitlelinetext.startAnimation(inanim);

		titletexts = new TextView[6];
		titletexts[0] = (TextView) alarmmainlayout
				.findViewById(R.id.alarmrepeattitles);
		titletexts[1] = (TextView) alarmmainlayout
				.findViewById(R.id.alarmringtonetitles);
		titletexts[2] = (TextView) alarmmainlayout
				.findViewById(R.id.alarmsnoozetitles);
		titletexts[3] = (TextView) alarmmainlayout
				.findViewById(R.id.alarmvolumetitles);
		titletexts[4] = (TextView) alarmmainlayout
				.findViewById(R.id.alarmlabeltitles);
		titletexts[5] = (TextView) alarmmainlayout
				.findViewById(R.id.alarmaddsmstitles);

		// Needs titletexts filled first and the starting values already loaded.
		setbeginview();

		// The action bar may be missing, so its styling is attempted and any exception ignored.
		try {
			getActivity().getActionBar().setBackgroundDrawable(
					getResources().getDrawable(R.drawable.actionbar_shape));
		} catch (Exception e) {
		}

		try {
			setHasOptionsMenu(true);
			mainactivity.getActionBar().setNavigationMode(4);
			mainactivity.getActionBar().setDisplayHomeAsUpEnabled(true);
			mainactivity.getActionBar().setDisplayShowTitleEnabled(true);
			mainactivity.getActionBar().setIcon(R.drawable.drawer_ic_alarm);
			mainactivity.getActionBar().setTitle(R.string.addalarm);
			if (mainactivity instanceof MainActivity) {
				((MainActivity) mainactivity).setdrawertag(3);
			}
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
				mainactivity.getActionBar().setHomeAsUpIndicator(
						R.drawable.actionbar_back);
			}
		} catch (Exception e) {
		}

		return alarmmainlayout;
	}

	/**
	 * Loads one stored row by updataid. Column positions follow the alarmvalues order (0
	 * alarmtimes, 1 switchflag, 4 alarmbegintime, 6 raingpower ... 21 picflag), so adding a column
	 * means renumbering every getInt and getString below.
	 */
	private void createupdataalarm() {

		String[] alarmvalues = new String[] { "alarmtimes", "switchflag",
				"cancelflag", "repeatmode", "alarmbegintime", "repeatdays",
				"raingpower", "isvirable", "notice", "nextremind", "raing",
				"raingpage", "raingdata", "weibosendcreate",
				"weibosendraing", "tencengsendcreate", "tencentsendraing",
				"msnsendpeople", "msncontent", "sendmsn", "colorflag",
				"picflag" };

		// A stored alarm that is not a custom cycle starts a later custom cycle today.
		Calendar todaycalendar = Calendar.getInstance();
		selfbeginyear = todaycalendar.get(Calendar.YEAR);
		selfbeginmonth = todaycalendar.get(Calendar.MONTH);
		selfbeginday = todaycalendar.get(Calendar.DAY_OF_MONTH);

		// Sorted by _id descending, but the loop stops after the first row anyway.
		Cursor alarmupdatacursor = context.getContentResolver().query(
				Alarm.AlarmData.CONTENT_URI, alarmvalues, "_id =? ",
				new String[] { updataid + "" }, "_id DESC");

		if (alarmupdatacursor != null) {
			alarmupdatacursor.moveToFirst();
			while (!alarmupdatacursor.isAfterLast()) {
				// Any failure in the msn columns or the contact lookup drops the message setting
				// rather than aborting the whole load.
				try {
					msnsendnum = alarmupdatacursor.getString(17).toString();
					ismsnsend = alarmupdatacursor.getString(19).equals("1");
					msncontent = alarmupdatacursor.getString(18).toString();
					
					// Looks up the saved number among phone contacts so the title can show the
					// first match's display name.
					Cursor cursor = context
							.getContentResolver().query(
									ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
									null,
									ContactsContract.CommonDataKinds.Phone.NUMBER + " =?",
									new String[] { msnsendnum },
									"display_name COLLATE LOCALIZED ASC");
					cursor.moveToFirst();
					if (cursor != null && !cursor.isAfterLast()) 
						msnsendname = cursor.getString(cursor
								.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME
										.toString()));
					cursor.close();
					
				} catch (Exception e) {
					ismsnsend = false;
					msncontent = "";
				}
				// A stored message means the title button should go straight to the summary panel
				// 8.
				if (ismsnsend)
					msnstate = 2;

				// Modes 4 and 5 are shown and saved as one-time alarms.
				repeatmode = alarmupdatacursor.getInt(3);
				if (repeatmode == 4 || repeatmode == 5)
					repeatmode = 0;

				// The column named nextremind holds the snooze slider value.
				delaytimes = alarmupdatacursor.getInt(9);
				alarmnotice = alarmupdatacursor.getString(8);
				isvirable = alarmupdatacursor.getInt(7) == 1;
				ringpower = alarmupdatacursor.getInt(6);
				musicid = alarmupdatacursor.getInt(10);
				musictype = alarmupdatacursor.getInt(11);
				picflag = alarmupdatacursor.getInt(21);
				// Starts the background lookup of the ringtone title from musicid and musictype,
				// which is why those two are read just above.
				initringtitle();
				musicaddress = alarmupdatacursor.getString(12).toString();

				// For a one-time alarm, alarmtimes is a single offset from midnight: 27,000,000 ms
				// becomes 27,000 s, giving hour 7 and minute 30.
				if (repeatmode == 0) {
					Long alarmtime = alarmupdatacursor.getLong(0) / 1000;
					timehour = (int) (alarmtime / 3600);
					timeminute = (int) ((alarmtime % 3600) / 60);
				} else if (repeatmode == 1) {
					Long alarmtime = alarmupdatacursor.getLong(0) / 1000;
					timehour = (int) (alarmtime / 3600);
					timeminute = (int) ((alarmtime % 3600) / 60);
					// For a weekly alarm, alarmtimes starts with the shared offset and switchflag
					// is a comma list of seven 1/0 values, Monday first.
					String singleweekstring = alarmupdatacursor.getString(1);
					String singleweekstrings[] = singleweekstring.split(",");
					for (int i = 0; i < 7; i++) {
						if (singleweekstrings[i].equals("1"))
							singleweekflag[i] = true;
						else
							singleweekflag[i] = false;
					}

				}
				// For two-week mode the same column holds fourteen values.
				if (repeatmode == 2) {
					Long alarmtime = alarmupdatacursor.getLong(0) / 1000;
					timehour = (int) (alarmtime / 3600);
					timeminute = (int) ((alarmtime % 3600) / 60);
					String doubleweekstring = alarmupdatacursor.getString(1);
					String doubleweekstrings[] = doubleweekstring.split(",");
					for (int i = 0; i < 14; i++) {
						if (doubleweekstrings[i].equals("1"))
							doubleweekflag[i] = true;
						else
							doubleweekflag[i] = false;
					}

				} else if (repeatmode == 3) {
					// For a custom cycle, alarmbegintime is the start date in milliseconds, and
					// both alarmtimes and switchflag are comma lists whose length is the number of
					// days.
					Long begintime = alarmupdatacursor.getLong(4);
					Calendar begincalendar = Calendar.getInstance();
					begincalendar.setTimeInMillis(begintime);
					selfbeginyear = begincalendar.get(Calendar.YEAR);
					selfbeginmonth = begincalendar.get(Calendar.MONTH);
					selfbeginday = begincalendar.get(Calendar.DAY_OF_MONTH);

					// The lists are created here so that initselfrepeatlayout sees non-null flags
					// and builds its rows from this data instead of the defaults.
					selftimeviewlist = new ArrayList<>();
					selfswitchlist = new ArrayList<>();
					selfrepeatflag = new ArrayList<>();
					selfrepeattimelist = new ArrayList<>();

					String selfrepeattime = alarmupdatacursor.getString(0);
					String selfrepeattimes[] = selfrepeattime.split(",");
					repeatdaysnum = selfrepeattimes.length;
					String repeatswitch[] = alarmupdatacursor.getString(1)
							.split(",");

					for (int i = 0; i < repeatdaysnum; i++) {
						if (repeatswitch[i].equals("1"))
							selfrepeatflag.add(true);
						else
							selfrepeatflag.add(false);
						selfrepeattimelist.add(Long
								.parseLong(selfrepeattimes[i]));
					}
				}
				// Only the first matching row is used.
				break;
			}
			alarmupdatacursor.close();
		}
	}

	private Context context;
	private SharedPreferences settings;

	/**
	 * Reads defaults under the same keys that onStop writes, so a new alarm starts from the last
	 * values used. A stored musictype of 0 is treated as 1, the internal list.
	 */
	private void initdata() {
		timehour = settings.getInt("defaulthour", 8);
		timeminute = settings.getInt("defaultminute", 30);
		musictype = settings.getInt("defaultmusicpageid", 1);
		if (musictype == 0)
			musictype = 1;
		musicid = settings.getInt("defaultmusicid", 0);
		delaytimes = settings.getInt("defauledelaytime", 5);
		ringpower = settings.getInt("defaulemusicpower", 50);

		// A new custom cycle starts today.
		Calendar nowcalendar = Calendar.getInstance();
		selfbeginyear = nowcalendar.get(Calendar.YEAR);
		selfbeginmonth = nowcalendar.get(Calendar.MONTH);
		selfbeginday = nowcalendar.get(Calendar.DAY_OF_MONTH);

		initringtitle();
	}

	/**
	 * Fills the six title captions from the loaded values; modes above 3 are shown as 0.
	 */
	private void setbeginview() {
		if (repeatmode >= 4)
			repeatmode = 0;

		repeatalarmsstring = getResources().getStringArray(
				R.array.repeatmodestring);
		titletexts[0].setText(repeatalarmsstring[repeatmode]);

		// Converts the snooze slider value to text as described at delaytimes: 0 gives the
		// nextremind1 text, 7 gives 7 minutes, and 12 gives (2 * 5 + 10) = 20 minutes.
		if (delaytimes == 0)
			titletexts[2].setText(getString(R.string.nextremind1));
		else if (delaytimes <= 10)
			titletexts[2].setText(delaytimes + " " + getString(R.string.minutes));
		else
			titletexts[2].setText(((delaytimes - 10) * 5 + 10) + " "
					+ getString(R.string.minutes));

		// Volume 0 shows the vibrate-only text instead of 0%.
		titletexts[3]
				.setText(ringpower > 0 ? ringpower + "%"
						: getString(R.string.remindway_only_vibrate));

		titletexts[4]
				.setText(alarmnotice.equals("") ? getString(R.string.alarm)
						: alarmnotice);

		// The msn caption shows the recipient name only when a message is set.
		titletexts[5].setText(ismsnsend ? msnsendname : "OFF");
	}

	/**
	 * Records the new state, highlights its button and opens the panel: it slides in from the
	 * bottom when nothing was open, or replaces the open panel. Callers set titleanimstate first,
	 * so overlapping taps are ignored.
	 */
	private void settitlestate(int oldstate, int newstate) {
		titlestate = newstate;
		for (int i = 0; i < 6; i++) {
			if (newstate == i) {
				titlelayout[i].setBackgroundResource(R.drawable.newalarm_btn_down);
			} else
				titlelayout[i].setBackgroundResource(R.drawable.newalarm_btn);
		}
		// Panel 8 belongs to the msn button, which is the sixth button.
		if (newstate == 8)
			titlelayout[5].setBackgroundResource(R.drawable.newalarm_btn_down);

		// An unbuilt panel 8 has no known height yet, so it is only built here; its pre-draw
		// listener measures it and starts the slide.
		if (newstate == 8 && addviews[8] == null)
			initaddviews(newstate, oldstate);
		else {
			initaddviews(newstate, oldstate);
			if (oldstate == -1)
				startsingleinanim(newstate);
			else
				startchangeviewanim(oldstate, newstate);
		}
	}

	/**
	 * Dims the dial and the custom-day rows while a panel covers them, then adds the panel just
	 * below the content and slides it up by its height: with content 1200 and panel 300 it moves
	 * from y 1200 to 900.
	 */
	private void startsingleinanim(int state) {
		timeview.settouched(false);
		setselfrepeatchildenable(false);
		mainlayout.addView(addviews[state], screenwidth, addviewheight[state]);
		addviews[state].setY(content_height);

		// The listener uses old state -1, so nothing is removed when the slide ends.
		ObjectAnimator inanim = ObjectAnimator.ofFloat(addviews[state], "y",
				new float[] { content_height - addviewheight[state] });
		inanim.setDuration(400);
		inanim.addListener(new MyTitleChangeAnimatorListener(-1, state));
		inanim.start();
	}

	/**
	 * Swaps panels: the old one drops out, and the listener on that drop clears mainlayout and
	 * re-adds the new panel, after which the in-slide runs. The new panel is placed below the
	 * content first so it starts off screen.
	 */
	private void startchangeviewanim(int oldstate, int newstate) {

		// Leaving the ringtone or volume panel ends any preview sound.
		if (oldstate == 1 || oldstate == 3)
			stopmusic();
		ObjectAnimator outanim = ObjectAnimator.ofFloat(addviews[oldstate], "y",
				new float[] { content_height });
		addviews[newstate].setY(content_height);
		ObjectAnimator inanim = ObjectAnimator.ofFloat(addviews[newstate], "y",
				new float[] { content_height - addviewheight[newstate] });
		outanim.setDuration(400);
		inanim.setDuration(400);
		outanim.addListener(new MyTitleChangeAnimatorListener(oldstate,
				newstate));
		AnimatorSet animset = new AnimatorSet();
		// Played in sequence, so the new panel rises only after the old one has gone.
		animset.playSequentially(outanim, inanim);
		animset.start();
	}

	/**
	 * Closes the open panel: re-enables the dial and rows, clears all highlights and slides the
	 * panel down; the listener's new state of -1 makes it remove views without re-adding any.
	 */
	private void rebacktitlestate(int state) {
		timeview.settouched(true);
		setselfrepeatchildenable(true);
		if (state == 1 || state == 3)
			stopmusic();
		titlestate = -1;
		for (int i = 0; i < 6; i++) {
			titlelayout[i].setBackgroundResource(R.drawable.newalarm_btn);
		}
		ObjectAnimator outanim = ObjectAnimator.ofFloat(addviews[state], "y",
				new float[] { content_height });
		outanim.setDuration(400);
		outanim.addListener(new MyTitleChangeAnimatorListener(state, -1));
		outanim.start();

	}

	/**
	 * Dispatches panel building by state; each builder returns early when its panel already
	 * exists. For state 8 the value 1 tells initmsnthirdview that the title button opened it.
	 */
	private void initaddviews(int state, int oldstate) {
		switch (state) {
		case 0:
			initrepeatlayout();
			break;
		case 1:
			initringtonelayout();
			break;
		case 2:
			initsnoozelayout();
			break;
		case 3:
			initvolumelayout();
			break;
		case 4:
			initlabellayout();
			break;
		case 5:
			initmsnlayout();
			break;
		case 8:
			initmsnthirdview(1, oldstate);
		default:
			break;
		}
	}

	/**
	 * Repeat panel with four choices that all feed MyRepeatClickListener; its height of 200dp
	 * matches addviewheight[0].
	 */
	private int initrepeatlayout() {
		int height = (int) (200 * scale);
		if (addviews[0] == null) {
			addviews[0] = (BlurLinearLayout) inflater.inflate(
					R.layout.alarmaddview_repeat, null);
			addviews[0].setLayoutParams(new RelativeLayout.LayoutParams(
					screenwidth, height));

			TextView oncealarm = (TextView) addviews[0]
					.findViewById(R.id.oncealarmtext);
			TextView singleweekalarm = (TextView) addviews[0]
					.findViewById(R.id.singleweekalarmtext);
			TextView doubleweekalarm = (TextView) addviews[0]
					.findViewById(R.id.doubleweekalarmtext);
			TextView selfalarm = (TextView) addviews[0]
					.findViewById(R.id.selfalarmtext);

			MyRepeatClickListener repeatclick = new MyRepeatClickListener();

			oncealarm.setOnClickListener(repeatclick);
			singleweekalarm.setOnClickListener(repeatclick);
			doubleweekalarm.setOnClickListener(repeatclick);
			selfalarm.setOnClickListener(repeatclick);
		}
		return height;
	}

	/**
	 * Ringtone panel, content height, with a two-page pager of internal and external tracks and a
	 * tab strip bound to it.
	 */
	private void initringtonelayout() {
		if (addviews[1] == null) {
			addviews[1] = (BlurLinearLayout) inflater.inflate(
					R.layout.alarmaddview_ringtone, null);
			addviews[1].setLayoutParams(new RelativeLayout.LayoutParams(
					screenwidth, content_height));

			TabPageIndicator musicindicator = (TabPageIndicator) addviews[1]
					.findViewById(R.id.musicicator);
			ViewPager musicviewpager = (ViewPager) addviews[1]
					.findViewById(R.id.viewpager);

			musicviewpager.setAdapter(new MyViewPagerAdapter(context));
			musicindicator.setViewPager(musicviewpager);
		}
	}

	/**
	 * Snooze panel; the slider starts at the stored value, and its caption uses the same minute
	 * mapping as the title.
	 */
	private int initsnoozelayout() {
		int height = (int) (120 * scale);
		if (addviews[2] == null) {
			addviews[2] = (BlurLinearLayout) inflater.inflate(
					R.layout.alarmaddview_znooze, null);
			addviews[2].setLayoutParams(new RelativeLayout.LayoutParams(
					screenwidth, height));

			SeekBar delayseekbar = (SeekBar) addviews[2]
					.findViewById(R.id.delaytimeseekbar);

			delayseekbar.setProgress(delaytimes);
			delayseekbar.setOnSeekBarChangeListener(new MySeekBarChangeListener());

			addalarmsnoozetitletext = (TextView) addviews[2]
					.findViewById(R.id.addalarmsnoozetitletext);
			if (delaytimes == 0)
				addalarmsnoozetitletext.setText(getString(R.string.nextremind1));
			else if (delaytimes <= 10)
				addalarmsnoozetitletext.setText(getString(R.string.yanchi)
						+ " " + delaytimes + getString(R.string.minutes));
			else
				addalarmsnoozetitletext.setText(getString(R.string.yanchi)
						+ " " + ((delaytimes - 10) * 5 + 10)
						+ getString(R.string.minutes));
		}
		return height;
	}

	/**
	 * Volume panel; the slider shows ringpower and the box shows isvirable.
	 */
	private int initvolumelayout() {
		int height = (int) (120 * scale);
		if (addviews[3] == null) {
			addviews[3] = (BlurLinearLayout) inflater.inflate(
					R.layout.alarmaddview_volume, null);
			addviews[3].setLayoutParams(new RelativeLayout.LayoutParams(
					screenwidth, height));

			setvirable = (CheckBox) addviews[3]
					.findViewById(R.id.btn_setvirable);
			// The box is checked before its listener is attached, so restoring the saved state
			// does not vibrate.
			setvirable.setChecked(isvirable);
			SeekBar ringpowerseekbar = (SeekBar) addviews[3]
					.findViewById(R.id.ringpowerseekbar);
			ringpowerseekbar.setProgress(ringpower);
			setvirable.setOnCheckedChangeListener(new MyCheckBoxChangeListener());
			// With volume 0 the box is forced on after the listener is attached, so isvirable
			// becomes true as well.
			if (ringpower == 0)
				setvirable.setChecked(true);
			ringpowerseekbar.setOnSeekBarChangeListener(new MySeekBarChangeListener());

		}
		return height;
	}

	/**
	 * Label panel with the text box and 20 picture choices; the current picture gets the
	 * pic_choose overlay.
	 */
	private void initlabellayout() {
		if (addviews[4] == null) {
			addviews[4] = (BlurLinearLayout) inflater.inflate(
					R.layout.alarmaddview_label, null);
			addviews[4].setLayoutParams(new RelativeLayout.LayoutParams(
					screenwidth, content_height));

			contentedittext = (EditText) addviews[4]
					.findViewById(R.id.alarmcontentedittext);
			contentedittext.setText(alarmnotice);
			contentedittext.addTextChangedListener(new AlarmContentChange());

			// Tags hold each picture's index, which MyColorBtnOnClick reads as the new picflag.
			piciamge = new ImageView[20];
			piciamge[0] = (ImageView) addviews[4].findViewById(R.id.picimage1);
			piciamge[1] = (ImageView) addviews[4].findViewById(R.id.picimage2);
			piciamge[2] = (ImageView) addviews[4].findViewById(R.id.picimage3);
			piciamge[3] = (ImageView) addviews[4].findViewById(R.id.picimage4);
			piciamge[4] = (ImageView) addviews[4].findViewById(R.id.picimage5);
			piciamge[5] = (ImageView) addviews[4].findViewById(R.id.picimage6);
			piciamge[6] = (ImageView) addviews[4].findViewById(R.id.picimage7);
			piciamge[7] = (ImageView) addviews[4].findViewById(R.id.picimage8);
			piciamge[8] = (ImageView) addviews[4].findViewById(R.id.picimage9);
			piciamge[9] = (ImageView) addviews[4].findViewById(R.id.picimage10);
			piciamge[10] = (ImageView) addviews[4]
					.findViewById(R.id.picimage11);
			piciamge[11] = (ImageView) addviews[4]
					.findViewById(R.id.picimage12);
			piciamge[12] = (ImageView) addviews[4]
					.findViewById(R.id.picimage13);
			piciamge[13] = (ImageView) addviews[4]
					.findViewById(R.id.picimage14);
			piciamge[14] = (ImageView) addviews[4]
					.findViewById(R.id.picimage15);
			piciamge[15] = (ImageView) addviews[4]
					.findViewById(R.id.picimage16);
			piciamge[16] = (ImageView) addviews[4]
					.findViewById(R.id.picimage17);
			piciamge[17] = (ImageView) addviews[4]
					.findViewById(R.id.picimage18);
			piciamge[18] = (ImageView) addviews[4]
					.findViewById(R.id.picimage19);
			piciamge[19] = (ImageView) addviews[4]
					.findViewById(R.id.picimage20);

			for (int i = 0; i < 20; i++)
				piciamge[i].setTag(i);

			for (int i = 0; i < 20; i++) {
				piciamge[i].setOnClickListener(new MyColorBtnOnClick());
				if (i == picflag)
					piciamge[i].setImageResource(R.drawable.pic_choose);
				else
					piciamge[i].setImageDrawable(null);
			}
		}
	}

	/**
	 * The msn panel is a container whose child view changes with msnstate; the saved-message view
	 * is added only when msnstate is -1, which is the start and after a delete.
	 */
	private void initmsnlayout() {
		titlestate = 5;
		if (addviews[5] == null) {
			addviews[5] = new BlurRelativeLayout(mainactivity);
			addviews[5].setBackgroundResource(R.drawable.newalarm_bg_popup);
			addviews[5].setLayoutParams(new RelativeLayout.LayoutParams(
					screenwidth, content_height));
		}

		if (msnstate == -1) {
			msnstate = 0;
			initfirstmsnlayout();
			addviews[5].addView(msnfirstview, new RelativeLayout.LayoutParams(
					screenwidth, content_height));
		}
	}

	/**
	 * Weekly day picker reached from the repeat panel. The row is screen width minus 30dp and one
	 * seventh of that high, so seven circles fit. At width 1080 and density 3: width 990, height
	 * 141, top margin 99, panel height 3 * 990 / 7 + 30 = 454.
	 */
	private int initsingleweeklayout() {
		titlestate = 6;
		if (addviews[6] == null) {
			addviews[6] = (BlurLinearLayout) inflater.inflate(
					R.layout.alarmcreateweekrepeatlayout, null);
			LinearLayout singleweeklayout = (LinearLayout) addviews[6]
					.findViewById(R.id.singleweeklayout);
			LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(
					(int) (screenwidth - 30 * scale),
					(int) ((screenwidth - 30 * scale) / 7));
			layoutparams.topMargin = (int) ((screenwidth - 30 * scale) / 10);
			singleweeklayout.setLayoutParams(layoutparams);

			int height = (int) (3 * (screenwidth - 30 * scale) / 7 + 10 * scale);
			// The measured height goes into addviewheight[6] because the swap animation reads it
			// from there.
			addviewheight[6] = height;

			addviews[6].setLayoutParams(new RelativeLayout.LayoutParams(
					screenwidth, height));

			TextView[] singleweektext = new TextView[7];
			singleweektext[0] = (TextView) addviews[6]
					.findViewById(R.id.smondayview);
			singleweektext[1] = (TextView) addviews[6]
					.findViewById(R.id.sturedayview);
			singleweektext[2] = (TextView) addviews[6]
					.findViewById(R.id.swednesdayview);
			singleweektext[3] = (TextView) addviews[6]
					.findViewById(R.id.sthrusdayview);
			singleweektext[4] = (TextView) addviews[6]
					.findViewById(R.id.sfridayview);
			singleweektext[5] = (TextView) addviews[6]
					.findViewById(R.id.ssatursdayview);
			singleweektext[6] = (TextView) addviews[6]
					.findViewById(R.id.ssundayview);

			// Back returns to the repeat panel with a swap; the day flags are kept.
			Button backbtn = (Button) addviews[6].findViewById(R.id.singleback);
			backbtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					titlestate = 0;
					startchangeviewanim(6, 0);
				}
			});

			// Circles start from singleweekflag, index 0 being Monday; the tags give the index to
			// SingleWeekClickListener.
			for (int i = 0; i < 7; i++) {
				singleweektext[i]
						.setBackgroundResource(singleweekflag[i] ? R.drawable.card_btn_circle_on
								: R.drawable.card_btn_circle_off);
			}
			SingleWeekClickListener singleweekclicklistener = new SingleWeekClickListener();
			for (int i = 0; i < 7; i++) {
				singleweektext[i].setTag(i);
				singleweektext[i].setOnClickListener(singleweekclicklistener);
			}
		}
		return addviewheight[6];
	}

	/**
	 * Two-week day picker: two rows of seven, with a height of 45dp plus five seventh-widths of
	 * the row width. At width 1080 and density 3 that is 90 + 707 + 45 = 842 pixels.
	 */
	private void initdoubleweeklyaout() {
		titlestate = 7;
		if (addviews[7] == null) {
			addviews[7] = (BlurLinearLayout) inflater.inflate(
					R.layout.alarmcreatedoubleweekrepeatlayout, null);

			LinearLayout doublefirstlayout = (LinearLayout) addviews[7]
					.findViewById(R.id.doublefirstlayout);
			LinearLayout doublesecondlayout = (LinearLayout) addviews[7]
					.findViewById(R.id.doublesecondlayout);
			doublefirstlayout
					.setLayoutParams(new LinearLayout.LayoutParams(
							(int) (screenwidth - 30 * scale),
							(int) ((screenwidth - 30 * scale) / 7)));
			doublesecondlayout
					.setLayoutParams(new LinearLayout.LayoutParams(
							(int) (screenwidth - 30 * scale),
							(int) ((screenwidth - 30 * scale) / 7)));
			int height = (int) (30 * scale + 5 * (screenwidth - 30 * scale) / 7
					+ 15 * scale);
			addviewheight[7] = height;

			addviews[7].setLayoutParams(new RelativeLayout.LayoutParams(
					screenwidth, height));

			TextView[] doubleweektext = new TextView[14];

			doubleweektext[0] = (TextView) addviews[7]
					.findViewById(R.id.doubleweek0);
			doubleweektext[1] = (TextView) addviews[7]
					.findViewById(R.id.doubleweek1);
			doubleweektext[2] = (TextView) addviews[7]
					.findViewById(R.id.doubleweek2);
			doubleweektext[3] = (TextView) addviews[7]
					.findViewById(R.id.doubleweek3);
			doubleweektext[4] = (TextView) addviews[7]
					.findViewById(R.id.doubleweek4);
			doubleweektext[5] = (TextView) addviews[7]
					.findViewById(R.id.doubleweek5);
			doubleweektext[6] = (TextView) addviews[7]
					.findViewById(R.id.doubleweek6);
			doubleweektext[7] = (TextView) addviews[7]
					.findViewById(R.id.doubleweek7);
			doubleweektext[8] = (TextView) addviews[7]
					.findViewById(R.id.doubleweek8);
			doubleweektext[9] = (TextView) addviews[7]
					.findViewById(R.id.doubleweek9);
			doubleweektext[10] = (TextView) addviews[7]
					.findViewById(R.id.doubleweek10);
			doubleweektext[11] = (TextView) addviews[7]
					.findViewById(R.id.doubleweek11);
			doubleweektext[12] = (TextView) addviews[7]
					.findViewById(R.id.doubleweek12);
			doubleweektext[13] = (TextView) addviews[7]
					.findViewById(R.id.doubleweek13);

			Button backbtn = (Button) addviews[7].findViewById(R.id.doubleback);
			backbtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					titlestate = 0;
					startchangeviewanim(7, 0);
				}
			});

			for (int i = 0; i < 14; i++) {
				doubleweektext[i]
						.setBackgroundResource(doubleweekflag[i] ? R.drawable.card_btn_circle_on
								: R.drawable.card_btn_circle_off);
			}

			// createdoubleweekalarm reads this box to choose which of the two weeks the cycle
			// starts in.
			issingleweekcheckbox = (CheckBox) addviews[7]
					.findViewById(R.id.issingleweekcheckbox);

			DoubleWeekClickListener doubleweekclicklistener = new DoubleWeekClickListener();
			for (int i = 0; i < 14; i++) {
				doubleweektext[i].setTag(i);
				doubleweektext[i].setOnClickListener(doubleweekclicklistener);
			}
		}
	}

	/**
	 * Builds the saved-message list once from the Msn provider, sorted by content text descending.
	 * Each row is inserted before the layout's last child, so that last child stays at the bottom.
	 */
	private void initfirstmsnlayout() {

		if (msnfirstview == null) {
			msnfirstview = (ScrollView) inflater.inflate(
					R.layout.alarmcreatefirstmsnlayout, null);
			msnfirstcontentlayout = (LinearLayout) msnfirstview
					.findViewById(R.id.msncontentlayout);

			ImageView msnhelpbtn=(ImageView) msnfirstview.findViewById(R.id.msnhelpbtn);

			
			msnfirstcontentlayout.setLayoutTransition(new LayoutTransition());
			addmsnbtn = (ImageButton) msnfirstview.findViewById(R.id.addmsnbtn);
			msnedittext = (EditText) msnfirstview
					.findViewById(R.id.addmsnedittext);

			addmsnbtn.setOnClickListener(new AddMsnContentListener());

			String[] msnvalues = new String[] { "content", "_id" };
			Cursor msncontentcursor = context.getContentResolver().query(
					Msn.MsnData.CONTENT_URI, msnvalues, null, null,
					"content DESC");
			msncontentcursor.moveToFirst();
			msnhelpbtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DialogFactory dialogfactory=new DialogFactory(getActivity(), getChildFragmentManager());
					dialogfactory.showmsnhelpdialog();
				}
			});
			while (!msncontentcursor.isAfterLast()) {
				LinearLayout msnitemlayout = (LinearLayout) inflater.inflate(
						R.layout.alarmcreatemsnitemlayout, null);
				msnitemlayout
						.setOnClickListener(new MsnContentClickListener());
				TextView msncontenttext = (TextView) msnitemlayout
						.findViewById(R.id.msncontentitemtext);
				ImageButton deletebtn = (ImageButton) msnitemlayout
						.findViewById(R.id.msncontentitembtn);
				msncontenttext.setText(msncontentcursor.getString(0));
				msnfirstcontentlayout.addView(msnitemlayout,
						msnfirstcontentlayout.getChildCount() - 1);

				// The delete button carries the row's _id as a string for MyMsnItemDeleteListener.
				deletebtn.setTag(msncontentcursor.getInt(1) + "");
				deletebtn.setOnClickListener(new MyMsnItemDeleteListener());
				msncontentcursor.moveToNext();
			}
			msncontentcursor.close();
		}
		// The view may have been slid to -screenwidth earlier, so it is reset to the left edge
		// before being shown again.
		msnfirstview.setX(0);
	}

	/**
	 * Contact picker, step 1 of the msn flow; the adapter loads every phone contact when it is
	 * constructed.
	 */
	private void initmsnsecondview() {
		msnstate = 1;
		if (msnsecondview == null) {
			msnsecondview = (LinearLayout) inflater.inflate(
					R.layout.alarmcreatemsnsecondlayout, null);
			ListView msncontactlistview = (ListView) msnsecondview
					.findViewById(R.id.msncontactlistview);
			msncontactlistview.setAdapter(new MsnContactAdapter(context));
			msncontactlistview
					.setOnItemClickListener(new MyMsnContactItemClickListener());
		}
	}

	/**
	 * Summary of the chosen message and recipient, step 2. On first build the view is added far
	 * below the screen with wrap_content so it can be measured; msnviewdrawlistener then records
	 * its height and starts the slide. Later calls only refresh the two texts.
	 */
	private void initmsnthirdview(int action, int oldstate) {
		msnstate = 2;
		boolean thirdmsndone = true;
		if (addviews[8] == null) {
			thirdmsndone = false;
			addviews[8] = (BlurLinearLayout) inflater.inflate(
					R.layout.alarmcreatemsnthirdlayout, null);
			
			ImageButton deletebtn = (ImageButton) addviews[8]
					.findViewById(R.id.msndeletebtn);
			TextView contenttext = (TextView) addviews[8]
					.findViewById(R.id.alarmmsnthirdcontenttext);
			TextView numtext = (TextView) addviews[8]
					.findViewById(R.id.alarmmsnthirdnametext);
			contenttext.setText(msncontent);
			numtext.setText(msnsendname + "(" + msnsendnum + ")");
			deletebtn.setOnClickListener(new MsnThirdViewClickListener());
			msnviewdrawlistener.setstate(action, oldstate);
			addviews[8].getViewTreeObserver().addOnPreDrawListener(
					msnviewdrawlistener);
			addviews[8].setY(screenheight);
			mainlayout.addView(addviews[8],new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		} 
		if(thirdmsndone){
			TextView contenttext = (TextView) addviews[8]
					.findViewById(R.id.alarmmsnthirdcontenttext);
			TextView numtext = (TextView) addviews[8]
					.findViewById(R.id.alarmmsnthirdnametext);
			contenttext.setText(msncontent);
			numtext.setText(msnsendname + "(" + msnsendnum + ")");
		}
	}

	/**
	 * Horizontal step within the msn panel: the incoming view enters from the right edge while the
	 * outgoing one leaves to the left, and the listener removes the outgoing view afterwards.
	 */
	@SuppressLint("NewApi")
	private void startmsninanim(View inview, View outview) {
		inview.setX(screenwidth);
		ObjectAnimator outanim = ObjectAnimator.ofFloat(outview, "x",
				new float[] { -screenwidth });
		ObjectAnimator inanim = ObjectAnimator.ofFloat(inview, "x",
				new float[] { 0 });
		outanim.addListener(new MsnAnimatorListener(outview));
		AnimatorSet anim = new AnimatorSet();
		anim.setDuration(400);
		anim.playTogether(outanim, inanim);
		anim.start();
	}

	/**
	 * Returns from the custom list to the dial: the dial is re-added at -screenwidth with fresh
	 * size and time, then it slides in from the left while the list leaves to the right. The list
	 * is removed at the end but kept in its field.
	 */
	private void changetodefaultrepeatmode() {
		// The dial may still be attached, so it is detached first to avoid adding it twice.
		try {
			if (timeview.getParent() != null)
				alarmtimecontentlayout.removeView(timeview);
		} catch (Exception e) {

		}
		timeview.setdata(timehour, timeminute, content_height, content_width, 0);
		alarmtimecontentlayout.addView(timeview,content_width,content_height);
		FrameLayout.LayoutParams layoutparams=(FrameLayout.LayoutParams) timeview.getLayoutParams();
		layoutparams.topMargin=paddingtop;
		timeview.setX(-screenwidth);

		ObjectAnimator outanim = ObjectAnimator.ofFloat(selfrepeatlayout, "x",
				new float[] { 0, screenwidth });
		ObjectAnimator inanim = ObjectAnimator.ofFloat(timeview, "x",
				new float[] { 0 });
		outanim.addListener(new TimeModeChangeAnimListener(selfrepeatlayout ));
		AnimatorSet anim = new AnimatorSet();
		anim.setDuration(400);
		anim.playTogether(outanim, inanim);
		anim.start();
	}

	/**
	 * Opposite of changetodefaultrepeatmode: the list enters from the right while the dial leaves
	 * to the left. The list is paddingtop taller than the dial because its own top padding covers
	 * that margin.
	 */
	private void changetoselfrepeatmode() {
		initselfrepeatlayout();
		selfrepeatlayout.setX(screenwidth);
		alarmtimecontentlayout.addView(selfrepeatlayout,content_width,content_height+paddingtop);

		ObjectAnimator outanim = ObjectAnimator.ofFloat(timeview, "x",
				new float[] { -screenwidth });
		ObjectAnimator inanim = ObjectAnimator.ofFloat(selfrepeatlayout, "x",
				new float[] { 0 });
		outanim.addListener(new TimeModeChangeAnimListener(timeview ));
		AnimatorSet anim = new AnimatorSet();
		anim.setDuration(400);
		anim.playTogether(outanim, inanim);
		anim.start();
	}

	/**
	 * Enables or disables the start-date field and every row; it does nothing until the custom
	 * list exists, and exceptions from unset lists are ignored.
	 */
	private void setselfrepeatchildenable(boolean enable) {
		if (selfrepeatlayout != null) {
			try {
				selfbegintime.setEnabled(enable);
				int num = selftimeviewlist.size();
				for (int i = 0; i < num; i++) {
					selftimeviewlist.get(i).setEnabled(enable);
					selfswitchlist.get(i).setEnabled(enable);
				}
			} catch (Exception e) {

			}
		}
	}

	/**
	 * One listener of each kind is shared by every row, which tells rows apart by their tag.
	 */
	private SelfItemTimeClick selfitemtimeclicklistener;
	private SelfItemSwitchChangeListener selfitemswitchlistener;

	/**
	 * Builds the custom list once. Layout transitions with zero start delays make added and
	 * removed rows animate at once.
	 */
	private void initselfrepeatlayout() {
		if (selfrepeatlayout == null) {

			selfitemtimeclicklistener = new SelfItemTimeClick();
			selfitemswitchlistener = new SelfItemSwitchChangeListener();
			selfrepeatlayout = (ScrollView) inflater.inflate(
					R.layout.alarmcreateslefrepeatlayout, null);
			selfrepeatlayout.setPadding(0,paddingtop+(int)(scale*20), 0, 100);
			selfrepeatcontentlayout = (LinearLayout) selfrepeatlayout
					.findViewById(R.id.selfrepeatcontentlayout);

			LayoutTransition layouttransition = new LayoutTransition();
			layouttransition.setStartDelay(LayoutTransition.CHANGE_DISAPPEARING, 0);
			layouttransition.setStartDelay(LayoutTransition.CHANGE_APPEARING, 0);
			layouttransition.setStartDelay(LayoutTransition.APPEARING, 0);
			layouttransition.setStartDelay(LayoutTransition.DISAPPEARING, 0);
			selfrepeatcontentlayout.setLayoutTransition(layouttransition);

			LayoutTransition layouttransition1 = new LayoutTransition();
			layouttransition1.setStartDelay(LayoutTransition.CHANGE_DISAPPEARING, 0);
			layouttransition1.setStartDelay(LayoutTransition.CHANGE_APPEARING, 0);
			layouttransition1.setStartDelay(LayoutTransition.APPEARING, 0);
			layouttransition1.setStartDelay(LayoutTransition.DISAPPEARING, 0);
			LinearLayout repeattitlelayout = (LinearLayout) selfrepeatlayout
					.findViewById(R.id.selfrepeattitlelayout);
			repeattitlelayout.setLayoutTransition(layouttransition1);

			addselfdaybtn = (ImageButton) selfrepeatlayout
					.findViewById(R.id.addselftime);
			deleteselfdaybtn = (ImageButton) selfrepeatlayout
					.findViewById(R.id.deleteselftime);

			addselfdaybtn.setOnClickListener(new SelfTimeBtnClick());
			deleteselfdaybtn.setOnClickListener(new SelfTimeBtnClick());

			// calendar is reused for each row's label time; selfbegincalendar is set to midnight
			// of the start date.
			Calendar calendar = Calendar.getInstance();

			selfbegincalendar = Calendar.getInstance();
			selfbegincalendar.set(selfbeginyear, selfbeginmonth, selfbeginday,
					0, 0, 0);
			selfbegincalendar.set(Calendar.MILLISECOND, 0);

			// With no stored data the cycle gets repeatdaysnum days, all switched on, at the dial
			// time; 07:45 becomes 27,900,000 ms.
			if (selfrepeatflag == null) {

				selftimeviewlist = new ArrayList<>();
				selfswitchlist = new ArrayList<>();
				selfrepeatflag = new ArrayList<>();
				selfrepeattimelist = new ArrayList<>();

				for (int i = 0; i < repeatdaysnum; i++) {
					selfrepeatflag.add(true);
					selfrepeattimelist
							.add((timehour * 3600L + timeminute * 60) * 1000);
				}
			}

			// The count is taken from the flag list, so a stored cycle longer than 3 keeps its
			// length, and the delete button is hidden only at 3 or fewer days.
			repeatdaysnum = selfrepeatflag.size();
			if (repeatdaysnum <= 3)
				deleteselfdaybtn.setVisibility(View.GONE);

			for (int i = 0; i < repeatdaysnum; i++) {

				RelativeLayout selfrepeatitem = (RelativeLayout) inflater
						.inflate(R.layout.selfrepeatitemlayout, null);
				// Rows go in after the first two fixed children, so row i is child i + 2;
				// addselfday and deleteselfday rely on that.
				selfrepeatcontentlayout.addView(selfrepeatitem, i + 2);

				TextView selfitemtime = (TextView) selfrepeatitem
						.findViewById(R.id.selfitemtime);
				Switch selfitemswitch = (Switch) selfrepeatitem
						.findViewById(R.id.selfitemswitch);

				// The label time is the start-date midnight plus the day's offset, formatted as
				// hours and minutes.
				calendar.setTimeInMillis(selfbegincalendar.getTimeInMillis()
						+ selfrepeattimelist.get(i));
				String language = Locale.getDefault().getLanguage();
				String country = Locale.getDefault().getCountry();
				Spannable WordtoSpan;
				// For zh_CN the day number is wrapped in a localised prefix and suffix, otherwise
				// it reads "Day n"; in both, the day part is drawn at two thirds of the text size
				// in the content colour, ahead of the time.
				if ((language + "_" + country).equals("zh_CN")) {
					WordtoSpan = new SpannableString("\u7b2c" + (i + 1)
							+ "\u5929 " + hmdf.format(calendar.getTime()));
					WordtoSpan.setSpan(new AbsoluteSizeSpan((int) selfitemtime
							.getTextSize() * 2 / 3), 0,
							("\u7b2c" + (i + 1) + "\u5929 ").length(),
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					WordtoSpan.setSpan(
							new ForegroundColorSpan(getResources().getColor(
									R.color.alarmcreatecontentcolor)), 0,
							("\u7b2c" + (i + 1) + "\u5929 ").length(),
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				} else if ((language + "_" + country).equals("zh_CN")) {
					WordtoSpan = new SpannableString("\u7b2c" + (i + 1)
							+ "\u5929 " + hmdf.format(calendar.getTime()));
					WordtoSpan.setSpan(new AbsoluteSizeSpan((int) selfitemtime
							.getTextSize() * 2 / 3), 0,
							("\u7b2c" + (i + 1) + "\u5929 ").length(),
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					WordtoSpan.setSpan(
							new ForegroundColorSpan(getResources().getColor(
									R.color.alarmcreatecontentcolor)), 0,
							("\u7b2c" + (i + 1) + "\u5929 ").length(),
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				} else {
					WordtoSpan = new SpannableString("Day " + (i + 1) + " "
							+ hmdf.format(calendar.getTime()));
					WordtoSpan.setSpan(new AbsoluteSizeSpan((int) selfitemtime
							.getTextSize() * 2 / 3), 0,
							("Day " + (i + 1) + " ").length(),
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					WordtoSpan.setSpan(
							new ForegroundColorSpan(getResources().getColor(
									R.color.alarmcreatecontentcolor)), 0,
							("Day " + (i + 1) + " ").length(),
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				selfitemtime.setText(WordtoSpan);
				selfitemswitch.setChecked(selfrepeatflag.get(i));

				// Each row's tag is its list index, which the time and switch listeners use.
				selfitemtime.setTag(i);
				selfitemswitch.setTag(i);
				selftimeviewlist.add(selfitemtime);
				selfswitchlist.add(selfitemswitch);

				selfitemtime.setOnClickListener(selfitemtimeclicklistener);
				selfitemswitch.setTag(i);
				selfitemswitch.setOnCheckedChangeListener(selfitemswitchlistener);
			}

			// Tapping the start date opens the date picker through SecondBtnOnClickListener.
			selfbegintime = (TextView) selfrepeatlayout
					.findViewById(R.id.selfbegintimetext);
			selfbegintime.setText(ymddf.format(selfbegincalendar.getTime()));
			selfbegintime.setOnClickListener(new SecondBtnOnClickListener());
		}
	}

	/**
	 * Appends a day at the current dial time, switched on. It goes in at child repeatdaysnum + 2,
	 * just after the existing rows, and its tag is the old count, which is the new list index.
	 */
	private void addselfday() {
		RelativeLayout selfrepeatitem = (RelativeLayout) inflater.inflate(
				R.layout.selfrepeatitemlayout, null);
		selfrepeatcontentlayout.addView(selfrepeatitem, repeatdaysnum + 2);

		TextView selfitemtime = (TextView) selfrepeatitem
				.findViewById(R.id.selfitemtime);
		Switch selfitemswitch = (Switch) selfrepeatitem
				.findViewById(R.id.selfitemswitch);

		String language = Locale.getDefault().getLanguage();
		String country = Locale.getDefault().getCountry();

		Calendar calendar = Calendar.getInstance();
		calendar.set(selfbeginyear, selfbeginmonth, selfbeginday, timehour,
				timeminute, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		Spannable WordtoSpan;
		if ((language + "_" + country).equals("zh_CN")) {
			WordtoSpan = new SpannableString("\u7b2c" + (repeatdaysnum + 1)
					+ "\u5929 " + hmdf.format(calendar.getTime()));
			WordtoSpan.setSpan(
					new AbsoluteSizeSpan((int) selfitemtime.getTextSize() * 2 / 3),
					0, ("\u7b2c" + (repeatdaysnum + 1) + "\u5929 ").length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			WordtoSpan.setSpan(
					new ForegroundColorSpan(getResources().getColor(
							R.color.alarmcreatecontentcolor)), 0,
					("\u7b2c" + (repeatdaysnum + 1) + "\u5929 ").length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		} else if ((language + "_" + country).equals("zh_CN")) {
			WordtoSpan = new SpannableString("\u7b2c" + (repeatdaysnum + 1)
					+ "\u5929 " + hmdf.format(calendar.getTime()));
			WordtoSpan.setSpan(
					new AbsoluteSizeSpan((int) selfitemtime.getTextSize() * 2 / 3),
					0, ("\u7b2c" + (repeatdaysnum + 1) + "\u5929 ").length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			WordtoSpan.setSpan(
					new ForegroundColorSpan(getResources().getColor(
							R.color.alarmcreatecontentcolor)), 0,
					("\u7b2c" + (repeatdaysnum + 1) + "\u5929 ").length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		} else {
			WordtoSpan = new SpannableString("Day " + (repeatdaysnum + 1) + " "
					+ hmdf.format(calendar.getTime()));
			WordtoSpan
					.setSpan(
							new AbsoluteSizeSpan((int) selfitemtime
									.getTextSize() * 2 / 3),
							0,
							("Day " + (repeatdaysnum + 1) + " ").length(),
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			WordtoSpan.setSpan(
					new ForegroundColorSpan(getResources().getColor(
							R.color.alarmcreatecontentcolor)), 0,
					("Day " + (repeatdaysnum + 1) + " ").length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		selfitemtime.setText(WordtoSpan);
		selfitemswitch.setChecked(true);

		selfitemtime.setTag(repeatdaysnum);
		selfitemswitch.setTag(repeatdaysnum);

		selftimeviewlist.add(selfitemtime);
		selfswitchlist.add(selfitemswitch);

		selfrepeatflag.add(true);
		selfrepeattimelist.add((timehour * 3600L + timeminute * 60) * 1000);

		selfitemtime.setOnClickListener(selfitemtimeclicklistener);
		selfitemswitch.setOnCheckedChangeListener(selfitemswitchlistener);
		selfitemswitch.setTag(repeatdaysnum);
		// The count rises only after the tags have used the old value.
		repeatdaysnum++;

		// Going above 3 days makes deletion possible again.
		if (repeatdaysnum > 3
				&& deleteselfdaybtn.getVisibility() == View.GONE) {
			deleteselfdaybtn.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Removes the last day while more than 3 remain. Its view is child repeatdaysnum + 1 (rows
	 * start at 2), so with 5 days child 6 goes and list index 4 is dropped.
	 */
	private void deleteselfday() {
		if (repeatdaysnum > 3) {

			selfrepeatcontentlayout.removeViewAt(repeatdaysnum + 1);
			selftimeviewlist.remove(repeatdaysnum - 1);
			selfswitchlist.remove(repeatdaysnum - 1);
			selfrepeatflag.remove(repeatdaysnum - 1);
			selfrepeattimelist.remove(repeatdaysnum - 1);
			repeatdaysnum--;
			if (repeatdaysnum == 3)
				deleteselfdaybtn.setVisibility(View.GONE);

			// At least one day must stay on: if the removed day was the only one on, day 1 is
			// turned back on, in both the flag and its switch at child 2.
			boolean flag = false;
			for (int i = 0; i < repeatdaysnum; i++) {
				if (selfrepeatflag.get(i)) {
					flag = true;
					break;
				}
			}
			if (!flag) {
				selfrepeatflag.set(0, true);
				Switch switchview = (Switch) selfrepeatcontentlayout
						.getChildAt(2).findViewById(R.id.selfitemswitch);
				switchview.setChecked(true);
			}
		}
	}

	/**
	 * Stops the preview only if it is playing; player errors are ignored.
	 */
	private void stopmusic() {
		try {
			if (alarmMediaPlayer != null && alarmMediaPlayer.isPlaying()) {
				alarmMediaPlayer.stop();
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Has no effect.
	 */
	public void setstartaction(int i) {
	}

	/**
	 * Stops the preview and saves the current time, ringtone, snooze and volume as the defaults
	 * that initdata reads next time; commit writes them before returning.
	 */
	@Override
	public void onStop() {
		super.onStop();
		couldshowdialog = false;
		stopmusic();
		if (alarmMediaPlayer != null) {
			alarmMediaPlayer.release();
			alarmMediaPlayer = null;
		}
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("defaulthour", timehour);
		editor.putInt("defaultminute", timeminute);
		editor.putInt("defaultmusicpageid", musictype);
		editor.putInt("defaultmusicid", musicid);
		editor.putInt("defauledelaytime", delaytimes);
		editor.putInt("defaulemusicpower", ringpower);
		editor.commit();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.alarmaccept, menu);
	}

	/**
	 * The picture item opens the picture dialog. Accept moves the shared
	 * FragmentData.isalarmcreate flag from 1 to 2 and saves with the method for the current repeat
	 * mode, modes 4 and 5 counting as one-time.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if (item.getItemId() == R.id.choicecolor) {
			showcolorflagdialog();

		} else if (item.getItemId() == R.id.alarmaccept) {
			if (FragmentData.isalarmcreate == 1)
				FragmentData.isalarmcreate = 2;
			switch (repeatmode) {
			case 0:
				createoncealarm();
				break;
			case 1:
				createsingleweekalarm();
				break;
			case 2:
				createdoubleweekalarm();
				break;
			case 3:
				createselfrepeatalarm();
				break;
			case 4:
				createoncealarm();
				break;
			case 5:
				createoncealarm();
				break;
			default:
				break;
			}
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Back press handler: does nothing during an animation, closes an open panel and then the
	 * whole screen, or animates out straight away when no panel is open; always returns 0.
	 */
	public int getbackaction() {
		if (titleanimstate != 1) {
			if (titlestate != -1) {
				startopintbackanim(titlestate);
			} else {
				startbackanim();
			}
		}
		return 0;
	}

	/**
	 * Same as rebacktitlestate, except that its listener goes on to the exit animation and finish.
	 */
	private void startopintbackanim(int state) {
		timeview.settouched(true);
		setselfrepeatchildenable(true);
		if (state == 1 || state == 3)
			stopmusic();
		titlestate = -1;
		for (int i = 0; i < 6; i++) {
			titlelayout[i].setBackgroundResource(R.drawable.newalarm_btn);
		}
		ObjectAnimator outanim = ObjectAnimator.ofFloat(addviews[state], "y",
				new float[] { content_height });
		outanim.setDuration(400);
		outanim.addListener(new BackOpintAnimListener(0));
		outanim.start();
	}

	/**
	 * Exit animation: the title bar and its line drop below the screen plus the bottom margin
	 * while the content fades after 200 ms; the end of the fade finishes the activity.
	 */
	private void startbackanim() {
		ObjectAnimator anim1 = ObjectAnimator.ofFloat(alarmcreatetitlelayout,
				"y", new float[] { screenheight + paddingbottom })
				.setDuration(300);
		ObjectAnimator anim2 = ObjectAnimator.ofFloat(alarmtitlelinetext, "y",
				new float[] { screenheight + paddingbottom }).setDuration(300);
		ObjectAnimator anim3 = ObjectAnimator.ofFloat(alarmcontentlayout,
				"alpha", new float[] { 0 }).setDuration(300);
		anim3.setStartDelay(200);
		anim3.addListener(new BackOpintAnimListener(1));
		AnimatorSet anim = new AnimatorSet();
		anim.playTogether(anim1, anim2, anim3);
		anim.start();
	}

	/**
	 * Step-back handling that reports whether the press was used. It returns false only when the
	 * msn panel is at step 2, leaving that case to the caller; the parameter is not read.
	 */
	public boolean ishasbackaction(int state) {
		boolean isback = true;
		if (titleanimstate != 1) {
			if (titlestate == -1) {
				startbackanim();
			} else if (titlestate == 5) {
				// From the contact list the saved-message view slides back in from the left, and
				// MsnBackAnimListener removes the contact list and sets msnstate to 0.
				if (msnstate == 1) {
					msnfirstview.setX(-screenwidth);
					addviews[5].addView(msnfirstview,
							new RelativeLayout.LayoutParams(screenwidth,
									content_height));
					ObjectAnimator outanim = ObjectAnimator.ofFloat(
							msnsecondview, "x", new float[] { screenwidth });
					ObjectAnimator inanim = ObjectAnimator.ofFloat(
							msnfirstview, "x", new float[] { 0 });
					outanim.addListener(new MsnBackAnimListener(msnsecondview));
					AnimatorSet anim = new AnimatorSet();
					anim.setDuration(400);
					anim.playTogether(outanim, inanim);
					anim.start();
				} else if (msnstate == 0) {
					rebacktitlestate(titlestate);
				} else {
					isback = false;
				}
			} else {
				rebacktitlestate(titlestate);
			}
		}
		return isback;
	}

	/**
	 * Finds the ringtone title and path on a worker thread using the same query and sort as
	 * MusicAdapter, so musicid is a row position. If that position is past the end, the bundled
	 * file in the files directory is used with musicid -1.
	 */
	private void initringtitle() {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Cursor firstdefaultcursor;
					if (musictype == 1) {
						firstdefaultcursor = context
								.getContentResolver()
								.query(MediaStore.Audio.Media.INTERNAL_CONTENT_URI,
										musicvalues,
										MediaStore.Audio.Media.IS_ALARM + " = 1",
										null, MediaStore.Audio.Media.DEFAULT_SORT_ORDER);
						// A musicid of -1 leaves the cursor before the first row, so getString
						// throws and the catch below applies the same fallback.
						firstdefaultcursor.moveToPosition(musicid);
						if(!firstdefaultcursor.isAfterLast()){
							if (firstdefaultcursor == null
									|| firstdefaultcursor.isAfterLast()) {
								musictype = 1;
								musicid = -1;
								musicaddress = getActivity().getFilesDir()
										+ "/ring/raingnotice.ogg";
								musictitle = "ring";
							} else {

								musicaddress = firstdefaultcursor.getString(1)
										.toString();
								musictitle = firstdefaultcursor.getString(2)
										.toString();

							}
						}else{
							musictype = 1;
							musicid = -1;
							musicaddress = getActivity().getFilesDir()
									+ "/ring/raingnotice.ogg";
							musictitle = "ring";
						}
					} else {
						firstdefaultcursor = context.getContentResolver()
								.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
										musicvalues,
										"_display_name like ? OR _display_name like ? OR _display_name like ?",
										new String[] { "%.mp3", "%.ogg", "%.aac" },
										MediaStore.Audio.Media.DEFAULT_SORT_ORDER);
						firstdefaultcursor.moveToPosition(musicid);
						if(!firstdefaultcursor.isAfterLast()){
							if (firstdefaultcursor == null
									|| firstdefaultcursor.isAfterLast()) {
								musictype = 1;
								musicid = -1;
								musicaddress = getActivity().getFilesDir()
										+ "/ring/raingnotice.ogg";
								musictitle = "ring";
							} else {

								musicaddress = firstdefaultcursor.getString(1)
										.toString();
								musictitle = firstdefaultcursor.getString(2)
										.toString();

							}
						}else{
							musictype = 1;
							musicid = -1;
							musicaddress = getActivity().getFilesDir()
									+ "/ring/raingnotice.ogg";
							musictitle = "ring";
						}
					}
					if(firstdefaultcursor!=null)
						firstdefaultcursor.close();
				} catch (Exception e) {
					musictype = 1;
					musicid = -1;
					musicaddress = getActivity().getFilesDir()
							+ "/ring/raingnotice.ogg";
					musictitle = "ring";
				}
				// The title is set on the UI thread through message 2, and only while the fragment
				// can still show it.
				if (couldshowdialog && getActivity() != null)
					handler.sendEmptyMessage(2);
			}
		});
		thread.start();
	}

	/**
	 * Shared time dialog for custom rows, built once and reused; settimeposition records which row
	 * is being edited. The stored offset preloads the dial: 27,900,000 ms is 27,900 s, giving 7
	 * hours and 45 minutes.
	 */
	private void showchoiceselftimedialog(int position) {
		settimeposition = position;
		if (choicetimedialog == null) {
			LinearLayout choicetimelayout = (LinearLayout) inflater.inflate(
					R.layout.alarm_choicetime_layout, null);
			LinearLayout timecontentlayout = (LinearLayout) choicetimelayout
					.findViewById(R.id.timecontentlayout);

			choicetimedialog = new Dialog(getActivity(), R.style.createdialog);

			choicetimeview = new MyTimeView(getActivity());

			timecontentlayout.addView(choicetimeview,
					new LinearLayout.LayoutParams((int) (screenwidth * 0.8F),
							(int) (screenwidth * 0.8F)));

			Button setbtn = (Button) choicetimelayout
					.findViewById(R.id.settimebtn);
			setbtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The chosen time is saved as a midnight offset and the row label is rebuilt
					// in the same format as initselfrepeatlayout.
					int hour = choicetimeview.gethour();
					int minute = choicetimeview.getminute();

					Calendar calendar = Calendar.getInstance();
					calendar.set(Calendar.HOUR_OF_DAY, hour);
					calendar.set(Calendar.MINUTE, minute);

					selfrepeattimelist.set(settimeposition,
							(hour * 3600L + minute * 60) * 1000);

					String language = Locale.getDefault().getLanguage();
					String country = Locale.getDefault().getCountry();
					Spannable WordtoSpan;
					if ((language + "_" + country).equals("zh_CN")) {
						WordtoSpan = new SpannableString("\u7b2c"
								+ (settimeposition + 1) + "\u5929 "
								+ hmdf.format(calendar.getTime()));
						WordtoSpan.setSpan(
								new AbsoluteSizeSpan((int) selftimeviewlist
										.get(settimeposition).getTextSize() * 2 / 3),
								0,
								("\u7b2c" + (settimeposition + 1) + "\u5929 ")
										.length(),
								Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						WordtoSpan
								.setSpan(
										new ForegroundColorSpan(getResources()
												.getColor(
														R.color.alarmcreatecontentcolor)),
										0,
										("\u7b2c" + (settimeposition + 1)
												+ "\u5929 ").length(),
										Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					} else if ((language + "_" + country).equals("zh_CN")) {
						WordtoSpan = new SpannableString("\u7b2c"
								+ (settimeposition + 1) + "\u5929 "
								+ hmdf.format(calendar.getTime()));
						WordtoSpan.setSpan(
								new AbsoluteSizeSpan((int) selftimeviewlist
										.get(settimeposition).getTextSize() * 2 / 3),
								0,
								("\u7b2c" + (settimeposition + 1) + "\u5929 ")
										.length(),
								Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						WordtoSpan
								.setSpan(
										new ForegroundColorSpan(getResources()
												.getColor(
														R.color.alarmcreatecontentcolor)),
										0,
										("\u7b2c" + (settimeposition + 1)
												+ "\u5929 ").length(),
										Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					} else {
						WordtoSpan = new SpannableString("Day "
								+ (settimeposition + 1) + " "
								+ hmdf.format(calendar.getTime()));
						WordtoSpan
								.setSpan(
										new AbsoluteSizeSpan((int) selftimeviewlist
												.get(settimeposition)
												.getTextSize() * 2 / 3),
										0,
										("Day " + (settimeposition + 1) + " ")
												.length(),
										Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						WordtoSpan.setSpan(
								new ForegroundColorSpan(getResources().getColor(
										R.color.alarmcreatecontentcolor)), 0,
								("Day " + (settimeposition + 1) + " ").length(),
								Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
					selftimeviewlist.get(settimeposition).setText(WordtoSpan);

					choicetimedialog.dismiss();
				}
			});

			choicetimedialog.setContentView(choicetimelayout);
			// The dialog is 80% of the screen width wide and one screen width tall.
			Window dialogWindow = choicetimedialog.getWindow();
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			lp.width = (int) (screenwidth * 0.8F);
			lp.height = screenwidth;
			dialogWindow.setAttributes(lp);
		}
		long time = selfrepeattimelist.get(settimeposition) / 1000;

		choicetimeview.setdata((int) (time / 3600), (int) ((time % 3600) / 60),
				(int) (screenwidth * 0.8F), (int) (screenwidth * 0.8F), 1);
		choicetimedialog.show();
	}

	/**
	 * Date picker seeded with the current start date; the result arrives in onDateSet.
	 */
	private void showchoiceselfbegintimedialog() {
		FragmentManager fm = getChildFragmentManager();
		CalendarDatePickerDialog.newInstance(this,
				selfbegincalendar.get(Calendar.YEAR),
				selfbegincalendar.get(Calendar.MONTH),
				selfbegincalendar.get(Calendar.DAY_OF_MONTH)).show(fm,
				FRAG_TAG_DATE_PICKER);
	}

	/**
	 * Builds a new picture dialog on every call and points piciamge at its images, so picks made
	 * in it update this dialog. Reset chooses picture 0 and updates picimageview when one exists.
	 */
	public void showcolorflagdialog() {
		colordialog = new Dialog(context, R.style.dialog1);
		LinearLayout colordialoglayout = (LinearLayout) inflater.inflate(
				R.layout.choice_alarm_pic_dialog, null);
		Button resetbtn = (Button) colordialoglayout
				.findViewById(R.id.resetcolor);
		resetbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				picflag = 0;
				for (int i = 0; i < 20; i++) {
					if (i == picflag)
						piciamge[i].setImageResource(R.drawable.pic_choose);
					else
						piciamge[i].setImageDrawable(null);
				}
				if (picimageview != null)
					picimageview.setImageResource(drawables[picflag]);
				colordialog.dismiss();
			}
		});
		colordialog.setContentView(colordialoglayout);
		// The height scales with font density, rounding to the nearest pixel: 290 * 2.0 + 0.5
		// gives 580.
		float fontScale = getResources().getDisplayMetrics().scaledDensity;
		WindowManager.LayoutParams lp = colordialog.getWindow()
				.getAttributes();
		lp.width = screenwidth * 9 / 10;
		lp.height = (int) (290 * fontScale + 0.5f);
		colordialog.getWindow().setAttributes(lp);
		colordialog.show();

		piciamge = new ImageView[20];
		piciamge[0] = (ImageView) colordialoglayout
				.findViewById(R.id.picimage1);
		piciamge[1] = (ImageView) colordialoglayout
				.findViewById(R.id.picimage2);
		piciamge[2] = (ImageView) colordialoglayout
				.findViewById(R.id.picimage3);
		piciamge[3] = (ImageView) colordialoglayout
				.findViewById(R.id.picimage4);
		piciamge[4] = (ImageView) colordialoglayout
				.findViewById(R.id.picimage5);
		piciamge[5] = (ImageView) colordialoglayout
				.findViewById(R.id.picimage6);
		piciamge[6] = (ImageView) colordialoglayout
				.findViewById(R.id.picimage7);
		piciamge[7] = (ImageView) colordialoglayout
				.findViewById(R.id.picimage8);
		piciamge[8] = (ImageView) colordialoglayout
				.findViewById(R.id.picimage9);
		piciamge[9] = (ImageView) colordialoglayout
				.findViewById(R.id.picimage10);
		piciamge[10] = (ImageView) colordialoglayout
				.findViewById(R.id.picimage11);
		piciamge[11] = (ImageView) colordialoglayout
				.findViewById(R.id.picimage12);
		piciamge[12] = (ImageView) colordialoglayout
				.findViewById(R.id.picimage13);
		piciamge[13] = (ImageView) colordialoglayout
				.findViewById(R.id.picimage14);
		piciamge[14] = (ImageView) colordialoglayout
				.findViewById(R.id.picimage15);
		piciamge[15] = (ImageView) colordialoglayout
				.findViewById(R.id.picimage16);
		piciamge[16] = (ImageView) colordialoglayout
				.findViewById(R.id.picimage17);
		piciamge[17] = (ImageView) colordialoglayout
				.findViewById(R.id.picimage18);
		piciamge[18] = (ImageView) colordialoglayout
				.findViewById(R.id.picimage19);
		piciamge[19] = (ImageView) colordialoglayout
				.findViewById(R.id.picimage20);

		for (int i = 0; i < 20; i++)
			piciamge[i].setTag(i);

		for (int i = 0; i < 20; i++) {
			if (i == picflag)
				piciamge[i].setImageResource(R.drawable.pic_choose);
			else
				piciamge[i].setImageDrawable(null);
			piciamge[i].setOnClickListener(new MyColorBtnOnClick());
		}
	}

	/**
	 * Re-applies the action bar background; a missing action bar is ignored.
	 */
	@SuppressLint("NewApi")
	public void setstatus() {
		try {
			getActivity().getActionBar().setBackgroundDrawable(
					getResources().getDrawable(R.drawable.actionbar_shape));
		} catch (Exception e) {

		}

	}

	/**
	 * Ends a dial-to-list or list-to-dial slide by detaching the view that left and clearing the
	 * busy flag.
	 */
	private class TimeModeChangeAnimListener implements Animator.AnimatorListener{
		private View oldview;
		public TimeModeChangeAnimListener(View oldview) {
			this.oldview=oldview;
		}
		@Override
		public void onAnimationCancel(Animator animation) {
		}
		@Override
		public void onAnimationEnd(Animator animation) {
			alarmtimecontentlayout.removeView(oldview);
			titleanimstate = 0;
		}
		@Override
		public void onAnimationRepeat(Animator animation) {
		}
		@Override
		public void onAnimationStart(Animator animation) {
			titleanimstate = 1;
		}
	}

	/**
	 * Drives titleanimstate across a panel slide; with old state -1 nothing is removed, and with
	 * new state -1 the panel is removed without a replacement.
	 */
	private class MyTitleChangeAnimatorListener implements Animator.AnimatorListener {
		private int oldstate;
		private int newstate;

		public MyTitleChangeAnimatorListener(int oldstate, int newstate) {
			this.oldstate = oldstate;
			this.newstate = newstate;
		}

		@Override
		public void onAnimationStart(Animator animation) {
			titleanimstate = 1;
		}

		@Override
		public void onAnimationEnd(Animator animation) {
			// the old panel is cleared away, then the new one is put back in place
			if (oldstate != -1)
				mainlayout.removeAllViews();
			if (newstate != -1 && oldstate != -1)
				mainlayout.addView(addviews[newstate], screenwidth,
						addviewheight[newstate]);
			// The flag clears when this animator ends, which for a swap is after the drop-out,
			// before the new panel has risen.
			titleanimstate = 0;
		}

		@Override
		public void onAnimationCancel(Animator animation) {
		}

		@Override
		public void onAnimationRepeat(Animator animation) {
		}
	}
	
	
	/**
	 * Runs once, on the first draw: it removes itself, measures the content area less the top
	 * margin, then sizes and adds the dial, or the custom list in mode 3.
	 */
	private ViewTreeObserver.OnPreDrawListener mainviewlistener=new ViewTreeObserver.OnPreDrawListener() {
		@Override
		public boolean onPreDraw() {
			alarmcontentlayout.getViewTreeObserver()
					.removeOnPreDrawListener(mainviewlistener);
			content_width = alarmcontentlayout.getWidth();
			content_height = alarmcontentlayout
					.getHeight()-paddingtop;
			
			timeview.setdata(timehour, timeminute, content_height,
					content_width, 0);
			if (repeatmode != 3) {
				alarmtimecontentlayout.addView(timeview, content_width,
						content_height);
				FrameLayout.LayoutParams layoutparams=(FrameLayout.LayoutParams) timeview.getLayoutParams();
				layoutparams.topMargin=paddingtop;
			} else {
				initselfrepeatlayout();
				selfrepeatlayout.setX(0);
				alarmtimecontentlayout.addView(selfrepeatlayout, content_width,
						content_height+paddingtop);
			}
			// Fixed panel heights follow: at density 3 they are 600, the content height, 360, 360,
			// the content height and the content height, while -1 marks panels measured later.
			addviewheight = new int[] { (int) (200 * scale), content_height,
					(int) (120 * scale), (int) (120 * scale), content_height,
					content_height, -1, -1, -1 };
			return true;
		}
	};

	/**
	 * Dial callback that keeps the time fields current; the save methods and new custom rows read
	 * them.
	 */
	private class MyTimeChangeListener implements MyTimeView.TimeChangeListener {
		@Override
		public void settime(int hour, int minute) {
			timehour = hour;
			timeminute = minute;
		}

		@Override
		public void showtimechoicedialog() {
		}
	}

	/**
	 * Toggles one of the 14 days, but refuses to leave none: if every flag would be off the toggle
	 * is undone, a notice is shown, and the circle keeps its old look.
	 */
	private class DoubleWeekClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			int tag = Integer.parseInt(view.getTag().toString());
			doubleweekflag[tag] = !doubleweekflag[tag];
			boolean flag = false;
			for (int i = 0; i < 14; i++) {
				if (doubleweekflag[i]) {
					flag = true;
					break;
				}
			}
			if (flag) {
				view.setBackgroundResource(doubleweekflag[tag] ? R.drawable.card_btn_circle_on
						: R.drawable.card_btn_circle_off);
			} else {
				doubleweekflag[tag] = true;
				try {
					Toast.makeText(mainactivity,
							getString(R.string.repeat_not_null),
							Toast.LENGTH_LONG).show();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Weekly version of the same rule, over 7 days.
	 */
	private class SingleWeekClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			int tag = Integer.parseInt(view.getTag().toString());
			singleweekflag[tag] = !singleweekflag[tag];
			boolean flag = false;
			for (int i = 0; i < 7; i++) {
				if (singleweekflag[i]) {
					flag = true;
					break;
				}
			}
			if (flag)
				view.setBackgroundResource(singleweekflag[tag] ? R.drawable.card_btn_circle_on
						: R.drawable.card_btn_circle_off);
			else {
				singleweekflag[tag] = true;
				Toast.makeText(mainactivity,
						getString(R.string.repeat_not_null),
						Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Turning vibration on gives a short buzz as a preview.
	 */
	private class MyCheckBoxChangeListener implements
			CompoundButton.OnCheckedChangeListener {
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			isvirable = isChecked;
			if (isvirable) {
				// Pattern: wait 100 ms, vibrate 200 ms; -1 plays it once.
				long[] pattern = { 100, 200, 0, 0 };
				vibrator.vibrate(pattern, -1);
			}
		}
	}

	/**
	 * Stores the picked contact. On first use it builds panel 8, whose pre-draw listener (state 0)
	 * does the swap and marks the message as set; later it swaps from 5 to 8 directly.
	 */
	private class MyMsnContactItemClickListener implements
			AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			HashMap<String, String> map = contactlist.get(position);
			msnsendnum = map.get("phoneNum");
			msnsendname = map.get("peopleName");

			if (addviews[8] == null) {
				initmsnthirdview(0, -1);
			} else {
				startchangeviewanim(5, 8);
				titlestate = 8;
				titletexts[5].setText(msnsendname);
				ismsnsend = true;
			}
		}
	}

	/**
	 * Contact list adapter that fills the shared contactlist, sorted by display name, when it is
	 * constructed.
	 */
	private class MsnContactAdapter extends BaseAdapter {

		private class Contactholder {
			TextView contactname;
			TextView contactnum;
		}

		private Contactholder contactholder;

		public MsnContactAdapter(Context context) {
			contactlist = new ArrayList<>();
			Cursor cursor = context.getContentResolver().query(
					ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
					null, null, "display_name COLLATE LOCALIZED ASC");
			// A null cursor leaves the list empty.
			if (cursor != null) {
				while (cursor.moveToNext()) {
					HashMap<String, String> map = new HashMap<>();

					int indexPeopleName = cursor
							.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME
									.toString());
					int indexPhoneNum = cursor
							.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER
									.toString());

					String strPeopleName = cursor.getString(indexPeopleName);
					String strPhoneNum = cursor.getString(indexPhoneNum);

					map.put("peopleName", strPeopleName);
					map.put("phoneNum", strPhoneNum);
					contactlist.add(map);
				}
			}
			if (cursor != null)
				cursor.close();
		}

		@Override
		public int getCount() {
			return contactlist.size();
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
		 * Reuses the row's holder through the view tag; a failure while filling a row returns the
		 * view as it is.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			try {
				if (convertView == null) {
					contactholder = new Contactholder();
					convertView = inflater.inflate(
							R.layout.alarmcreatemsncontactitem, null);
					contactholder.contactname = (TextView) convertView
							.findViewById(R.id.alarmmsncontactitemname);
					contactholder.contactnum = (TextView) convertView
							.findViewById(R.id.alarmmsncontactitemnum);
					convertView.setTag(contactholder);
				} else {
					contactholder = (Contactholder) convertView.getTag();
				}

				HashMap<String, String> map = contactlist.get(position);
				contactholder.contactname.setText(map.get("peopleName")
						.toString());
				contactholder.contactnum.setText(map.get("phoneNum").toString());
			} catch (Exception e) {
			}

			return convertView;
		}
	}

	/**
	 * Deleting the chosen message clears the msn panel's children and resets msnstate, so the next
	 * opening starts again from the saved-message list, and the caption returns to OFF.
	 */
	private class MsnThirdViewClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.msndeletebtn:
				if (addviews[5] != null) {
					addviews[5].removeAllViews();
				}
				msnstate = -1;
				titletexts[5].setText("OFF");
				ismsnsend = false;
				rebacktitlestate(8);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Picking a saved message leads on to the contact list only when InstantPay.ispay is set.
	 * Otherwise zh_CN and zh_TW locales get the payment dialog and all other locales the
	 * not-supported dialog.
	 */
	private class MsnContentClickListener implements View.OnClickListener {

		@Override
		public void onClick(View arg0) {
			if(InstantPay.ispay){
				TextView contenttext=(TextView) arg0.findViewById(R.id.msncontentitemtext);
				msncontent=contenttext.getText().toString();
				initmsnsecondview();
				addviews[5].addView(msnsecondview, new RelativeLayout.LayoutParams(
						screenwidth, content_height));
				startmsninanim(msnsecondview, msnfirstview);
			}else{
				String language = Locale.getDefault().getLanguage();
				String country = Locale.getDefault().getCountry();
				PayDialogFactory paydialogfactory=new PayDialogFactory(mainactivity);
				if ((language + "_" + country).equals("zh_CN") ||(language + "_" + country).equals("zh_TW")) {
					paydialogfactory.showpayfirstdialog();
				}else{
					paydialogfactory.shownotsupportdialog();
				}
			}
		}
	}

	/**
	 * Adds the typed text as a saved message. Empty text is refused with a notice; otherwise the
	 * row is inserted into the Msn provider, its new id tags the delete button, and the box is
	 * cleared.
	 */
	private class AddMsnContentListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {

			if (!msnedittext.getText().toString().equals("")) {
				ContentValues values = new ContentValues();
				values.put("content", msnedittext.getText()
						.toString());
				Uri uri = context.getContentResolver().insert(
						Msn.MsnData.CONTENT_URI, values);
				int id = (int) ContentUris.parseId(uri);
				LinearLayout msnitemlayout = (LinearLayout) inflater.inflate(
						R.layout.alarmcreatemsnitemlayout, null);
				TextView msncontenttext = (TextView) msnitemlayout
						.findViewById(R.id.msncontentitemtext);
				ImageButton deletebtn = (ImageButton) msnitemlayout
						.findViewById(R.id.msncontentitembtn);
				msnitemlayout
						.setOnClickListener(new MsnContentClickListener());
				deletebtn.setTag(id + "");
				deletebtn.setOnClickListener(new MyMsnItemDeleteListener());
				msncontenttext.setText(msnedittext.getText());
				msnfirstcontentlayout.addView(msnitemlayout,
						msnfirstcontentlayout.getChildCount() - 1);

				msnedittext.setText("");
			} else
				Toast.makeText(context, getString(R.string.msnnotnull),
						Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Ends a horizontal msn step by removing the outgoing view from the msn panel.
	 */
	private class MsnAnimatorListener implements Animator.AnimatorListener {
		private View outview;

		public MsnAnimatorListener(View outview) {
			this.outview = outview;
		}

		@Override
		public void onAnimationCancel(Animator animation) {
		}

		@Override
		public void onAnimationEnd(Animator animation) {
			addviews[5].removeView(outview);
			titleanimstate = 0;
		}

		@Override
		public void onAnimationRepeat(Animator animation) {
		}

		@Override
		public void onAnimationStart(Animator animation) {
			titleanimstate = 1;
		}
	}

	/**
	 * Removes the row whose delete button was pressed and deletes the matching Msn record using
	 * the _id from the tag.
	 */
	private class MyMsnItemDeleteListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			int id = Integer.parseInt(view.getTag().toString());
			View parent = (View) view.getParent();
			msnfirstcontentlayout.removeView(parent);

			context.getContentResolver().delete(Msn.MsnData.CONTENT_URI,
					"_id = " + id, null);
		}
	}

	/**
	 * Like MsnAnimatorListener, but also moves msnstate back to the saved-message step.
	 */
	private class MsnBackAnimListener implements Animator.AnimatorListener {
		private View oldview;

		public MsnBackAnimListener(View oldview) {
			this.oldview = oldview;
		}

		@Override
		public void onAnimationCancel(Animator animation) {
		}

		@Override
		public void onAnimationEnd(Animator animation) {
			addviews[5].removeView(oldview);
			msnstate = 0;
			titleanimstate = 0;
		}

		@Override
		public void onAnimationRepeat(Animator animation) {
		}

		@Override
		public void onAnimationStart(Animator animation) {
			titleanimstate = 1;
		}
	}

	/**
	 * Shared by the volume and snooze sliders, which it tells apart by view id.
	 */
	private class MySeekBarChangeListener implements
			SeekBar.OnSeekBarChangeListener {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean flag) {
			switch (seekBar.getId()) {
			case R.id.ringpowerseekbar:
				// Volume snaps down to tens: progress 57 gives 50.
				ringpower = progress / 10*10;
				if (ringpower != 0) {
					titletexts[3].setText(ringpower + "%");
					setvirable.setEnabled(true);

					// The preview starts only when nothing is playing: a looping player on the
					// alarm stream, with the system alarm volume raised to its maximum, so later
					// slider moves only change the player's own volume.
					if (alarmMediaPlayer == null)
						alarmMediaPlayer = new MediaPlayer();
					if (!alarmMediaPlayer.isPlaying()) {
						Uri uri = Uri.parse(musicaddress);

						try {
							AudioManager audioManager = (AudioManager) context
									.getSystemService(Context.AUDIO_SERVICE);
							alarmMediaPlayer.release();
							alarmMediaPlayer = new MediaPlayer();
							alarmMediaPlayer.setDataSource(context, uri);
							alarmMediaPlayer
									.setAudioStreamType(AudioManager.STREAM_ALARM);
							audioManager
									.setStreamVolume(
											AudioManager.STREAM_ALARM,
											audioManager
													.getStreamMaxVolume(AudioManager.STREAM_ALARM),
											0);
							alarmMediaPlayer.setLooping(true);
							alarmMediaPlayer.prepare();
							alarmMediaPlayer.start();
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (SecurityException e) {
							e.printStackTrace();
						} catch (IllegalStateException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					// Player volume follows the slider, so 50 gives 0.5 on both channels.
					alarmMediaPlayer.setVolume(ringpower / 100f, ringpower / 100f);
				} else {
					titletexts[3].setText(getString(R.string.remindway_only_vibrate));
					setvirable.setEnabled(false);
					if (alarmMediaPlayer != null && alarmMediaPlayer.isPlaying())
						alarmMediaPlayer.stop();
				}

				// At 0 the alarm would be silent, so vibration is turned on and locked until the
				// volume rises again.
				if (ringpower == 0 && !isvirable) {
					long[] pattern = { 100, 200, 0, 0 };
					vibrator.vibrate(pattern, -1);
					isvirable = true;
					setvirable.setChecked(isvirable);
					setvirable.setEnabled(false);
				}
				if (ringpower > 0)
					setvirable.setEnabled(true);
				break;
			case R.id.delaytimeseekbar:
				// Stores the raw slider value and refreshes both the title and the panel caption
				// with the same minute mapping.
				delaytimes = progress;

				if (delaytimes == 0)
					titletexts[2].setText(getString(R.string.nextremind1));
				else if (delaytimes <= 10)
					titletexts[2].setText(delaytimes + " "
							+ getString(R.string.minutes));
				else
					titletexts[2].setText(((delaytimes - 10) * 5 + 10) + " "
							+ getString(R.string.minutes));
				if (delaytimes == 0)
					addalarmsnoozetitletext.setText(getString(R.string.nextremind1));
				else if (delaytimes <= 10)
					addalarmsnoozetitletext.setText(getString(R.string.yanchi)
							+ " " + delaytimes + getString(R.string.minutes));
				else
					addalarmsnoozetitletext.setText(getString(R.string.yanchi)
							+ " " + ((delaytimes - 10) * 5 + 10)
							+ getString(R.string.minutes));
				break;
			default:
				break;
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		/**
		 * Releasing either slider closes its panel; the volume preview stops as well.
		 */
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			switch (seekBar.getId()) {
			case R.id.ringpowerseekbar:
				rebacktitlestate(3);
				if (alarmMediaPlayer != null && alarmMediaPlayer.isPlaying())
					alarmMediaPlayer.stop();
				break;
			case R.id.delaytimeseekbar:
				rebacktitlestate(2);
				break;
			default:
				break;
			}
		}

	}

	/**
	 * Two fixed pages of tracks. The current choice is preselected in the list that matches
	 * musictype and cleared in the other; a musictype other than 1 or 2 selects nothing.
	 */
	public class MyViewPagerAdapter extends PagerAdapter {

		private String[] pagertitles = {
				getString(R.string.defaultring),
				getString(R.string.sdring) };
		private List<View> viewlist = new ArrayList<>();
		private MusicAdapter defaultadapter;
		private MusicAdapter sdadapter;

		MyViewPagerAdapter(Context context) {
			ListView defaultlistview = (ListView) inflater.inflate(
					R.layout.musicpageritemlayout, null);
			ListView sdlistview = (ListView) inflater.inflate(
					R.layout.musicpageritemlayout, null);
			defaultadapter = new MusicAdapter(0);
			sdadapter = new MusicAdapter(1);
			if (musictype == 1) {
				defaultadapter.setposition(musicid);
				sdadapter.setposition(-1);
			} else if (musictype == 2) {
				defaultadapter.setposition(-1);
				sdadapter.setposition(musicid);
			} else {
				defaultadapter.setposition(-1);
				sdadapter.setposition(-1);
			}
			defaultlistview.setAdapter(defaultadapter);
			sdlistview.setAdapter(sdadapter);

			defaultlistview
					.setOnItemClickListener(new DefaultMusicItemOnClickListener());
			sdlistview.setOnItemClickListener(new SdMusicItemOnClickListener());

			viewlist.add(defaultlistview);
			viewlist.add(sdlistview);
		}

		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page is its own stored ListView, so a view matches a page object only when they
			// are the same instance.
			return view == ((View) object);
		}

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

		/**
		 * Choosing an internal tone records its position as musicid with type 1, moves the
		 * selection marks, starts a looping preview on the alarm stream and updates the title.
		 */
		private class DefaultMusicItemOnClickListener implements
				AdapterView.OnItemClickListener {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				musicid = position;
				musictype = 1;
				if (alarmMediaPlayer == null)
					alarmMediaPlayer = new MediaPlayer();
				if (alarmMediaPlayer.isPlaying())
					alarmMediaPlayer.stop();

				defaultadapter.setposition(position);
				sdadapter.setposition(-1);
				defaultadapter.notifyDataSetChanged();
				sdadapter.notifyDataSetChanged();
				HashMap<String, String> map = defaultadapter.musiclist
						.get(position);
				musictitle = map.get(MUSIC_TITLE);
				musicaddress = map.get(MUSIC_DATA);
				Uri uri = Uri.parse(map.get(MUSIC_DATA));
				try {
					alarmMediaPlayer.release();
					alarmMediaPlayer = new MediaPlayer();
					alarmMediaPlayer.setDataSource(context, uri);
					alarmMediaPlayer
							.setAudioStreamType(AudioManager.STREAM_ALARM);
					alarmMediaPlayer.setLooping(true);
					alarmMediaPlayer.prepare();
					alarmMediaPlayer.start();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (SecurityException e) {
					e.printStackTrace();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				titletexts[1].setText(musictitle);
			}
		}

		/**
		 * Same as the internal list but for external tracks, using type 2.
		 */
		private class SdMusicItemOnClickListener implements
				AdapterView.OnItemClickListener {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				musicid = position;
				musictype = 2;
				if (alarmMediaPlayer == null)
					alarmMediaPlayer = new MediaPlayer();
				if (alarmMediaPlayer.isPlaying())
					alarmMediaPlayer.stop();

				defaultadapter.setposition(-1);
				sdadapter.setposition(position);
				defaultadapter.notifyDataSetChanged();
				sdadapter.notifyDataSetChanged();
				HashMap<String, String> map = sdadapter.musiclist.get(position);
				musictitle = map.get(MUSIC_TITLE);
				Uri uri = Uri.parse(map.get(MUSIC_DATA));

				musicaddress = map.get(MUSIC_DATA);

				try {
					alarmMediaPlayer.release();
					alarmMediaPlayer = new MediaPlayer();
					alarmMediaPlayer.setDataSource(context, uri);
					alarmMediaPlayer
							.setAudioStreamType(AudioManager.STREAM_ALARM);
					alarmMediaPlayer.setLooping(true);
					alarmMediaPlayer.prepare();
					alarmMediaPlayer.start();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (SecurityException e) {
					e.printStackTrace();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				titletexts[1].setText(musictitle);

			}
		}
	}

	/**
	 * Loads either the internal alarm tones (0) or external files ending in .mp3, .ogg or .aac; a
	 * null cursor or a query failure leaves the list empty. choiceposition marks the checked row,
	 * -1 for none.
	 */
	private class MusicAdapter extends BaseAdapter {
		public ArrayList<HashMap<String, String>> musiclist;
		private MusicViewHolder musicviewholder;
		private int choiceposition = -1;

		public MusicAdapter(int i) {
			if (i == 0) {
				musiclist = new ArrayList<>();
				try {
					Cursor defaultcursor = context.getContentResolver().query(
							MediaStore.Audio.Media.INTERNAL_CONTENT_URI,
							musicvalues,
							MediaStore.Audio.Media.IS_ALARM + " = 1", null,
							MediaStore.Audio.Media.DEFAULT_SORT_ORDER);
					if (defaultcursor != null) {
						defaultcursor.moveToFirst();
					} else {
						return;
					}
					while (!defaultcursor.isAfterLast()) {
						HashMap<String, String> map = new HashMap<>();
						map.put(MUSIC_DATA, defaultcursor.getString(1)
								.toString());
						map.put(MUSIC_TITLE, defaultcursor.getString(2)
								.toString());
						musiclist.add(map);
						defaultcursor.moveToNext();
					}
					defaultcursor.close();
				} catch (Exception e) {

				}
			} else {
				musiclist = new ArrayList<>();
				try {
					Cursor sdcursor = context.getContentResolver().query(
							MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
							musicvalues,
							"_display_name like ? OR _display_name like ? OR _display_name like ?",
							new String[] { "%.mp3", "%.ogg", "%.aac" },
							MediaStore.Audio.Media.DEFAULT_SORT_ORDER);
					if (sdcursor != null) {
						sdcursor.moveToFirst();
					} else {
						return;
					}
					while (!sdcursor.isAfterLast()) {
						HashMap<String, String> map = new HashMap<>();
						map.put(MUSIC_DATA, sdcursor.getString(1).toString());
						map.put(MUSIC_TITLE, sdcursor.getString(2).toString());
						musiclist.add(map);
						sdcursor.moveToNext();
					}
					sdcursor.close();
				} catch (Exception e) {

				}
			}
		}

		@Override
		public int getCount() {
			return musiclist.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				musicviewholder = new MusicViewHolder();
				convertView = inflater.inflate(R.layout.musicchoicelayout, null);
				musicviewholder.musictitle = (TextView) convertView
						.findViewById(R.id.musictextview);
				musicviewholder.musictitle.setTextColor(getResources().getColor(
						R.color.createcontext));
				musicviewholder.musicradiobutton = (RadioButton) convertView
						.findViewById(R.id.musicradiobutton);
				musicviewholder.musicradiobutton.setChecked(false);
				convertView.setTag(musicviewholder);
			} else {
				musicviewholder = (MusicViewHolder) convertView.getTag();
			}

			HashMap<String, String> map = musiclist.get(position);
			musicviewholder.musictitle.setText(map.get(MUSIC_TITLE));

			// Recycled rows always have their radio button reset, so only the chosen position
			// shows as checked.
			if (position == choiceposition)
				musicviewholder.musicradiobutton.setChecked(true);
			else
				musicviewholder.musicradiobutton.setChecked(false);

			return convertView;
		}

		private void setposition(int position) {
			choiceposition = position;
		}

		private class MusicViewHolder {
			TextView musictitle;
			RadioButton musicradiobutton;
		}
	}

	/**
	 * Title button handler: the busy flag is set at once so further taps are ignored; tapping the
	 * open panel's button closes it, and any other button opens or swaps.
	 */
	private class MyTitleOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (titleanimstate != 1) {
				titleanimstate = 1;
				switch (v.getId()) {
				case R.id.repeattitlelayout:
					// The repeat button also counts as open while the weekly sub-panels 6 or 7 are
					// shown, so tapping it closes them.
					if (titlestate != 0 && titlestate != 6 && titlestate != 7)
						settitlestate(titlestate, 0);
					else
						rebacktitlestate(titlestate);
					break;
				case R.id.ringtonetitlelayout:
					if (titlestate != 1)
						settitlestate(titlestate, 1);
					else
						rebacktitlestate(1);
					break;
				case R.id.snoozetitlelayout:
					if (titlestate != 2)
						settitlestate(titlestate, 2);
					else
						rebacktitlestate(2);
					break;
				case R.id.volumetitlelayout:
					if (titlestate != 3)
						settitlestate(titlestate, 3);
					else
						rebacktitlestate(3);
					break;
				case R.id.labeltitlelayout:
					if (titlestate != 4)
						settitlestate(titlestate, 4);
					else
						rebacktitlestate(4);
					break;
				case R.id.addmsntitlelayout:
					// Once a message is set, the msn button opens the summary panel 8 instead of
					// the list.
					if (msnstate != 2) {
						if (titlestate != 5)
							settitlestate(titlestate, 5);
						else
							rebacktitlestate(5);
					} else {
						if (titlestate != 8)
							settitlestate(titlestate, 8);
						else
							rebacktitlestate(8);
					}
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Action 0 follows the closing of an open panel: it clears the panels and runs the exit
	 * animation. Action 1 ends the activity after the fade.
	 */
	private class BackOpintAnimListener implements Animator.AnimatorListener {
		private int action = 0;

		public BackOpintAnimListener(int i) {
			action = i;
		}

		@Override
		public void onAnimationCancel(Animator animation) {
		}

		@Override
		public void onAnimationEnd(Animator animation) {
			if (action == 0) {
				mainlayout.removeAllViews();
				startbackanim();
			} else if (action == 1)
				leavehost();
		}

		@Override
		public void onAnimationRepeat(Animator animation) {
		}

		@Override
		public void onAnimationStart(Animator animation) {

		}
	}

	/**
	 * Handles the four repeat choices and refreshes the repeat caption from the new mode.
	 */
	private class MyRepeatClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.oncealarmtext:
				// Leaving the custom mode swaps the dial back in before the panel closes.
				if (repeatmode == 3)
					changetodefaultrepeatmode();
				repeatmode = 0;
				rebacktitlestate(0);
				break;
			case R.id.singleweekalarmtext:
				// The sub-panel is built first so its height is in addviewheight before the swap
				// animation reads it.
				initsingleweeklayout();
				if (repeatmode == 3)
					changetodefaultrepeatmode();
				titlestate = 6;
				startchangeviewanim(0, 6);
				repeatmode = 1;
				break;
			case R.id.doubleweekalarmtext:
				if (repeatmode == 3)
					changetodefaultrepeatmode();
				titlestate = 7;
				initdoubleweeklyaout();
				startchangeviewanim(0, 7);
				repeatmode = 2;
				break;
			// Choosing custom while already in custom only closes the panel; otherwise the custom
			// list also slides in.
			case R.id.selfalarmtext:
				if (repeatmode == 3)
					rebacktitlestate(0);
				else {
					rebacktitlestate(0);
					changetoselfrepeatmode();
				}
				repeatmode = 3;
				break;
			default:
				break;
			}
			titletexts[0].setText(repeatalarmsstring[repeatmode]);
		}
	}

	/**
	 * Picks a picture. Choices 3 and up require InstantPay.ispay, otherwise the same locale-based
	 * payment dialogs as MsnContentClickListener are shown and nothing changes.
	 */
	private class MyColorBtnOnClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			int tag = (int) v.getTag();
			if (tag >= 3) {
				if (!InstantPay.ispay) {
					String language = Locale.getDefault().getLanguage();
					String country = Locale.getDefault().getCountry();
					PayDialogFactory paydialogfactory=new PayDialogFactory(mainactivity);
					if ((language + "_" + country).equals("zh_CN") ||(language + "_" + country).equals("zh_TW")) {
						paydialogfactory.showpayfirstdialog();
					}else{
						paydialogfactory.shownotsupportdialog();
					}
					return;
				}
			}

			// the label panel may not have been opened yet
			if (contentedittext != null
					&& (contentedittext.getText().toString().equals("")
							|| contentedittext.getText().toString()
									.equals(alarmlables[picflag])))
				contentedittext.setText(alarmlables[tag]);

			// The label text changes above only if it was empty or still the previous picture's
			// default label, so typed text is kept: with picflag 0 and the default text, choosing
			// 5 writes alarmlables[5].
			picflag = tag;
			for (int i = 0; i < 20; i++) {
				if (i == picflag)
					piciamge[i].setImageResource(R.drawable.pic_choose);
				else
					piciamge[i].setImageDrawable(null);
			}
		}
	}

	/**
	 * Routes clicks by view id; of the ids listed, only the start-date field is wired to this
	 * listener here.
	 */
	private class SecondBtnOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.selfbegintimetext:
				showchoiceselfbegintimedialog();
				break;
			case R.id.picimage:
				showcolorflagdialog();
				break;
			case R.id.selfadddaybtn:
				addselfday();
				break;
			case R.id.selfdeletedaybtn:
				deleteselfday();
				break;
			default:
				break;
			}

		}

	}

	/**
	 * Saves a row's switch by its tag index but keeps at least one day on: if all are off, a
	 * notice appears and the switch and flag are turned back on.
	 */
	private class SelfItemSwitchChangeListener implements
			CompoundButton.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(CompoundButton button, boolean flag) {
			int tag = (int) button.getTag();

			selfrepeatflag.set(tag, flag);
			boolean newflag = false;
			for (int i = 0; i < repeatdaysnum; i++) {
				if (selfrepeatflag.get(i)) {
					newflag = true;
					break;
				}
			}
			if (!newflag) {
				Toast.makeText(mainactivity,
						getString(R.string.repeat_not_null), Toast.LENGTH_LONG)
						.show();
				button.setChecked(true);
				selfrepeatflag.set(tag, true);
			}
		}
	}

	/**
	 * After adding a row, message 3 scrolls the list by 500 pixels after 500 ms so the new row,
	 * still animating in, comes into view.
	 */
	private class SelfTimeBtnClick implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.deleteselftime:
				deleteselfday();
				break;
			case R.id.addselftime:
				addselfday();
				handler.sendEmptyMessageDelayed(3, 500);
				break;
			default:
				break;
			}
		}
	}

	private class SelfItemTimeClick implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			int tag = Integer.parseInt(view.getTag().toString());
			showchoiceselftimedialog(tag);
		}
	}

	/**
	 * Keeps alarmnotice and the label caption in step with the text box, showing the default alarm
	 * string while it is empty.
	 */
	private class AlarmContentChange implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence charSequence, int i, int i1,
				int i2) {
		}

		@Override
		public void onTextChanged(CharSequence charSequence, int i, int i1,
				int i2) {
		}

		@Override
		public void afterTextChanged(Editable editable) {
			alarmnotice = editable.toString();
			if (alarmnotice.equals(""))
				titletexts[4]
						.setText(getResources().getString(R.string.alarm));
			else
				titletexts[4].setText(alarmnotice);
		}
	}

	// measures the message panel once it is laid out, then animates it in
	private final ViewDrawListener msnviewdrawlistener = new ViewDrawListener() {
		// state 0 means panel 8 was reached from a contact pick; 1 means the title button opened
		// it, in which case oldstate is the panel to swap from, or -1.
		int state = 0;
		int oldstate = -1;

		public void setstate(int state, int oldstate) {
			this.state = state;
			this.oldstate = oldstate;
		}

		@Override
		public boolean onPreDraw() {
			addviews[8].getViewTreeObserver().removeOnPreDrawListener(
					msnviewdrawlistener);
			// The height comes from the wrap_content pass, and the delete button is made visible
			// at the same time.
			addviewheight[8] = addviews[8].getHeight();
			addviews[8].findViewById(R.id.msndeletebtn).setVisibility(
					View.VISIBLE);
			// The panel is detached and given its measured size, because the slide methods add it
			// back to mainlayout themselves.
			mainlayout.removeView(addviews[8]);
			addviews[8].setLayoutParams(new RelativeLayout.LayoutParams(
					screenwidth, addviewheight[8]));
			// The contact-pick path swaps from the msn list and marks the message as set, updating
			// the caption to the recipient name.
			if (state == 0) {
				startchangeviewanim(5, 8);
				titlestate = 8;
				titletexts[5].setText(msnsendname);
				ismsnsend = true;
			} else {
				// On the title-button path the slide starts here only when action is 1 or 3.
				if (action == 1 || action == 3) {
					if (oldstate == -1)
						startsingleinanim(8);
					else
						startchangeviewanim(oldstate, 8);
				}
			}
			// The base method returns true, so the frame still draws.
			return super.onPreDraw();
		}
	};

	/**
	 * Gives msnviewdrawlistener a declared type with setstate, so initmsnthirdview can call it
	 * through the field.
	 */
	private class ViewDrawListener implements ViewTreeObserver.OnPreDrawListener {
		public void setstate(int state, int oldstate) {
		}

		@Override
		public boolean onPreDraw() {
			return true;
		}
	}

	/**
	 * Message 2 shows the ringtone title found by initringtitle; message 3 scrolls the custom list
	 * after a row is added.
	 */
	public WidgetAlarmCreateFragment() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				switch (msg.what) {
				case 2:
					titletexts[1].setText(musictitle);
					break;
				case 3:
					selfrepeatlayout.smoothScrollBy(0, 500);
					break;
				default:
					break;
				}
			}
		};
	}

	/**
	 * Radial time picker callback. The picker view's tag selects the target: -1 sets the main time
	 * and its text, while any other value is a custom row index whose offset and label are
	 * rewritten.
	 */
	@Override
	public void onTimeSet(RadialTimePickerDialog view, int hourOfDay, int minute) {
		int tag = Integer.parseInt(view.getTag().toString());
		if (tag == -1) {
			selfbegincalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
			selfbegincalendar.set(Calendar.MINUTE, minute);
			timehour = hourOfDay;
			timeminute = minute;
			timetext.setText(hmdf.format(selfbegincalendar.getTime()));
		} else {
			Calendar calendar = Calendar.getInstance();
			calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
			calendar.set(Calendar.MINUTE, minute);

			selfrepeattimelist.set(tag, (hourOfDay * 3600L + minute * 60) * 1000);
			String language = Locale.getDefault().getLanguage();
			String country = Locale.getDefault().getCountry();
			Spannable WordtoSpan;
			if ((language + "_" + country).equals("zh_CN")) {
				WordtoSpan = new SpannableString("\u7b2c" + (tag + 1)
						+ "\u5929 " + hmdf.format(calendar.getTime()));
				WordtoSpan
						.setSpan(
								new AbsoluteSizeSpan((int) selftimeviewlist.get(
										tag).getTextSize() * 2 / 3), 0,
								("\u7b2c" + (tag + 1) + "\u5929 ").length(),
								Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				WordtoSpan
						.setSpan(
								new ForegroundColorSpan(getResources()
										.getColor(R.color.maincontentcolor)), 0,
								("\u7b2c" + (tag + 1) + "\u5929 ").length(),
								Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else if ((language + "_" + country).equals("zh_CN")) {
				WordtoSpan = new SpannableString("\u7b2c" + (tag + 1)
						+ "\u5929 " + hmdf.format(calendar.getTime()));
				WordtoSpan
						.setSpan(
								new AbsoluteSizeSpan((int) selftimeviewlist.get(
										tag).getTextSize() * 2 / 3), 0,
								("\u7b2c" + (tag + 1) + "\u5929 ").length(),
								Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				WordtoSpan
						.setSpan(
								new ForegroundColorSpan(getResources()
										.getColor(R.color.maincontentcolor)), 0,
								("\u7b2c" + (tag + 1) + "\u5929 ").length(),
								Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else {
				WordtoSpan = new SpannableString("Day " + (tag + 1) + " "
						+ hmdf.format(calendar.getTime()));
				WordtoSpan.setSpan(
						new AbsoluteSizeSpan((int) selftimeviewlist.get(tag)
								.getTextSize() * 2 / 3), 0,
						("Day " + (tag + 1) + " ").length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				WordtoSpan
						.setSpan(
								new ForegroundColorSpan(getResources()
										.getColor(R.color.maincontentcolor)), 0,
								("Day " + (tag + 1) + " ").length(),
								Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			selftimeviewlist.get(tag).setText(WordtoSpan);
		}
	}

	/**
	 * Stores the new start date in the three fields read by createselfrepeatalarm and shows it;
	 * row labels show only times, so they are left as they are.
	 */
	@Override
	public void onDateSet(CalendarDatePickerDialog dialog, int year,
			int monthOfYear, int dayOfMonth) {
		selfbeginyear = year;
		selfbeginmonth = monthOfYear;
		selfbeginday = dayOfMonth;

		selfbegincalendar.set(year, monthOfYear, dayOfMonth);
		selfbegintime.setText(ymddf.format(selfbegincalendar.getTime()));
	}

	private CheckBox issingleweekcheckbox;
	private final String FRAG_TAG_DATE_PICKER = "fragment_date_picker_name";

	/**
	 * Monday first, matching the view ids from Monday to Sunday; the default switches on Monday to
	 * Friday.
	 */
	private boolean[] singleweekflag = new boolean[] { true, true, true, true,
			true, false, false };
	/**
	 * Two-week defaults alternate starting on, one flag per day for 14 days.
	 */
	private boolean[] doubleweekflag = new boolean[] { true, false, true,
			false, true, false, true, false, true, false, true, false, true,
			false };

	/**
	 * Saves a one-time alarm. alarmbegintime is today's midnight and alarmtimes is the time as a
	 * midnight offset; at most 86,340,000 ms, so the int arithmetic fits.
	 */
	private void createoncealarm() {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, 00);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);

		ContentValues values = new ContentValues();
		values.put("picflag", picflag);
		values.put("alarmbegintime",
				calendar.getTimeInMillis() + "");
		values.put("switchflag", "1");
		values.put("cancelflag", "1");
		values.put("repeatmode", repeatmode);
		values.put("alarmtimes", (timehour * 3600 + timeminute * 60) * 1000 + "");

		// The first ring is today at the chosen time, or tomorrow if that has passed: at 09:00,
		// choosing 08:30 gives tomorrow 08:30. The lenient calendar rolls day + 1 over month ends.
		// All three ring times are the same.
		Calendar nowcalendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, timehour);
		calendar.set(Calendar.MINUTE, timeminute);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);

		if (calendar.getTimeInMillis() < nowcalendar.getTimeInMillis())
			calendar.set(Calendar.DAY_OF_MONTH,
					calendar.get(Calendar.DAY_OF_MONTH) + 1);
		
		values.put("alarmfirsttime", calendar.getTimeInMillis());
		values.put("alarmsecondtime", calendar.getTimeInMillis());
		values.put("alarmthirdtime", calendar.getTimeInMillis());
		values.put("repeatdays", 1);
		values.put("raingpower", ringpower);
		values.put("isvirable", isvirable);
		if(alarmnotice.equals(""))
			alarmnotice=getString(R.string.alarm);
		values.put("notice", alarmnotice);
		values.put("nextremind", delaytimes);
		values.put("nextremindtime", 0);
		values.put("raing", musicid);
		values.put("delaytimes", 0);
		values.put("raingdata", musicaddress);
		values.put("raingpage", musictype);
		values.put("weibosendcreate", false);
		values.put("weibosendraing", false);
		values.put("tencengsendcreate", false);
		values.put("tencentsendraing", false);
		values.put("msncontent", msncontent);
		values.put("msncontentid", 0);
		values.put("sendmsn", ismsnsend);
		values.put("msnsendpeople", msnsendnum);
		values.put("alarmtype", 0);
		values.put("colorflag", 0);
		values.put("firstdayswitch", true);
		values.put("firstdayflag", true);
		values.put("seconddayswitch", true);
		values.put("seconddayflag", true);
		values.put("thirddayswitch", true);
		values.put("thirddayflag", true);
		values.put("switch", 1);

		// New and voice alarms insert a row and schedule it by the returned id; edits update row
		// updataid.
		if (action == 0 || action == 3) {
			Uri inserturi = context.getContentResolver().insert(
					Alarm.AlarmData.CONTENT_URI, values);
			setringalarm((int) ContentUris.parseId(inserturi));
		} else {
			Uri updatauri = ContentUris.withAppendedId(
					Alarm.AlarmData.CONTENT_URI, updataid);
			getActivity().getContentResolver().update(updatauri, values, null,
					null);
			setringalarm(updataid);
		}
	}

	/**
	 * Saves a weekly alarm anchored to this week's Monday midnight, with seven identical offsets
	 * and the seven switch flags as comma lists.
	 */
	private void createsingleweekalarm() {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, 00);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		// Maps Calendar's Sunday = 1 to Saturday = 7 onto Monday = 0 to Sunday = 6: Sunday gives
		// (1 + 5) % 7 = 6 and Monday gives 0.
		int week = (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7;

		calendar.set(Calendar.DAY_OF_MONTH,
				calendar.get(Calendar.DAY_OF_MONTH) - week);

		ContentValues values = new ContentValues();
		values.put("alarmbegintime",
				calendar.getTimeInMillis() + "");
		String singleweekflagstring;
		String times;

		times = (timehour * 3600 + timeminute * 60) * 1000 + "";

		if (singleweekflag[0])
			singleweekflagstring = "1";
		else
			singleweekflagstring = "0";
		for (int i = 1; i < 7; i++) {
			times = times + "," + (timehour * 3600 + timeminute * 60) * 1000;
			singleweekflagstring = singleweekflagstring + ","
					+ (singleweekflag[i] ? "1" : "0");
		}
		values.put("picflag", picflag);
		values.put("switchflag", singleweekflagstring);
		values.put("cancelflag", singleweekflagstring);
		values.put("repeatmode", 1);
		values.put("alarmtimes", times);
		Calendar nowcalendar = Calendar.getInstance();
		nowcalendar.set(Calendar.HOUR_OF_DAY, 00);
		nowcalendar.set(Calendar.MINUTE, 0);
		nowcalendar.set(Calendar.SECOND, 0);
		nowcalendar.set(Calendar.MILLISECOND, 0);
		// day is the number of days since Monday; today and the next two days each get a ring time
		// when their flag is on and 0 when off. On a Wednesday with Monday to Friday on, days 2, 3
		// and 4 all ring.
		int day = (int) ((nowcalendar.getTimeInMillis() - calendar
				.getTimeInMillis()) / 86400000)%7;

		if (singleweekflag[day % 7]) {
			values.put(
					"alarmfirsttime",
					nowcalendar.getTimeInMillis() + (timehour * 3600 + timeminute * 60) * 1000);
		} else {
			values.put("alarmfirsttime", 0);
		}

		if (singleweekflag[((day + 1) % 7)]) {
			values.put(
					"alarmsecondtime",
					nowcalendar.getTimeInMillis() + (timehour * 3600 + 86400 + timeminute * 60) * 1000);

		} else {
			values.put("alarmsecondtime", 0);
		}

		if (singleweekflag[((day + 2) % 7)]) {
			values.put(
					"alarmthirdtime",
					nowcalendar.getTimeInMillis() + (timehour * 3600 + 86400 * 2 + timeminute * 60) * 1000);
		} else {
			values.put("alarmthirdtime", 0);
		}
		values.put("switch", 1);
		values.put("repeatdays", 7);
		values.put("raingpower", ringpower);
		values.put("isvirable", isvirable);
		if(alarmnotice.equals(""))
			alarmnotice=getString(R.string.alarm);
		values.put("notice", alarmnotice);
		values.put("nextremind", delaytimes);
		values.put("nextremindtime", 0);
		values.put("raing", musicid);
		values.put("delaytimes", 0);
		values.put("raingdata", musicaddress);
		values.put("raingpage", musictype);
		values.put("weibosendcreate", false);
		values.put("weibosendraing", false);
		values.put("tencengsendcreate", false);
		values.put("tencentsendraing", false);
		values.put("msncontent", msncontent);
		values.put("msncontentid", 0);
		values.put("sendmsn", ismsnsend);
		values.put("msnsendpeople", msnsendnum);
		values.put("alarmtype", 0);
		values.put("colorflag", 0);
		values.put("firstdayswitch", true);
		values.put("firstdayflag", true);
		values.put("seconddayswitch", true);
		values.put("seconddayflag", true);
		values.put("thirddayswitch", true);
		values.put("thirddayflag", true);

		if (action == 0 || action == 3) {
			Uri inserturi = context.getContentResolver().insert(
					Alarm.AlarmData.CONTENT_URI, values);
			setringalarm((int) ContentUris.parseId(inserturi));
		} else {
			Uri updatauri = ContentUris.withAppendedId(
					Alarm.AlarmData.CONTENT_URI, updataid);
			getActivity().getContentResolver().update(updatauri, values, null,
					null);
			setringalarm(updataid);
		}
	}

	/**
	 * Two-week version of createsingleweekalarm over 14 flags. If the day panel was never opened
	 * the box is missing, and the cycle is taken to start this week.
	 */
	private void createdoubleweekalarm() {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, 00);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		int week = (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7;
		boolean issingleweekchecked = true;
		if (issingleweekcheckbox != null) {
			issingleweekchecked = issingleweekcheckbox.isChecked();
		}

		// Unchecked, the cycle starts at the previous week's Monday, so today falls in its second
		// week.
		if (issingleweekchecked)
			calendar.set(Calendar.DAY_OF_MONTH,
					calendar.get(Calendar.DAY_OF_MONTH) - week);
		else
			calendar.set(Calendar.DAY_OF_MONTH,
					calendar.get(Calendar.DAY_OF_MONTH) - week - 7);

		ContentValues values = new ContentValues();
		values.put("alarmbegintime",
				calendar.getTimeInMillis() + "");
		String doubleweekflagstring;
		String times;

		times = (timehour * 3600 + timeminute * 60) * 1000 + "";

		if (doubleweekflag[0])
			doubleweekflagstring = "1";
		else
			doubleweekflagstring = "0";
		for (int i = 1; i < 14; i++) {
			times = times + "," + (timehour * 3600 + timeminute * 60) * 1000;
			doubleweekflagstring = doubleweekflagstring + ","
					+ (doubleweekflag[i] ? "1" : "0");
		}
		values.put("picflag", picflag);
		values.put("switchflag", doubleweekflagstring);
		values.put("cancelflag", doubleweekflagstring);
		values.put("repeatmode", 2);
		values.put("alarmtimes", times);
		Calendar nowcalendar = Calendar.getInstance();
		nowcalendar.set(Calendar.HOUR_OF_DAY, 00);
		nowcalendar.set(Calendar.MINUTE, 0);
		nowcalendar.set(Calendar.SECOND, 0);
		nowcalendar.set(Calendar.MILLISECOND, 0);
		int day = (int) ((nowcalendar.getTimeInMillis() - calendar
				.getTimeInMillis()) / 86400000)%14;

		if (doubleweekflag[day % 14]) {
			values.put(
					"alarmfirsttime",
					nowcalendar.getTimeInMillis() + (timehour * 3600 + timeminute * 60) * 1000);
		} else {
			values.put("alarmfirsttime", 0);
		}

		if (doubleweekflag[(day + 1) % 14]) {
			values.put(
					"alarmsecondtime",
					nowcalendar.getTimeInMillis() + (timehour * 3600 + 86400 + timeminute * 60) * 1000);

		} else {
			values.put("alarmsecondtime", 0);
		}

		if (doubleweekflag[(day + 2) % 14]) {
			values.put("alarmthirdtime", nowcalendar
					.getTimeInMillis()
					+ (timehour * 3600 + 86400 * 2 + timeminute * 60) * 1000);
		} else {
			values.put("alarmthirdtime", -1);
		}
		values.put("switch", 1);
		values.put("repeatdays", 14);
		values.put("raingpower", ringpower);
		values.put("isvirable", isvirable);
		if(alarmnotice.equals(""))
			alarmnotice=getString(R.string.alarm);
		values.put("notice", alarmnotice);
		values.put("nextremind", delaytimes);
		values.put("nextremindtime", 0);
		values.put("raing", musicid);
		values.put("delaytimes", 0);
		values.put("raingdata", musicaddress);
		values.put("raingpage", musictype);
		values.put("weibosendcreate", false);
		values.put("weibosendraing", false);
		values.put("tencengsendcreate", false);
		values.put("tencentsendraing", false);
		values.put("msncontent", msncontent);
		values.put("msncontentid", 0);
		values.put("sendmsn", ismsnsend);
		values.put("msnsendpeople", msnsendnum);
		values.put("alarmtype", 0);
		values.put("colorflag", 0);
		values.put("firstdayswitch", true);
		values.put("firstdayflag", true);
		values.put("seconddayswitch", true);
		values.put("seconddayflag", true);
		values.put("thirddayswitch", true);
		values.put("thirddayflag", true);

		if (action == 0 || action == 3) {
			Uri inserturi = context.getContentResolver().insert(
					Alarm.AlarmData.CONTENT_URI, values);
			setringalarm((int) ContentUris.parseId(inserturi));
		} else {
			Uri updatauri = ContentUris.withAppendedId(
					Alarm.AlarmData.CONTENT_URI, updataid);
			getActivity().getContentResolver().update(updatauri, values, null,
					null);
			setringalarm(updataid);
		}
	}

	/**
	 * Saves a custom cycle from the start date, joining each day's offset and switch into comma
	 * lists of repeatdaysnum entries.
	 */
	private void createselfrepeatalarm() {
		Calendar calendar = Calendar.getInstance();
		calendar.set(selfbeginyear, selfbeginmonth, selfbeginday, 0, 0, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		ContentValues values = new ContentValues();
		values.put("alarmbegintime",
				calendar.getTimeInMillis() + "");
		String selfswitchflag;
		String times;

		times = selfrepeattimelist.get(0) + "";

		if (selfrepeatflag.get(0))
			selfswitchflag = "1";
		else
			selfswitchflag = "0";
		for (int i = 1; i < repeatdaysnum; i++) {
			times = times + "," + selfrepeattimelist.get(i);
			selfswitchflag = selfswitchflag + ","
					+ (selfrepeatflag.get(i) ? "1" : "0");
		}
		values.put("picflag", picflag);
		values.put("switchflag", selfswitchflag);
		values.put("cancelflag", selfswitchflag);
		values.put("repeatmode", 3);
		values.put("alarmtimes", times);
		Calendar nowcalendar = Calendar.getInstance();
		nowcalendar.set(Calendar.HOUR_OF_DAY, 00);
		nowcalendar.set(Calendar.MINUTE, 0);
		nowcalendar.set(Calendar.SECOND, 0);
		nowcalendar.set(Calendar.MILLISECOND, 0);
		// day is today's position in the cycle. Java's % keeps the sign, so a start date 2 days
		// ahead gives -2 and the check below applies.
		int day = (int) ((nowcalendar.getTimeInMillis() - calendar
				.getTimeInMillis()) / 86400000)%repeatdaysnum;

		// When the start date is still ahead, ring times count from the start date with day 0.
		if (day < 0) {
			nowcalendar.setTimeInMillis(calendar.getTimeInMillis());
			day = 0;
		}
		// Each of the three ring times uses its own day's flag and offset, one day apart.
		if (selfrepeatflag.get(day)) {

			values.put(
					"alarmfirsttime",
					nowcalendar.getTimeInMillis()
							+ selfrepeattimelist.get(day));
		} else {
			values.put("alarmfirsttime", 0);
		}

		if (selfrepeatflag.get((day + 1) % repeatdaysnum)) {
			values.put(
					"alarmsecondtime",
					nowcalendar.getTimeInMillis()
							+ selfrepeattimelist.get((day + 1) % repeatdaysnum) + 86400000);

		} else {
			values.put("alarmsecondtime", 0);
		}

		if (selfrepeatflag.get((day + 2) % repeatdaysnum)) {
			values.put(
					"alarmthirdtime",
					nowcalendar.getTimeInMillis()
							+ selfrepeattimelist.get((day + 2) % repeatdaysnum) + 86400000 * 2);
		} else {
			values.put("alarmthirdtime", 0);
		}
		values.put("switch", 1);
		values.put("repeatdays", repeatdaysnum);
		values.put("raingpower", ringpower);
		values.put("isvirable", isvirable);
		if(alarmnotice.equals(""))
			alarmnotice=getString(R.string.alarm);
		values.put("notice", alarmnotice);
		values.put("nextremind", delaytimes);
		values.put("nextremindtime", 0);
		values.put("raing", musicid);
		values.put("delaytimes", 0);
		values.put("raingdata", musicaddress);
		values.put("raingpage", musictype);
		values.put("weibosendcreate", false);
		values.put("weibosendraing", false);
		values.put("tencengsendcreate", false);
		values.put("tencentsendraing", false);
		values.put("msncontent", msncontent);
		values.put("msncontentid", 0);
		values.put("sendmsn", ismsnsend);
		values.put("msnsendpeople", msnsendnum);
		values.put("alarmtype", musictype);
		values.put("colorflag", 0);
		values.put("firstdayswitch", true);
		values.put("firstdayflag", true);
		values.put("seconddayswitch", true);
		values.put("seconddayflag", true);
		values.put("thirddayswitch", true);
		values.put("thirddayflag", true);

		if (action == 0 || action == 3) {
			Uri inserturi = context.getContentResolver().insert(
					Alarm.AlarmData.CONTENT_URI, values);
			setringalarm((int) ContentUris.parseId(inserturi));
		} else {
			Uri updatauri = ContentUris.withAppendedId(
					Alarm.AlarmData.CONTENT_URI, updataid);
			getActivity().getContentResolver().update(updatauri, values, null,
					null);
			setringalarm(updataid);
		}
	}

	/**
	 * Schedules the saved row, then starts NapBgService with intentflag 5. Closing runs the
	 * panel-back chain if a panel is open; otherwise the exit animation starts and the host is
	 * left right away, without waiting for it.
	 */
	public void setringalarm(int id) {

		AlarmControl alarmcontrol=new AlarmControl(context);
		alarmcontrol.set_alarm(id, 0);
		
		Intent intent = new Intent();
		intent.setClass(context, NapBgService.class);
		intent.putExtra("intentflag", "5");
		context.startService(intent);

		if (titlestate != -1) {
			startopintbackanim(titlestate);
		} else {
			startbackanim();
			leavehost();
		}
	}

	/**
	 * Leaves the editor: MainActivity pops it off its back stack, WidgetCreateActivity finishes.
	 */
	private void leavehost() {
		if (hostleft)
			return;
		hostleft = true;
		if (mainactivity instanceof MainActivity) {
			((MainActivity) mainactivity).popfragmentstack();
		} else {
			mainactivity.finish();
		}
	}

}
