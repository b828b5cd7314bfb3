/*
 * Starts MainActivity through AppStart and checks which fragment fills the drawer's content frame.
 * It covers the first start with a chosen start screen, switching screens through the action bar's
 * list, and asking for a new event while the app's local calendar is missing. shown calls
 * AppStart.settle before reading the frame, so every check looks at the fragment after that call.
 */
package com.zentarel.alarm.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.provider.CalendarContract;
import android.support.v4.app.Fragment;

import com.zentarel.alarm.AppStart;
import com.zentarel.alarm.AppTestRunner;
import com.zentarel.alarm.R;
import com.zentarel.alarm.schedule.ScheduleContentFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class MainActivityTest {

	private static Fragment shown(MainActivity activity) {
		AppStart.settle();
		return activity.getSupportFragmentManager().findFragmentById(R.id.maindraw_framlayout);
	}

	@Test
	public void firstStartGoesThroughTheTutorialToTheChosenStartScreen() throws Exception {
		RuntimeEnvironment.getApplication().getSharedPreferences("com.zentarel.alarm_preferences",
				Context.MODE_MULTI_PROCESS).edit().putString("startfragment", "2").commit();
		MainActivity activity = AppStart.launch().get();

		assertTrue(shown(activity) instanceof AlarmFragment);
		// The flag is read with a default of true, so the test passes only if the first start
		// stored it as false.
		assertTrue(!RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefsFile", 0)
				.getBoolean("alarmone3.0.2", true));
	}

	@Test
	public void eachTopScreenOpensFromTheActionBarList() throws Exception {
		MainActivity activity = AppStart.launch().get();
		assertTrue(shown(activity) instanceof MainFragment);
		activity.getActionBar().setSelectedNavigationItem(1);
		assertTrue(shown(activity) instanceof ScheduleContentFragment);
		activity.getActionBar().setSelectedNavigationItem(2);
		assertTrue(shown(activity) instanceof AlarmFragment);
		activity.getActionBar().setSelectedNavigationItem(0);
		assertTrue(shown(activity) instanceof MainFragment);
	}

	@Test
	public void newEventWithoutACalendarShowsItsNotice() throws Exception {
		ActivityController<MainActivity> controller = AppStart.launch();
		MainActivity activity = controller.get();
		// The delete is made as the sync adapter of the local Alarmone account, so the URI carries
		// the caller-is-syncadapter flag plus the account name and type.
		activity.getContentResolver().delete(CalendarContract.Calendars.CONTENT_URI.buildUpon()
				.appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
				.appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, "Alarmone")
				.appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE,
						CalendarContract.ACCOUNT_TYPE_LOCAL).build(), null, null);
		// Pausing and resuming makes the activity go through onResume again after its calendar is
		// gone.
		controller.pause().resume();
		AppStart.tapDrawerEntry(activity, R.id.drawmenucreatescheduletext);

		assertEquals(activity.getString(R.string.no_account_noitce), ShadowToast.getTextOfLatestToast());
		// Without a calendar the app shows the notice as a toast and stays on MainFragment.
		assertTrue(shown(activity) instanceof MainFragment);
	}
}
