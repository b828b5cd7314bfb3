/*
 * Drives MainActivity under Robolectric and checks the cards at the top of its timeline: the
 * first-use greeting, the guide card, the weather card (fetched after a location fix or read from
 * cached preferences), the rating card and the buy button. Each test first sets preferences,
 * locale, location or network state through shadows and then launches through AppStart. It then
 * acts on the header with clicks or synthetic swipes and reads texts, visibility or the intent
 * started next. Locale and InstantPay.ispay are process-wide, so setUp and tearDown reset them
 * around every test.
 */
package com.zentarel.alarm.noticeview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.zentarel.alarm.AppStart;
import com.zentarel.alarm.AppTestRunner;
import com.zentarel.alarm.R;
import com.zentarel.alarm.fragment.MainActivity;
import com.zentarel.alarm.pay.InstantPay;
import com.zentarel.alarm.pay.User;
import com.zentarel.alarm.set.SmartWeatherActivity;
import com.zentarel.alarm.set.SmartipActivity;
import com.zentarel.alarm.stable.StableActivity;
import com.zentarel.alarm.stable.StableActivityForeign;

import cn.bmob.v3.listener.InsertListener;

import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The timeline's header cards as MainActivity shows them at start. */
@RunWith(AppTestRunner.class)
public class NoticeCardsTest {
	/**
	 * Captured when the test instance is built, before any test calls Locale.setDefault, so
	 * tearDown can put the original back for later test classes.
	 */
	private final Locale locale = Locale.getDefault();
	private Context app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// The flag is static and outlives a test; a paid login left over from another test would
		// otherwise hide the buy button here.
		InstantPay.ispay = false;
	}

	@After
	public void tearDown() {
		Locale.setDefault(locale);
	}

	/** Past the first-use and guide cards, as on any later start; location is off. */
	public static void seenFirstCards() {
		Context app = RuntimeEnvironment.getApplication();
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// With GPS off and no other provider enabled, the weather card starts at its location
		// prompt; turnOnLocationAt later enables only the network provider.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		// These are the same preferences file and keys the app reads at start; commit writes them
		// synchronously, so they are in place before the caller launches the activity.
		app.getSharedPreferences("MyPrefsFile", 0).edit().putBoolean("InstantFirstNotice", false)
				.putBoolean("showstable", false).commit();
	}

	private static ListNoticeParentView header(MainActivity activity) {
		// Looked up anew on every call rather than kept, because the cards inside the header are
		// replaced as they are swiped or dismissed.
		return (ListNoticeParentView) activity.findViewById(R.id.noticeparentlayout);
	}

	private static String text(MainActivity activity, int id) {
		// If no card in the header has this id, findViewById returns null and the test fails with
		// a NullPointerException here.
		return ((TextView) header(activity).findViewById(id)).getText().toString();
	}

	/** A finger swipes the card to the right, past half the screen. */
	private static void swipe(MainActivity activity) {
		ListNoticeParentView header = header(activity);
		// All four events share the down time t. The x coordinate goes 100, 200, 300 while y stays
		// at 2, a 200-pixel drag to the right over 100 ms that ends with ACTION_UP at x 300.
		long t = SystemClock.uptimeMillis();
		header.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 2, 0));
		header.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 200, 2, 0));
		header.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 300, 2, 0));
		header.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 300, 2, 0));
		AppStart.drawFrames(activity);
	}

	/** Runs the main looper until the header holds the view, while the weather is fetched. */
	private static void waitFor(MainActivity activity, int id) throws InterruptedException {
		// The loop runs at most 200 rounds of 25 ms, about five seconds of sleep, and stops early
		// once the view appears. The assertNotNull below then fails the test if the view never
		// came.
		for (int i = 0; i < 200 && header(activity).findViewById(id) == null; i++) {
			// Results of the background fetch only reach the header through messages posted to the
			// main looper, so the looper is idled on every round.
			ShadowLooper.idleMainLooper();
			Thread.sleep(25);
		}
		AppStart.settle();
		assertNotNull(header(activity).findViewById(id));
	}

	/**
	 * With location off the weather card asks for it; the user turns it on, comes back and swipes
	 * the prompt away, and the phone finds the fix.
	 */
	private static void turnOnLocationAt(MainActivity activity, double lat, double lon)
			throws InterruptedException {
		assertNotNull(header(activity).findViewById(R.id.contettext));
		// Robolectric records the started intent instead of opening the settings screen, so the
		// test checks its action and carries on in the same activity.
		header(activity).findViewById(R.id.setlocationbtn).performClick();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS,
				shadowOf(activity).getNextStartedActivity().getAction());
		LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		// Only the network provider is turned on, matching the provider of the fix simulated
		// below.
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		swipe(activity);
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lon);
		fix.setTime(System.currentTimeMillis());
		// The shadow LocationManager hands the fix to the listeners the app registered. waitFor
		// then polls until the weather city view exists.
		shadowOf(lm).simulateLocation(fix);
		waitFor(activity, R.id.weathercitytext);
	}

	@Test
	public void usWeatherComesFromTheForecastService() throws Exception {
		// The locale is set before launch. This test and the China one expect different city
		// names, wording and numbers for their fixes, so the weather source or its formatting
		// follows the default locale.
		Locale.setDefault(Locale.US);
		seenFirstCards();
		MainActivity activity = AppStart.launch().get();
		turnOnLocationAt(activity, 40.75, -73.98);
		assertEquals("New York", text(activity, R.id.weathercitytext));
		assertEquals("Sunny", text(activity, R.id.weatherinfotext));
		assertEquals("2˚C", text(activity, R.id.weathertemperature));
		// The later-day ranges are written low-high with a hyphen, so a negative low gives strings
		// such as "-5-3" in the China test.
		assertEquals("0-6", text(activity, R.id.secondtemper));
		assertEquals("3-8", text(activity, R.id.thirdtemper));
	}

	@Test
	public void chinaWeatherComesFromBaidu() throws Exception {
		Locale.setDefault(Locale.CHINA);
		seenFirstCards();
		MainActivity activity = AppStart.launch().get();
		turnOnLocationAt(activity, 39.9, 116.4);
		assertEquals("北京", text(activity, R.id.weathercitytext));
		assertEquals("晴", text(activity, R.id.weatherinfotext));
		assertEquals("1˚C", text(activity, R.id.weathertemperature));
		assertEquals("-5-3", text(activity, R.id.secondtemper));
		assertEquals("-8-0", text(activity, R.id.thirdtemper));
	}

	/** The weather a fetch an hour ago left in the preferences, within the refresh time. */
	private void cachedWeather(String locale, String image, String text) {
		seenFirstCards();
		// weatherlasttime is now minus 3,600,000 ms, one hour. weathercountry records the locale
		// the cache was made under.
		app.getSharedPreferences("com.zentarel.alarm_preferences", 0).edit()
				.putLong("weatherlasttime", System.currentTimeMillis() - 3600000)
				.putString("weathercountry", locale).putString("wcity", "London")
				.putString("wimage1", image).putString("wimage2", image).putString("winfo1", text)
				.putString("wtemper", "6˚C").putString("secondtem", "3-7").putString("thirdtem", "2-6")
				.putString("secondimageflag", image).putString("thirdimageflag", image).commit();
	}

	@Test
	public void cachedWeatherIsFetchedAgainOnceItsRefreshTimeHasPassed() throws Exception {
		Locale.setDefault(Locale.CHINA);
		// Locale.CHINA.toString() is "zh_CN", so the cached locale matches the default.
		cachedWeather("zh_CN", "xiaoyu", "小雨");
		// On this first launch the header shows the cached city.
		assertEquals("London", text(AppStart.launch().get(), R.id.weathercitytext));
		// "Every hour", as SmartWeatherActivity stores it: the hour-old cache is due again
		app.getSharedPreferences("com.zentarel.alarm_preferences", 0).edit()
				.putString("weatherrefreshtime", "0").commit();
		// With the refresh time stored as "0", the second launch treats the hour-old cache as due.
		// With location still off, it reaches the same prompt view that turnOnLocationAt expects.
		waitFor(AppStart.launch().get(), R.id.contettext);
	}

	@Test
	public void fahrenheitShowsAfterTheWeatherSetting() throws Exception {
		Locale.setDefault(Locale.UK);
		seenFirstCards();
		ActivityController<MainActivity> main = AppStart.launch();
		MainActivity activity = main.get();
		// Each screen is built from the intent the previous one started, since Robolectric only
		// records startActivity: header tips button, then SmartipActivity, then
		// SmartWeatherActivity, whose temperature row is clicked.
		header(activity).findViewById(R.id.smartipsetbtn).performClick();
		Activity tips = Robolectric.buildActivity(SmartipActivity.class,
				shadowOf(activity).getNextStartedActivity()).setup().get();
		tips.findViewById(R.id.smartiplayout).performClick();
		Activity weather = Robolectric.buildActivity(SmartWeatherActivity.class,
				shadowOf(tips).getNextStartedActivity()).setup().get();
		weather.findViewById(R.id.weathertemlayout).performClick();
		// Running the main activity through pause, stop, restart and resume acts as the return
		// from the settings screens before the weather is fetched.
		main.pause().stop().restart().resume();
		AppStart.settle();

		turnOnLocationAt(activity, 51.5, -0.12);
		assertEquals("43˚F", text(activity, R.id.weathertemperature));
		assertEquals("37-45", text(activity, R.id.secondtemper));
	}

	@Test
	public void withoutNetworkTheCardAsksForIt() throws Exception {
		seenFirstCards();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the shadow ConnectivityManager report no connection. The
		// card then shows its network prompt, and the same button opens wireless settings instead
		// of location settings.
		shadowOf(cm).setActiveNetworkInfo(null);
		MainActivity activity = AppStart.launch().get();
		assertNotNull(header(activity).findViewById(R.id.contenttext));
		header(activity).findViewById(R.id.setlocationbtn).performClick();
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS,
				shadowOf(activity).getNextStartedActivity().getAction());
	}

	@Test
	public void guideCardOpensTheGuideOrGoesForGood() throws Exception {
		// Only InstantFirstNotice is cleared. showstable is left unset, so unlike in
		// seenFirstCards the guide card is shown.
		app.getSharedPreferences("MyPrefsFile", 0).edit().putBoolean("InstantFirstNotice", false).commit();
		Locale.setDefault(Locale.US);
		MainActivity activity = AppStart.launch().get();
		header(activity).findViewById(R.id.show_stable_btn).performClick();
		assertEquals(StableActivityForeign.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// The same button is clicked again in the same activity. The started class changes with
		// the default locale, so the locale is read at click time, not at launch.
		Locale.setDefault(Locale.CHINA);
		header(activity).findViewById(R.id.show_stable_btn).performClick();
		assertEquals(StableActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		header(activity).findViewById(R.id.not_notice_stable_btn).performClick();
		AppStart.drawFrames(activity);
		// Dismissal holds both in the running header and, on the next line, on a fresh launch.
		assertNull(header(activity).findViewById(R.id.show_stable_btn));
		assertNull(header(AppStart.launch().get()).findViewById(R.id.show_stable_btn));
	}

	@Test
	public void firstUseCardsGreetTheUserAndOpenTheTipsSettings() throws Exception {
		// No preferences are set, so this launch is a first start and the first-use card shows.
		MainActivity activity = AppStart.launch().get();
		assertEquals("Alex", text(activity, R.id.firstnoticetext));
		swipe(activity);
		assertNotNull(header(activity).findViewById(R.id.secondmessagetext));
		header(activity).findViewById(R.id.smartipsetbtn).performClick();
		assertEquals(SmartipActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void ratingCardOpensTheMarket() throws Exception {
		seenFirstCards();
		// alarmshownum is set to 2 before launch, and with it the rating card is shown in place of
		// the cleared first cards.
		app.getSharedPreferences("MyPrefsFile", 0).edit().putInt("alarmshownum", 2).commit();
		MainActivity activity = AppStart.launch().get();
		header(activity).findViewById(R.id.gotomarket).performClick();
		Intent market = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		// The market URI carries the app's package id.
		assertEquals("market://details?id=com.zentarel.alarm", market.getDataString());
	}

	/** Test code only: a user signed up and logged in through the Bmob stand-in. */
	private void logInUser(boolean paid) {
		// The same User is first signed up and then logged in, leaving it as the current user when
		// the activity launches.
		User user = new User();
		user.setUsername("dan@example.com");
		user.setPassword("secret");
		user.setEmail("dan@example.com");
		user.setIspay(paid);
		InsertListener done = new InsertListener() {
			@Override
			public void onSuccess() {
			}

			@Override
			public void onFailure(String msg) {
				// Any failing call turns into an AssertionError, so a failed sign-up or login
				// fails the test; onSuccess needs to do nothing.
				throw new AssertionError(msg);
			}
		};
		user.signUp(app, done);
		user.login(app, done);
	}

	@Test
	public void buyButtonOpensThePurchaseWhichEndsUnpaid() throws Exception {
		Locale.setDefault(Locale.CHINA);
		cachedWeather("zh_CN", "xiaoyu", "小雨");
		logInUser(false);
		// The permission is granted before the purchase flow runs, as PayDialogFactoryTest's setUp
		// also does.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_PHONE_STATE");
		MainActivity activity = AppStart.launch().get();
		header(activity).findViewById(R.id.gotoappbtn).performClick();
		// peekNextStartedActivity does not consume the intent, so comparing it by identity after
		// the buy click shows that no later activity start replaced it.
		Intent last = shadowOf(activity).peekNextStartedActivity();
		ShadowDialog.getLatestDialog().findViewById(R.id.buybtn).performClick();
		AppStart.settle();
		// The dialog checked here is the latest one after the buy click, and it has closed.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertSame(last, shadowOf(activity).peekNextStartedActivity()); // no payment page opens
		assertFalse(InstantPay.ispay);
		// The buy button stays visible because the user is still unpaid.
		assertEquals(View.VISIBLE, header(activity).findViewById(R.id.gotoappbtn).getVisibility());
	}

	@Test
	public void buyButtonIsHiddenForAPaidUser() throws Exception {
		// Using the current default locale's string for the cache lets the cached weather be shown
		// without changing the locale.
		cachedWeather(Locale.getDefault().toString(), "32", "Sunny");
		logInUser(true);
		MainActivity activity = AppStart.launch().get();
		assertEquals("London", text(activity, R.id.weathercitytext));
		// Only the paid flag differs from the previous test's user, and with it set the buy button
		// is GONE.
		assertEquals(View.GONE, header(activity).findViewById(R.id.gotoappbtn).getVisibility());
	}
}
