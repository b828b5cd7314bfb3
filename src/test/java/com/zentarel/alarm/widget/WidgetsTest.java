package com.zentarel.alarm.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.zentarel.alarm.AppTestRunner;
import com.zentarel.alarm.R;
import com.zentarel.alarm.fragment.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;
import java.util.Map;

@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetsTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));

	/** Places a widget as the launcher does: the id is bound, then the system sends the update. */
	private int place(Class<? extends android.appwidget.AppWidgetProvider> provider, int layout) {
		int id = widgets.createWidget(provider, layout);
		deliver(provider, AppWidgetManager.ACTION_APPWIDGET_UPDATE, id);
		return id;
	}

	/** The system's widget broadcasts go to the provider alone (Robolectric would also hand an
	 * explicit broadcast to every receiver whose filter matches its action). */
	private void deliver(Class<? extends android.appwidget.AppWidgetProvider> provider, String action, int id) {
		ReflectionHelpers.callConstructor(provider).onReceive(app, new Intent(action).setClass(app, provider)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { id })
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void send(Intent intent) {
		app.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void dump(View v, String p) {
		System.out.println("VIEW " + p + v + " id=" + (v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : ""));
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) dump(((android.view.ViewGroup) v).getChildAt(i), p + "  ");
	}

	private Bitmap clock(int id) {
		ImageView image = (ImageView) widgets.getViewFor(id).findViewById(R.id.alarmwidgetclockimageview);
		return ((BitmapDrawable) image.getDrawable()).getBitmap();
	}

	/** Alpha of the hour ring at the given angle (degrees clockwise from 12 o'clock). */
	private static int hourRingAlpha(Bitmap bitmap, double angle) {
		float w = bitmap.getWidth(), r = w / 2 - w / 8;
		double a = Math.toRadians(angle - 90);
		return Color.alpha(bitmap.getPixel((int) (w / 2 + r * Math.cos(a)), (int) (w / 2 + r * Math.sin(a))));
	}

	@Test
	public void clockWidgetShowsTheTimeTicksOpensTheAppAndStopsItsServiceWhenRemoved() {
		int id = place(AlarmClockWidget.class, R.layout.widget_clock);
		assertEquals(WidgetRefreshService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());

		Calendar now = Calendar.getInstance();
		float hourangle = (now.get(Calendar.HOUR_OF_DAY) % 12) * 30 + now.get(Calendar.MINUTE) / 2;
		Bitmap bitmap = clock(id);
		assertEquals((int) (120 * app.getResources().getDisplayMetrics().density + 0.5f), bitmap.getWidth());
		if (hourangle >= 10)
			assertTrue(hourRingAlpha(bitmap, hourangle / 2) > 200);
		int faint = hourRingAlpha(bitmap, (hourangle + 360) / 2);
		assertTrue("faint ring " + faint, faint > 50 && faint < 160);

		Robolectric.buildService(WidgetRefreshService.class).create();
		send(new Intent(Intent.ACTION_TIME_TICK));
		assertNotSame(bitmap, clock(id));

		widgets.getViewFor(id).findViewById(R.id.alarmwidgetclockimageview).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(MainActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		// The system forgets the id, then tells the provider.
		((Map<?, ?>) ReflectionHelpers.getField(widgets, "widgetInfos")).remove(id);
		deliver(AlarmClockWidget.class, AppWidgetManager.ACTION_APPWIDGET_DELETED, id);
		assertEquals(WidgetRefreshService.class.getName(),
				shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}
}
