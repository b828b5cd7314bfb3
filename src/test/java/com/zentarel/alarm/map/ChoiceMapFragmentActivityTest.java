package com.zentarel.alarm.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.model.LatLng;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.zentarel.alarm.AppTestRunner;
import com.zentarel.alarm.PhoneServices;
import com.zentarel.alarm.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class ChoiceMapFragmentActivityTest {

	// No Play services: the AMap branch, whose geocoder asks the phone's web services stand-in.
	@Before
	public void withoutPlayServices() throws Exception {
		PhoneServices.install(RuntimeEnvironment.getApplication());
		GooglePlayServicesUtil.setAvailability(ConnectionResult.SERVICE_MISSING);
	}

	@After
	public void restore() {
		GooglePlayServicesUtil.setAvailability(ConnectionResult.SUCCESS);
	}

	@Test
	public void tapPutsMarkerThereAndDoneReturnsItsPlace() throws Exception {
		ChoiceMapFragmentActivity activity = Robolectric.buildActivity(ChoiceMapFragmentActivity.class, new Intent()).setup().get();
		SupportMapFragment fragment = (SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.showmaplayout);
		View map = fragment.getView();
		long now = SystemClock.uptimeMillis();
		map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, map.getWidth() / 4f, map.getHeight() / 3f, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, map.getWidth() / 4f, map.getHeight() / 3f, 0));
		TextView address = (TextView) activity.findViewById(R.id.mapsearchtextview1);
		for (int i = 0; i < 500 && address.getText().length() == 0; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(1, fragment.getMap().getMarkers().size());
		// the address line shows below the overlaid action bar, not under it
		int[] line = new int[2];
		activity.findViewById(R.id.locationtitlelayout).getLocationInWindow(line);
		int barBottom = activity.getActionBar().getHeight();
		assertTrue(line[1] + " under the bar's " + barBottom, barBottom > 0 && line[1] >= barBottom);
		LatLng marker = fragment.getMap().getMarkers().get(0).getPosition();

		activity.findViewById(R.id.eventmapdonebtn).performClick();

		assertTrue(activity.isFinishing());
		Intent result = shadowOf(activity).getResultIntent();
		assertEquals(marker.latitude, result.getDoubleExtra("locationx", 0), 1e-9);
		assertEquals(marker.longitude, result.getDoubleExtra("locationy", 0), 1e-9);
	}
}
