package com.zentarel.alarm.bitmapblur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.zentarel.alarm.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class BlurRendererTest {
	@Test
	public void softensASharpEdgeAndKeepsTheSize() {
		Bitmap sharp = Bitmap.createBitmap(120, 40, Bitmap.Config.ARGB_8888);
		sharp.eraseColor(Color.BLACK);
		for (int x = 60; x < 120; x++) {
			for (int y = 0; y < 40; y++) {
				sharp.setPixel(x, y, Color.WHITE);
			}
		}
		BlurRenderer renderer = new BlurRenderer(RuntimeEnvironment.getApplication());
		renderer.setBlurRadius(36);
		Bitmap blurred = renderer.applyBlur(sharp);

		assertEquals(120, blurred.getWidth());
		assertEquals(40, blurred.getHeight());
		int left = Color.red(blurred.getPixel(58, 20)), right = Color.red(blurred.getPixel(61, 20));
		assertTrue("grey on both sides of the edge: " + left + ", " + right,
				left > 40 && left < 128 && right > 128 && right < 215);
		assertEquals(Color.BLACK, blurred.getPixel(2, 20));
		assertEquals(Color.WHITE, sharp.getPixel(61, 20));
	}
}
