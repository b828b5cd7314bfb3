/*
 * Drives the alarm app end to end under Robolectric and checks results in the alarm content
 * provider's columns and in the shadow AlarmManager's scheduled broadcasts. Alarms come from three
 * sources: the drawer's editor worked by simulated taps and drags, an ACTION_SET_ALARM broadcast
 * or intent, or a row inserted directly and armed through AlarmControl. fire sends an armed
 * alarm's PendingIntent and runs the AlarmNotifService it starts; ringScreen then opens the
 * RingActivity that service launched, and press sends it a key and destroys the service. The
 * helpers share no fields, only the application, its provider and the shadows' queues of started
 * and stopped services and activities, so a step that reads a queue must come after the action
 * that fills it.
 */
package com.zentarel.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.zentarel.alarm.database.Alarm;
import com.zentarel.alarm.fragment.MainActivity;
import com.zentarel.alarm.view.MyTimeView;

import java.util.Calendar;

import android.app.Notification;
import android.content.ContentValues;
import android.content.ContentUris;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.AlarmClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zentarel.alarm.set.AlarmSetActivity;
import com.zentarel.alarm.set.GeneralSetActivity;
import com.zentarel.alarm.widget.WidgetCreateActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(AppTestRunner.class)
public class AlarmsTest {

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Scans every alarm held by the shadow AlarmManager for one whose PendingIntent has the
	 * alarm's id as request code and the ring action; null means the alarm is not armed, which
	 * tests assert after switching off or deleting.
	 */
	private static ShadowAlarmManager.ScheduledAlarm armed(int id) {
		AlarmManager am = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
			// Entries without a PendingIntent are skipped before its request code and saved intent
			// are read.
			if (alarm.operation != null && shadowOf(alarm.operation).getRequestCode() == id
					&& "com.zentarel.alarm.raingreceiver".equals(
							shadowOf(alarm.operation).getSavedIntent().getAction()))
				return alarm;
		}
		return null;
	}

	/**
	 * Depth-first search that returns the first view, the root included, that is an instance of
	 * type; null when no view matches.
	 */
	private static <T> T find(View view, Class<T> type) {
		if (type.isInstance(view))
			return type.cast(view);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/** Taps the dial at the angle (clockwise from twelve) and the fraction of its half width. */
	private static void tapDial(View dial, double degrees, double radius) {
		// The tap radius is a share of half the dial's smaller side: 0.57 on a 400 by 300 dial
		// gives 0.57 * 150 = 85.5 px.
		float r = (float) (radius * Math.min(dial.getWidth(), dial.getHeight()) / 2);
		// Angles run clockwise from twelve, so x adds the sine while y subtracts the cosine,
		// screen y growing downward; 90 degrees lands r pixels right of the centre.
		float x = dial.getWidth() / 2f + r * (float) Math.sin(Math.toRadians(degrees));
		float y = dial.getHeight() / 2f - r * (float) Math.cos(Math.toRadians(degrees));
		long t = SystemClock.uptimeMillis();
		// A down and an up at the same point and the same time make a tap, not a drag.
		dial.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		dial.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** Today's or tomorrow's hh:mm, whichever comes first after now. */
	private static long next(int hour, int minute) {
		Calendar c = Calendar.getInstance();
		long now = c.getTimeInMillis();
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		// Only a time strictly earlier than now rolls over a day: at 07:20, next(7, 15) is
		// tomorrow's 07:15, while next(7, 30) is today's.
		if (c.getTimeInMillis() < now)
			c.add(Calendar.DAY_OF_MONTH, 1);
		return c.getTimeInMillis();
	}

	/** Makes a weekly alarm "Gym" ringing and vibrating tomorrow at 03:30 and snoozing 30 minutes, in the editor from the drawer. */
	private static int newWeeklyAlarm(MainActivity activity) {
		AppStart.tapDrawerEntry(activity, R.id.drawmenucreatealarmtext);
		AppStart.drawFrames(activity);
		MyTimeView dial = find(activity.findViewById(R.id.maindraw_framlayout), MyTimeView.class);
		// Hour marks are 30 degrees apart, so 105 lies halfway between the 3 and 4 marks on the
		// inner ring; minute marks are 6 degrees apart, so 183 lies at 30.5 on the outer ring.
		tapDial(dial, 105, 0.57); // hour ring: 3
		tapDial(dial, 183, 0.77); // minute ring: 30
		activity.findViewById(R.id.repeattitlelayout).performClick();
		AppStart.drawFrames(activity);
		activity.findViewById(R.id.singleweekalarmtext).performClick();
		AppStart.drawFrames(activity);
		// Views in Monday-to-Sunday order, matching the indices of on and of tomorrow.
		int[] days = { R.id.smondayview, R.id.sturedayview, R.id.swednesdayview, R.id.sthrusdayview,
				R.id.sfridayview, R.id.ssatursdayview, R.id.ssundayview };
		boolean[] on = { true, true, true, true, true, false, false };
		// DAY_OF_WEEK runs from Sunday 1 to Saturday 7, so adding 6 and taking mod 7 gives
		// tomorrow's index in days: on a Sunday (1 + 6) % 7 = 0, Monday.
		int tomorrow = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 6) % 7; // Monday 0
		for (int i = 0; i < 7; i++) {
			// on is taken as the editor's starting state, Monday to Friday selected; each day
			// whose state differs from tomorrow-only is clicked to toggle it, so when tomorrow is
			// Saturday (5) the five weekdays and Saturday are clicked and Sunday is left alone.
			if (on[i] != (i == tomorrow))
				activity.findViewById(days[i]).performClick();
		}
		activity.findViewById(R.id.volumetitlelayout).performClick();
		AppStart.drawFrames(activity);
		activity.findViewById(R.id.btn_setvirable).performClick();
		activity.findViewById(R.id.snoozetitlelayout).performClick();
		AppStart.drawFrames(activity);
		View slider = activity.findViewById(R.id.delaytimeseekbar); // tapped at 14 of 20
		// The tap lands 70% of the way along the track between the paddings, which on a 0 to 20
		// scale is 14; the assertion below ties that position to a 30-minute snooze.
		float x = slider.getPaddingLeft() + (slider.getWidth() - slider.getPaddingLeft() - slider.getPaddingRight()) * 0.7f;
		long t = SystemClock.uptimeMillis();
		slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, slider.getHeight() / 2f, 0));
		slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, slider.getHeight() / 2f, 0));
		assertEquals("Snooze 30 minutes", ((TextView) activity.findViewById(R.id.addalarmsnoozetitletext)).getText().toString());
		AppStart.drawFrames(activity); // letting go closes the panel
		activity.findViewById(R.id.labeltitlelayout).performClick();
		AppStart.drawFrames(activity);
		((TextView) activity.findViewById(R.id.alarmcontentedittext)).setText("Gym");
		shadowOf(activity).clickMenuItem(R.id.alarmaccept);
		AppStart.drawFrames(activity);
		// The row with the highest _id is taken to be the alarm just saved.
		return lastAlarm();
	}

	/**
	 * Fails the test through assertTrue when the alarm table has no rows.
	 */
	private static int lastAlarm() {
		Cursor c = app().getContentResolver().query(Alarm.AlarmData.CONTENT_URI, null, null, null,
				"_id DESC");
		assertTrue(c.moveToFirst());
		int id = c.getInt(c.getColumnIndex("_id"));
		c.close();
		return id;
	}

	/**
	 * The value comes back as a string even for integer columns, hence the comparisons with "1"
	 * and "0"; null when no row has this id, which is how deletion is checked.
	 */
	private static String column(int id, String name) {
		Cursor c = app().getContentResolver().query(Alarm.AlarmData.CONTENT_URI,
				new String[] { name }, "_id=?", new String[] { "" + id }, null);
		String value = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		return value;
	}

	/** Another app asks for a one-time alarm at hh:mm; returns the stored alarm's id. */
	private static int voiceAlarm(int hour, int minute) {
		// The broadcast carries only hour and minute; the newest row is read after
		// AppStart.settle, so the returned id is this request's only if nothing else inserted a
		// row in between.
		app().sendBroadcast(new Intent(AlarmClock.ACTION_SET_ALARM)
				.putExtra(AlarmClock.EXTRA_HOUR, hour).putExtra(AlarmClock.EXTRA_MINUTES, minute));
		AppStart.settle();
		return lastAlarm();
	}

	/** A weekly alarm ringing every day in an hour, stored as the editor stores it, and armed. */
	private static int everyDayAlarm() {
		Calendar monday = Calendar.getInstance();
		// Minutes from midnight one hour ahead, wrapped past midnight, then converted to
		// milliseconds: at 23:30, (1410 + 60) % 1440 = 30 minutes, or 1,800,000 ms.
		int offset = (monday.get(Calendar.HOUR_OF_DAY) * 60 + monday.get(Calendar.MINUTE) + 60) % 1440 * 60000;
		monday.set(Calendar.HOUR_OF_DAY, 0);
		monday.set(Calendar.MINUTE, 0);
		monday.set(Calendar.SECOND, 0);
		monday.set(Calendar.MILLISECOND, 0);
		// (DAY_OF_WEEK + 5) % 7 is the number of days since Monday: Wednesday (4) gives 2 and
		// Sunday (1) gives 6, so the calendar is rewound to this week's Monday at midnight.
		monday.add(Calendar.DAY_OF_MONTH, -((monday.get(Calendar.DAY_OF_WEEK) + 5) % 7));
		// The first internal audio file's path becomes the ring; getString(0) needs at least one
		// such row, and every test calling this helper first runs PhoneServices.install.
		Cursor ring = app().getContentResolver().query(MediaStore.Audio.Media.INTERNAL_CONTENT_URI,
				new String[] { MediaStore.Audio.Media.DATA }, null, null, null);
		ring.moveToFirst();
		ContentValues v = new ContentValues();
		v.put("alarmbegintime", monday.getTimeInMillis() + "");
		// The same offset is stored once for each of the seven days, in step with the seven 1s of
		// switchflag and cancelflag.
		String times = "" + offset;
		for (int i = 1; i < 7; i++)
			times += "," + offset;
		v.put("alarmtimes", times);
		v.put("switchflag", "1,1,1,1,1,1,1");
		v.put("cancelflag", "1,1,1,1,1,1,1");
		v.put("repeatmode", 1);
		v.put("repeatdays", 7);
		v.put("alarmfirsttime", 0);
		v.put("alarmsecondtime", 0);
		v.put("alarmthirdtime", 0);
		v.put("switch", 1);
		v.put("raingpower", 80);
		v.put("isvirable", 1);
		v.put("notice", "Wake up");
		// nextremind 5 is the snooze length that firedAlarmRingsSnoozesAndClosesKeepingTheNextRing
		// measures as five minutes.
		v.put("nextremind", 5);
		v.put("nextremindtime", 0);
		v.put("raing", 0);
		// delaytimes starts at 0; snoozePastTheFourthIsRecordedUnderItsAlarm raises it to 4 before
		// firing.
		v.put("delaytimes", 0);
		v.put("raingdata", ring.getString(0));
		v.put("raingpage", 1);
		v.put("msncontent", "");
		v.put("sendmsn", 0);
		v.put("msnsendpeople", "");
		ring.close();
		// parseId takes the new row's id from the URI the insert returns; set_alarm then schedules
		// it, so armed(id) can find it.
		int id = (int) ContentUris.parseId(app().getContentResolver().insert(Alarm.AlarmData.CONTENT_URI, v));
		new AlarmControl(app()).set_alarm(id, 1);
		return id;
	}

	/**
	 * AlarmManager fires the alarm's broadcast: AlarmReceiver asks for AlarmNotifService, which
	 * the phone then runs; returns the running service.
	 */
	private static ServiceController<AlarmNotifService> fire(int id) throws Exception {
		// Sends the armed PendingIntent directly, as AlarmManager would at the trigger time; if
		// the alarm is not armed, armed returns null and this line throws.
		armed(id).operation.send();
		AppStart.settle();
		Intent start;
		// Drains started-service intents until one resolves to AlarmNotifService, skipping any
		// other service started along the way; an empty queue ends the loop with a null intent and
		// a failure.
		do {
			start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		} while (!AlarmNotifService.class.getName().equals(app().getPackageManager()
				.resolveService(start, 0).serviceInfo.name));
		// startCommand(0, 1) delivers the intent with flags 0 and start id 1, as on a first start.
		return Robolectric.buildService(AlarmNotifService.class, start).create().startCommand(0, 1);
	}

	/** The alarm fires and plays the phone's first alarm sound, a new user's default ring; then it is closed. */
	private static void ringsTheDefaultRing(int id) throws Exception {
		assertTrue(column(id, "raingdata").endsWith("/alarms/Daybreak.wav"));
		ServiceController<AlarmNotifService> service = fire(id);
		// A DataSource built from the stored URI must equal the one the player was given, so the
		// service has to play exactly that URI.
		assertEquals(DataSource.toDataSource(app(), Uri.parse(column(id, "raingdata"))),
				shadowOf(player(service)).getDataSource());
		// Volume down closes the ring under the default key settings, ending the service.
		press(ringScreen(id), KeyEvent.KEYCODE_VOLUME_DOWN, service);
	}

	private static MediaPlayer player(ServiceController<AlarmNotifService> service) {
		// Reads the service's private alarmMediaPlayer field by reflection, so renaming that field
		// breaks these tests.
		return ReflectionHelpers.getField(service.get(), "alarmMediaPlayer");
	}

	/** The ring screen the service opened. */
	private static RingActivity ringScreen(int id) {
		// Takes the next queued started activity, so any activity started earlier must already
		// have been taken from the queue.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(RingActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("" + id, intent.getStringExtra("id"));
		return Robolectric.buildActivity(RingActivity.class, intent).setup().get();
	}

	/** Presses a key on the ring screen; the phone then stops the service the screen stopped. */
	private static void press(RingActivity ring, int key, ServiceController<AlarmNotifService> service) {
		// The key is handed straight to onKeyDown rather than dispatched through the window; the
		// loop then drains stopped-service intents until AlarmNotifService's appears, and destroy
		// tears the service down as the system would.
		ring.onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key));
		Intent stopped;
		do {
			stopped = shadowOf(ring).getNextStoppedService();
		} while (!AlarmNotifService.class.getName().equals(stopped.getComponent().getClassName()));
		service.destroy();
		assertTrue(ring.isFinishing());
	}

	/**
	 * Clicks every Button under root whose text equals text exactly, not only the first one found.
	 */
	private static void clickButton(View root, String text) {
		if (root instanceof Button && text.equals(((Button) root).getText().toString())) {
			root.performClick();
		} else if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
				clickButton(((ViewGroup) root).getChildAt(i), text);
		}
	}

	/**
	 * Matches by substring on any TextView, Buttons included, anywhere under root.
	 */
	private static boolean hasText(View root, String text) {
		if (root instanceof TextView && ((TextView) root).getText().toString().contains(text))
			return true;
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
				if (hasText(((ViewGroup) root).getChildAt(i), text))
					return true;
		}
		return false;
	}

	/** Whether a row of the shown screen's list holds the text. */
	private static boolean listed(MainActivity activity, String text) {
		// Finds the list in whichever fragment fills maindraw_framlayout and inflates each row
		// anew through getView, so rows scrolled out of view are checked too.
		ListView list = find(activity.getSupportFragmentManager()
				.findFragmentById(R.id.maindraw_framlayout).getView(), ListView.class);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (hasText(list.getAdapter().getView(i, null, list), text))
				return true;
		}
		return false;
	}

	/** Drags the list's first row sideways by the given share of its width. */
	private static void swipeFirstRow(MainActivity activity, ListView list, float share) {
		// The first row after any header views, as laid out by the last drawFrames.
		View row = list.getChildAt(list.getHeaderViewsCount());
		int[] at = new int[2];
		row.getLocationOnScreen(at);
		// Rightward drags start a third of the width left of centre, leftward ones at centre: for
		// a 300 px row, share 0.4 runs from 50 to 170 px and share -0.6 from 150 to -30 px.
		float x = at[0] + row.getWidth() / 2f - (share < 0 ? 0 : row.getWidth() / 3f);
		float y = at[1] + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Ten moves 10 ms apart split the drag evenly; the up follows at 120 ms at the full
		// offset.
		for (int i = 1; i <= 10; i++)
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE,
					x + share * row.getWidth() * i / 10, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP,
				x + share * row.getWidth(), y, 0));
		AppStart.drawFrames(activity);
	}

	@Test
	public void newAlarmFromTheDrawerIsStoredArmedAndShownInTheListAndTimeline() throws Exception {
		MainActivity activity = AppStart.launch().get();
		int id = newWeeklyAlarm(activity);

		assertEquals("1", column(id, "repeatmode"));
		assertEquals("1", column(id, "isvirable"));
		assertEquals("Gym", column(id, "notice"));
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		tomorrow.set(Calendar.HOUR_OF_DAY, 3);
		tomorrow.set(Calendar.MINUTE, 30);
		tomorrow.set(Calendar.SECOND, 0);
		tomorrow.set(Calendar.MILLISECOND, 0);
		// Only tomorrow was selected in the editor, so the trigger is tomorrow's 03:30 even when
		// 03:30 today is still ahead.
		assertEquals(tomorrow.getTimeInMillis(), armed(id).getTriggerAtMs());
		assertTrue(listed(activity, "03:30")); // the timeline, back on top
		assertTrue(listed(activity, "Gym"));
		// Navigation item 2 shows a second list, which must hold the same time and label.
		activity.getActionBar().setSelectedNavigationItem(2);
		AppStart.drawFrames(activity);
		assertTrue(listed(activity, "03:30"));
		assertTrue(listed(activity, "Gym"));

		ServiceController<AlarmNotifService> service = fire(id);
		long now = System.currentTimeMillis();
		press(ringScreen(id), KeyEvent.KEYCODE_VOLUME_UP, service); // snooze
		// The snooze is measured from a time taken just before the key press; a 2-second margin on
		// either side of 1,800,000 ms covers the steps in between.
		long snooze = armed(id).getTriggerAtMs() - now;
		assertTrue(snooze >= 30 * 60000 - 2000 && snooze <= 30 * 60000 + 2000);
	}

	@Test
	public void alarmListEditsSwitchesAndDeletesAnAlarm() throws Exception {
		MainActivity activity = AppStart.launch().get();
		int id = voiceAlarm(6, 0);
		activity.getActionBar().setSelectedNavigationItem(2);
		AppStart.drawFrames(activity);
		ListView list = find(activity.findViewById(R.id.maindraw_framlayout), ListView.class);

		// A rightward drag of 40% of the row toggles the switch, and switching off must also
		// cancel the scheduled broadcast.
		swipeFirstRow(activity, list, 0.4f); // off
		assertEquals("0", column(id, "switch"));
		assertEquals(null, armed(id));
		swipeFirstRow(activity, list, 0.4f); // on again
		// Switching back on re-arms the alarm at the next 06:00.
		assertEquals(next(6, 0), armed(id).getTriggerAtMs());

		View row = list.getChildAt(list.getHeaderViewsCount());
		list.performItemClick(row, list.getHeaderViewsCount(), row.getId());
		AppStart.drawFrames(activity);
		// A tap at 183 degrees on the minute ring moves the alarm from 06:00 to 06:30.
		tapDial(find(activity.findViewById(R.id.maindraw_framlayout), MyTimeView.class), 183, 0.77);
		AppStart.drawFrames(activity); // the dial tells the editor its time when drawn
		shadowOf(activity).clickMenuItem(R.id.alarmaccept);
		AppStart.drawFrames(activity);
		assertEquals(next(6, 30), armed(id).getTriggerAtMs());

		// A 60% leftward drag asks for deletion; after okdeletebtn in the popup is clicked and
		// four seconds pass, the alarm stays armed at 06:30, while without the click the same wait
		// removes both the row and its broadcast.
		swipeFirstRow(activity, list, -0.6f); // delete, then undo
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.okdeletebtn).performClick();
		// Runs the main looper's tasks due within four seconds, so delayed work posted by the
		// swipe takes effect.
		ShadowLooper.idleMainLooper(4, java.util.concurrent.TimeUnit.SECONDS);
		assertEquals(next(6, 30), armed(id).getTriggerAtMs());
		AppStart.drawFrames(activity);
		swipeFirstRow(activity, list, -0.6f); // delete, undo not taken
		ShadowLooper.idleMainLooper(4, java.util.concurrent.TimeUnit.SECONDS);
		assertEquals(null, column(id, "_id"));
		assertEquals(null, armed(id));
	}

	@Test
	public void firedAlarmRingsSnoozesAndClosesKeepingTheNextRing() throws Exception {
		PhoneServices.install(app());
		int id = everyDayAlarm();
		// The regular every-day trigger is kept, so the test can check that closing the snoozed
		// ring restores it.
		long regular = armed(id).getTriggerAtMs();

		ServiceController<AlarmNotifService> service = fire(id);
		MediaPlayer player = player(service);
		assertTrue(player.isPlaying());
		assertTrue(shadowOf((android.os.Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
		// raingpower 80 becomes a left volume of 0.8.
		assertEquals(0.8f, shadowOf(player).getLeftVolume(), 0.001f);
		assertEquals(DataSource.toDataSource(app(), Uri.parse(column(id, "raingdata"))),
				shadowOf(player).getDataSource());
		RingActivity ring = ringScreen(id);
		long now = System.currentTimeMillis();
		press(ring, KeyEvent.KEYCODE_VOLUME_UP, service); // snooze by default
		assertTrue(!player.isPlaying());
		long snooze = armed(id).getTriggerAtMs() - now;
		// nextremind 5 gives a snooze of 300,000 ms, checked within 2 seconds either way.
		assertTrue(snooze >= 5 * 60000 - 2000 && snooze <= 5 * 60000 + 2000);

		service = fire(id);
		player = player(service);
		press(ringScreen(id), KeyEvent.KEYCODE_VOLUME_DOWN, service); // close by default
		assertTrue(!player.isPlaying());
		assertEquals(regular, armed(id).getTriggerAtMs());
	}

	@Test
	public void snoozePastTheFourthIsRecordedUnderItsAlarm() throws Exception {
		PhoneServices.install(app());
		int id = everyDayAlarm();
		ContentValues snoozed = new ContentValues();
		// Four earlier snoozes are recorded before firing; the snooze that follows must write a
		// row in the times table holding this alarm's id and the count 4.
		snoozed.put("delaytimes", 4);
		app().getContentResolver().update(ContentUris.withAppendedId(Alarm.AlarmData.CONTENT_URI, id), snoozed, null, null);

		ServiceController<AlarmNotifService> service = fire(id);
		press(ringScreen(id), KeyEvent.KEYCODE_VOLUME_UP, service);
		Cursor record = app().getContentResolver().query(Alarm.AlarmData.TIMES_CONTENT_URI,
				new String[] { "delayid", "delaynum" }, null, null, null);
		assertTrue(record.moveToFirst());
		assertEquals("" + id, record.getString(0));
		assertEquals("4", record.getString(1));
		record.close();
	}

	@Test
	public void shortLeftSwipeSnapsTheAlarmRowBack() throws Exception {
		MainActivity activity = AppStart.launch().get();
		voiceAlarm(6, 0);
		activity.getActionBar().setSelectedNavigationItem(2);
		AppStart.drawFrames(activity);
		ListView list = find(activity.findViewById(R.id.maindraw_framlayout), ListView.class);

		// A 20% leftward drag must not delete; the row has to return to x 0 at full opacity.
		swipeFirstRow(activity, list, -0.2f); // too short to delete
		View row = list.getChildAt(list.getHeaderViewsCount());
		assertEquals(0f, row.getX(), 0.5f);
		assertEquals(1f, row.getAlpha(), 0.01f);
	}

	@Test
	public void ringServiceRestartedWithoutIntentIsDestroyedCleanly() throws Exception {
		PhoneServices.install(app());
		ServiceController<AlarmNotifService> service = Robolectric.buildService(AlarmNotifService.class).create();
		service.get().onStartCommand(null, 0, 1); // the system's restart of the sticky service
		service.destroy();
		// Fails if the most recent wake lock is still held after destroy.
		assertTrue(!ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void alarmSettingsSetRingAndKeysAndDeleteAllCancels() throws Exception {
		PhoneServices.install(app());
		int id = everyDayAlarm();
		long regular = armed(id).getTriggerAtMs();
		AlarmSetActivity settings = Robolectric.setupActivity(AlarmSetActivity.class);
		settings.findViewById(R.id.ringpowerlayout).performClick(); // gradual volume
		settings.findViewById(R.id.buttonuplayout).performClick();
		AppStart.pickListItem(settings, 1); // volume up closes
		settings.findViewById(R.id.ringtimelayout).performClick();
		View dialog = AppStart.dialogView(settings, "jayne");
		find(dialog, SeekBar.class).setProgress(0); // 30 seconds
		clickButton(dialog, settings.getString(R.string.ok));
		assertEquals("30" + settings.getString(R.string.seconds),
				((TextView) settings.findViewById(R.id.ringtimetext)).getText().toString());

		ServiceController<AlarmNotifService> service = fire(id);
		// With gradual volume chosen, the player starts at volume 0 instead of the stored 0.8.
		assertEquals(0f, shadowOf(player(service)).getLeftVolume(), 0.001f);
		// The 30-second ring time reaches the service as 30,000 ms in its raingtime field.
		assertEquals(30000L, (long) ReflectionHelpers.<Long>getField(service.get(), "raingtime"));
		// Volume up now closes rather than snoozes, so the alarm keeps its regular trigger.
		press(ringScreen(id), KeyEvent.KEYCODE_VOLUME_UP, service);
		assertEquals(regular, armed(id).getTriggerAtMs());

		settings.findViewById(R.id.cancelalarmlayout).performClick();
		ShadowLooper.idleMainLooper();
		// After confirming in the dialog tagged calcelalarm, the row and its scheduled broadcast
		// must both be gone.
		clickButton(AppStart.dialogView(settings, "calcelalarm"), settings.getString(R.string.ok));
		assertEquals(null, column(id, "_id"));
		assertEquals(null, armed(id));
	}

	@Test
	public void nextAlarmNoticeFollowsTheChosenNotificationStyle() throws Exception {
		PhoneServices.install(app());
		int id = everyDayAlarm();
		GeneralSetActivity settings = Robolectric.setupActivity(GeneralSetActivity.class);
		settings.findViewById(R.id.notifactionlayout).performClick();
		AppStart.pickListItem(settings, 2); // low priority
		// Choosing a style starts AlarmBgNoticeService; its intent is run here to check the
		// foreground notification it shows.
		Intent start = shadowOf(settings).getNextStartedService();
		AlarmBgNoticeService notice = Robolectric.buildService(AlarmBgNoticeService.class, start)
				.create().startCommand(0, 1).get();
		Notification shown = shadowOf(notice).getLastForegroundNotification();
		assertEquals(Notification.PRIORITY_MIN, shown.priority);
		assertTrue(!shadowOf(notice).isForegroundStopped());

		settings.findViewById(R.id.notifactionlayout).performClick();
		AppStart.pickListItem(settings, 1); // hidden
		// The hidden choice reaches the same service instance with start id 2, which must leave
		// the foreground and stop itself.
		notice.onStartCommand(shadowOf(settings).getNextStartedService(), 0, 2);
		assertTrue(shadowOf(notice).isForegroundStopped());
		assertTrue(shadowOf(notice).isStoppedBySelf());
	}

	@Test
	public void setAlarmRequestFromAnotherAppStoresAndArmsAOneTimeAlarm() throws Exception {
		PhoneServices.install(app());
		int id = voiceAlarm(7, 15);

		assertEquals("0", column(id, "repeatmode"));
		assertEquals(next(7, 15), armed(id).getTriggerAtMs());
		// Storing the request also starts NapBgService with intentflag "5".
		Intent refresh = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(NapBgService.class.getName(), refresh.getComponent().getClassName());
		assertEquals("5", refresh.getStringExtra("intentflag"));
		ringsTheDefaultRing(id);
	}

	@Test
	public void setAlarmRequestIsStoredAfterAnUpgradeFromTheFirstDatabaseVersion() throws Exception {
		// A version-1 database named alarm with two bare tables exists before the app opens it, so
		// the request can be stored and armed only if opening the database upgrades it.
		SQLiteDatabase old = app().openOrCreateDatabase("alarm", Context.MODE_PRIVATE, null);
		old.execSQL("CREATE TABLE alarmtitle (_id INTEGER PRIMARY KEY,time TEXT)");
		old.execSQL("CREATE TABLE timestitle (_id INTEGER PRIMARY KEY,createtime TEXT)");
		old.setVersion(1);
		old.close();
		PhoneServices.install(app());
		int id = voiceAlarm(7, 15);

		assertEquals(next(7, 15), armed(id).getTriggerAtMs());
	}

	@Test
	public void setAlarmRequestOpensTheEditorAtItsTimeWhichStoresTheUsersDefaults() throws Exception {
		PhoneServices.install(app());
		Intent request = new Intent(AlarmClock.ACTION_SET_ALARM)
				.putExtra(AlarmClock.EXTRA_HOUR, 7).putExtra(AlarmClock.EXTRA_MINUTES, 15);
		// Resolves the request through the package manager to check which activity the manifest
		// routes ACTION_SET_ALARM to.
		String target = app().getPackageManager().resolveActivity(request, 0).activityInfo.name;
		assertEquals(WidgetCreateActivity.class.getName(), target);
		WidgetCreateActivity activity = Robolectric.buildActivity(WidgetCreateActivity.class,
				request.setClassName(app(), target)).setup().get();
		AppStart.settle();
		MyTimeView dial = find(activity.getWindow().getDecorView(), MyTimeView.class);
		// gethour and getminute are joined without padding, hence "7:15" rather than "07:15".
		assertEquals("7:15", dial.gethour() + ":" + dial.getminute());
		shadowOf(activity).clickMenuItem(R.id.alarmaccept);
		AppStart.drawFrames(activity);
		int id = lastAlarm();
		assertEquals(next(7, 15), armed(id).getTriggerAtMs());
		assertEquals("5", column(id, "nextremind")); // a new user's default snooze
		ringsTheDefaultRing(id);
	}

	@Test
	public void aSecondSetAlarmRequestMovesTheOpenEditorToItsTime() throws Exception {
		PhoneServices.install(app());
		Intent request = new Intent(AlarmClock.ACTION_SET_ALARM).setClass(app(), WidgetCreateActivity.class)
				.putExtra(AlarmClock.EXTRA_HOUR, 7).putExtra(AlarmClock.EXTRA_MINUTES, 15);
		ActivityController<WidgetCreateActivity> editor = Robolectric.buildActivity(WidgetCreateActivity.class, request).setup();
		AppStart.settle();
		// the running editor is brought back to the front: paused, handed the intent, resumed
		editor.pause().newIntent(new Intent(request).putExtra(AlarmClock.EXTRA_HOUR, 9)
				.putExtra(AlarmClock.EXTRA_MINUTES, 40)).resume();
		AppStart.settle();
		shadowOf(editor.get()).clickMenuItem(R.id.alarmaccept);
		AppStart.drawFrames(editor.get());
		// Only the later 9:40 time must be armed for the saved alarm.
		assertEquals(next(9, 40), armed(lastAlarm()).getTriggerAtMs());
	}
}
