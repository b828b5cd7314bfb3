/*
 * Drives the app from its main screen through the drawer into the settings hub and the general
 * settings screen, then checks each choice where the app reads it: a fresh launch, the alarm
 * content provider, or the static swipe flag on MainActivity. The helpers chain: each tap records
 * an intent, `follow` takes the next recorded start and builds that activity, so `openGeneral` and
 * every test must call `follow` once per tap, in order. `runTask` waits on the toast a backup or
 * restore posts. The default locale is JVM-wide, so the last test puts it back in a finally block.
 */
package com.zentarel.alarm.set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;

import com.zentarel.alarm.AlarmControl;
import com.zentarel.alarm.AppStart;
import com.zentarel.alarm.AppTestRunner;
import com.zentarel.alarm.R;
import com.zentarel.alarm.backgruond.ChoiceRingBgActivity;
import com.zentarel.alarm.database.Alarm;
import com.zentarel.alarm.fragment.AlarmFragment;
import com.zentarel.alarm.fragment.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Locale;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The settings reached from the drawer, each taking effect where the app reads it. */
@RunWith(AppTestRunner.class)
public class GeneralSetFromStartTest {

	/** Follows the activity the last tap started. */
	static <T extends Activity> T follow(Activity from, Class<T> type) {
		// Robolectric removes each intent from the started list as it is read. If the tap started
		// nothing, `next` is null and the next line throws.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		// Building from the captured intent hands the new activity the extras the tap sent;
		// `setup` runs it through create, start, resume and visible.
		return Robolectric.buildActivity(type, next).setup().get();
	}

	/** Drawer -> settings -> general settings. */
	static GeneralSetActivity openGeneral(MainActivity main) {
		AppStart.tapDrawerEntry(main, R.id.drawmenusettext);
		MainSettingActivity hub = follow(main, MainSettingActivity.class);
		hub.findViewById(R.id.general_set_btn).performClick();
		return follow(hub, GeneralSetActivity.class);
	}

	/** Taps a row of the general screen and picks an item of the list dialog it shows. */
	static void choose(GeneralSetActivity general, int row, int item) {
		general.findViewById(row).performClick();
		AppStart.pickListItem(general, item);
	}

	@Test
	public void startScreenAndDrawerSideChosenShowOnTheNextStart() throws Exception {
		GeneralSetActivity general = openGeneral(AppStart.launch().get());
		// The assertions after the relaunch expect item 2 of the start-screen list to be the alarm
		// screen and item 1 of the drawer list to be the right side.
		choose(general, R.id.startfragmentlayout, 2);
		choose(general, R.id.drawermenuopenlayout, 1);
		// Flushes pending fragment transactions, so the lookup below sees the list dialog removed,
		// not merely queued for removal.
		general.getSupportFragmentManager().executePendingTransactions();
		assertNull(general.getSupportFragmentManager().findFragmentByTag("list")); // the pick closes the list

		// A second launch builds a new MainActivity, which must read the saved choices itself.
		MainActivity next = AppStart.launch().get();
		assertTrue(next.getSupportFragmentManager().findFragmentById(R.id.maindraw_framlayout)
				instanceof AlarmFragment);
		// Child 1 of the DrawerLayout is the drawer panel; its layout gravity decides which edge
		// it opens from.
		View menu = ((DrawerLayout) next.findViewById(R.id.drawerlayout)).getChildAt(1);
		assertEquals(Gravity.RIGHT, ((DrawerLayout.LayoutParams) menu.getLayoutParams()).gravity);
	}

	/** Taps a row and waits for the toast the backup task posts when it is done. */
	private static void runTask(GeneralSetActivity general, int row, int doneText) throws Exception {
		// Clears older toasts, so one left from the first round cannot end the wait at once.
		ShadowToast.reset();
		general.findViewById(row).performClick();
		String done = general.getString(doneText);
		// Up to 100 rounds of a 20 ms sleep plus 20 ms of main-looper time, about 2 s of real
		// time. The sleep lets background work advance, and the idle delivers the toast it posts.
		// On timeout the assert reports the last toast seen.
		for (int i = 0; i < 100 && !done.equals(ShadowToast.getTextOfLatestToast()); i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
		}
		assertEquals(done, ShadowToast.getTextOfLatestToast());
	}

	private static int alarms(Activity activity, long id) {
		// Selects by `_id`, so the count is 0 if the row is gone and 1 if it exists.
		Cursor cursor = activity.getContentResolver().query(Alarm.AlarmData.CONTENT_URI, null,
				"_id = ?", new String[] { String.valueOf(id) }, null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	@Test
	public void backupThenRestoreBringsBackADeletedAlarmTwiceInARow() throws Exception {
		MainActivity main = AppStart.launch().get();
		GeneralSetActivity general = openGeneral(main);
		// Two rounds check that a backup and restore still work after an earlier pair has already
		// run.
		for (int round = 0; round < 2; round++) {
			ContentValues values = new ContentValues();
			values.put("notice", "round " + round);
			// `insert` returns a URI whose last segment is the new row id.
			long id = ContentUris.parseId(main.getContentResolver().insert(Alarm.AlarmData.CONTENT_URI, values));
			runTask(general, R.id.backupdatalayout, R.string.backupslocation);
			new AlarmControl(main).deletealarm((int) id);
			assertEquals(0, alarms(main, id));
			runTask(general, R.id.restorelayout, R.string.restoredone);
			assertEquals(1, alarms(main, id));
		}
	}

	@Test
	public void hubOpensEachScreenAndThePayRowAnswersUnpaidByLocale() throws Exception {
		ActivityController<MainActivity> controller = AppStart.launch();
		MainActivity main = controller.get();
		AppStart.tapDrawerEntry(main, R.id.drawmenusettext);
		MainSettingActivity hub = follow(main, MainSettingActivity.class);
		int[] rows = { R.id.alarm_set_btn, R.id.event_set_btn, R.id.location_set_btn, R.id.nap_set_btn,
				R.id.account_set_btn, R.id.smartip_set_btn };
		Class<?>[] screens = { AlarmSetActivity.class, EventSetActivity.class, LocationSetActivity.class,
				NapSetActivity.class, AccountSetActivity.class, SmartipActivity.class };
		for (int i = 0; i < rows.length; i++) {
			hub.findViewById(rows[i]).performClick();
			follow(hub, screens[i].asSubclass(Activity.class));
		}
		// the general screen's own rows: ring background and swipe vibration
		hub.findViewById(R.id.general_set_btn).performClick();
		GeneralSetActivity general = follow(hub, GeneralSetActivity.class);
		general.findViewById(R.id.setringbglayout).performClick();
		follow(general, ChoiceRingBgActivity.class);
		general.findViewById(R.id.setswipevirablelayout).performClick();
		// The test expects one tap on the row to leave the box unchecked.
		assertFalse(((CheckBox) general.findViewById(R.id.swipevirablecheckbox)).isChecked());
		// Pausing and resuming MainActivity makes it read the setting again into the static
		// `isswipeable`.
		controller.pause().resume();
		assertFalse(MainActivity.isswipeable);

		Locale locale = Locale.getDefault();
		try {
			Locale.setDefault(Locale.TRADITIONAL_CHINESE);
			// Under Traditional Chinese the pay row's dialog offers a buy button; under the UK
			// locale it shows a not-supported button instead.
			hub.findViewById(R.id.pay_set_btn).performClick();
			assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.buybtn));
			Locale.setDefault(Locale.UK);
			hub.findViewById(R.id.pay_set_btn).performClick();
			assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.nosupportbtn));
		} finally {
			Locale.setDefault(locale);
		}
	}
}
