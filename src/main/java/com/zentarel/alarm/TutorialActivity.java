/*
 * Runs a first-launch tutorial while a background thread prepares app data. onCreate starts a
 * worker that copies a bundled ringtone asset into internal storage. When startkey is 1, the
 * worker also sets up a local "Alarmone" calendar and queries the schedule provider. It then moves
 * background images and database backups from the external "/Instant/" folder into "/.Alarmone/",
 * deleting the old folder only if no step set migrationincomplete, and posts to bghandler, which
 * starts NapBgService. In the foreground a six-page ViewPager shows dot indicators and per-page
 * image animations; the next button slides in a name page, then saves the name and finishes with
 * result 1.
 */
package com.zentarel.alarm;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Calendars;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ViewSwitcher.ViewFactory;

import com.zentarel.alarm.database.Schedule.ScheduleData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class TutorialActivity extends Activity implements OnPageChangeListener {

	private LayoutInflater pagerflater;

	private List<View> pagerlist;

	/**
	 * Created during construction on the UI thread, so handleMessage runs there. The worker
	 * reaches it through sendEmptyMessage only after all file and calendar work is done, so the
	 * service starts after the migration has finished or failed.
	 */
	private Handler bghandler = new Handler() {
		public void handleMessage(Message msg) {

			Intent serviceintent = new Intent();
			serviceintent.setClass(TutorialActivity.this, NapBgService.class);
			serviceintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			serviceintent.putExtra("intentflag", "8");
			startService(serviceintent);

		}
	};

	/**
	 * Runs off the UI thread, so it must not touch views. The order is fixed: ringtone copy, then
	 * calendar work (startkey 1 only), then the migration in copyfile, and only then the handler
	 * message.
	 */
	private Runnable runnable = new Runnable() {

		public void run() {

			initbaseraw();
			if (startkey == 1) {
				createaccount();
				updateevent();
			}
			copyfile();
			bghandler.sendEmptyMessage(0);
		}

	};

	/**
	 * Looks for calendars whose account name is "Instant" or "Alarmone". With no match it inserts
	 * a new local calendar. Otherwise it checks only the first row and renames it to "Alarmone" if
	 * needed, keeping its _ID so existing events stay attached. If both names exist, the
	 * provider's row order decides which row is checked.
	 */
	private void createaccount() {

		String[] accountvalues = { Calendars._ID, Calendars.ACCOUNT_NAME,
				Calendars.CALENDAR_DISPLAY_NAME, Calendars.CALENDAR_COLOR, };

		String selectwhere = Calendars.ACCOUNT_NAME + " =? OR "
				+ Calendars.ACCOUNT_NAME + " = ?";

		Cursor accountcursor = TutorialActivity.this.getContentResolver()
				.query(Calendars.CONTENT_URI, accountvalues, selectwhere,
						new String[] { "Instant", "Alarmone" }, null);

		if (accountcursor.getCount() <= 0) {

			ContentValues value = new ContentValues();
			value.put(Calendars.NAME, "Alarmone");
			value.put(Calendars.ACCOUNT_NAME, "Alarmone");
			value.put(Calendars.ACCOUNT_TYPE, "LOCAL");
			value.put(Calendars.CALENDAR_DISPLAY_NAME, "Alarmone");
			value.put(Calendars.VISIBLE, 1);
			value.put(Calendars.CALENDAR_COLOR, Color.argb(255, 0x33, 0xb5,
					0xe5));
			value.put(Calendars.CALENDAR_ACCESS_LEVEL, Calendars.CAL_ACCESS_OWNER);
			value.put(Calendars.SYNC_EVENTS, 1);
			value.put(Calendars.CALENDAR_TIME_ZONE, TimeZone.getDefault()
					.getID());
			value.put(Calendars.OWNER_ACCOUNT, "Alarmone");
			value.put(Calendars.CAN_ORGANIZER_RESPOND, 0);

			// CalendarContract accepts calendar inserts only from a sync adapter, so the URI
			// carries CALLER_IS_SYNCADAPTER plus the same account name and type as the values.
			Uri calendarUri = Calendars.CONTENT_URI;
			calendarUri = calendarUri
					.buildUpon()
					.appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER,
							"true")
					.appendQueryParameter(Calendars.ACCOUNT_NAME, "Alarmone")
					.appendQueryParameter(Calendars.ACCOUNT_TYPE, "LOCAL")
					.build();

			TutorialActivity.this.getContentResolver().insert(calendarUri,
					value);

		} else {

			accountcursor.moveToFirst();
			// Column 1 is ACCOUNT_NAME, following the projection order above; a row already named
			// "Alarmone" needs no change.
			if (!accountcursor.getString(1).equals("Alarmone")) {

				int calendarid = accountcursor.getInt(0);
				ContentValues updatavalues = new ContentValues();
				updatavalues.put(Calendars.NAME, "Alarmone");
				updatavalues.put(Calendars.ACCOUNT_NAME, "Alarmone");
				updatavalues.put(Calendars.CALENDAR_DISPLAY_NAME, "Alarmone");
				updatavalues.put(Calendars.OWNER_ACCOUNT, "Alarmone");

				Uri calendarUri = Calendars.CONTENT_URI;
				calendarUri = calendarUri
						.buildUpon()
						.appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER,
								"true")
						.appendQueryParameter(Calendars.ACCOUNT_NAME,
								"Alarmone")
						.appendQueryParameter(Calendars.ACCOUNT_TYPE, "LOCAL")
						.build();

				// The update goes through the same sync-adapter URI and matches only the row read
				// from the cursor, by its _ID.
				TutorialActivity.this.getContentResolver().update(calendarUri,
						updatavalues, Calendars._ID + " =?",
						new String[] { "" + calendarid });
			}

		}

		accountcursor.close();

	}

	public static SharedPreferences bgchoice;
	public static final String BG = "bg1";

	public ViewPager myviewpager;

	private mypageradapter pa;

	private ImageView tutorialimage1;
	private ImageView tutorialimage2;
	private ImageView tutorialimage3;
	private ImageView tutorialimage4;
	private ImageView tutorialimage5;
	private ImageView tutorialimage6;
	private ImageView tutorialimage7;
	private ImageView tutorialimage8;
	private ImageView tutorialimage9;
	private ImageView tutorialimage10;

	/**
	 * Tracks the tutorial step: -1 while the intro layout is shown, 0 once the name page has slid
	 * in. The button and the back key branch on it.
	 */
	private int viewflag = -1;

	private LinearLayout firstlayout;

	private Button begindonebtn;
	private FrameLayout beginlayout;
	private LinearLayout beginfatherlayout;
	private LinearLayout beginlayout1;
	private EditText nameedittext;
	private Typeface thintf;

	/**
	 * Read from the "beginkey" extra, default 0. A value of 1 turns on the calendar setup in the
	 * worker and the lunar-preference check in onCreate.
	 */
	private int startkey;
	private int paddingbottom;
	private int paddingtop;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent beginintent = getIntent();
		// This must be read before startupdata, because the worker thread reads startkey.
		startkey = beginintent.getIntExtra("beginkey", 0);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		startupdata();

		setContentView(R.layout.tutorial);

		pagerlist = new ArrayList<View>();

		pagerflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Pages 3 to 6 inflate layouts tutorial4 to tutorial7, so the image ids below follow the
		// layout numbers, not the page numbers.
		View page1 = pagerflater.inflate(R.layout.tutorial1, null);
		View page2 = pagerflater.inflate(R.layout.tutorial2, null);
		View page3 = pagerflater.inflate(R.layout.tutorial4, null);
		View page4 = pagerflater.inflate(R.layout.tutorial5, null);
		View page5 = pagerflater.inflate(R.layout.tutorial6, null);
		View page6 = pagerflater.inflate(R.layout.tutorial7, null);

		// Images are looked up on each page's own view because the pages are not yet attached to
		// the activity's window.
		tutorialimage1 = (ImageView) page2.findViewById(R.id.tutorialimage1);
		tutorialimage2 = (ImageView) page2.findViewById(R.id.tutorialiamge2);

		tutorialimage3 = (ImageView) page3.findViewById(R.id.tutorialimage3);
		tutorialimage4 = (ImageView) page3.findViewById(R.id.tutorialiamge4);

		tutorialimage5 = (ImageView) page4.findViewById(R.id.tutorialimage5);
		tutorialimage6 = (ImageView) page4.findViewById(R.id.tutorialiamge6);

		tutorialimage7 = (ImageView) page5.findViewById(R.id.tutorialimage7);
		tutorialimage8 = (ImageView) page5.findViewById(R.id.tutorialiamge8);

		tutorialimage9 = (ImageView) page6.findViewById(R.id.tutorialimage9);
		tutorialimage10 = (ImageView) page6.findViewById(R.id.tutorialiamge10);

		// The order of this list is the page order. onPageSelected's positions 1 to 5 map to
		// page2 to page6, and initDots expects one dot per page.
		pagerlist.add(page1);
		pagerlist.add(page2);
		pagerlist.add(page3);
		pagerlist.add(page4);
		pagerlist.add(page5);
		pagerlist.add(page6);

		AssetManager mgr = getAssets();// 得到AssetManager

		thintf = Typeface.createFromAsset(mgr, "fonts/Roboto-Thin.ttf");

		pa = new mypageradapter(this);

		myviewpager = (ViewPager) findViewById(R.id.tutorialviewpager);
		myviewpager.setAdapter(pa);

		myviewpager.setOnPageChangeListener(this);

		// This must run after setContentView, since it looks up R.id.ll in the activity layout.
		initDots();

		firstlayout = (LinearLayout) findViewById(R.id.turtoalfirstlayout);
		// One Animation instance is started on three views so they fade in together.
		Animation fadeinanim = AnimationUtils.loadAnimation(TutorialActivity.this,
				R.anim.tutorialfirstanim_alphain);
		firstlayout.startAnimation(fadeinanim);

		((TextView) findViewById(R.id.tutorialline1)).startAnimation(fadeinanim);
		begindonebtn = (Button) findViewById(R.id.tutorialnextbtn);
		begindonebtn.setOnClickListener(new BtnOnClickListener());
		begindonebtn.startAnimation(fadeinanim);

		// 判断是否为中国
		if (startkey == 1) {

			// The check builds "language_country" from the default locale. For example, en_US or
			// zh_TW gives a string other than "zh_CN", so "showlunar" is written as false; for
			// zh_CN the preference is left as it is.
			SharedPreferences noticepreference = getSharedPreferences(
					"com.zentarel.alarm_preferences",
					MODE_MULTI_PROCESS);

			String language = Locale.getDefault().getLanguage();
			String country = Locale.getDefault().getCountry();

			String localeString = new StringBuilder(language).append("_")
					.append(country).toString();

			if (!localeString.equals("zh_CN")) {

				SharedPreferences.Editor editor = noticepreference.edit();
				editor.putBoolean("showlunar", false);
				editor.commit();
			}

		}

		// Index 0 is the left-drawer picture and index 1 the right one, matching the two radio
		// buttons and the "drawermenuslid" values "0" and "1". The array must be set here, before
		// initbeginlayout and the radio listener index it.
		drawables = new int[] { R.drawable.tutorial_ic_drawer_left,
				R.drawable.tutorial_ic_drawer_right };

	}

	private ImageSwitcher imageswitcher;
	private RadioButton leftradiobtn;
	private RadioButton rightradiobtn;

	/**
	 * Called once, from the button while viewflag is -1. It slides the name page in and the intro
	 * out, then inflates tutorial8 into beginlayout. The name field is prefilled from
	 * "MyPrefsFile" accountname, or left empty when none is stored. It also wires the drawer-side
	 * radio buttons and opens the keyboard.
	 */
	private void initbeginlayout() {

		beginfatherlayout = (LinearLayout) findViewById(R.id.beginfatherlayout);

		Animation slideinanim = AnimationUtils.loadAnimation(TutorialActivity.this,
				R.anim.in_from_right);
		Animation slideoutanim = AnimationUtils.loadAnimation(TutorialActivity.this,
				R.anim.out_to_left);
		beginfatherlayout.startAnimation(slideinanim);
		firstlayout.startAnimation(slideoutanim);

		beginfatherlayout.setVisibility(View.VISIBLE);

		// The paddings are copied so the incoming layout lines up with the one it replaces.
		paddingbottom = firstlayout.getPaddingBottom();
		paddingtop = firstlayout.getPaddingTop();

		beginfatherlayout.setPadding(0, paddingtop, 0, paddingbottom);

		// The listener is attached in the same UI-thread pass as startAnimation, before any frame
		// is drawn, so onAnimationEnd still fires.
		slideoutanim.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {

				// The layout is hidden only after the slide-out ends, so it does not vanish
				// mid-animation.
				firstlayout.setVisibility(View.GONE);
			}

		});

		beginlayout = (FrameLayout) findViewById(R.id.beginlayout);
		beginlayout1 = (LinearLayout) pagerflater.inflate(R.layout.tutorial8,
				null);

		beginlayout.addView(beginlayout1, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		SharedPreferences settings = this.getSharedPreferences("MyPrefsFile",
				MODE_MULTI_PROCESS);

		nameedittext = (EditText) beginlayout1
				.findViewById(R.id.inputnametext);
		TextView nametitletext = (TextView) beginlayout1
				.findViewById(R.id.tutroial_input_name_text);
		imageswitcher = (ImageSwitcher) beginlayout1
				.findViewById(R.id.imageswitcher);
		leftradiobtn = (RadioButton) beginlayout1
				.findViewById(R.id.leftradiobtn);
		rightradiobtn = (RadioButton) beginlayout1
				.findViewById(R.id.rightradiobtn);

		// Each button's listener unchecks the other one when it is checked, so the pair acts as a
		// single choice.
		leftradiobtn
				.setOnCheckedChangeListener(new RadioButtonChangeListener());
		rightradiobtn
				.setOnCheckedChangeListener(new RadioButtonChangeListener());

		nametitletext.setTypeface(thintf);
		nameedittext.setText(settings.getString("accountname", ""));
		nameedittext.requestFocus();

		InputMethodManager m = ((InputMethodManager) nameedittext.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE));
		// Toggles the soft keyboard so the user can type into the focused name field right away.
		m.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

		// The factory must be set before setImageResource, because ImageSwitcher builds its two
		// child views from it.
		imageswitcher.setFactory(new ViewFactory() {

			@Override
			public View makeView() {
				return new ImageView(TutorialActivity.this);
			}

		});
		imageswitcher.setImageResource(drawables[0]);

		imageswitcher.setInAnimation(AnimationUtils.loadAnimation(this,
				R.anim.alpha_in));
		imageswitcher.setOutAnimation(AnimationUtils.loadAnimation(this,
				R.anim.alpha_out));

		// This runs after the click handler has set "nextstep", so this text is the one that stays
		// on the button.
		begindonebtn.setText(R.string.tutorial_set8);

	}

	/**
	 * Starts a new thread on each call. It is called once per onCreate, so a recreated activity
	 * starts another run.
	 */
	private void startupdata() {

		Thread thread = new Thread(runnable);
		thread.start();
	}

	/**
	 * Queries the schedule provider with every column and closes the cursor without reading any
	 * rows. Any exception, including a null cursor, is swallowed.
	 */
	private void updateevent() {

		try {
			Cursor eventcursor = getContentResolver().query(
					ScheduleData.CONTENT_URI, null, null, null, null);
			eventcursor.close();
		} catch (Exception e) {

		}

	}

	/**
	 * Cancel only dismisses the dialog. OK finishes with result 0, which differs from the result 1
	 * set when the tutorial is completed.
	 */
	private void showexitdialog() {

		AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setMessage(R.string.tutorialexit);
		b.setNegativeButton(getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		b.setPositiveButton(getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						setResult(0);
						finish();
						overridePendingTransition(R.anim.in_from_right,
								R.anim.out_to_left);

					}
				});

		Dialog dialog = b.create();
		// Window features must be requested before the dialog's content is installed, so this
		// comes before show.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.show();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// A repeat count of 0 acts on the first press only and ignores auto-repeat while the key
		// is held.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {

			// With a non-empty name and viewflag 2, back finishes with result 1, the same as
			// completing the tutorial. In every other case it asks for confirmation.
			if (nameedittext != null
					&& !nameedittext.getText().toString().equals("")
					&& viewflag == 2) {
				setResult(1);
				finish();
				overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
				return true;
			}

			showexitdialog();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}

	@Override
	protected void onStop() {

		super.onStop();
	}

	/**
	 * One dot per page. An enabled dot is grey and a disabled dot marks the current page.
	 */
	private ImageView dots[];

	private int currentIndex;

	/**
	 * Takes the first six children of ll as dots, so that layout must hold at least six ImageViews
	 * in page order.
	 */
	private void initDots() {

		LinearLayout ll = (LinearLayout) findViewById(R.id.ll);

		dots = new ImageView[6];

		// 循环取得小点图片
		for (int i = 0; i < 6; i++) {
			dots[i] = (ImageView) ll.getChildAt(i);
			dots[i].setEnabled(true);// 都设为灰色
			dots[i].setTag(i);// 设置位置tag，方便取出与当前位置对应
		}

		currentIndex = 0;
		dots[currentIndex].setEnabled(false);// 设置为白色，即选中状态
	}

	/**
	 * 设置当前的引导页
	 */
	private void setCurDot(int position) {
		// Returns when the page is unchanged or out of range. For example, moving from page 2 to
		// page 3 disables dot 3, re-enables dot 2 and sets currentIndex to 3.
		if (position < 0 || position > 6 || currentIndex == position) {
			return;
		}
		dots[position].setEnabled(false);
		dots[currentIndex].setEnabled(true);

		currentIndex = position;
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {

		// Page 0 has no animation. Each other case starts one image at once and the second after a
		// delay; on page 1, for example, the second image waits 700 ms. Animations are reloaded on
		// every selection, so revisiting a page replays them.
		setCurDot(position);

		Animation animationonce;
		Animation animationone;
		switch (position) {

		case 1:

			animationonce = AnimationUtils.loadAnimation(TutorialActivity.this,
					R.anim.tutorialscaleanimonce);
			animationone = AnimationUtils.loadAnimation(TutorialActivity.this,
					R.anim.alarmcreatecard_in_from_bottom);
			animationone.setStartOffset(700);

			tutorialimage1.startAnimation(animationonce);
			tutorialimage2.startAnimation(animationone);

			break;
		case 2:
			animationonce = AnimationUtils.loadAnimation(TutorialActivity.this,
					R.anim.alpha_in);
			animationone = AnimationUtils.loadAnimation(TutorialActivity.this,
					R.anim.start_tween_ani);
			animationone.setStartOffset(600);

			tutorialimage3.startAnimation(animationonce);
			tutorialimage4.startAnimation(animationone);

			break;

		case 3:

			animationonce = AnimationUtils.loadAnimation(TutorialActivity.this,
					R.anim.in_from_left);
			animationone = AnimationUtils.loadAnimation(TutorialActivity.this,
					R.anim.alarmcreatecard_in_from_top);
			animationone.setStartOffset(600);

			tutorialimage5.startAnimation(animationonce);
			tutorialimage6.startAnimation(animationone);

			break;

		case 4:
			animationonce = AnimationUtils.loadAnimation(TutorialActivity.this,
					R.anim.alarmcreatecard_in_from_bottom);
			animationone = AnimationUtils.loadAnimation(TutorialActivity.this,
					R.anim.tutorialiamgescalin);
			animationone.setStartOffset(350);

			tutorialimage7.startAnimation(animationonce);
			tutorialimage8.startAnimation(animationone);

			break;

		case 5:
			animationonce = AnimationUtils.loadAnimation(TutorialActivity.this,
					R.anim.alarmcreatecard_in_from_bottom);
			animationone = AnimationUtils.loadAnimation(TutorialActivity.this,
					R.anim.alpha_in);
			animationone.setStartOffset(600);

			tutorialimage9.startAnimation(animationonce);
			tutorialimage10.startAnimation(animationone);

			break;

		default:
			break;
		}

	}

	/**
	 * Serves the prebuilt views in pagerlist instead of inflating new ones. The ViewGroup overload
	 * calls super, whose PagerAdapter default forwards to the View-based overload below.
	 */
	public class mypageradapter extends PagerAdapter {

		Context mycontext;

		mypageradapter(Context context) {

			mycontext = context;
		}

		@Override
		public int getCount() {

			return pagerlist.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {

			// The key object returned by instantiateItem is the page view itself, so identity
			// comparison is enough.
			return view == ((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			return super.instantiateItem(container, position);
		}

		@Override
		public Object instantiateItem(View container, int position) {

			((ViewPager) container).addView(pagerlist.get(position), 0);
			// The view is returned as its own key, matching isViewFromObject.
			return pagerlist.get(position);

		}

		@Override
		public void destroyItem(View container, int position, Object object) {

			((ViewPager) container).removeView(pagerlist.get(position));

		}

	}

	@Override
	protected void onResume() {

		super.onResume();
	}

	/**
	 * Replaces files/ring/raingnotice.ogg with the asset defaultraw/raingnotice.ogg. The old file
	 * is deleted first, so the append-mode stream writes into an empty file. The whole asset is
	 * read into one buffer sized by available(). Any exception is swallowed, which can leave the
	 * target missing or partly written.
	 */
	private void initbaseraw() {

		try {

			String fileFromName = "defaultraw/raingnotice.ogg";
			InputStream its = getAssets().open(fileFromName);
			int fileLength = its.available();

			File file = new File(getFilesDir() + "/ring/" + "raingnotice.ogg");
			try {
				file.delete();
			} catch (Exception e) {

			}

			File file1 = new File(getFilesDir() + "/ring/" + "raingnotice.ogg");
			File path = new File(getFilesDir() + "/ring/");

			if (!path.exists()) {

				path.mkdir();
			}

			if (!file1.exists()) {

				file1.createNewFile();
			}

			FileOutputStream fots = new FileOutputStream(file1, true);

			byte[] buffer = new byte[fileLength];
			int readCount = 0; // 已经成功读取的字节的个数
			// A single read may return fewer bytes, so the loop keeps reading until the buffer
			// holds fileLength bytes.
			while (readCount < fileLength) {
				readCount += its.read(buffer, readCount, fileLength - readCount);
			}

			fots.write(buffer, 0, fileLength);

			its.close();
			fots.close();

		} catch (Exception e) {

		}

	}

	/**
	 * Compares the text after the last dot with "jpg", ignoring case. "a.JPG" gives true and
	 * "a.png" gives false; a name without a dot compares the whole name.
	 */
	private boolean isimagefile(String path) {
		boolean imageflag = true;

		String imagename = path.substring(path.lastIndexOf(".") + 1,
				path.length());

		if (!imagename.equalsIgnoreCase("jpg")) {
			imageflag = false;

		}

		return imageflag;

	}

	/**
	 * Makes sure "/.Alarmone/" exists. If "RingBackground" is already there, nothing is copied and
	 * the migration flag is set, which keeps "/Instant/" from being deleted. Otherwise it creates
	 * the folder and copies each top-level .jpg from "/Instant/RingBackGround/".
	 */
	private void updatapicdata() {
		File sdcardDir = Environment.getExternalStorageDirectory();

		String pathname = sdcardDir.getPath() + "/.Alarmone/";
		File path = new File(pathname);

		if (!path.exists()) {

			path.mkdir();
		}

		File ringbgfile = new File(sdcardDir.getPath()
				+ "/.Alarmone/RingBackground/");

		// An existing target folder counts as incomplete, so copyfile leaves the old folder alone.
		migrationincomplete |= ringbgfile.exists();
		if (!ringbgfile.exists()) {
			ringbgfile.mkdir();

			// source
			File oldbgfile = new File(sdcardDir.getPath()
					+ "/Instant/RingBackGround/");

			if (oldbgfile.exists()) {

				final String[] filespath = oldbgfile.list();

				// list() returns null when the folder cannot be read, so the flag is set and
				// copying stops.
				if (filespath == null) {
					migrationincomplete = true;
					return;
				}

				for (int i = 0; i < filespath.length; i++) {

					File picfile = new File(sdcardDir.getPath()
							+ "/Instant/RingBackGround/" + filespath[i]);

					if (!picfile.isDirectory()) {

						if (isimagefile(filespath[i])) {

							try {
								InputStream its = new FileInputStream(picfile);
								int fileLength = its.available();

								File newpicfile = new File(sdcardDir.getPath()
										+ "/.Alarmone/RingBackground/"
										+ filespath[i]);

								if (!newpicfile.exists()) {

									newpicfile.createNewFile();
								}

								FileOutputStream fots = new FileOutputStream(
										newpicfile, true);

								byte[] buffer = new byte[fileLength];
								int readCount = 0; // 已经成功读取的字节的个数
								while (readCount < fileLength) {
									readCount += its.read(buffer, readCount,
											fileLength - readCount);
								}

								fots.write(buffer, 0, fileLength);

								its.close();
								fots.close();

							} catch (IOException e) {
								// A failed file sets the flag, but the loop still goes on to the
								// remaining files.
								migrationincomplete = true;
								e.printStackTrace();
							}

						}

					}

				}

			}
		}

	}

	/**
	 * Uses the same pattern as updatapicdata for "/Instant/database/backups/". It copies every
	 * plain file whatever its extension and skips subfolders.
	 */
	private void updatadb() {

		File sdcardDir = Environment.getExternalStorageDirectory();

		File databasefile = new File(sdcardDir.getPath()
				+ "/.Alarmone/database/");

		if (!databasefile.exists()) {
			databasefile.mkdir();
		}

		File databasefiles = new File(sdcardDir.getPath()
				+ "/.Alarmone/database/backups/");

		// An existing backups folder marks the migration incomplete, so the old "/Instant/" tree
		// is kept.
		migrationincomplete |= databasefiles.exists();
		if (!databasefiles.exists()) {
			databasefiles.mkdir();

			// source sd/instant
			File olddbfile = new File(sdcardDir.getPath()
					+ "/Instant/database/backups/");

			if (olddbfile.exists()) {

				final String[] filespath = olddbfile.list();

				if (filespath == null) {
					migrationincomplete = true;
					return;
				}

				for (int i = 0; i < filespath.length; i++) {

					File picfile = new File(sdcardDir.getPath()
							+ "/Instant/database/backups/" + filespath[i]);

					if (!picfile.isDirectory()) {

						try {
							InputStream its = new FileInputStream(picfile);
							int fileLength = its.available();

							File newpicfile = new File(sdcardDir.getPath()
									+ "/.Alarmone/database/backups/"
									+ filespath[i]);

							if (!newpicfile.exists()) {

								newpicfile.createNewFile();
							}

							FileOutputStream fots = new FileOutputStream(
									newpicfile, true);

							byte[] buffer = new byte[fileLength];
							int readCount = 0; // 已经成功读取的字节的个数
							while (readCount < fileLength) {
								readCount += its.read(buffer, readCount,
										fileLength - readCount);
							}

							fots.write(buffer, 0, fileLength);

							its.close();
							fots.close();

						} catch (IOException e) {
							migrationincomplete = true;
							e.printStackTrace();
						}

					}

				}

			}
		}

	}

	/**
	 * Starts false and is only ever set to true by the two migration steps. copyfile reads it
	 * after both have run.
	 */
	private boolean migrationincomplete;

	/**
	 * Both copy steps must finish before the flag is checked. "/Instant/" is deleted recursively
	 * only if it exists and nothing was flagged; for example, one failed backup copy keeps the
	 * whole old folder.
	 */
	private void copyfile() {

		updatapicdata(); // update bgpic
		updatadb();

		File sdcardDir = Environment.getExternalStorageDirectory();

		File file = new File(sdcardDir.getPath() + "/Instant/");

		if (file.exists() && !migrationincomplete) {

			try {
				delete(file);
			} catch (Exception e) {

			}

		}

	}

	/**
	 * Deletes depth-first: a file is removed, and a folder is emptied and then removed. A null
	 * child list is treated as empty. Results of delete are ignored, and a path that is neither a
	 * file nor a folder is left alone.
	 */
	public void delete(File file) {
		if (file.isFile()) { // 为文件时根据路径直接删除
			file.delete();
			return;
		}

		if (file.isDirectory()) { // 为目录时调用删除指定目录方法
			File[] childFiles = file.listFiles();
			if (childFiles == null || childFiles.length == 0) {
				file.delete();
				return;
			}

			for (int i = 0; i < childFiles.length; i++) {
				delete(childFiles[i]);
			}
			file.delete();
		}
	}

	/**
	 * Moves the tutorial forward one step per click on the next button, following viewflag.
	 */
	private class BtnOnClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {

			SharedPreferences settings = TutorialActivity.this
					.getSharedPreferences("MyPrefsFile", MODE_MULTI_PROCESS);
			SharedPreferences.Editor editor = settings.edit();

			switch (v.getId()) {

			case R.id.tutorialnextbtn:

				if (viewflag == -1) {
					viewflag = 0;
					begindonebtn.setText(R.string.nextstep);
					initbeginlayout();

				} else if (viewflag == 0) {

					// An empty name shakes the field and keeps the user on the name page.
					if (nameedittext.getText().toString().equals("")) {
						Animation shakeanim = AnimationUtils.loadAnimation(
								TutorialActivity.this, R.anim.shake);
						nameedittext.startAnimation(shakeanim);

					} else {

						InputMethodManager imm = (InputMethodManager) TutorialActivity.this
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(TutorialActivity.this
								.getCurrentFocus().getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);

						// commit writes synchronously, so the name is stored in "MyPrefsFile"
						// before the activity finishes with result 1.
						editor.putString("accountname",
								nameedittext.getText().toString());
						editor.commit();
						setResult(1);
						finish();

					}

				}

				break;

			default:
				break;
			}

		}

	}

	/**
	 * Picture resources for the drawer-side preview, filled in onCreate.
	 */
	int drawables[];

	/**
	 * Shows the matching preview, unchecks the other button and stores "drawermenuslid".
	 * Unchecking fires this listener again with isChecked false, which does nothing, so the calls
	 * do not loop.
	 */
	private class RadioButtonChangeListener implements OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {

			switch (buttonView.getId()) {

			case R.id.leftradiobtn:

				if (isChecked) {
					imageswitcher.setImageResource(drawables[0]);
					rightradiobtn.setChecked(false);

					// update to preferences
					SharedPreferences noticepreference = getSharedPreferences(
							"com.zentarel.alarm_preferences",
							MODE_MULTI_PROCESS);

					SharedPreferences.Editor editor = noticepreference.edit();
					editor.putString("drawermenuslid", "0");
					editor.commit();

				}

				break;
			case R.id.rightradiobtn:

				if (isChecked) {
					imageswitcher.setImageResource(drawables[1]);
					leftradiobtn.setChecked(false);

					// update to preferences
					SharedPreferences noticepreference = getSharedPreferences(
							"com.zentarel.alarm_preferences",
							MODE_MULTI_PROCESS);

					SharedPreferences.Editor editor = noticepreference.edit();
					editor.putString("drawermenuslid", "1");
					editor.commit();

				}

				break;

			default:
				break;
			}

		}

	}

}
