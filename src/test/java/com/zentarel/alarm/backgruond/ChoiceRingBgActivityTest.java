/*
 * Checks the ring background picker: a picture placed in the app's RingBackground folder is
 * listed, and tapping it stores a blurred, screen-sized copy along with the picture's name.
 * Loading the grid and storing the copy finish only later, so each step is waited for with
 * waitFor, which polls a condition while running the main looper.
 */
package com.zentarel.alarm.backgruond;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.widget.GridView;

import com.zentarel.alarm.AppTestRunner;
import com.zentarel.alarm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(AppTestRunner.class)
public class ChoiceRingBgActivityTest {
	/** Runs the main looper until the worker threads' results are in. */
	private static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
		// Up to 200 rounds of a 25 ms sleep plus 20 ms of looper time, so roughly 5 s or more
		// before giving up. The final assert turns a timeout into a test failure instead of a
		// hang.
		for (int i = 0; i < 200 && !done.call(); i++) {
			Thread.sleep(25);
			ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
		}
		assertTrue(done.call());
	}

	@Test
	public void tappingAPictureStoresItsBlurredCopyAndItsName() throws Exception {
		File folder = new File(Environment.getExternalStorageDirectory(), ".Alarmone/RingBackground");
		folder.mkdirs();
		// screen-sized (the screen stretches a picture to its size), black left half, white right half
		DisplayMetrics screen = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
		// Rounds each side down to a multiple of 4; for example, 1082 becomes 1080.
		int width = screen.widthPixels / 4 * 4, height = screen.heightPixels / 4 * 4;
		Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.BLACK);
		for (int x = width / 2; x < width; x++) {
			for (int y = 0; y < height; y++) {
				picture.setPixel(x, y, Color.WHITE);
			}
		}
		FileOutputStream out = new FileOutputStream(new File(folder, "beach.jpg"));
		picture.compress(Bitmap.CompressFormat.JPEG, 100, out);
		out.close();

		final ChoiceRingBgActivity activity = Robolectric.setupActivity(ChoiceRingBgActivity.class);
		final GridView grid = (GridView) activity.findViewById(R.id.choicebggridview);
		waitFor(new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() {
				// The grid holds two items once loading finishes. Position 1 is then expected to
				// be beach.jpg, as the stored name checks.
				return grid.getAdapter() != null && grid.getAdapter().getCount() == 2;
			}
		});
		grid.performItemClick(null, 1, 1);
		// Mode 4 is the value of Context.MODE_MULTI_PROCESS.
		final SharedPreferences prefs = activity.getSharedPreferences("MyPrefsFile", 4);
		waitFor(new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() {
				return "beach.jpg".equals(prefs.getString("ringbgpicname", null));
			}
		});

		// The decoded copy must match the picture's size exactly.
		Bitmap stored = BitmapFactory.decodeFile(activity.getFilesDir() + "ringblurred_image.jpg");
		int edge = width / 2, y = height / 2;
		assertEquals(width, stored.getWidth());
		assertEquals(height, stored.getHeight());
		// the blur spreads the edge over several pixels on each side
		int nearBlack = Color.red(stored.getPixel(edge - 2, y));
		int nearWhite = Color.red(stored.getPixel(edge + 1, y));
		assertTrue(nearBlack + " / " + nearWhite, nearBlack > 30 && nearBlack < 128
				&& nearWhite > 128 && nearWhite < 225);
		assertTrue(Color.red(stored.getPixel(edge / 2, y)) < 20);
	}
}
