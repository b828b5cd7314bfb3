/*
 * Shows a dimmed, full-screen, non-interactive screensaver with a clock: a bitmap of an outer ring
 * and hour and minute arcs, with the time as "HH:mm" text below it. When the dream is attached, it
 * measures the screen width, which sizes both the bitmap and the text. It then builds the views
 * and registers a receiver for a custom action. Finally it schedules a repeating alarm that
 * broadcasts that action every minute, and each broadcast redraws the bitmap and text. On destroy
 * it unregisters the receiver and cancels the alarm.
 */
package com.zentarel.alarm.ScreenWidget;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.service.dreams.DreamService;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
public class AlarmoneScreenLock extends DreamService {

	/**
	 * Created in getClockView and updated by refreshview, so a broadcast must not arrive before
	 * the content view is built.
	 */
	private ImageView clockview;
	private TextView timetext;
	/**
	 * Screen width in pixels, read once when attached; the bitmap is two fifths of it and the text
	 * size is a fortieth of it.
	 */
	private int width;
	private AlarmManager Widget_Alarm_Manager;

	/**
	 * Any exception thrown while handling the broadcast is swallowed, so a failed refresh leaves
	 * the previous clock on screen.
	 */
	protected BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent)
		{

			try
			{
				if (intent.getAction().equals(
						"com.zentarel.alarm.widgettimechange1"))
				{
					refreshview();

				}

			} catch (Exception e)
			{

			}
		}
	};

	@Override
	public void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		// Non-interactive means a touch ends the dream, and not bright means the screen stays
		// dimmed while it shows.
		setInteractive(false);
		setFullscreen(true);
		setScreenBright(false);
		DisplayMetrics dm = new DisplayMetrics();
		((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;

		// The views must exist before the receiver is registered and the first broadcast is sent,
		// because refreshview dereferences clockview and timetext.
		setContentView(getClockView());

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.zentarel.alarm.widgettimechange1");
		registerReceiver(broadcastReceiver, filter);

		// refresh the clock at the start of every minute
		Intent widgetintent = new Intent("com.zentarel.alarm.widgettimechange1");
		// Request code 9599 and the action string identify this PendingIntent; onDestroy rebuilds
		// one with the same values to cancel the alarm.
		PendingIntent widgetpendingintent = PendingIntent.getBroadcast(this,
				9599, widgetintent, PendingIntent.FLAG_CANCEL_CURRENT);
		Widget_Alarm_Manager = (AlarmManager) getSystemService(ALARM_SERVICE);
		// Sends one broadcast right away so the clock refreshes without waiting for the first
		// alarm.
		sendBroadcast(widgetintent);
		Calendar widgetcalendar = Calendar.getInstance();
		// Zeroing seconds and milliseconds puts the first trigger at the start of the current
		// minute, so later triggers fall on minute boundaries; 60000 ms is the repeat interval.
		widgetcalendar.set(Calendar.SECOND, 0);
		widgetcalendar.set(Calendar.MILLISECOND, 0);
		Widget_Alarm_Manager.setRepeating(AlarmManager.RTC, widgetcalendar
				.getTimeInMillis(), 1000 * 60, widgetpendingintent);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		try
		{
			// Each step is inside the try, so if unregistering throws, the alarm cancel after it
			// is skipped.
			unregisterReceiver(broadcastReceiver);
			Intent widgetintent = new Intent(
					"com.zentarel.alarm.widgettimechange1");
			PendingIntent widgetpendingintent = PendingIntent.getBroadcast(
					this, 9599, widgetintent, PendingIntent.FLAG_CANCEL_CURRENT);
			Widget_Alarm_Manager.cancel(widgetpendingintent);
		} catch (Exception e)
		{

		}
	}

	private View getClockView()
	{
		LinearLayout bglayout = new LinearLayout(this);
		bglayout.setBackgroundColor(Color.BLACK);
		bglayout.setGravity(Gravity.CENTER);
		clockview = new ImageView(this);

		clockview.setImageBitmap(getclockbitmap());
		bglayout.removeAllViews();
		bglayout.addView(clockview);
		bglayout.setOrientation(LinearLayout.VERTICAL);

		timetext = new TextView(this);
		timetext.setPadding(0, 10, 0, 0);
		Typeface tf = Typeface.createFromAsset(this.getAssets(),
				"fonts/Roboto-Thin.ttf");
		timetext.setTypeface(tf);
		timetext.setGravity(Gravity.CENTER);

		Calendar calendar = Calendar.getInstance();
		Date date = calendar.getTime();
		SimpleDateFormat df = new SimpleDateFormat("HH:mm");
		timetext.setText(df.format(date));
		timetext.setTextColor(Color.WHITE);
		// The size is taken in scaled pixels; for example, a width of 1080 gives 27.
		timetext.setTextSize(width / 40);
		bglayout.addView(timetext);
		return bglayout;
	}

	private void refreshview()
	{
		clockview.setImageBitmap(getclockbitmap());
		Calendar calendar = Calendar.getInstance();
		Date date = calendar.getTime();
		SimpleDateFormat df = new SimpleDateFormat("HH:mm");
		timetext.setText(df.format(date));
	}

	private Bitmap getclockbitmap()
	{
		Calendar calendar = Calendar.getInstance();
		// Passes the 24-hour hour; the drawing code reduces it modulo 12.
		return getbitmaptimetext(width, calendar.get(Calendar.HOUR_OF_DAY),
				calendar.get(Calendar.MINUTE), this);

	}

	// draws an outer ring plus hour and minute progress arcs
	private Bitmap getbitmaptimetext(int width, int hour, int minute,
			Context context)
	{

		// Integer division happens before the float conversion; a width of 1080 gives a 432-pixel
		// square bitmap.
		float mywidth = (width * 2 / 5);
		float myheight = (width * 2 / 5);
		Bitmap myBitmap = Bitmap.createBitmap((int) mywidth, (int) mywidth,
				Bitmap.Config.ARGB_4444);
		Canvas myCanvas = new Canvas(myBitmap);
		Paint paint = new Paint();

		float paintwidth = mywidth / 55;

		paint.setAntiAlias(true);
		paint.setSubpixelText(true);

		// These insets place the three arcs inside one another; for 432, the outer ring sits 28.8
		// in, the minute arc 54 in and the hour arc 86.4 in.
		float rangewidth = mywidth / 15;
		float minrange = mywidth / 8;
		float hourrange = mywidth / 5;

		paint.setStyle(Paint.Style.STROKE);

		paint.setARGB(255, 255, 255, 255);

		paint.setStrokeWidth(paintwidth);
		paint.setStyle(Paint.Style.STROKE);

		RectF minbgrectf = new RectF(rangewidth, rangewidth, mywidth
				- rangewidth, myheight - rangewidth);
		// Starting at -90 degrees puts the start at twelve o'clock, and a 360-degree sweep draws
		// the full background ring.
		myCanvas.drawArc(minbgrectf, -90, 360, false, paint);

		paint.setARGB(255, 255, 255, 255);
		paint.setStyle(Paint.Style.STROKE);
		paintwidth = mywidth / 35;
		paint.setStrokeWidth(paintwidth);

		// Each hour is 30 degrees, and minute / 2 is integer division that adds up to 29 more; for
		// 14:45, that is 2 * 30 + 22 = 82 degrees.
		float hourangle = (hour % 12) * 30 + minute / 2;
		RectF hourrectf = new RectF(hourrange, hourrange, mywidth - hourrange,
				myheight - hourrange);
		myCanvas.drawArc(hourrectf, -90, hourangle, false, paint);

		paintwidth = mywidth / 45;
		paint.setStrokeWidth(paintwidth);
		paint.setStyle(Paint.Style.STROKE);

		// Each minute is 6 degrees, so 45 minutes sweeps 270 degrees clockwise from the top.
		float minuteangle = 6 * minute;

		RectF minrectf = new RectF(minrange, minrange, mywidth - minrange,
				myheight - minrange);
		myCanvas.drawArc(minrectf, -90, minuteangle, false, paint);

		return myBitmap;

	}

}
