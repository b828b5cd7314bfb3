/*
 * Home-screen widget that draws the current time as two arcs into a bitmap: an inner ring for the
 * hour and an outer ring for the minute. onReceive handles every broadcast. It keeps
 * WidgetRefreshService running while a clock widget exists and starts NapBgService on update
 * broadcasts. On the widget's own tap action it opens MainActivity. It then redraws every instance
 * through onUpdate, which rebuilds the shared views with a fresh bitmap and a tap binding that
 * broadcasts that tap action back here.
 */
package com.zentarel.alarm.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.widget.RemoteViews;

import com.zentarel.alarm.NapBgService;
import com.zentarel.alarm.R;
import com.zentarel.alarm.fragment.MainActivity;

import java.util.Calendar;

public class AlarmClockWidget extends AppWidgetProvider{
	
	/**
	 * Shared across calls; updateAppWidget replaces it on every redraw, so it holds the views
	 * built most recently.
	 */
	private static RemoteViews remoteViews;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Every broadcast, not only updates, restarts the refresh service while a clock widget is
		// left; onDeleted, run by super.onReceive, stops it when the last one goes.
		super.onReceive(context, intent);
		Intent reintent=new Intent();
		reintent.setClass(context, WidgetRefreshService.class);
		if(AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, AlarmClockWidget.class)).length>0)
			context.startService(reintent);
		if(intent.getAction().equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE))
		{
			Intent bgintent=new Intent();
			bgintent.setClass(context, NapBgService.class);
			// FLAG_ACTIVITY_NEW_TASK is an activity-launch flag; it changes nothing for
			// startService.
			bgintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startService(bgintent);
		}
		// Built only when null so the push below has views to send before onUpdate rebuilds them
		// per id.
		if(remoteViews==null)
			remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_clock);
		if(intent.getAction().equals("com.zentarel.alarm.widget.gotomain"))
		{
			Intent gotointent=new Intent();
			gotointent.setClass(context, MainActivity.class);
			gotointent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// A receiver context has no activity task, so the launch needs FLAG_ACTIVITY_NEW_TASK.
			context.startActivity(gotointent);
		}
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		int[] appIds = appWidgetManager.getAppWidgetIds(new ComponentName(context,
				AlarmClockWidget.class));
		// Pushes the previously built views to all instances; onUpdate then replaces each with a
		// freshly drawn clock.
		appWidgetManager.updateAppWidget(appIds, remoteViews);
		onUpdate(context, appWidgetManager, appIds);
	}
	
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);
		// Runs only when no clock widget is left.
		if(AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, AlarmClockWidget.class)).length==0)
		{
			Intent intent=new Intent();
			intent.setClass(context, WidgetRefreshService.class);
			context.stopService(intent);
		}
	}
	
	/**
	 * Redraws each given widget id in turn; an empty array does nothing.
	 */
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
		remoteViews = new RemoteViews(context.getPackageName(),
				R.layout.widget_clock);
		// Converts 120 dp to pixels, rounding to nearest; at density 2.0, width is (int)(240.5) =
		// 240.
		float scale=context.getResources().getDisplayMetrics().density;
		int width=(int)(120*scale+0.5f);
		Calendar calendar=Calendar.getInstance();
		// The bitmap shows the time read at this call and changes only when the widget is redrawn.
		remoteViews.setImageViewBitmap(R.id.alarmwidgetclockimageview, getbitmaptimetext(width,calendar.get(Calendar.HOUR_OF_DAY),calendar.get(Calendar.MINUTE),context));
		Intent gotomainintent=new Intent("com.zentarel.alarm.widget.gotomain");
		// Each instance gets an equal broadcast PendingIntent, with the same action and request
		// code 0; onReceive answers it by opening MainActivity.
		PendingIntent gotomainpending=PendingIntent.getBroadcast(context, 0, gotomainintent, 0);
		remoteViews.setOnClickPendingIntent(R.id.alarmwidgetclockimageview, gotomainpending);
		appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
	}
	
	public static Bitmap getbitmaptimetext(int width,int hour,int minute,Context context)
	{
		float mywidth=width;
		float myheight=width;
		Bitmap myBitmap = Bitmap.createBitmap((int)mywidth, (int)mywidth,Bitmap.Config.ARGB_4444);

		Canvas myCanvas = new Canvas(myBitmap);
		Paint paint = new Paint();
		float paintwidth=mywidth/65;
		paint.setAntiAlias(true);
		paint.setSubpixelText(true);
		// The minute ring is inset by width/35 and the hour ring by width/8, so the hour ring sits
		// inside; at 240 px the insets are about 6.9 and 30.
		float minrange=mywidth/35;
		float hourrange=mywidth/8;
		paint.setStyle(Paint.Style.STROKE);
		paint.setARGB(255, 255, 255, 255);
		paint.setStrokeWidth(paintwidth);
		paint.setStyle(Paint.Style.STROKE);
		paint.setARGB(255, 255, 255, 255);

		//draw hour
		paint.setStyle(Paint.Style.STROKE);
		paintwidth=mywidth/35;
		paint.setStrokeWidth(paintwidth);
		// 30 degrees per hour plus half a degree per minute; minute/2 is integer division, so at
		// 14:45 the angle is 2*30 + 22 = 82.
		float hourangle=(hour%12)*30+minute/2;

		RectF hourrectf=new RectF(hourrange,hourrange,mywidth-hourrange,myheight-hourrange);
		paint.setARGB(99, 255, 255, 255);
		// A faint ring at alpha 99 is drawn first as the track, then the elapsed arc in opaque
		// white; -90 starts both at twelve o'clock.
		myCanvas.drawArc(hourrectf, -90, 360, false, paint);
		paint.setARGB(255, 255, 255, 255);
		myCanvas.drawArc(hourrectf, -90, hourangle, false, paint);

		//draw minute
		paintwidth=mywidth/35;
		paint.setStrokeWidth(paintwidth);
		paint.setStyle(Paint.Style.STROKE);
		// 6 degrees per minute, so 45 minutes gives 270; at minute 0 only the faint track shows.
		float minuteangle=minute*6;
		RectF minrectf=new RectF(minrange,minrange,mywidth-minrange,myheight-minrange);
		paint.setARGB(99, 255, 255, 255);
		myCanvas.drawArc(minrectf, -90, 360, false, paint);
		paint.setARGB(255, 255, 255, 255);
		myCanvas.drawArc(minrectf, -90, minuteangle, false, paint);
		return myBitmap;
	}

}
