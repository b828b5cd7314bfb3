/*
 * Tests the app's home-screen widgets and its daydream clock under Robolectric's widget manager
 * shadow. `place` binds a widget id and delivers the update straight to a new provider instance;
 * later checks read the views built for that id, sample pixels of the drawn clock bitmap, open the
 * editors the create buttons start, and read rows from the list widget's factory. `send` and
 * `deliver` each idle the main looper after the broadcast, so the handling is finished before the
 * next assertion. The first test changes the default time zone, and the `@After` hook puts back
 * the zone saved per instance.
 */
package com.zentarel.alarm.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ContentValues;
import android.database.Cursor;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.CalendarContract;
import android.support.v4.app.Fragment;
import android.widget.TextView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.zentarel.alarm.AlarmWidgetProvider;
import com.zentarel.alarm.AppStart;
import com.zentarel.alarm.AppTestRunner;
import com.zentarel.alarm.NapBgService;
import com.zentarel.alarm.NapCreateFragment;
import com.zentarel.alarm.NapsTest;
import com.zentarel.alarm.R;
import com.zentarel.alarm.ScreenWidget.AlarmoneScreenLock;
import com.zentarel.alarm.database.Alarm;
import com.zentarel.alarm.fragment.MainActivity;
import com.zentarel.alarm.geofence.LocationEventNoticeActivity;
import com.zentarel.alarm.geofence.LocationRemindersTest;
import com.zentarel.alarm.schedule.EventsTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;
import java.util.Map;
import java.util.TimeZone;

import org.junit.After;

@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetsTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Wraps the real AppWidgetManager of the test application. `createWidget`, `getViewFor` and
	 * the `widgetInfos` map all go through this shadow.
	 */
	private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
	private final TimeZone zone = TimeZone.getDefault();

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
	}

	/** Places a widget as the launcher does: the id is bound, then the system sends the update. */
	private int place(Class<? extends android.appwidget.AppWidgetProvider> provider, int layout) {
		// The returned id is the key that `getViewFor`, `clock` and the delete broadcasts use
		// later.
		int id = widgets.createWidget(provider, layout);
		deliver(provider, AppWidgetManager.ACTION_APPWIDGET_UPDATE, id);
		return id;
	}

	/** The system's widget broadcasts go to the provider alone (Robolectric would also hand an
	 * explicit broadcast to every receiver whose filter matches its action). */
	private void deliver(Class<? extends android.appwidget.AppWidgetProvider> provider, String action, int id) {
		// A new provider per broadcast, as the system creates a manifest receiver. Both the array
		// extra and the single-id extra are set, so whichever one the action's handler reads finds
		// the id.
		ReflectionHelpers.callConstructor(provider).onReceive(app, new Intent(action).setClass(app, provider)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { id })
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void send(Intent intent) {
		// Unlike `deliver`, this goes through the normal broadcast path, so any registered or
		// manifest receiver whose filter matches can get it.
		app.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Bitmap clock(int id) {
		ImageView image = (ImageView) widgets.getViewFor(id).findViewById(R.id.alarmwidgetclockimageview);
		return ((BitmapDrawable) image.getDrawable()).getBitmap();
	}

	/** Alpha of the hour ring at the given angle (degrees clockwise from 12 o'clock). */
	private static int hourRingAlpha(Bitmap bitmap, double angle) {
		// The ring sits 3/8 of the width from the centre. For a 120 px bitmap the centre is (60,
		// 60) and r is 45.
		float w = bitmap.getWidth(), r = w / 2 - w / 8;
		// Subtracting 90 turns "clockwise from 12" into the math angle, because screen y grows
		// downward. For example, angle 0 gives a = −90°, cos 0 and sin −1, so the pixel is (60,
		// 15) at the top.
		double a = Math.toRadians(angle - 90);
		return Color.alpha(bitmap.getPixel((int) (w / 2 + r * Math.cos(a)), (int) (w / 2 + r * Math.sin(a))));
	}

	@Test
	public void clockWidgetShowsTheTimeTicksOpensTheAppAndStopsItsServiceWhenRemoved() {
		// a zone where it is now past four, so the hour arc is long enough to be seen
		int utc = Calendar.getInstance(TimeZone.getTimeZone("GMT")).get(Calendar.HOUR_OF_DAY);
		// The local hour becomes (utc + 28 − utc) mod 24 = 4. For example, at 10 UTC the zone is
		// GMT+18, and 10 + 18 = 28 gives 4 o'clock. At 4 UTC it is GMT+0.
		TimeZone.setDefault(TimeZone.getTimeZone("GMT+" + (28 - utc) % 24));
		int id = place(AlarmClockWidget.class, R.layout.widget_clock);
		// Placing the clock widget must start its refresh service.
		assertEquals(WidgetRefreshService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());

		Calendar now = Calendar.getInstance();
		// 30° per hour and half a degree per minute, with the minutes halved by integer division.
		// At 4:21 that is 120 + 10 = 130°.
		float hourangle = (now.get(Calendar.HOUR_OF_DAY) % 12) * 30 + now.get(Calendar.MINUTE) / 2;
		Bitmap bitmap = clock(id);
		// 120 dp converted to pixels and rounded.
		assertEquals((int) (120 * app.getResources().getDisplayMetrics().density + 0.5f), bitmap.getWidth());
		// Halfway along the arc from 12 to the hand, 65° at 4:21, lies on the solid part of the
		// ring. Halfway along the rest of the circle, (130 + 360) / 2 = 245°, the ring is expected
		// to be translucent, with alpha between 50 and 160.
		assertTrue(hourRingAlpha(bitmap, hourangle / 2) > 200);
		int faint = hourRingAlpha(bitmap, (hourangle + 360) / 2);
		assertTrue("faint ring " + faint, faint > 50 && faint < 160);

		// Recording the start does not run the service, so it is created here before the tick is
		// sent. After the tick the widget must hold a different bitmap object.
		Robolectric.buildService(WidgetRefreshService.class).create();
		send(new Intent(Intent.ACTION_TIME_TICK));
		assertNotSame(bitmap, clock(id));

		// The click fires the pending intent that the widget's RemoteViews set on the image.
		widgets.getViewFor(id).findViewById(R.id.alarmwidgetclockimageview).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(MainActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		// The system forgets the id, then tells the provider; after the last one, that none is left.
		int other = place(AlarmClockWidget.class, R.layout.widget_clock);
		((Map<?, ?>) ReflectionHelpers.getField(widgets, "widgetInfos")).remove(other);
		// Another widget is still placed, so deleting this one must stop nothing.
		deliver(AlarmClockWidget.class, AppWidgetManager.ACTION_APPWIDGET_DELETED, other);
		assertEquals(null, shadowOf(app).getNextStoppedService());
		// Clears the recorded starts, so the final check sees only a start caused by the delete
		// and disable broadcasts.
		shadowOf(app).clearStartedServices();
		((Map<?, ?>) ReflectionHelpers.getField(widgets, "widgetInfos")).remove(id);
		deliver(AlarmClockWidget.class, AppWidgetManager.ACTION_APPWIDGET_DELETED, id);
		// DISABLED follows the delete of the last id; only then must the refresh service be
		// stopped.
		deliver(AlarmClockWidget.class, AppWidgetManager.ACTION_APPWIDGET_DISABLED, id);
		assertEquals(WidgetRefreshService.class.getName(),
				shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertEquals(null, shadowOf(app).getNextStartedService());
	}

	private int rows(Uri uri) {
		// With no selection every row is counted, so `save` can compare counts from before and
		// after.
		android.database.Cursor cursor = app.getContentResolver().query(uri, null, null, null, null);
		int n = cursor.getCount();
		cursor.close();
		return n;
	}

	/** Taps a widget button and opens the screen its broadcast starts, returning the editor shown. */
	private WidgetCreateActivity open(int id, int button, Class<?> editor) {
		widgets.getViewFor(id).findViewById(button).performClick();
		AppStart.settle();
		// The button's broadcast leads to a start of WidgetCreateActivity; the test builds that
		// activity from the same intent, with its extras.
		Intent start = shadowOf(app).getNextStartedActivity();
		assertEquals(WidgetCreateActivity.class.getName(), start.getComponent().getClassName());
		WidgetCreateActivity activity = Robolectric.buildActivity(WidgetCreateActivity.class, start).setup().get();
		AppStart.settle();
		// The editor fragment sits in `instantwidgetcreatelayout`; the assertion message prints
		// what was actually shown.
		Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.instantwidgetcreatelayout);
		assertTrue(String.valueOf(shown), editor.isInstance(shown));
		return activity;
	}

	private void save(WidgetCreateActivity activity, int item, Uri table, int before) {
		shadowOf(activity).clickMenuItem(item);
		AppStart.drawFrames(activity);
		AppStart.settle();
		// Exactly one new row and a finishing activity show that accept saved once and closed the
		// editor.
		assertEquals(before + 1, rows(table));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void createWidgetButtonsOpenTheEditorsWhichStoreAndClose() throws Exception {
		AppStart.launch(); // the first start makes the app's own calendar
		while (shadowOf(app).getNextStartedActivity() != null) ;
		// The empty loop above drains starts queued by the launch, so `open` reads the start the
		// widget button caused.
		int id = place(AlarmCreateWidget.class, R.layout.widget_create);

		WidgetCreateActivity activity = open(id, R.id.widgetcreatealarmimagebtn, WidgetAlarmCreateFragment.class);
		// The count before the save is read first, because `save` checks it grew by exactly one.
		save(activity, R.id.alarmaccept, Alarm.AlarmData.CONTENT_URI, rows(Alarm.AlarmData.CONTENT_URI));

		activity = open(id, R.id.widgetcreatetimerimagebtn, NapCreateFragment.class);
		long savedAt = System.currentTimeMillis();
		save(activity, R.id.napaccept, Alarm.AlarmData.NAP_CONTENT_URI, rows(Alarm.AlarmData.NAP_CONTENT_URI));
		// The nap saved from the widget must be armed 30 minutes after the save, within one
		// second.
		assertEquals(savedAt + 30 * 60000L, NapsTest.armed(Integer.parseInt(NapsTest.column(-1, "_id"))).getTriggerAtMs(), 1000);

		activity = open(id, R.id.widgetcreateschedulebtn, WidgetEventCreateFragment.class);
		EventsTest.fillDailyEvent(activity, activity.getWindow().getDecorView(), "Dentist"); // saves
		AppStart.settle();
		Cursor event = EventsTest.savedEvent(activity, "Dentist");
		// Column 0 of the saved event is its recurrence rule: daily, with weeks starting on
		// Monday.
		assertEquals("FREQ=DAILY;WKST=MO", event.getString(0));
		event.close();
		assertTrue(activity.isFinishing());

		activity = open(id, R.id.widgetcreatelocationimagebtn, WidgetLocationCreateFragment.class);
		// The returned coordinates are passed to `fixAt`; a location fix there must start
		// LocationEventNoticeActivity, which shows the reminder is being watched.
		double[] place = LocationRemindersTest.fillAndAccept(activity, activity.getSupportFragmentManager()
				.findFragmentById(R.id.instantwidgetcreatelayout).getView(), "Buy bread"); // saves
		assertTrue(activity.isFinishing());
		assertEquals(LocationEventNoticeActivity.class.getName(),
				LocationRemindersTest.fixAt(place[0], place[1]).getComponent().getClassName()); // watched
	}

	private String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void listWidgetShowsTodaysTasksInTheirColoursOpensTheAppAndFollowsTheRefresh() throws Exception {
		AppStart.launch(); // the first start makes the app's own calendar
		while (shadowOf(app).getNextStartedActivity() != null) ;
		Calendar end = Calendar.getInstance();
		// Midnight at the start of tomorrow, with milliseconds left as they were.
		end.set(end.get(Calendar.YEAR), end.get(Calendar.MONTH), end.get(Calendar.DAY_OF_MONTH) + 1, 0, 0, 0);
		// The event falls one third of the way from now to midnight, and the alarm one second
		// later, so both are today and in that order. For example, at 18:00 the event is at 20:00.
		long now = System.currentTimeMillis(), event = now + (end.getTimeInMillis() - now) / 3, alarm = event + 1000;
		// Looks up the calendar that the first launch created under this display name;
		// `moveToFirst` relies on it existing.
		Cursor calendar = app.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI, new String[] { "_id" },
				CalendarContract.Calendars.CALENDAR_DISPLAY_NAME + " = ?", new String[] { "Alarmone" }, null);
		calendar.moveToFirst();
		ContentValues values = new ContentValues();
		values.put(CalendarContract.Events.CALENDAR_ID, calendar.getLong(0));
		calendar.close();
		values.put(CalendarContract.Events.TITLE, "Yoga");
		values.put(CalendarContract.Events.DTSTART, event);
		values.put(CalendarContract.Events.DTEND, event + 60000);
		// This colour value must select the purple row layout checked below.
		values.put(CalendarContract.Events.EVENT_COLOR, -5980676); // purple
		// Events inserted into the calendar provider carry a time zone.
		values.put(CalendarContract.Events.EVENT_TIMEZONE, java.util.TimeZone.getDefault().getID());
		app.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, values);
		int id = place(InatantAlarmShowWidget.class, R.layout.widget_createandshowalarm_layout);
		// NapBgService's refresh broadcast makes the widget bind its views again.
		widgets.setAlwaysRecreateViewsDuringUpdate(true);
		View shown = widgets.getViewFor(id);
		Robolectric.buildService(NapBgService.class).create();
		AppStart.settle();
		assertNotSame(shown, widgets.getViewFor(id));
		values = new ContentValues();
		values.put("notice", "Pills");
		values.put("alarmfirsttime", alarm);
		values.put("nextremindtime", alarm);
		values.put("firstdayswitch", 1);
		values.put("switch", 1);
		values.put("cancelflag", "1");
		app.getContentResolver().insert(Alarm.AlarmData.CONTENT_URI, values);

		// The launcher binds the list's service and reads its rows.
		Intent adapter = new Intent(app, InstantTaskWidgetService.class);
		RemoteViewsService.RemoteViewsFactory rows = Robolectric.buildService(InstantTaskWidgetService.class, adapter)
				.create().get().onGetViewFactory(adapter);
		rows.onCreate();
		// One row for the calendar event and one for the alarm, with the earlier event first.
		assertEquals(2, rows.getCount());
		java.text.SimpleDateFormat hhmm = new java.text.SimpleDateFormat("HH:mm");
		RemoteViews first = rows.getViewAt(0), second = rows.getViewAt(1);
		assertEquals(R.layout.widget_instant_task_item_purple, first.getLayoutId());
		// `apply` inflates the RemoteViews into real views so their texts can be read.
		View row = first.apply(app, new FrameLayout(app));
		assertEquals(hhmm.format(new java.util.Date(event)) + " Yoga", text(row, R.id.task_item_time) + " " + text(row, R.id.task_item_content));
		assertEquals(R.layout.widget_instant_task_item_white, second.getLayoutId());
		assertEquals("Pills", text(second.apply(app, new FrameLayout(app)), R.id.task_item_content));

		// A row sends the list's template broadcast filled in with its position.
		app.sendBroadcast(new Intent("com.zentarel.alarm.listwidget.click").putExtra(InatantAlarmShowWidget.LIST_ITEM_EXTRA, 0));
		AppStart.settle();
		assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		widgets.getViewFor(id).findViewById(R.id.widgetcreatetimerimagebtn).performClick();
		AppStart.settle();
		// The timer button's start is told apart by its action, not its component.
		assertEquals("com.zentarel.alarm.gototimer", shadowOf(app).getNextStartedActivity().getAction());

	}

	@Test
	public void leftoverProviderStartsTheBackgroundServiceAndDrawsNothing() {
		// Id 1 was never placed: the provider gets an update for an id the widget manager does not
		// know.
		deliver(AlarmWidgetProvider.class, AppWidgetManager.ACTION_APPWIDGET_UPDATE, 1);
		assertEquals(NapBgService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		// NapBgService's nap broadcast: no instance can be placed (the manifest gives it no widget
		// info), so the provider updates none and must not fail
		send(new Intent("com.zentarel.alarm.action3").setClass(app, AlarmWidgetProvider.class));
	}

	@Test
	public void daydreamShowsTheClockAndRefreshesItEachMinuteUntilItEnds() throws Exception {
		java.text.SimpleDateFormat hhmm = new java.text.SimpleDateFormat("HH:mm");
		java.util.Date before = new java.util.Date();
		ServiceController<AlarmoneScreenLock> dream = Robolectric.buildService(AlarmoneScreenLock.class).create();
		// The system shows the dream in a window of its own and attaches it there.
		org.robolectric.android.controller.ActivityController<android.app.Activity> window =
				Robolectric.buildActivity(android.app.Activity.class).create();
		// `onWindowCreated` is called by reflection with the window of a plain activity, which
		// acts as the dream's own window.
		ReflectionHelpers.callInstanceMethod(dream.get(), "onWindowCreated",
				ClassParameter.from(android.view.Window.class, window.get().getWindow()));
		// The field gets an empty runnable, so the step the dream runs after it is attached to its
		// window does nothing here.
		ReflectionHelpers.setField(dream.get(), "mDispatchAfterOnAttachedToWindow", (Runnable) () -> { });
		window.start().resume().visible();
		AppStart.settle();
		// Under the content view, the dream's root holds the clock image as child 0 and the time
		// text as child 1.
		android.view.ViewGroup screen = (android.view.ViewGroup) ((android.view.ViewGroup) window.get().findViewById(android.R.id.content)).getChildAt(0);
		ImageView clock = (ImageView) screen.getChildAt(0);
		String shown = ((TextView) screen.getChildAt(1)).getText().toString();
		// Either minute is accepted, since the clock may turn between `before` and this check.
		assertTrue(shown, shown.equals(hhmm.format(before)) || shown.equals(hhmm.format(new java.util.Date())));
		Bitmap drawn = ((BitmapDrawable) clock.getDrawable()).getBitmap();
		// The clock bitmap is two fifths of the screen width.
		assertEquals(app.getResources().getDisplayMetrics().widthPixels * 2 / 5, drawn.getWidth());

		ShadowAlarmManager alarms = shadowOf((android.app.AlarmManager) app.getSystemService(android.content.Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm minute = alarms.getNextScheduledAlarm();
		// Each minute the dream fires a repeating alarm; sending its pending intent by hand must
		// draw a new bitmap.
		assertEquals(60000, minute.getIntervalMs());
		minute.operation.send();
		AppStart.settle();
		assertNotSame(drawn, ((BitmapDrawable) clock.getDrawable()).getBitmap());
		dream.destroy();
		// Destroying the dream must cancel that repeating alarm.
		assertEquals(null, alarms.getNextScheduledAlarm());
	}
}
