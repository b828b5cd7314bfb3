package com.zentarel.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class NapActivityTest {

	@Test
	public void draggingToTheCloseTargetClosesTheRingScreen() {
		NapActivity activity = Robolectric.buildActivity(NapActivity.class, new Intent().putExtra("content", "Tea is ready")).setup().get();
		View pad = activity.findViewById(R.id.glow_pad_view);
		float cx = pad.getWidth() / 2f, cy = pad.getHeight() / 2f, right = pad.getWidth() - 1;
		long now = SystemClock.uptimeMillis();
		pad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, cx, cy, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, right, cy, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, right, cy, 0));

		assertTrue(activity.isFinishing());
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		assertEquals("com.zentarel.alarm.napservice.close", sent.get(sent.size() - 1).getAction());
	}
}
