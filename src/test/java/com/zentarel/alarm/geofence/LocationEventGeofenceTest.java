package com.zentarel.alarm.geofence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import com.zentarel.alarm.AppTestRunner;
import com.zentarel.alarm.PhoneServices;
import com.zentarel.alarm.R;
import com.zentarel.alarm.database.LocationEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class LocationEventGeofenceTest {

	private Application app;
	private int eventId;

	@Before
	public void openEvent() throws Exception {
		app = RuntimeEnvironment.getApplication();
		PhoneServices.install(app);
		ContentValues values = new ContentValues();
		values.put("title", "Pick up the parcel");
		values.put("location", "Post office");
		values.put("locationlat", "48.8566");
		values.put("locationlong", "2.3522");
		values.put("type", 0);
		values.put("state", 0);
		values.put("isopen", 0);
		eventId = (int) ContentUris.parseId(app.getContentResolver().insert(LocationEvent.LocationEventData.CONTENT_URI, values));
		new LocationEventColtrol(app).openlocationevent(eventId);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void phoneIsAt(double latitude, double longitude) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void fixInsideTheFenceShowsTheEventsNotice() throws Exception {
		phoneIsAt(48.8570, 2.3530);
		Intent transition = shadowOf(app).getNextStartedService();
		assertEquals(GeofenceReceiverTransitionsIntentService.class.getName(), transition.getComponent().getClassName());
		Robolectric.buildService(GeofenceReceiverTransitionsIntentService.class, transition).create().startCommand(0, 1);
		Intent notice = null;
		for (int i = 0; i < 500 && notice == null; i++) {
			Thread.sleep(10);
			notice = shadowOf(app).getNextStartedActivity();
		}
		assertEquals(LocationEventNoticeActivity.class.getName(), notice.getComponent().getClassName());
		assertEquals(eventId, notice.getIntExtra("locationeventid", -1));
		LocationEventNoticeActivity screen = Robolectric.buildActivity(LocationEventNoticeActivity.class, notice).setup().get();
		assertEquals("Pick up the parcel", ((TextView) screen.findViewById(R.id.geofencenoticecontenttext)).getText().toString());
	}

	@Test
	public void fixFarAwayRaisesNothing() {
		phoneIsAt(45.7640, 4.8357);
		assertNull(shadowOf(app).getNextStartedService());
	}
}
