package com.zentarel.alarm.set;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.zentarel.alarm.AppStart;
import com.zentarel.alarm.AppTestRunner;
import com.zentarel.alarm.R;
import com.zentarel.alarm.fragment.MainActivity;
import com.zentarel.alarm.noticeview.NoticeCardsTest;
import com.zentarel.alarm.view.CalLayout;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Settings screens: a tap on a row takes effect where the app reads it. */
@RunWith(AppTestRunner.class)
public class SettingsScreensTest {
	private final Locale locale = Locale.getDefault();

	/** Long-presses the first day of the calendar screen's month; the date line of the quick-create dialog it opens. */
	private static String quickCreateDate(MainActivity main) throws Exception {
		AppStart.drawFrames(main);
		CalLayout grid = (CalLayout) main.findViewById(R.id.callayout);
		View month = grid.getChildAt(grid.showposition);
		int first = field(month, "beginday"), w = field(month, "itemwidth"), h = field(month, "itemheight");
		float x = first % 7 * w + w / 2f, y = first / 7 * h + h / 2f;
		long t = SystemClock.uptimeMillis();
		month.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		Thread.sleep(800); // the long press is timed on a thread of the view's own
		AppStart.settle();
		month.dispatchTouchEvent(MotionEvent.obtain(t, t + 800, MotionEvent.ACTION_UP, x, y, 0));
		Dialog dialog = ShadowDialog.getLatestDialog();
		String date = ((TextView) dialog.findViewById(R.id.eventtimetext)).getText().toString();
		dialog.dismiss();
		return date;
	}

	private static int field(Object o, String name) throws Exception {
		java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.getInt(o);
	}

	@After
	public void restoreLocale() {
		Locale.setDefault(locale);
	}

	@Test
	public void eventScreenLunarRowTurnsTheLunarCalendarOff() throws Exception {
		Locale.setDefault(Locale.CHINA); // where the first start leaves the lunar date on
		ActivityController<MainActivity> main = AppStart.launch();
		main.get().getActionBar().setSelectedNavigationItem(1);
		String date = quickCreateDate(main.get());
		assertTrue(date, date.matches(".+ 农历 闰?[正二三四五六七八九十冬腊]+月[初十廿二三][一二三四五六七八九十]"));
		EventSetActivity activity = Robolectric.setupActivity(EventSetActivity.class);
		activity.findViewById(R.id.showlunarcheckbox).performClick();
		main.pause().resume();
		assertFalse(quickCreateDate(main.get()).contains("农历"));
	}

	@Test
	public void smartipScreenSwitchHidesTheWeatherCard() throws Exception {
		SmartipActivity activity = Robolectric.setupActivity(SmartipActivity.class);
		activity.findViewById(R.id.smartipswitch).performClick();
		NoticeCardsTest.seenFirstCards(); // with location off, the weather card would ask for it
		assertNull(AppStart.launch().get().findViewById(R.id.contettext));
	}
}
