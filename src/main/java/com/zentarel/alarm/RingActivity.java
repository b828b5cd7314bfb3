/*
 * Full-screen ringing screen for one alarm row. onCreate loads the row's notice, snooze time and
 * repeat mode by the id extra and picks one of two swipe layouts. It shows over the lock screen
 * with the current time, a time-of-day greeting and the account name, and registers a receiver
 * that can finish it. Swiping the glow pad or pressing a volume key goes to delayalarm or
 * closealarm. Both hand the alarm id to AlarmNotif and AlarmControl, stop AlarmNotifService and
 * finish. Each display also raises a stored show counter.
 */
package com.zentarel.alarm;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.fima.glowpadview.GlowPadView;
import com.zentarel.alarm.database.Alarm;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class RingActivity extends Activity {
	public static final String PREFS_NAME = "MyPrefsFile";
	private AlarmControl alarmcontrol;
	private AlarmNotif alarmnotif;
	private int alarmid;
	private Cursor alarmcursor;
	/**
	 * The projection order fixes the indexes read below: 0 is the notice text, 1 nextremind, 2
	 * repeatmode.
	 */
	private static final String[] CREATE_VALUE = { "notice", "nextremind",
			"repeatmode" };
	private TextView timeview;
	private TextView contentview;
	private GlowPadView glowpadview;
	private TextView titletextview;
	public AssetManager mgr;
	public Typeface tf;

	private int repeatmode = 0;
	/**
	 * Zero means no snooze time: the close-only layout is used, and a snooze request closes the
	 * alarm instead.
	 */
	private int nextremindtime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();

		// A missing or non-numeric id extra throws NumberFormatException.
		alarmid = Integer.parseInt(intent.getStringExtra("id"));

		alarmcursor = getContentResolver().query(Alarm.AlarmData.CONTENT_URI,
				CREATE_VALUE, "_id = ?", new String[] { alarmid + "" },
				"_id DESC");
		if (alarmcursor == null) {
			finish();
			return;
		}
		// finish() does not return, so an empty cursor is closed and onCreate returns here.
		if (alarmcursor.isAfterLast()) {
			alarmcursor.close();
			finish();
			return;
		}

		alarmcursor.moveToFirst();

		// Unreadable values fall back to 0; a repeat mode of 0 lets nextremind choose the layout.
		try {

			if (alarmcursor.isNull(2)) {
				finish();
			}
			repeatmode = alarmcursor.getInt(2);
		} catch (Exception e) {
			repeatmode = 0;
		}
		try {
			nextremindtime = alarmcursor.getInt(1);
		} catch (Exception e) {
			nextremindtime = 0;
		}

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window window = getWindow();
		// Lets the screen appear over the lock screen and dismiss a non-secure keyguard.
		window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
				| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View main;

		// Mode 4 always uses the swipe-unlock layout and mode 5 the swipe-close one. Other modes
		// choose by snooze time: mode 1 with nextremind 10 gives swipeunlokcalarmring, and with 0
		// gives swipclosealarmring.
		if (repeatmode == 4 || repeatmode == 5) {

			if (repeatmode == 4) {

				main = inflater.inflate(R.layout.swipeunlokcalarmring, null);

			} else {
				main = inflater.inflate(R.layout.swipclosealarmring, null);

			}
		} else {

			if (nextremindtime == 0) {

				main = inflater.inflate(R.layout.swipclosealarmring, null);

			} else {

				main = inflater.inflate(R.layout.swipeunlokcalarmring, null);

			}
		}

		try {
			main.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
		} catch (Exception e) {

		}

		final SharedPreferences noticepreference = getSharedPreferences(
				RingActivity.PREFS_NAME, Context.MODE_MULTI_PROCESS);

		String bgname = noticepreference.getString("ringbgpicname", "ringself0");

		// Either name keeps the layout's own background.
		if (bgname.equals("moren") || bgname.equals("ringself0")) {

		} else {

			// Use the blurred custom background image
			try {

				String BLURRED_IMG_PATH = "ringblurred_image.jpg";

				Bitmap image = BitmapFactory.decodeFile(new File(this
						.getFilesDir() + BLURRED_IMG_PATH).getAbsolutePath());

				BitmapDrawable blurdraw = new BitmapDrawable(this
						.getResources(), image);
				// setBackground exists from API 16; older versions use the deprecated
				// setBackgroundDrawable.
				if (Build.VERSION.SDK_INT >= 16) {
					main.setBackground(blurdraw);

				} else {
					main.setBackgroundDrawable(blurdraw);

				}
			} catch (Exception e) {

			}

		}

		String usename = noticepreference.getString("accountname",
				this.getString(R.string.app_name));

		this.setContentView(main);

		timeview = (TextView) main.findViewById(R.id.alarmringtimetext);

		contentview = (TextView) main.findViewById(R.id.alarmringcontexttext);

		glowpadview = (GlowPadView) main.findViewById(R.id.glow_pad_view);

		titletextview = (TextView) main.findViewById(R.id.ringtitletext);

		Animation animationtime = AnimationUtils.loadAnimation(this,
				R.anim.alpha_in);
		Animation animationtitle = AnimationUtils.loadAnimation(this,
				R.anim.alpha_in);
		Animation animationcontent = AnimationUtils.loadAnimation(this,
				R.anim.alpha_in);

		// Staggered offsets fade the time in at 200 ms, the title at 500 ms and the content at 800
		// ms.
		animationtime.setStartOffset(200);

		animationtitle.setStartOffset(500);

		animationcontent.setStartOffset(800);

		timeview.startAnimation(animationtime);
		titletextview.startAnimation(animationtitle);
		contentview.startAnimation(animationcontent);

		glowpadview.setOnTriggerListener(new MySwipeActionListener());

		IntentFilter filter = new IntentFilter();
		// The system-high priority raises this receiver above others for ordered broadcasts.
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		filter.addAction("com.zentarel.alarm.raing.delay");
		filter.addAction("com.zentarel.alarm.raing.close");
		filter.addAction("com.zentarel.alarm.raing.destoryactivity");
		SharedPreferences settings = getSharedPreferences(
				RingActivity.PREFS_NAME, Context.MODE_PRIVATE);
		// Counts every time the ringing screen is shown; commit writes synchronously.
		int shownum = settings.getInt("alarmshownum", 0);
		shownum++;
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("alarmshownum", shownum);
		editor.commit();

		// Registered only after the early returns, so onDestroy may find it unregistered.
		this.registerReceiver(broadcastReceiver, filter);
		mgr = getAssets();
		tf = Typeface.createFromAsset(mgr, "fonts/Roboto-Light.ttf");
		Typeface mediumtf = Typeface.createFromAsset(mgr,
				"fonts/Roboto-Medium.ttf");
		Typeface thintf = Typeface.createFromAsset(mgr, "fonts/Roboto-Thin.ttf");

		TextView nametext = (TextView) main.findViewById(R.id.ringnametext);
		// Shares animationtitle, so the name fades in together with the greeting.
		nametext.startAnimation(animationtitle);
		nametext.setTypeface(mediumtf);
		timeview.setTypeface(thintf);
		contentview.setTypeface(tf);
		titletextview.setTypeface(tf);

		Calendar calendar = Calendar.getInstance();
		if (alarmcursor != null) {

			if (alarmcursor.moveToFirst()) {
				alarmcursor.moveToFirst();
				String time = "";
				// Shows the clock time at display, not a stored alarm time.
				SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
				try {
					time = formatter.format(calendar.getTime());
				} catch (Exception e) {
					e.printStackTrace();
				}
				timeview.setText(time);
				contentview.setText(alarmcursor.getString(0).toString());

			}
		}

		// Greeting depends on the time of day
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		String title = "";
		// Hours 5 to 10 give goodmoring, 11 to 14 goodafternoon, 15 to 17 goodafternoon1, 18 to 21
		// goodevening, and 22 to 4 goodnight; hour 14 gives goodafternoon.
		if (hour >= 5 && hour <= 10) {
			title = this.getString(R.string.goodmoring) + ", ";
		} else if (hour > 10 && hour <= 14) {
			title = this.getString(R.string.goodafternoon) + ", ";
		} else if (hour > 14 && hour < 18) {
			title = this.getString(R.string.goodafternoon1) + ", ";
		} else if (hour >= 18 && hour < 22) {
			title = this.getString(R.string.goodevening) + ", ";
		} else {
			title = this.getString(R.string.goodnight) + ", ";
		}

		nametext.setText(usename);
		titletextview.setText(title);

		alarmnotif = new AlarmNotif(1, this);
		alarmnotif.cancelserver();
		alarmnotif.missnotice(alarmid);
		alarmcontrol = new AlarmControl(this);
		// The cursor is closed here after its last read; the rest of the class uses the copied
		// fields.
		alarmcursor.close();

	}

	/*
	 * Volume keys snooze or close the alarm as configured; any other key goes
	 * to the home screen.
	 */
	@SuppressLint("NewApi")
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Key actions come from settings: "0" snoozes, "1" closes, and any other value does
		// nothing. By default volume up snoozes and volume down closes.
		final SharedPreferences noticepreference = getSharedPreferences(
				"com.zentarel.alarm_preferences", Context.MODE_MULTI_PROCESS);
		String up = noticepreference.getString("buttonup", "0");
		String down = noticepreference.getString("buttondown", "1");

		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {

			if (down.equals("0")) {
				delayalarm();
			} else if (down.equals("1")) {
				closealarm();
			}

		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {

			if (up.equals("0")) {
				delayalarm();

			} else if (up.equals("1")) {
				closealarm();
			}

		} else {

			// Any other key, back included, goes to the home screen while the alarm screen
			// remains, since every key returns true.
			Intent i = new Intent(Intent.ACTION_MAIN);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.addCategory(Intent.CATEGORY_HOME);
			startActivity(i);

		}

		return true;

	}

	/*
	 * Snoozes the alarm, or closes it when it has no snooze time.
	 */
	private void delayalarm() {
		// The snooze path passes the id to showclosedelay and ring_delayalarm; with nextremindtime
		// 0 it runs the same steps as closealarm.
		if (nextremindtime != 0) {
			alarmnotif = new AlarmNotif(alarmid, this);
			alarmcontrol = new AlarmControl(this);
			alarmnotif.missnotice(alarmid);
			alarmnotif.showclosedelay(alarmid);
			alarmcontrol.ring_delayalarm(alarmid);
			Intent closeservice = new Intent();
			closeservice.setClass(this, AlarmNotifService.class);
			this.stopService(closeservice);
			finish();
		} else {
			alarmnotif = new AlarmNotif(alarmid, this);
			alarmcontrol = new AlarmControl(this);
			alarmnotif.missnotice(alarmid);
			alarmcontrol.ring_closealarm(alarmid);
			Intent closeservice = new Intent();
			closeservice.setClass(this, AlarmNotifService.class);
			this.stopService(closeservice);
			finish();
		}
	}

	/*
	 * Closes the alarm.
	 */
	private void closealarm() {

		alarmnotif = new AlarmNotif(alarmid, this);
		alarmcontrol = new AlarmControl(this);
		alarmnotif.missnotice(alarmid);
		alarmcontrol.ring_closealarm(alarmid);
		Intent closeservice = new Intent();
		closeservice.setClass(this, AlarmNotifService.class);
		this.stopService(closeservice);
		finish();
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		try {
			// Throws when onCreate returned before registering, so the exception is ignored.
			unregisterReceiver(broadcastReceiver);
		} catch (Exception e) {

		}

	}

	private class MySwipeActionListener implements GlowPadView.OnTriggerListener {
		@Override
		public void onGrabbed(View v, int handle) {

		}

		@Override
		public void onReleased(View v, int handle) {
			RingActivity.this.glowpadview.ping();
		}

		@Override
		public void onTrigger(View v, int target) {
			// Targets are told apart by their drawable resource; any other target does nothing.
			final int resId = RingActivity.this.glowpadview
					.getResourceIdForTarget(target);
			switch (resId) {

			case R.drawable.ic_alarm_close_style:
				closealarm();
				break;
			case R.drawable.ic_alarm_snooze_style:
				delayalarm();
				break;
			}
		}

		@Override
		public void onGrabbedStateChange(View v, int handle) {
		}

		@Override
		public void onFinishFinalAnimation() {
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Reports pause and resume to the analytics agent for session tracking.
		MobclickAgent.onPause(this);

	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);

	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	protected BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			try {
				// Only this action finishes the screen; a null action throws inside the try and is
				// ignored.
				if (intent.getAction().equals(
						"com.zentarel.alarm.raing.destoryactivity")) {
					finish();
				}
			} catch (Exception e) {

			}
		}

	};

}
