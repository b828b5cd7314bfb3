/*
 * Widget provider plus static helpers that draw time text into bitmaps using the bundled Roboto
 * Thin font and a grey drop shadow. Every broadcast pushes the cached remoteViews to all of this
 * provider's widgets when it is set and then runs onUpdate, and update broadcasts also start
 * NapBgService.
 */
package com.zentarel.alarm;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.RemoteViews;

import java.text.SimpleDateFormat;

public class AlarmWidgetProvider extends AppWidgetProvider {


	/**
	 * Shared formats for the full date and time, hour and minute, hour alone and minute alone.
	 */
	public static SimpleDateFormat formatter1 = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm");
	public static SimpleDateFormat formatter2 = new SimpleDateFormat("HH:mm");
	public static SimpleDateFormat formatter5 = new SimpleDateFormat("HH");
	public static SimpleDateFormat formatter6 = new SimpleDateFormat("mm");

	/**
	 * Static so it outlives provider instances, which are created anew for each broadcast.
	 */
	private static RemoteViews remoteViews;

	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);

		// 自动更新的Action
		if (intent.getAction().equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE)) {
			Intent bgintent = new Intent();
			bgintent.setClass(context, NapBgService.class);
			bgintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startService(bgintent);
		}
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		int[] appIds = appWidgetManager.getAppWidgetIds(new ComponentName(
				context, AlarmWidgetProvider.class));
		if (remoteViews != null) {
			appWidgetManager.updateAppWidget(appIds, remoteViews);
		}
		// For update broadcasts super.onReceive has already called onUpdate, so this runs it a
		// second time.
		onUpdate(context, appWidgetManager, appIds);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {

		final int N = appWidgetIds.length;
		for (int i = 0; i < N; i++) {
			int appWidgetId = appWidgetIds[i];
			updateAppWidget(context, appWidgetManager, appWidgetId);
		}
	}

	public void updateAppWidget(Context context,
			AppWidgetManager appWidgetManager, int appWidgetId) {

		DisplayMetrics dm = new DisplayMetrics();
		((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay().getMetrics(dm);

	}

	// 创建一个Bitmap，并在上面绘制时间文字
	public static Bitmap getbitmaptext(String time, int width, Context context) {
		// The bitmap is width/6 by width/12 with the text centred in it: width 720 gives 120 by 60
		// with size 36 text at x 60, its baseline shifted so the middle of the glyphs sits at y
		// 30.
		Bitmap myBitmap = Bitmap.createBitmap(width / 6, width / 12,
				Bitmap.Config.ARGB_4444);
		Canvas myCanvas = new Canvas(myBitmap);
		Paint paint = new Paint();
		paint.setShadowLayer(3, 0, 3, Color.argb(255, 119, 119, 119));
		Typeface clock = Typeface.createFromAsset(context.getAssets(),
				"fonts/Roboto-Thin.ttf");
		paint.setAntiAlias(true);
		paint.setSubpixelText(true);
		paint.setTypeface(clock);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.WHITE);
		paint.setTextSize(width / 20);
		paint.setTextAlign(Paint.Align.CENTER);
		Paint.FontMetrics weekfont = paint.getFontMetrics();
		myCanvas.drawText(time, width / 12,
				(width / 24) - (weekfont.ascent + weekfont.descent) / 2, paint);
		return myBitmap;
	}

	// 创建一个Bitmap，并在上面绘制小时和分钟
	public static Bitmap getbitmaptimetext(int width, String hour,
			String minute, Context context) {
		// For width 720: a 360 by 240 bitmap, with the minute text at size 180, right-aligned to
		// end at x 240 on baseline y 216.
		int mywidth = width / 2;
		int myheight = mywidth * 2 / 3;
		Bitmap myBitmap = Bitmap.createBitmap(mywidth, mywidth * 2 / 3,
				Bitmap.Config.ARGB_4444);
		Canvas myCanvas = new Canvas(myBitmap);
		Paint paint = new Paint();
		Typeface clock = Typeface.createFromAsset(context.getAssets(),
				"fonts/Roboto-Thin.ttf");
		paint.setShadowLayer(3, 0, 3, Color.argb(255, 119, 119, 119));
		paint.setAntiAlias(true);
		paint.setSubpixelText(true);
		paint.setTypeface(clock);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.WHITE);
		paint.setTextSize(mywidth / 2);
		paint.setTextAlign(Paint.Align.RIGHT);
		Paint.FontMetrics min_fontMetrics = paint.getFontMetrics();
		// ascent is negative, so ascent + bottom is a negative offset taken from the large minute
		// font; because it is computed before the size changes, it lifts the hour baseline above
		// the minute baseline.
		float min_ascent = min_fontMetrics.ascent
				+ min_fontMetrics.bottom;
		int min_x = mywidth * 2 / 3;
		int min_y = myheight * 9 / 10;
		myCanvas.drawText(minute, min_x, min_y, paint);
		// The hour is drawn at a fifth of the bitmap width, left-aligned from where the minutes
		// end, so it sits to their right.
		paint.setTextSize(mywidth / 5);
		paint.setTextAlign(Paint.Align.LEFT);
		paint.getFontMetrics();
		myCanvas.drawText(hour, min_x, min_y + min_ascent, paint);
		return myBitmap;

	}

}
