/*
 * Drives the app in Robolectric under AppTestRunner. The first two tests start it through
 * AppStart.launch, act on views as a user would, and read the Intent each screen started from the
 * activity's shadow. The follow helper ties each step together: it takes the next started Intent,
 * checks its target class, and builds that activity, so clicks and follows must alternate. The
 * last test skips the launch and opens two screens straight from their manifest entries, with a
 * bare Activity as the context.
 */
package com.zentarel.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.webkit.WebView;
import android.widget.GridView;

import com.zentarel.alarm.backgruond.ChoiceBackgroundPic;
import com.zentarel.alarm.fragment.MainActivity;
import com.zentarel.alarm.view.AboutMatrixActivity;

import net.norneria.android.EcomBrowser;
import net.norneria.android.ecom.config.EcomUrls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Help from the drawer, the mall menu item, and the screens nothing in the app starts. */
@RunWith(AppTestRunner.class)
public class ContractActivityTest {

	/**
	 * Each call removes one Intent from the queue; if nothing was started since the last call,
	 * next is null and the next line throws NullPointerException rather than failing the equality.
	 */
	private static <T extends Activity> T follow(Activity from, Class<T> type) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(type, next).setup().get();
	}

	@Test
	public void eachHelpEntryOpensItsScreen() throws Exception {
		MainActivity main = AppStart.launch().get();
		AppStart.tapDrawerEntry(main, R.id.drawmenuhelptext);
		ContractActivity help = follow(main, ContractActivity.class);
		help.findViewById(R.id.doc_btn).performClick();
		follow(help, AlarmHelpActivity.class);
		help.findViewById(R.id.welcome_btn).performClick();
		// Peeking leaves the Intent queued so the follow below still takes it; startflag is read
		// with a default of 0, so a missing extra fails the check against 1.
		Intent tutorial = shadowOf(help).peekNextStartedActivity();
		assertEquals(1, tutorial.getIntExtra("startflag", 0));
		follow(help, TutorialActivity.class);
		// feedback: the Umeng stand-in syncs and shows nothing, the help screen stays
		Intent last = shadowOf(help).peekNextStartedActivity();
		help.findViewById(R.id.freeback_btn).performClick();
		// The same head before and after the click means the feedback button queued no activity;
		// when the queue was already empty, both peeks are null and still match.
		assertSame(last, shadowOf(help).peekNextStartedActivity());
		assertTrue(!help.isFinishing());
		help.findViewById(R.id.about_btn).performClick();
		AboutActivity about = follow(help, AboutActivity.class);
		about.findViewById(R.id.textView5).performClick();
		follow(about, OpenSourceActivity.class);
		about.findViewById(R.id.thanksinaabout).performClick();
		follow(about, ThanksActivity.class);
	}

	@Test
	public void mallMenuItemOpensTheShopBrowser() throws Exception {
		MainActivity main = AppStart.launch().get();
		// Checks that the options menu was built with the mall item; clickMenuItem then hands that
		// item to the activity's selection handler.
		assertNotNull(shadowOf(main).getOptionsMenu().findItem(R.id.gototaobao));
		shadowOf(main).clickMenuItem(R.id.gototaobao);
		EcomBrowser browser = follow(main, EcomBrowser.class);
		// The WebView is looked up by the plain id 3; its shadow records the last URL loaded,
		// which must be the configured mall URL.
		assertEquals(EcomUrls.mallUrl, shadowOf((WebView) browser.findViewById(3)).getLastLoadedUrl());
		// leaving the mall offers a desktop shortcut; taking it asks the launcher for one
		browser.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Back brings up an AlertDialog; getLatestDialog returns the last one shown, and tapShown
		// checks that its positive button is on screen before clicking it.
		AppStart.tapShown(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
		AppStart.settle();
		// The shortcut request must be the last broadcast sent; an empty list would throw at index
		// size minus one.
		List<Intent> sent = shadowOf(browser.getApplication()).getBroadcastIntents();
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", sent.get(sent.size() - 1).getAction());
	}

	@Test
	public void screensNothingStartsOpenByTheirIntent() throws Exception {
		Activity app = Robolectric.buildActivity(Activity.class).setup().get();
		Intent pic = new Intent(app, ChoiceBackgroundPic.class);
		// The explicit Intent must match an activity declared in the manifest before the screen is
		// built from it.
		assertEquals(ChoiceBackgroundPic.class.getName(),
				app.getPackageManager().resolveActivity(pic, 0).activityInfo.name);
		ChoiceBackgroundPic choice = Robolectric.buildActivity(ChoiceBackgroundPic.class, pic).setup().get();
		// Idling and drawing lays out the grid so its adapter has items before the click at
		// position 1.
		AppStart.drawFrames(choice);
		((GridView) choice.findViewById(R.id.choicebggridview)).performItemClick(null, 1, 1);
		// The null default makes a missing bgpicname key fail the comparison rather than match by
		// accident.
		assertEquals("self1", choice.getSharedPreferences("MyPrefsFile", 0).getString("bgpicname", null));

		Intent matrix = new Intent(app, AboutMatrixActivity.class);
		assertEquals(AboutMatrixActivity.class.getName(),
				app.getPackageManager().resolveActivity(matrix, 0).activityInfo.name);
		AboutMatrixActivity about = Robolectric.buildActivity(AboutMatrixActivity.class, matrix).setup().get();
		// The && stops before the cast when the content frame is missing; its first child must be
		// a SurfaceView.
		assertTrue(about.findViewById(android.R.id.content) != null
				&& ((android.view.ViewGroup) about.findViewById(android.R.id.content)).getChildAt(0) instanceof SurfaceView);
	}
}
