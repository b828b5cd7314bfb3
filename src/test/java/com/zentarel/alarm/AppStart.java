package com.zentarel.alarm;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.zentarel.alarm.fragment.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app as the phone does: the phone's services are put in place, the launcher's
 * MAIN/LAUNCHER activity is resolved from the manifest and started, and on a first run the
 * tutorial is finished by entering a name, as a user would; the guide it leads to is left with
 * back.
 */
public final class AppStart {

	private AppStart() {
	}

	public static ActivityController<MainActivity> launch() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		PhoneServices.install(app);
		// frames only as the clock moves, so animations end (see settle())
		ShadowChoreographer.setPaused(true);
		ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(app.getPackageName());
		ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
		intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
		@SuppressWarnings("unchecked") // callers use it as MainActivity, the manifest's launcher
		Class<MainActivity> launcher = (Class<MainActivity>) Class.forName(info.activityInfo.name);
		ActivityController<MainActivity> main = Robolectric.buildActivity(launcher, intent).setup();
		ShadowActivity.IntentForResult tutorial = shadowOf(main.get()).getNextStartedActivityForResult();
		if (tutorial != null) {
			main.pause().stop();
			Activity activity = finishTutorial(tutorial.intent, "Alex");
			shadowOf(main.get()).receiveResult(tutorial.intent, shadowOf(activity).getResultCode(),
					shadowOf(activity).getResultIntent());
			Intent guide = shadowOf(main.get()).getNextStartedActivity();
			if (guide != null) {
				Robolectric.buildActivity(Class.forName(guide.getComponent().getClassName())
						.asSubclass(Activity.class), guide).setup().get().onBackPressed();
			}
			main.restart().resume();
		}
		settle();
		return main;
	}

	/** Lets a second pass, twice: the main looper runs what is due and the frames are drawn. */
	public static void settle() {
		for (int i = 0; i < 2; i++) {
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		}
	}

	/** Enters the name on the tutorial's second page and finishes it; returns the tutorial. */
	public static Activity finishTutorial(Intent intent, String name) {
		Activity tutorial = Robolectric.buildActivity(TutorialActivity.class, intent).setup().get();
		tapShown(tutorial.findViewById(R.id.tutorialnextbtn));
		// the user waits: the intro's slide-out runs to its end (and hides the intro)
		Animation slide = tutorial.findViewById(R.id.turtoalfirstlayout).getAnimation();
		slide.setStartTime(0);
		slide.getTransformation(60000, new Transformation());
		ShadowLooper.idleMainLooper();
		EditText nametext = (EditText) tutorial.findViewById(R.id.inputnametext);
		shadowOf(tutorial).setCurrentFocus(nametext);
		nametext.setText(name);
		tapShown(tutorial.findViewById(R.id.tutorialnextbtn));
		return tutorial;
	}

	/** Taps the button as a user does: only when it is shown. */
	public static void tapShown(View button) {
		assertTrue("not shown: " + button, button.isShown());
		button.performClick();
	}

	/** Draws the window frame by frame for half a second, so the drawer's slide runs to its end. */
	public static void drawFrames(Activity activity) {
		View decor = activity.getWindow().getDecorView();
		Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(),
				Bitmap.Config.ARGB_8888));
		for (int i = 0; i < 30; i++) {
			ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
			decor.draw(canvas);
		}
		settle();
	}

	/** Opens the drawer, taps the entry and lets the drawer close, as a user does. */
	public static void tapDrawerEntry(MainActivity activity, int entry) {
		DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawerlayout);
		drawer.openDrawer(GravityCompat.START);
		drawFrames(activity);
		activity.findViewById(entry).performClick();
		drawFrames(activity);
	}

	/** The laid-out window of the dialog fragment shown under this tag. */
	public static View dialogView(FragmentActivity activity, String tag) {
		ShadowLooper.idleMainLooper();
		DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
		View view = dialog.getDialog().getWindow().getDecorView();
		view.measure(0, 0);
		view.layout(0, 0, 480, 800);
		return view;
	}

	/** Picks an item of the list dialog (tag "list") that a settings row shows. */
	public static void pickListItem(FragmentActivity activity, int position) {
		activity.getSupportFragmentManager().executePendingTransactions();
		ListView list = listIn(dialogView(activity, "list"));
		list.performItemClick(list.getChildAt(position), position, position);
		ShadowLooper.idleMainLooper();
	}

	private static ListView listIn(View view) {
		if (view instanceof ListView) {
			return (ListView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			ListView found = listIn(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
