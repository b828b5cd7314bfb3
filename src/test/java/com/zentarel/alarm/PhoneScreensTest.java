/*
 * Drives three screens through Robolectric against the phone services that PhoneServices.install
 * sets up before each test: the account screen's local calendar, the location-ring sound dialog
 * and the map picker's address lookup. Each test clicks views directly and reaches into dialogs
 * through their fragment tags. Results are read back from the calendar provider, the shared
 * preferences or the activity's result intent. find and dialogView are shared by the tests, and
 * asynchronous work is waited for by idling the main looper.
 */
package com.zentarel.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.SystemClock;
import android.provider.CalendarContract.Calendars;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.MapView;
import com.zentarel.alarm.map.ChoiceMapFragmentActivity;
import com.zentarel.alarm.set.AccountSetActivity;
import com.zentarel.alarm.set.LocationSetActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Screens that read the phone's calendar, media and web services, with the stand-ins installed. */
@RunWith(AppTestRunner.class)
public class PhoneScreensTest {
	@Before
	public void installPhoneServices() throws Exception {
		// Runs before every test, so the providers, the sound entries MediaPlayer can play and the
		// web host settings are all in place before the screen under test starts. The returned web
		// services address is not needed here.
		PhoneServices.install(RuntimeEnvironment.getApplication());
	}

	private static View dialogView(FragmentActivity activity, String tag) {
		// DialogFragment.show only commits a fragment transaction, so the looper must run before
		// findFragmentByTag can see the dialog. With a wrong tag the lookup gives null and the
		// next line throws.
		ShadowLooper.idleMainLooper();
		DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
		return dialog.getDialog().getWindow().getDecorView();
	}

	private static <T extends View> T find(View view, Class<T> type, String text) {
		// Searches depth first and checks the view itself before its children, so the outermost
		// match wins. Because of the cast, text may only be given when type is TextView or a
		// subclass.
		if (type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString()))) {
			return type.cast(view);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type, text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static int localCalendars(Activity activity) {
		// Counts calendars whose account name is Alarmone, whatever their account type.
		Cursor cursor = activity.getContentResolver().query(Calendars.CONTENT_URI, null,
				Calendars.ACCOUNT_NAME + " = ?", new String[] { "Alarmone" }, null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	@Test
	public void accountScreenCreatesListsAndDeletesTheLocalCalendar() {
		AccountSetActivity first = Robolectric.setupActivity(AccountSetActivity.class);
		// This click only opens the confirmation dialog, so the calendar the screen created is
		// still there and the count is 1.
		first.findViewById(R.id.deleteaccountlayout).performClick();
		assertEquals(1, localCalendars(first));

		AccountSetActivity screen = Robolectric.setupActivity(AccountSetActivity.class);
		ViewGroup accounts = (ViewGroup) screen.findViewById(R.id.accountlinearlayout);
		int rows = accounts.getChildCount();
		// Row 3 of the account list is expected to be the app's own calendar.
		assertEquals("Alarmone", ((TextView) accounts.getChildAt(3).findViewById(R.id.accounttitle)).getText().toString());

		screen.findViewById(R.id.deleteaccountlayout).performClick();
		// Confirms through the OK button of the dialog tagged calcelalarm. Afterwards both the
		// provider row and one list row must be gone.
		find(dialogView(screen, "calcelalarm"), TextView.class, screen.getString(R.string.ok)).performClick();
		assertEquals(0, localCalendars(screen));
		assertEquals(rows - 1, accounts.getChildCount());
	}

	@Test
	public void locationRingDialogListsTheAlarmSoundsAndStoresTheChosenOne() {
		LocationSetActivity activity = Robolectric.setupActivity(LocationSetActivity.class);
		activity.findViewById(R.id.locationsetlayout).performClick();
		View dialog = dialogView(activity, "jayne");
		ListView sounds = find(dialog, ListView.class, null);
		// The sound list in the dialog tagged jayne must hold three entries; position 1 is chosen
		// and then confirmed with OK.
		assertEquals(3, sounds.getAdapter().getCount());
		sounds.performItemClick(null, 1, 1);
		find(dialog, TextView.class, activity.getString(R.string.ok)).performClick();

		// The choice is stored as title, file path and id, and the title is also shown on the
		// screen.
		SharedPreferences prefs = activity.getSharedPreferences("com.zentarel.alarm_preferences", Context.MODE_MULTI_PROCESS);
		assertEquals("Lighthouse", prefs.getString("locationringtitle", null));
		assertTrue(prefs.getString("locationringaddress", "").endsWith("/alarms/Lighthouse.wav"));
		assertEquals(1, prefs.getInt("locationringid", -1));
		assertEquals("Lighthouse", ((TextView) activity.findViewById(R.id.locationringtext)).getText().toString());
	}

	@Test
	public void mapTapShowsTheNearestAddressAndDoneReturnsIt() throws Exception {
		ChoiceMapFragmentActivity activity = Robolectric.setupActivity(ChoiceMapFragmentActivity.class);
		MapView map = find(activity.getWindow().getDecorView(), MapView.class, null);
		// the map opens on 0°N 0°E; of the places the local geocoder knows, London is nearest
		float x = map.getWidth() / 2f, y = map.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		TextView address = (TextView) activity.findViewById(R.id.mapsearchtextview1);
		// Polls up to 100 times, 50 ms apart (about 5 s), running the main looper each time so the
		// lookup's result can reach the address line.
		for (int i = 0; i < 100 && address.getText().length() == 0; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		String london = "Westminster Bridge Road, London SE1 7PB, United Kingdom";
		assertEquals(london, address.getText().toString());
		// the address line shows below the overlaid action bar, not under it
		int[] line = new int[2];
		activity.findViewById(R.id.locationtitlelayout).getLocationInWindow(line);
		int barBottom = activity.getActionBar().getHeight();
		// line[1] is the top of the address row in window coordinates and must not be above the
		// action bar's bottom edge. A bar of zero height fails the check too.
		assertTrue(line[1] + " under the bar's " + barBottom, barBottom > 0 && line[1] >= barBottom);

		activity.findViewById(R.id.eventmapdonebtn).performClick();
		// Done puts the shown address into the result intent under "address".
		assertEquals(london, shadowOf(activity).getResultIntent().getStringExtra("address"));
	}
}
