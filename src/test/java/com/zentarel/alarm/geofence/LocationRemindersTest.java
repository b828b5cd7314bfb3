/*
 * Exercises location reminders end to end. A reminder is created from the drawer by typing a
 * title, tapping the map and accepting. A simulated GPS fix near its place makes the geofence
 * report go through GeofenceReceiverTransitionsIntentService to the notice screen, which plays the
 * chosen ring and centres its map. Other tests switch a reminder off and on from the timeline with
 * swipes, replay a boot, and make the address lookup fail. fixAt, fillAndAccept and find are
 * public static, and each test starts from a fresh MainActivity.
 */
package com.zentarel.alarm.geofence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.MapView;
import com.zentarel.alarm.AppStart;
import com.zentarel.alarm.AppTestRunner;
import com.zentarel.alarm.NapBgService;
import com.zentarel.alarm.R;
import com.zentarel.alarm.database.LocationEvent;
import com.zentarel.alarm.fragment.MainActivity;
import com.zentarel.alarm.swipelistview.MySwipeListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** Location reminders made from MainActivity's drawer, raised by the phone's location fixes. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY) // draws are recorded
public class LocationRemindersTest {

	/**
	 * Set in start before each test.
	 */
	private Application app;
	private MainActivity main;

	@Before
	public void start() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Launched before every test; newReminder and swipeRight drive this instance's drawer and
		// timeline.
		main = AppStart.launch().get();
	}

	@Test
	public void fixInsideANewRemindersPlaceRingsItsNotice() throws Exception {
		// Absolute path of a test sound under /phone/media, which PhoneServices.install registers
		// with ShadowMediaPlayer.
		String ring = new File(getClass().getResource("/phone/media/alarms/Lighthouse.wav").toURI()).getAbsolutePath();
		app.getSharedPreferences("com.zentarel.alarm_preferences", Context.MODE_MULTI_PROCESS).edit()
				.putString("locationringaddress", ring).commit(); // as LocationSetActivity stores it
		double[] place = newReminder("Buy stamps");

		// 0.002 degrees of latitude is about 220 m north of the saved place, since one degree is
		// about 111 km. The test expects that point to fall inside the fence.
		Intent notice = fixAt(place[0] + 0.002, place[1]);
		assertEquals(LocationEventNoticeActivity.class.getName(), notice.getComponent().getClassName());
		final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		// Registered before the notice screen is built, so the player the screen creates is
		// recorded; the last one created is taken as the screen's.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		LocationEventNoticeActivity screen = Robolectric.buildActivity(LocationEventNoticeActivity.class, notice).setup().get();
		// Three seconds of looper time lets delayed work on the screen, such as starting the
		// sound, run.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);

		assertEquals("Buy stamps", ((TextView) screen.findViewById(R.id.geofencenoticecontenttext)).getText().toString());
		ShadowMediaPlayer player = players.get(players.size() - 1);
		assertEquals(DataSource.toDataSource(screen, Uri.parse(ring)), player.getDataSource());
		assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
		// the map is centred on the place, and its marker is drawn there
		View map = find(screen.getWindow().getDecorView(), MapView.class, null);
		Canvas canvas = new Canvas(Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888));
		map.draw(canvas);
		// The first circle drawn is the marker, and its centre must lie within half a pixel of the
		// map's centre.
		assertEquals(map.getWidth() / 2f, shadowOf(canvas).getDrawnCircle(0).centerX, 0.5f);
		assertEquals(map.getHeight() / 2f, shadowOf(canvas).getDrawnCircle(0).centerY, 0.5f);
	}

	@Test
	public void aChosenRingThatIsGoneFallsBackToTheDefaultAlarmSound() throws Exception {
		app.getSharedPreferences("com.zentarel.alarm_preferences", Context.MODE_MULTI_PROCESS).edit()
				.putString("locationringaddress", "/sdcard/Music/deleted.mp3").commit();
		Intent notice = new Intent(app, LocationEventNoticeActivity.class)
				.putExtra("locationeventid", reminderFromBeforeTheBoot("Open", 1));
		LocationEventNoticeActivity screen = Robolectric.buildActivity(LocationEventNoticeActivity.class, notice).setup().get();
		// Read from the screen's private field by reflection; the player must be playing even
		// though the chosen file cannot be used.
		MediaPlayer player = ReflectionHelpers.getField(screen, "alarmMediaPlayer");
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
	}

	@Test
	public void switchedOffInTheTimelineItGivesNoNoticeAndOnAgainItWatches() throws Exception {
		double[] place = newReminder("Water the garden");
		// The first swipe switches the reminder off: a fix right on its place gives no notice, and
		// isopen is 0.
		swipeRight("Water the garden");
		assertNull(fixAt(place[0], place[1]));
		assertEquals(0, isOpen("Water the garden"));

		// A second swipe switches it back on, and the same fix now leads to the notice.
		swipeRight("Water the garden");
		assertEquals(1, isOpen("Water the garden"));
		assertEquals(LocationEventNoticeActivity.class.getName(), fixAt(place[0], place[1]).getComponent().getClassName());
	}

	@Test
	public void afterTheBootOnlyOpenRemindersAreWatchedAgain() throws Exception {
		int open = reminderFromBeforeTheBoot("Open", 1);
		reminderFromBeforeTheBoot("Closed", 0);
		// Replays the boot broadcast while the reminders already sit in the provider, as if they
		// were saved before the phone restarted.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		AppStart.settle();
		Intent refresh;
		// Skips other started services until NapBgService. Robolectric only records started
		// services, so this one is then created and started by hand.
		do {
			refresh = shadowOf(app).getNextStartedService();
		} while (!NapBgService.class.getName().equals(refresh.getComponent().getClassName()));
		Robolectric.buildService(NapBgService.class, refresh).create().startCommand(0, 1);
		AppStart.settle();

		// Lyon belongs to the closed reminder and Paris to the open one, whose id must come back
		// in the notice intent.
		assertNull(fixAt(45.7640, 4.8357)); // the closed one's place
		assertEquals(open, fixAt(48.8566, 2.3522).getIntExtra("locationeventid", -1));
	}

	@Test
	public void aPointWhoseAddressIsNotFoundIsNotSavedWithTheEarlierAddress() throws Exception {
		AppStart.tapDrawerEntry(main, R.id.drawmenucreatelocationtext);
		View screen = main.getSupportFragmentManager().findFragmentById(R.id.maindraw_framlayout).getView();
		((EditText) screen.findViewById(R.id.locationcontentedit)).setText("Post a letter");
		View map = find(screen, MapView.class, null);
		TextView address = (TextView) screen.findViewById(R.id.locationtext);
		// The first tap, at one third of the width, gets an address while the web host still
		// answers.
		tap(map, map.getWidth() / 3f, map.getHeight() / 2f);
		for (int i = 0; i < 500 && address.getText().length() == 0; i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
		}
		// the network is gone when the next point is tapped
		app.getSharedPreferences("com.zentarel.alarm_preferences", Context.MODE_MULTI_PROCESS).edit()
				.putString("googlemapshost", "http://127.0.0.1:1").commit();
		// The second point's lookup goes to port 1 on the local host, which refuses the
		// connection; the loop waits until the progress view is no longer visible.
		tap(map, map.getWidth() * 2f / 3f, map.getHeight() / 2f);
		View searching = screen.findViewById(R.id.mapsearchprogress1);
		for (int i = 0; i < 500 && searching.getVisibility() == View.VISIBLE; i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
		}
		// Accepting now must not save the reminder with the first point's address, so no row with
		// this title may exist.
		shadowOf(main).clickMenuItem(R.id.alarmaccept);
		AppStart.settle();

		Cursor rows = app.getContentResolver().query(LocationEvent.LocationEventData.CONTENT_URI,
				null, "title = ?", new String[] { "Post a letter" }, null);
		assertEquals(0, rows.getCount());
		rows.close();
	}

	/**
	 * Inserts a reminder directly through the provider: the title Open picks Paris, and any other
	 * title picks Lyon. The open argument is written to isopen as given, and the new row's id is
	 * parsed from the URI the insert returns.
	 */
	private int reminderFromBeforeTheBoot(String title, int open) {
		ContentValues values = new ContentValues();
		values.put("title", title);
		values.put("location", title.equals("Open") ? "Paris" : "Lyon");
		values.put("locationlat", title.equals("Open") ? 48.8566 : 45.7640);
		values.put("locationlong", title.equals("Open") ? 2.3522 : 4.8357);
		values.put("type", 0);
		values.put("state", 0);
		values.put("isopen", open);
		return (int) ContentUris.parseId(app.getContentResolver().insert(LocationEvent.LocationEventData.CONTENT_URI, values));
	}

	/** Drawer, "new location reminder": the title, a tap on the map, accept. Gives the saved place. */
	private double[] newReminder(String title) throws Exception {
		// Opens the editor in the drawer's frame, then fills it in and saves it.
		AppStart.tapDrawerEntry(main, R.id.drawmenucreatelocationtext);
		return fillAndAccept(main, main.getSupportFragmentManager().findFragmentById(R.id.maindraw_framlayout).getView(), title);
	}

	/**
	 * Types the title, taps one third across the map, waits up to 500 rounds of 10 ms for the
	 * address line to fill, accepts, and reads the saved row back. The title should be unique,
	 * since only the first matching row is read. The saved location text must equal the shown
	 * address, and latitude then longitude are returned.
	 */
	public static double[] fillAndAccept(Activity activity, View screen, String title) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		((EditText) screen.findViewById(R.id.locationcontentedit)).setText(title);
		View map = find(screen, MapView.class, null);
		tap(map, map.getWidth() / 3f, map.getHeight() / 2f);
		TextView address = (TextView) screen.findViewById(R.id.locationtext);
		for (int i = 0; i < 500 && address.getText().length() == 0; i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
		}
		shadowOf(activity).clickMenuItem(R.id.alarmaccept);
		AppStart.settle();
		Cursor row = app.getContentResolver().query(LocationEvent.LocationEventData.CONTENT_URI,
				new String[] { "locationlat", "locationlong", "location" }, "title = ?", new String[] { title }, null);
		row.moveToFirst();
		assertEquals(address.getText().toString(), row.getString(2));
		double[] place = { row.getDouble(0), row.getDouble(1) };
		row.close();
		return place;
	}

	private int isOpen(String title) {
		Cursor row = app.getContentResolver().query(LocationEvent.LocationEventData.CONTENT_URI,
				new String[] { "isopen" }, "title = ?", new String[] { title }, null);
		row.moveToFirst();
		int open = row.getInt(0);
		row.close();
		return open;
	}

	/** The phone gets a fix there; gives the screen the fence's report leads to, or null when none is reported. */
	public static Intent fixAt(double latitude, double longitude) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Both loops drain what was started earlier, so the searches below only see what this fix
		// causes.
		while (shadowOf(app).getNextStartedService() != null) {
		}
		while (shadowOf(app).getNextStartedActivity() != null) {
		}
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		// Delivers the fix through the shadow location manager, as if the GPS provider had
		// reported it.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		AppStart.settle();
		Intent transition;
		do {
			transition = shadowOf(app).getNextStartedService();
		} while (transition != null && !GeofenceReceiverTransitionsIntentService.class.getName().equals(transition.getComponent().getClassName()));
		if (transition == null) {
			return null;
		}
		// Created and started by hand, because Robolectric does not run started services itself.
		Robolectric.buildService(GeofenceReceiverTransitionsIntentService.class, transition).create().startCommand(0, 1);
		Intent started = null;
		// Polls up to 500 times, 10 ms apart, for the activity the service starts; null is
		// returned if none appears.
		for (int i = 0; i < 500 && started == null; i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
			started = shadowOf(app).getNextStartedActivity();
		}
		return started;
	}

	/** Drags the timeline row holding the text to the right, past a quarter of the screen, and lets go. */
	private void swipeRight(String text) throws Exception {
		MySwipeListView list = null;
		View row = null;
		// Waits until the timeline has a row showing the text, settling the app and searching
		// again each round.
		for (int i = 0; i < 500 && row == null; i++) {
			Thread.sleep(10);
			AppStart.settle();
			list = find(main.getWindow().getDecorView(), MySwipeListView.class, null);
			row = find(list, TextView.class, text);
		}
		int[] at = new int[2];
		row.getLocationOnScreen(at);
		// Vertical middle of the row in screen coordinates. The events go to the decor view, so
		// the touch is routed as a real one would be.
		float y = at[1] + row.getHeight() / 2f;
		float x = list.getWidth() * 0.3f;
		View decor = main.getWindow().getDecorView();
		long t = SystemClock.uptimeMillis();
		// Starts at 30% of the list's width and moves right 4% per step for 10 steps, 16 ms apart,
		// ending at 70%: a drag of 40% of the width. drawFrames then lets the swipe finish.
		decor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			decor.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, x + i * list.getWidth() * 0.04f, y, 0));
		}
		decor.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x + list.getWidth() * 0.4f, y, 0));
		AppStart.drawFrames(main);
	}

	private static void tap(View view, float x, float y) {
		// A down and an up at the same point, 50 ms apart, make a tap on the view.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** The first view of the class under root (with that text, for a TextView, when text is given). */
	public static <T extends View> T find(View root, Class<T> type, String text) {
		// Checks root before its children, depth first, so the outermost match is returned.
		// Because of the cast, text may only be given when type is a TextView type.
		if (type.isInstance(root) && (text == null || text.equals(((TextView) root).getText().toString()))) {
			return type.cast(root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = find(((ViewGroup) root).getChildAt(i), type, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
