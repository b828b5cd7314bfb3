/*
 * Exercises the app's calendar events end to end under Robolectric: moving first-version schedules
 * into the calendar provider, creating repeating events in the editor, finding them in the
 * timeline, month grid and day list, and acting on an event's details. It also covers delaying an
 * event by a swipe, hiding calendars by account, the repeat dialog, and reminders that ring.
 * Events are read and written through CalendarContract's content provider. The app's screens load
 * on background threads, so tests call await or shown, which sleep and settle in rounds before
 * reading views. Reflection reads private state that no view exposes: month grid pages, the
 * editor's begin date and the notice service's media player.
 */
package com.zentarel.alarm.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Attendees;
import android.provider.CalendarContract.Events;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.telephony.SmsManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.doomonafireball.betterpickers.calendardatepicker.CalendarDatePickerDialog;
import com.zentarel.alarm.AppStart;
import com.zentarel.alarm.AppTestRunner;
import com.zentarel.alarm.R;
import com.zentarel.alarm.fragment.MainActivity;
import com.zentarel.alarm.fragment.ScheduleInfoFragment;
import com.zentarel.alarm.set.AccountSetActivity;
import com.zentarel.alarm.set.EventSetActivity;
import com.zentarel.alarm.swipelistview.MySwipeListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(AppTestRunner.class)
public class EventsTest {

	@Before
	public void clockAtNow() {
		// android's clock (Time.setToNow) and java.util.Calendar must agree on today
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
	}

	/** Lets the screens' background loaders (spinners, day list, month dots, delay) post their results. */
	private static void await() throws Exception {
		// Three rounds give about 0.9 s of wall time; in each round background threads run during
		// the sleep, and settle then processes what they posted.
		for (int i = 0; i < 3; i++) {
			Thread.sleep(300);
			AppStart.settle();
		}
	}

	private static Fragment shown(MainActivity activity) throws Exception {
		await();
		// The current screen is whatever fragment sits in the main drawer's frame layout after the
		// background work has settled.
		return activity.getSupportFragmentManager().findFragmentById(R.id.maindraw_framlayout);
	}

	private static List<String> texts(View v, List<String> out) {
		// Walks the tree depth first and adds every TextView's text, nested ones included, to out.
		// The same list is returned so a caller can pass a fresh one inline.
		if (v instanceof TextView) {
			out.add(((TextView) v).getText().toString());
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			texts(((ViewGroup) v).getChildAt(i), out);
		}
		return out;
	}

	private static View withText(View v, String text) {
		// Returns the first exact match in depth-first order, or null if no TextView in the
		// subtree has that text.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = withText(((ViewGroup) v).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static Object field(Object o, String name) throws Exception {
		// getDeclaredField searches only the runtime class itself, so a field declared in a
		// superclass fails with NoSuchFieldException.
		java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** Titles in the calendar screen's day list (the selected day, today). */
	private static List<String> dayList(MainActivity activity) throws Exception {
		// Navigation item 1 switches the action bar to the calendar screen.
		activity.getActionBar().setSelectedNavigationItem(1);
		ListView list = (ListView) shown(activity).getView().findViewById(R.id.schedulemodelistview);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row is built through the adapter with no recycled view, so all rows are read
			// even when the list has not laid them out.
			titles.add(((TextView) list.getAdapter().getView(i, null, list)
					.findViewById(R.id.event_task_content_text)).getText().toString());
		}
		return titles;
	}

	/** A daily event in the local calendar "Alarmone", from half an hour ago for an hour, with one SMS contact. */
	private static long insertDaily(Context context, String title, String calendar) throws Exception {
		// A calendar with this display name must exist; otherwise getLong fails on the empty
		// cursor.
		Cursor c = context.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI,
				new String[] { CalendarContract.Calendars._ID }, CalendarContract.Calendars.CALENDAR_DISPLAY_NAME + " = ?",
				new String[] { calendar }, null);
		c.moveToFirst();
		ContentValues v = new ContentValues();
		v.put(Events.CALENDAR_ID, c.getLong(0));
		c.close();
		v.put(Events.TITLE, title);
		// The start is 1,800,000 ms, half an hour, before now. With the P3600S duration (3600
		// seconds in RFC 5545 notation), today's instance runs from 30 minutes ago to 30 minutes
		// ahead, so it is in progress.
		v.put(Events.DTSTART, System.currentTimeMillis() - 1800000L);
		v.put(Events.DURATION, "P3600S");
		v.put(Events.RRULE, "FREQ=DAILY;WKST=MO");
		v.put(Events.EVENT_TIMEZONE, java.util.TimeZone.getDefault().getID());
		long id = Long.parseLong(context.getContentResolver().insert(Events.CONTENT_URI, v).getLastPathSegment());
		ContentValues a = new ContentValues();
		a.put(Attendees.EVENT_ID, id);
		// The attendee's name is what the SMS notification title and the untitled event's timeline
		// row are later checked for.
		a.put(Attendees.ATTENDEE_NAME, "Bob");
		a.put(Attendees.ATTENDEE_EMAIL, "5550100");
		a.put(Attendees.ATTENDEE_TYPE, 2);
		a.put(Attendees.ATTENDEE_RELATIONSHIP, Attendees.RELATIONSHIP_NONE);
		context.getContentResolver().insert(Attendees.CONTENT_URI, a);
		// Gives the app's screens time to reload after the provider changes.
		await();
		return id;
	}

	private static String eventTitle(Context context, long id) {
		Cursor c = context.getContentResolver().query(Events.CONTENT_URI, new String[] { Events.TITLE },
				Events._ID + " = ?", new String[] { "" + id }, null);
		String title = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		return title;
	}

	/** Fills the editor shown in activity: a title and a daily repeat from EventRepeatFactory, then saves. */
	public static void fillDailyEvent(Activity activity, View form, String title) throws Exception {
		// The editor's spinners load in the background, so the form is filled only after they
		// settle.
		await();
		((EditText) form.findViewById(R.id.eventcontentedit)).setText(title);
		// Spinner position 0 is the mode that produces the daily RRULE the other tests assert.
		Dialog repeat = openRepeatDialog(form, 0);
		repeat.findViewById(R.id.repeatsetbtn).performClick();
		shadowOf(activity).clickMenuItem(R.id.eventaccept);
	}

	/** Opens the editor's repeat dialog and picks the repeat mode at that spinner position. */
	private static Dialog openRepeatDialog(View form, int mode) {
		// Two clicks reach the dialog: the repeat button on the form, then the repeat-mode view;
		// settle then runs the posted show.
		form.findViewById(R.id.event_create_repeat_btn).performClick();
		form.findViewById(R.id.eventrepeatemode).performClick();
		AppStart.settle();
		Dialog repeat = ShadowDialog.getLatestDialog();
		((Spinner) repeat.findViewById(R.id.repeatmondespinner)).setSelection(mode);
		// Settling after setSelection lets the spinner's selection handling update the dialog
		// before a caller clicks its buttons.
		AppStart.settle();
		return repeat;
	}

	public static Cursor savedEvent(Context context, String title) {
		Cursor c = context.getContentResolver().query(Events.CONTENT_URI,
				new String[] { Events.RRULE, Events.DTSTART, Events.DURATION }, Events.TITLE + " = ?",
				new String[] { title }, null);
		// Fails when no event has that title. Columns are 0 RRULE, 1 DTSTART and 2 DURATION, and
		// the caller closes the cursor.
		assertTrue(c.moveToFirst());
		return c;
	}

	@Test
	public void firstVersionSchedulesThatCouldNotReachTheCalendarAreMovedAtTheNextStart() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		SQLiteDatabase old = app.openOrCreateDatabase("scheduledate", Context.MODE_PRIVATE, null);
		String[] columns = { "s_createtime", "s_notictime", "s_hour", "s_minute", "s_noticeyear", "s_noticemonth",
				"s_noticeday", "s_createweek", "s_content", "s_type", "isnotification", "s_advancetime", "s_remindway",
				"s_weiboconnection", "s_fbconnection", "s_tencentconnection", "s_otherconnection1", "s_otherconnection2",
				"s_otherconnection3", "s_reserved1", "s_reserved2", "s_reserved3", "s_reserved4", "s_reserved5",
				"s_firsttime", "s_timehm", "s_switch" };
		// With the join, the statement reads "_id INTEGER PRIMARY KEY,s_createtime
		// TEXT,s_notictime TEXT,...,s_switch TEXT", so every column but _id is TEXT.
		old.execSQL("CREATE TABLE schedule (_id INTEGER PRIMARY KEY," + android.text.TextUtils.join(" TEXT,", columns) + " TEXT)");
		old.execSQL("INSERT INTO schedule (_id,s_notictime,s_noticemonth,s_noticeday,s_createweek,s_content,s_type)"
				+ " VALUES (1,'2014-03-01 13:00:00','03','01','7','Team lunch','0')");
		// Version 1 marks the database as the first schema, so the app's open helper sees it as
		// old when it opens it.
		old.setVersion(1);
		old.close();
		try { // opened before the phone's calendar can be reached
			// The query's result is not checked and any RuntimeException is swallowed; the test
			// goes on to launch either way.
			app.getContentResolver().query(com.zentarel.alarm.database.Schedule.ScheduleData.CONTENT_URI, null, null, null, null).close();
		} catch (RuntimeException e) {
		}
		MainActivity activity = AppStart.launch().get();
		await();

		// savedEvent asserts that the old row's content now exists as an event in the calendar
		// provider.
		savedEvent(activity, "Team lunch").close();
	}

	@Test
	public void newRepeatingEventShowsInTimelineMonthGridAndDayList() throws Exception {
		MainActivity activity = AppStart.launch().get();
		AppStart.tapDrawerEntry(activity, R.id.drawmenucreatescheduletext);
		fillDailyEvent(activity, shown(activity).getView(), "Dentist");

		Cursor c = savedEvent(activity, "Dentist");
		assertEquals("FREQ=DAILY;WKST=MO", c.getString(0));
		assertEquals("P3600S", c.getString(2));
		Calendar start = Calendar.getInstance();
		start.setTimeInMillis(c.getLong(1));
		c.close();
		assertTrue(texts(shown(activity).getView(), new ArrayList<String>()).contains("Dentist"));
		// The day list shows today, so "Dentist" must be in it exactly when the saved start date
		// is today; both sides of the == are booleans.
		assertTrue(dayList(activity).contains("Dentist") == (start.get(Calendar.DATE) == Calendar.getInstance().get(Calendar.DATE)));
		// a dot on every day of the month from the first one on
		ViewGroup grid = (ViewGroup) shown(activity).getView().findViewById(R.id.callayout);
		for (int i = 0; i < grid.getChildCount(); i++) {
			View page = grid.getChildAt(i);
			// Each page of the grid holds one month; only the page of the start month is checked.
			if ((Integer) field(page, "month") == start.get(Calendar.MONTH)) {
				boolean[] dots = (boolean[]) field(page, "taskflag");
				int first = (Integer) field(page, "beginday") - 1;
				for (int day = 1; day <= start.getActualMaximum(Calendar.DATE); day++) {
					// taskflag is offset by the page's beginday, so day d sits at beginday - 1 +
					// d. With beginday 3, day 1 is dots[3]. Days before the start date must have
					// no dot.
					assertEquals("day " + day, day >= start.get(Calendar.DATE), dots[first + day]);
				}
			}
		}
	}

	@Test
	public void eventDetailsSendSmsEditAndDeleteAllInstances() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		MainActivity activity = AppStart.launch().get();
		long id = insertDaily(app, "Standup", "Alarmone");
		assertTrue(dayList(activity).contains("Standup"));
		ListView list = (ListView) shown(activity).getView().findViewById(R.id.schedulemodelistview);
		// Clicking the first row opens the details fragment for that event.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Fragment info = shown(activity);
		assertTrue(info instanceof ScheduleInfoFragment);

		info.getView().findViewById(R.id.eventifmsnbtn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.msnsendok).performClick();
		// Sending the SMS's sent PendingIntent stands for the platform reporting the result, and
		// the app then posts a notification naming the contact.
		shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getSentIntent().send();
		shown(activity);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertTrue(shadowOf(nm).getNotification(5555).extras.getString("android.title").contains("Bob"));

		shadowOf(activity).clickMenuItem(R.id.eventinfoedit);
		View form = shown(activity).getView();
		((EditText) form.findViewById(R.id.eventcontentedit)).setText("Standup moved");
		shadowOf(activity).clickMenuItem(R.id.eventaccept);
		shown(activity);
		// The edit keeps the event's id and changes only its title.
		assertEquals("Standup moved", eventTitle(app, id));

		list = (ListView) shown(activity).getView().findViewById(R.id.schedulemodelistview);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		info = shown(activity);
		shadowOf(activity).clickMenuItem(R.id.eventinfodelete);
		// The delete confirmation is a DialogFragment tagged "calcelalarm" in the current
		// fragment's child manager. Its OK button is found by the app's OK string.
		DialogFragment confirm = (DialogFragment) shown(activity) .getChildFragmentManager().findFragmentByTag("calcelalarm");
		withText(confirm.getDialog().getWindow().getDecorView(), activity.getString(R.string.ok)).performClick();
		shown(activity);
		assertEquals(null, eventTitle(app, id));
		Uri.Builder week = CalendarContract.Instances.CONTENT_URI.buildUpon();
		// The window runs from one day ago to seven days ahead, with 86,400,000 ms per day. Zero
		// rows means no instance of the daily series remains, not only today's.
		week.appendPath("" + (System.currentTimeMillis() - 86400000L)).appendPath("" + (System.currentTimeMillis() + 7 * 86400000L));
		Cursor c = app.getContentResolver().query(week.build(), null, null, null, null);
		assertEquals(0, c.getCount());
		c.close();
	}

	@Test
	public void anUntitledEventShowsInTheTimelineAndItsDetailsOpen() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		org.robolectric.android.controller.ActivityController<MainActivity> main = AppStart.launch();
		MainActivity activity = main.get();
		insertDaily(app, null, "Alarmone");
		// Pausing and resuming makes the timeline reload and pick up the event inserted behind its
		// back.
		main.pause().resume();
		// With a null title the timeline still lists the event, and the attendee's name is among
		// its texts.
		assertTrue(texts(shown(activity).getView(), new ArrayList<String>()).contains("Bob"));

		// The null title shows as an empty string in the day list.
		assertTrue(dayList(activity).contains(""));
		ListView list = (ListView) shown(activity).getView().findViewById(R.id.schedulemodelistview);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		assertTrue(shown(activity) instanceof ScheduleInfoFragment);
	}

	@Test
	public void swipingATimelineEventDelaysIt() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		org.robolectric.android.controller.ActivityController<MainActivity> main = AppStart.launch();
		MainActivity activity = main.get();
		insertDaily(app, "Gym", "Alarmone");
		Cursor c = savedEvent(app, "Gym");
		long begin = c.getLong(1);
		c.close();
		main.pause().resume();
		View row = withText(shown(activity).getView(), "Gym");
		// Climbs from the matching TextView to the row that is a direct child of the swipe list,
		// since the touch events go to the list.
		while (!(row.getParent() instanceof MySwipeListView)) {
			row = (View) row.getParent();
		}
		ListView list = (ListView) row.getParent();
		int[] at = new int[2];
		row.getLocationOnScreen(at);
		// The touch starts 10 pixels into the row at its vertical middle, in screen coordinates.
		float x = at[0] + 10, y = at[1] + row.getHeight() / 2;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			// Ten moves each add a twentieth of the list width, so by i = 10 the finger is half
			// the width to the right. With a width of 1000 the moves run from +50 to +500, and UP
			// lands at +500.
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 16 * i, MotionEvent.ACTION_MOVE, x + list.getWidth() * i / 20f, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x + list.getWidth() / 2f, y, 0));
		AppStart.drawFrames(activity);
		// The swipe opens a delay dialog, and eventdelay3 picks one of its delay options.
		ShadowDialog.getLatestDialog().findViewById(R.id.eventdelay3).performClick();
		shown(activity);
		shown(activity);
		c = savedEvent(app, "Gym");
		// the timeline shows the next instance (tomorrow's); the series now starts there, an hour later
		assertEquals(begin + 86400000L + 3600000L, c.getLong(1));
		c.close();
	}

	@Test
	public void calendarsHiddenInAccountSettingsAreLeftOut() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		org.robolectric.android.controller.ActivityController<MainActivity> main = AppStart.launch();
		ContentValues cal = new ContentValues();
		cal.put(CalendarContract.Calendars.ACCOUNT_NAME, "bob@example.com");
		cal.put(CalendarContract.Calendars.ACCOUNT_TYPE, "com.google");
		cal.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, "Holidays");
		cal.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, 700);
		// Calendars can only be inserted as a sync adapter, so the URI carries
		// CALLER_IS_SYNCADAPTER=true.
		app.getContentResolver().insert(CalendarContract.Calendars.CONTENT_URI.buildUpon()
				.appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true").build(), cal);
		insertDaily(app, "Holiday", "Holidays");
		main.pause().resume();
		// Before the account is hidden, its calendar's event appears in the day list.
		assertTrue(dayList(main.get()).contains("Holiday"));

		Activity settings = Robolectric.buildActivity(AccountSetActivity.class).setup().get();
		View entry = withText(settings.getWindow().getDecorView(), "bob@example.com");
		// Climbs from the account name text to the row that takes the click.
		while (entry.getId() != R.id.accountnamelayout) {
			entry = (View) entry.getParent();
		}
		entry.performClick();
		// The main activity reloads on resume, after the settings click has hidden the account.
		main.pause().resume();
		assertFalse(dayList(main.get()).contains("Holiday"));
	}

	@Test
	public void repeatDialogKeepsAnEmptyIntervalOpen() throws Exception {
		MainActivity activity = AppStart.launch().get();
		AppStart.tapDrawerEntry(activity, R.id.drawmenucreatescheduletext);
		View form = shown(activity).getView();
		Dialog repeat = openRepeatDialog(form, 0);
		((EditText) repeat.findViewById(R.id.day_interval_edit)).setText("");
		repeat.findViewById(R.id.repeatsetbtn).performClick();
		// An empty day interval leaves the repeat dialog showing after the set button is pressed.
		assertTrue(repeat.isShowing());
	}

	@Test
	public void monthlyRepeatOnAWeekdayFollowsANewBeginDate() throws Exception {
		MainActivity activity = AppStart.launch().get();
		AppStart.tapDrawerEntry(activity, R.id.drawmenucreatescheduletext);
		Fragment editor = shown(activity);
		View form = editor.getView();
		((EditText) form.findViewById(R.id.eventcontentedit)).setText("Book club");
		// Spinner position 2 is the monthly mode, and month_same_week_btn repeats on the begin
		// date's weekday and its ordinal in the month.
		Dialog repeat = openRepeatDialog(form, 2);
		repeat.findViewById(R.id.month_same_week_btn).performClick();
		repeat.findViewById(R.id.repeatsetbtn).performClick();
		// a week later, or earlier in the month's first week: the same weekday, another ordinal
		Calendar begin = (Calendar) field(editor, "eventbegincalendar");
		begin = (Calendar) begin.clone();
		// A date in week 1 is at most the 7th, so adding 7 stays in the month; a later ordinal is
		// at least the 8th, so subtracting 7 does too. The weekday stays the same and the ordinal
		// moves by one.
		begin.add(Calendar.DATE, begin.get(Calendar.DAY_OF_WEEK_IN_MONTH) == 1 ? 7 : -7);
		form.findViewById(R.id.eventbegindatebtn).performClick();
		AppStart.settle();
		CalendarDatePickerDialog picker = (CalendarDatePickerDialog) editor.getChildFragmentManager()
				.findFragmentByTag("fragment_date_picker_name");
		// The picker is driven through its selection callback and then its done button, as a
		// user's pick would be.
		picker.onDayOfMonthSelected(begin.get(Calendar.YEAR), begin.get(Calendar.MONTH), begin.get(Calendar.DATE));
		picker.getDialog().findViewById(R.id.done).performClick();
		shadowOf(activity).clickMenuItem(R.id.eventaccept);

		Cursor c = savedEvent(activity, "Book club");
		String[] days = { "SU", "MO", "TU", "WE", "TH", "FR", "SA" };
		// Calendar.SUNDAY is 1, hence the index DAY_OF_WEEK - 1. A second Tuesday gives a rule
		// ending in ";BYDAY=2TU", and the actual rule is the assertion's message.
		assertTrue(c.getString(0), c.getString(0).endsWith(";BYDAY=" + begin.get(Calendar.DAY_OF_WEEK_IN_MONTH)
				+ days[begin.get(Calendar.DAY_OF_WEEK) - 1]));
		c.close();
	}

	/**
	 * The calendar's next reminder comes due: the clock moves to the time AlarmManager holds for it
	 * and the alarm is sent. Returns the service the app starts then, or null.
	 */
	private static Intent remind(Context app) throws Exception {
		// Takes the first scheduled alarm whose PendingIntent wraps a calendar event reminder, and
		// throws when none is scheduled.
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
			Intent sent = shadowOf(alarm.operation).getSavedIntent();
			if (CalendarContract.ACTION_EVENT_REMINDER.equals(sent.getAction())) {
				// The clock jumps to the alarm's trigger time so the reminder is due when the
				// receivers handle it.
				SystemClock.setCurrentTimeMillis(alarm.triggerAtTime);
				// Clearing the recorded services first means the result is only a service started
				// by this reminder, and null when none is.
				shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
				alarm.operation.send();
				// Robolectric registers the manifest's receivers by their actions alone, which no
				// broadcast with data matches: those whose manifest filter takes it get it here
				for (ResolveInfo receiver : app.getPackageManager().queryBroadcastReceivers(sent, 0)) {
					((BroadcastReceiver) Class.forName(receiver.activityInfo.name).newInstance()).onReceive(app, sent);
				}
				// Settling runs work the receivers posted before the started service is read.
				AppStart.settle();
				return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
			}
		}
		throw new AssertionError("no event reminder in AlarmManager");
	}

	@Test
	public void aSavedEventsReminderRingsTheEventRingtoneUnlessEventRemindersAreOff() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		MainActivity activity = AppStart.launch().get();
		EventSetActivity settings = Robolectric.setupActivity(EventSetActivity.class);
		settings.findViewById(R.id.eventringtonelayout).performClick();
		AppStart.settle();
		View sounds = AppStart.dialogView(settings, "jayne");
		View row = withText(sounds, "Chime");
		while (!(row.getParent() instanceof ListView)) {
			row = (View) row.getParent();
		}
		// the second notification sound, after Chime
		ListView list = (ListView) row.getParent();
		// Position 1 is the second sound in the list.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
		withText(sounds, settings.getString(R.string.ok)).performClick();
		AppStart.tapDrawerEntry(activity, R.id.drawmenucreatescheduletext);
		// a new event comes with one reminder, ten minutes before
		fillDailyEvent(activity, shown(activity).getView(), "Dentist");
		await();

		Intent start = remind(app);
		// The reminder starts DefaultEventNoticeService with the intent checked here.
		assertEquals(DefaultEventNoticeService.class.getName(), start.getComponent().getClassName());
		ServiceController<DefaultEventNoticeService> notice = Robolectric.buildService(DefaultEventNoticeService.class, start)
				.create().startCommand(0, 1);
		MediaPlayer player = ReflectionHelpers.getField(notice.get(), "alarmMediaPlayer");
		String pebble = new File(getClass().getResource("/phone/media/notifications/Pebble.wav").toURI()).getAbsolutePath();
		// The chosen sound must resolve to the Pebble.wav test resource, compared as a Robolectric
		// DataSource, and the player must have started.
		assertEquals(DataSource.toDataSource(app, Uri.parse(pebble)), shadowOf(player).getDataSource());
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
		notice.destroy();

		// This checkbox turns event reminders off. The next remind call then finds the following
		// day's alarm, but no service is started for it.
		settings.findViewById(R.id.eventnoitfcheckbox).performClick();
		// the next day's reminder
		assertEquals(null, remind(app));
	}
}
