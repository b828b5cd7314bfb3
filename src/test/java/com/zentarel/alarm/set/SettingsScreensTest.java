package com.zentarel.alarm.set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.zentarel.alarm.AppStart;
import com.zentarel.alarm.AppTestRunner;
import com.zentarel.alarm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** Each settings screen: a tap on its row writes the row's preference. */
@RunWith(AppTestRunner.class)
public class SettingsScreensTest {
	private static SharedPreferences prefs(Activity activity) {
		return activity.getSharedPreferences("com.zentarel.alarm_preferences", Context.MODE_MULTI_PROCESS);
	}

	private static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void eventScreenLunarRowTurnsTheLunarCalendarOff() {
		EventSetActivity activity = Robolectric.setupActivity(EventSetActivity.class);
		activity.findViewById(R.id.showlunarcheckbox).performClick();
		assertFalse(prefs(activity).getBoolean("showlunar", true));
	}

	@Test
	public void napScreenDialRowStoresThePickedDial() {
		NapSetActivity activity = Robolectric.setupActivity(NapSetActivity.class);
		activity.findViewById(R.id.naptimelayout).performClick();
		ListView list = find(AppStart.dialogView(activity, "list"), ListView.class);
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertEquals("1", prefs(activity).getString("clockviewset", "0"));
	}

	@Test
	public void locationScreenRingRowSavesTheRingConfirmedInItsDialog() {
		LocationSetActivity activity = Robolectric.setupActivity(LocationSetActivity.class);
		activity.findViewById(R.id.locationsetlayout).performClick();
		// no media provider here: the dialog's list is empty and OK keeps the fallback ring
		find(AppStart.dialogView(activity, "jayne"), Button.class).performClick();
		assertEquals("ringnoitce", prefs(activity).getString("locationringtitle", null));
		assertEquals(activity.getFilesDir() + "/ring/raingnotice.ogg",
				prefs(activity).getString("locationringaddress", null));
	}

	@Test
	public void weatherScreenUnitRowSwitchesToFahrenheit() {
		SmartWeatherActivity activity = Robolectric.setupActivity(SmartWeatherActivity.class);
		activity.findViewById(R.id.weathertemlayout).performClick();
		assertTrue(prefs(activity).getBoolean("weathertem", false));
	}

	@Test
	public void smartipScreenSwitchHidesTheWeatherCard() {
		SmartipActivity activity = Robolectric.setupActivity(SmartipActivity.class);
		activity.findViewById(R.id.smartipswitch).performClick();
		assertFalse(prefs(activity).getBoolean("showeather", true));
	}
}
