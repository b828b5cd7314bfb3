/*
 * Runs the app as if Google Play services were missing. The availability is set before
 * MainActivity starts and put back afterwards. The new location reminder entry then only shows a
 * help dialog, while a new event's place is picked in ChoiceMapFragmentActivity on the AMap map.
 * openPicker and tapCentre take a test from the event editor, through the picker's start intent,
 * to a tap on the map, and the picker's result is fed back to MainActivity to check the editor's
 * address.
 */
package com.zentarel.alarm.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.SupportMapFragment;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.zentarel.alarm.AppStart;
import com.zentarel.alarm.AppTestRunner;
import com.zentarel.alarm.R;
import com.zentarel.alarm.fragment.MainActivity;
import com.zentarel.alarm.fragment.MainFragment;
import com.zentarel.alarm.geofence.LocationRemindersTest;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** A phone without Play services: the location entry explains itself, and places are picked on the AMap map. */
@RunWith(AppTestRunner.class)
public class WithoutPlayServicesTest {

	private MainActivity main;

	@Before
	public void start() throws Exception {
		// Set before launch, so the launched app already sees Play services as missing.
		GooglePlayServicesUtil.setAvailability(ConnectionResult.SERVICE_MISSING);
		main = AppStart.launch().get();
	}

	@After
	public void restore() {
		// Puts back the SUCCESS state, so later tests run with Play services present.
		GooglePlayServicesUtil.setAvailability(ConnectionResult.SUCCESS);
	}

	@Test
	public void newLocationReminderShowsTheLocationHelp() {
		AppStart.tapDrawerEntry(main, R.id.drawmenucreatelocationtext);

		Dialog help = ShadowDialog.getLatestDialog();
		// The help dialog shows the location help text, and the drawer's frame still holds
		// MainFragment, so no location editor was opened.
		assertTrue(help.isShowing());
		assertNotNull(LocationRemindersTest.find(help.getWindow().getDecorView(), TextView.class, main.getString(R.string.locationhelp)));
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.maindraw_framlayout) instanceof MainFragment);
	}

	/** Opens a new event's place picker from the drawer, as a user does. */
	private ShadowActivity.IntentForResult openPicker(View editor) {
		// Taps the place button, lets the app settle, then taps the go-to-map button. The picker's
		// start intent is taken from the activity's record of startActivityForResult.
		AppStart.tapShown(editor.findViewById(R.id.event_create_place_btn));
		AppStart.settle();
		AppStart.tapShown(editor.findViewById(R.id.gotomapbtn));
		return shadowOf(main).getNextStartedActivityForResult();
	}

	/** Starts the picker and taps its map's centre. */
	private static ChoiceMapFragmentActivity tapCentre(Intent pick) {
		// Built from the same intent MainActivity sent, so the picker gets its extras.
		ChoiceMapFragmentActivity picker = Robolectric.buildActivity(ChoiceMapFragmentActivity.class, pick).setup().get();
		AppStart.settle();
		// The map's view comes from the AMap SupportMapFragment in showmaplayout; a down and an up
		// 50 ms apart at its centre make a tap.
		View map = ((SupportMapFragment) picker.getSupportFragmentManager().findFragmentById(R.id.showmaplayout)).getView();
		long t = SystemClock.uptimeMillis();
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, map.getWidth() / 2f, map.getHeight() / 2f, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, map.getWidth() / 2f, map.getHeight() / 2f, 0));
		return picker;
	}

	@Test
	public void newEventsPlaceIsPickedOnTheAMapMap() throws Exception {
		AppStart.tapDrawerEntry(main, R.id.drawmenucreatescheduletext);
		View editor = main.getSupportFragmentManager().findFragmentById(R.id.maindraw_framlayout).getView();
		ShadowActivity.IntentForResult pick = openPicker(editor);
		ChoiceMapFragmentActivity picker = tapCentre(pick.intent);
		TextView address = (TextView) picker.findViewById(R.id.mapsearchtextview1);
		// Up to 500 rounds of 10 ms, running the looper each time, until the lookup fills the
		// address.
		for (int i = 0; i < 500 && address.getText().length() == 0; i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
		}
		picker.findViewById(R.id.eventmapdonebtn).performClick();
		assertEquals(1, shadowOf(picker).getResultCode()); // the AMap branch
		// the map's centre, where AMap's camera starts
		assertEquals(35, shadowOf(picker).getResultIntent().getDoubleExtra("locationx", 0), 1e-6);
		assertEquals(105, shadowOf(picker).getResultIntent().getDoubleExtra("locationy", 0), 1e-6);
		// Hands the picker's result back to MainActivity together with the original request
		// intent, as the system does when an activity started for a result returns.
		shadowOf(main).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		AppStart.settle();

		// The editor's place line must show exactly the address the picker found.
		assertTrue(address.getText().length() > 0);
		assertEquals(address.getText().toString(), ((TextView) editor.findViewById(R.id.locationtext)).getText().toString());
	}

	@Test
	public void anAddressLookupThatFailsStopsTheSearchSpinner() throws Exception {
		AppStart.tapDrawerEntry(main, R.id.drawmenucreatescheduletext);
		ShadowActivity.IntentForResult pick = openPicker(main.getSupportFragmentManager().findFragmentById(R.id.maindraw_framlayout).getView());
		GeocodeSearch.setServiceUrl("http://127.0.0.1:1"); // the network is gone
		// The unreachable URL is set after openPicker but before the picker starts, so the
		// picker's lookup is the one that fails.
		View searching = tapCentre(pick.intent).findViewById(R.id.mapsearchprogress1);
		for (int i = 0; i < 500 && searching.getVisibility() == View.VISIBLE; i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
		}
		// The spinner must end INVISIBLE in particular, since the wait loop stops on any
		// visibility other than VISIBLE.
		assertEquals(View.INVISIBLE, searching.getVisibility());
	}
}
