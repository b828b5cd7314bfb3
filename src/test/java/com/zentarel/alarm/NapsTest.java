/*
 * Tests the nap timer from the editor to the ring screen. saveNap opens the editor from the
 * drawer, may tap its dial, and saves through the menu. It then reads the new row id back from the
 * nap content provider. Later steps use that id to read the row through nap, count and column, and
 * to find its pending alarm through armed. Fired alarms queue started services, and runService
 * resolves and runs them from the manifest. The static savedAt holds only the time of the last
 * save and is read by the ring test to check the trigger time.
 */
package com.zentarel.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zentarel.alarm.database.Alarm;
import com.zentarel.alarm.fragment.MainActivity;
import com.zentarel.alarm.set.NapSetActivity;
import com.zentarel.alarm.view.CustomDigitalClock;
import com.zentarel.alarm.view.MyNapView;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

@RunWith(AppTestRunner.class)
public class NapsTest {

	/** When the last nap was saved. */
	private static long savedAt;

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	private static AlarmManager alarms() {
		return (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
	}

	/** Opens the editor from the drawer, taps its dial at the angle (clockwise from twelve) and saves; returns the row id. */
	private static int saveNap(MainActivity activity, double degrees) {
		// The second drawFrames lets the editor finish settling after the drawer closes, so the
		// dial has its size before it is measured.
		AppStart.tapDrawerEntry(activity, R.id.drawmenucreatenaptext);
		AppStart.drawFrames(activity);
		// A negative angle skips the tap, so the nap is saved with the editor's default length.
		if (degrees >= 0) {
			View dial = find(activity.getWindow().getDecorView(), MyNapView.class);
			// The tap lands on a circle of a third of the smaller side around the centre; x uses
			// sin and y subtracts cos because screen y grows downward, so 0° is twelve and 90° is
			// three. Example: a 300×300 dial gives r=100, and 100° gives x≈150+98.5=248.5,
			// y≈150+17.4=167.4.
			float r = Math.min(dial.getWidth(), dial.getHeight()) / 3f;
			float x = dial.getWidth() / 2f + r * (float) Math.sin(Math.toRadians(degrees));
			float y = dial.getHeight() / 2f - r * (float) Math.cos(Math.toRadians(degrees));
			// Down and up share one timestamp and one point, so the dial sees a tap with no drag.
			long t = SystemClock.uptimeMillis();
			dial.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
			dial.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
		}
		// Taken just before accepting, so the armed trigger can be checked against it to within a
		// second.
		savedAt = System.currentTimeMillis();
		shadowOf(activity).clickMenuItem(R.id.napaccept);
		AppStart.drawFrames(activity);
		// The newest row by _id is taken as the one just saved; with no rows the cursor is empty
		// and reading the column throws.
		Cursor c = nap(-1);
		int id = c.getInt(c.getColumnIndex("_id"));
		c.close();
		return id;
	}

	/** The nap row (the newest for -1), moved to its first row; empty when gone. */
	private static Cursor nap(int id) {
		// A negative id selects all rows; either way rows come newest first, so moveToFirst lands
		// on the newest. Its false result on an empty cursor is ignored, and the caller must close
		// the cursor.
		Cursor c = app().getContentResolver().query(Alarm.AlarmData.NAP_CONTENT_URI, null,
				id < 0 ? null : "_id = ?", id < 0 ? null : new String[] { "" + id }, "_id DESC");
		c.moveToFirst();
		return c;
	}

	private static int count(int id) {
		// Zero once the row has been deleted, which the ring and swipe-delete tests rely on.
		Cursor c = nap(id);
		int n = c.getCount();
		c.close();
		return n;
	}

	public static String column(int id, String name) {
		Cursor c = nap(id);
		// The row must exist; reading from an empty cursor throws instead of returning null.
		String value = c.getString(c.getColumnIndex(name));
		c.close();
		return value;
	}

	/** The nap's armed broadcast (request code id+900), or null. */
	public static ShadowAlarmManager.ScheduledAlarm armed(int id) {
		// Only PendingIntent alarms carry an operation, and its shadow exposes the request code;
		// for example, row 4 matches code 904.
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms()).getScheduledAlarms()) {
			if (alarm.operation != null && shadowOf(alarm.operation).getRequestCode() == id + 900)
				return alarm;
		}
		return null;
	}

	/** Runs the started service of this action as the phone does: resolved from the manifest. */
	private static ServiceController<? extends Service> runService(String action) throws Exception {
		Intent intent;
		// Each call removes services from the started queue, so those with other actions are
		// dropped and a later call cannot find them.
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			if (action.equals(intent.getAction())) {
				// The class comes from the manifest entry that resolves the Intent; it is created
				// and given one start command with flags 0 and start id 1.
				String name = app().getPackageManager().resolveService(intent, 0).serviceInfo.name;
				return Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent)
						.create().startCommand(0, 1);
			}
		}
		// Null when no queued service had the action; the caller then fails on the controller.
		return null;
	}

	/**
	 * Depth first: the first match in child order wins, and null comes back when the tree has
	 * none.
	 */
	private static <T> T find(View view, Class<T> type) {
		if (type.isInstance(view))
			return type.cast(view);
		if (view instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				T found = find(((android.view.ViewGroup) view).getChildAt(i), type);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/** The timeline row of the (only) nap. */
	private static View napRow(MainActivity activity) {
		View clock = activity.findViewById(R.id.maintasknapclock);
		View row = clock;
		// Climbs from the clock text until the parent is the ListView, so the returned view is the
		// list item that takes the swipe.
		while (!(row.getParent() instanceof android.widget.ListView))
			row = (View) row.getParent();
		return row;
	}

	/** Swipes the row by the fraction of its width (right > 0), as a finger does, and lets it settle. */
	private static void swipe(MainActivity activity, View row, float fraction) {
		// Starts at the row's centre in window coordinates, since the events go to the decor view.
		// Example: for a row 480 wide at x 0 and fraction 0.4, x=240 and to=432, and the five
		// moves step 38.4 px every 20 ms before the up at 120 ms.
		int[] at = new int[2];
		row.getLocationInWindow(at);
		float x = at[0] + row.getWidth() / 2f, y = at[1] + row.getHeight() / 2f;
		float to = x + fraction * row.getWidth();
		View decor = activity.getWindow().getDecorView();
		long t = SystemClock.uptimeMillis();
		decor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 5; i++)
			decor.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x + (to - x) * i / 5, y, 0));
		decor.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, to, y, 0));
		AppStart.drawFrames(activity);
	}

	private static String clockText(MainActivity activity) {
		return ((TextView) activity.findViewById(R.id.maintasknapclock)).getText().toString();
	}

	@Test
	public void savedNapRingsInNapActivityAfterItsLengthUntilItsPadStopsIt() throws Exception {
		MainActivity activity = AppStart.launch().get();
		int id = saveNap(activity, -1);

		ShadowAlarmManager.ScheduledAlarm alarm = armed(id);
		// The default nap is 30 minutes, so the trigger must lie within a second of savedAt plus
		// 1,800,000 ms.
		assertEquals(savedAt + 30 * 60000L, alarm.getTriggerAtMs(), 1000);
		// The clock is moved to the trigger time before firing, matching when the alarm would go
		// off.
		ShadowSystemClock.advanceBy(30, TimeUnit.MINUTES);
		shadowOf(alarms()).fireAlarm(alarm);
		// Idling runs the fired broadcast, which queues the notice service that runService then
		// takes.
		ShadowLooper.idleMainLooper();
		ServiceController<? extends Service> notice = runService("com.zentarel.alarm.napnoticeservice");
		// The private player field is read by name to check that the ring is really playing.
		MediaPlayer player = ReflectionHelpers.getField(notice.get(), "alarmMediaPlayer");
		assertTrue(player.isPlaying());
		Intent ring = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(NapActivity.class.getName(), ring.getComponent().getClassName());
		assertEquals(app().getString(R.string.timer), ring.getStringExtra("content"));
		// The row is already gone by the time the ring screen is started.
		assertEquals(0, count(id));

		NapActivity screen = Robolectric.buildActivity(NapActivity.class, ring).setup().get();
		AppStart.settle();
		View pad = screen.findViewById(R.id.glow_pad_view);
		// The drag runs from the pad's centre to its right edge within 200 ms; afterwards the
		// screen must be finishing and the service must have stopped itself.
		float cx = pad.getWidth() / 2f, cy = pad.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, cx, cy, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, pad.getWidth() - 1, cy, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, pad.getWidth() - 1, cy, 0));
		AppStart.settle();
		assertTrue(screen.isFinishing());
		assertTrue(shadowOf(notice.get()).isStoppedBySelf());
		notice.destroy();
		assertFalse(player.isPlaying());
	}

	@Test
	public void timelineRowCountsDownAndSwipesPauseThenResumeKeepingTheRemainingTime() throws Exception {
		MainActivity activity = AppStart.launch().get();
		int id = saveNap(activity, -1);
		// Just after saving a 30-minute nap, the clock shows minutes and seconds between 20:00 and
		// 29:59.
		assertTrue(clockText(activity), clockText(activity).matches("2[0-9]:[0-5][0-9]"));

		// A right swipe over 40% of the width pauses the nap: the flag becomes 1, the alarm is
		// cancelled, and the remaining milliseconds are stored.
		swipe(activity, napRow(activity), 0.4f);
		assertEquals("1", column(id, "napispause"));
		assertNull(armed(id));
		long left = Long.parseLong(column(id, "napresiduetime"));
		// The clock must show the stored remainder in whole seconds, formatted by
		// CustomDigitalClock.dealTime.
		assertEquals(new CustomDigitalClock(activity).dealTime(left / 1000), clockText(activity));

		// before and after bracket the resume. Example: with left at 1,740,000 ms, the new trigger
		// must fall between before+1,740,000 and after+1,740,000.
		long before = System.currentTimeMillis();
		swipe(activity, napRow(activity), 0.4f);
		long after = System.currentTimeMillis();
		assertEquals("0", column(id, "napispause"));
		long at = armed(id).getTriggerAtMs();
		assertTrue(at >= before + left && at <= after + left);
	}

	/** The nap's row set paused or running, then the phone runs the nap service's refresh. */
	private static void pauseAndRefresh(int id, int paused) {
		// The pause flag is written straight to the provider; NapBgService is then started with
		// the intentflag value that asks it to refresh.
		android.content.ContentValues v = new android.content.ContentValues();
		v.put("napispause", paused);
		app().getContentResolver().update(Alarm.AlarmData.NAP_CONTENT_URI, v, "_id = ?", new String[] { "" + id });
		Robolectric.buildService(NapBgService.class, new Intent().putExtra("intentflag", "5")).create().startCommand(0, 1);
	}

	@Test
	public void napPausedAndResumedWithinASecondCountsDownOnceASecond() throws Exception {
		MainActivity activity = AppStart.launch().get();
		int id = saveNap(activity, -1);
		// Running, paused and running again in quick succession must leave a single countdown, so
		// notiftime falls by no more than 4 over 3 s of real time.
		pauseAndRefresh(id, 0);
		pauseAndRefresh(id, 1);
		pauseAndRefresh(id, 0);
		int start = ReflectionHelpers.getStaticField(NapBgService.class, "notiftime");
		Thread.sleep(3000);
		int counted = start - (Integer) ReflectionHelpers.getStaticField(NapBgService.class, "notiftime");
		// Pausing before the assertion stops the countdown whether or not the check passes.
		pauseAndRefresh(id, 1);
		assertTrue("counted " + counted + " in 3 s", counted <= 4);
	}

	@Test
	public void napSwipedLeftOffTheTimelineIsDeleted() throws Exception {
		MainActivity activity = AppStart.launch().get();
		int id = saveNap(activity, -1);

		// A left swipe over 45% of the width takes the row off the timeline.
		swipe(activity, napRow(activity), -0.45f);
		ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
		// the timeline reloads on a thread of its own
		for (int i = 0; i < 250 && activity.findViewById(R.id.maintasknapclock) != null; i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
		}
		assertEquals(0, count(id));
		assertNull(armed(id));
		assertNull(activity.findViewById(R.id.maintasknapclock));
	}

	@Test
	public void napSavedBeforeItsLengthWasStoredIsKeptByTheUpgrade() throws Exception {
		// Builds the database in its older shape: naptitle has no napcontent column and the
		// version is 6, so the launch runs the upgrade on this file.
		SQLiteDatabase old = app().openOrCreateDatabase("alarm", Context.MODE_PRIVATE, null);
		old.execSQL("CREATE TABLE alarmtitle (_id INTEGER PRIMARY KEY,time TEXT,week TEXT,raingpower TEXT,"
				+ "remindway TEXT,notice TEXT,nextremind TEXT,nextremindtime TEXT,switch TEXT,raing TEXT,"
				+ "delaytimes TEXT,raingdata TEXT,raingpage TEXT,weibosendcreate TEXT,weibosendraing TEXT,"
				+ "tencengsendcreate TEXT,tencentsendraing TEXT)");
		old.execSQL("CREATE TABLE timestitle (_id INTEGER PRIMARY KEY,createtime TEXT,delaynum TEXT,delayid TEXT)");
		old.execSQL("CREATE TABLE naptitle (_id INTEGER PRIMARY KEY,naptime TEXT,napvoices TEXT,nappage TEXT,"
				+ "napid TEXT,napvirable TEXT,napdata TEXT)");
		// A single nap row with _id 1, which the check below reads back.
		old.execSQL("INSERT INTO naptitle VALUES (1,'2014-03-01 13:00:00','80','0','0','1','/system/media/a.ogg')");
		old.setVersion(6);
		old.close();
		AppStart.launch();

		// The upgrade keeps the row and fills its napcontent with the timer string.
		assertEquals(app().getString(R.string.timer), column(1, "napcontent"));
	}

	@Test
	public void vibrationStaysOnAndLockedWhileTheVolumeIsZero() throws Exception {
		MainActivity activity = AppStart.launch().get();
		AppStart.tapDrawerEntry(activity, R.id.drawmenucreatenaptext);
		AppStart.drawFrames(activity);
		// Opens the volume panel that holds the vibration box and the volume slider.
		activity.findViewById(R.id.napvolumetitlelayout).performClick();
		AppStart.drawFrames(activity);
		CheckBox vibration = (CheckBox) activity.findViewById(R.id.btn_setvirable);
		AppStart.tapShown(vibration);
		View slider = activity.findViewById(R.id.ringpowerseekbar); // tapped at 0
		long t = SystemClock.uptimeMillis();
		slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, slider.getHeight() / 2f, 0));
		slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, slider.getHeight() / 2f, 0));
		AppStart.drawFrames(activity); // letting go closes the panel
		activity.findViewById(R.id.napvolumetitlelayout).performClick();
		AppStart.drawFrames(activity);
		// Reopening the panel shows the box still checked and disabled while the volume stays at
		// zero.
		assertTrue(vibration.isChecked());
		assertFalse(vibration.isEnabled());
	}

	@Test
	public void napServiceRestartedWithoutItsIntentStopsCleanly() throws Exception {
		// The service is created without an Intent and started with a null one, the form a
		// restarted service receives; destroying it must still start NapBgService.
		ServiceController<NapNoticeService> notice = Robolectric.buildService(NapNoticeService.class).create();
		notice.get().onStartCommand(null, 0, 1);
		notice.destroy();
		assertEquals(NapBgService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void oneMinuteDialSettingTurnsTheDialInMinutesNotFives() throws Exception {
		MainActivity activity = AppStart.launch().get();
		// The same 100° tap saves 15 minutes with the default step, and 16 once the second naptime
		// option is chosen in settings.
		assertEquals("15", column(saveNap(activity, 100), "napminute"));
		NapSetActivity settings = Robolectric.setupActivity(NapSetActivity.class);
		settings.findViewById(R.id.naptimelayout).performClick();
		AppStart.pickListItem(settings, 1);
		assertEquals("16", column(saveNap(activity, 100), "napminute"));
	}
}
