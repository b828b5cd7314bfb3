/*
 * Home-screen widget whose buttons open the app's main screen or the creation screen for an alarm,
 * timer, schedule or location entry. updateAppWidget binds each button to a broadcast carrying one
 * of the action strings below, and onReceive turns that action into an activity launch. The
 * location path first checks that Google Play services are available and shows a toast when they
 * are not. Every received broadcast ends by refreshing all instances of this widget, rebuilding
 * the views if none are stored yet.
 */
package com.zentarel.alarm.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.zentarel.alarm.R;
import com.zentarel.alarm.fragment.MainActivity;

public class AlarmCreateWidget extends AppWidgetProvider{

	/**
	 * Static, so shared by every instance and every receiver object; set only by updateAppWidget.
	 */
	private static RemoteViews remoteViews;
	/**
	 * These action strings must match the intents in updateAppWidget or taps are ignored.
	 */
	private static String CreateAlarmAction="com.zentarel.alarm.widget.createalarm";
	private static String CreateTimerAction="com.zentarel.alarm.widget.createtimer";
	private static String CreateScheduleAction="com.zentarel.alarm.widget.createschedule";
	private static String CreateMainAction="com.zentarel.alarm.widget.mian";
	private static String CreateLocationAction="com.zentarel.alarm.widget.createlocation";
	/**
	 * Reset on each onReceive so checkgoogleservice has a context; it holds the context of the
	 * latest broadcast.
	 */
	private Context mContext;

	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
		mContext=context;
		// Each branch launches with FLAG_ACTIVITY_NEW_TASK because a receiver context has no
		// activity task to join.
		if(intent.getAction().equals(CreateMainAction))
		{
			Intent alarmlistintent=new Intent();
			alarmlistintent.setAction("com.zentarel.alarm.gotomain");
			alarmlistintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			alarmlistintent.setClass(context, MainActivity.class);
			context.startActivity(alarmlistintent);
		}
		else if(intent.getAction().equals(CreateAlarmAction))
		{
			Intent alarmlistintent=new Intent();
			alarmlistintent.setAction("com.zentarel.alarm.gotoalarm");
			alarmlistintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// The alarm, timer and schedule branches all open WidgetCreateActivity and differ only
			// in the action set on the launch intent.
			alarmlistintent.setClass(context, WidgetCreateActivity.class);
			context.startActivity(alarmlistintent);
		}
		else if(intent.getAction().equals(CreateTimerAction))
		{
			Intent alarmlistintent=new Intent();
			alarmlistintent.setAction("com.zentarel.alarm.gototimer");
			alarmlistintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			alarmlistintent.setClass(context, WidgetCreateActivity.class);
			context.startActivity(alarmlistintent);
		}
		else if(intent.getAction().equals(CreateScheduleAction))
		{
			Intent alarmlistintent=new Intent();
			alarmlistintent.setAction("com.zentarel.alarm.gotoevent");
			alarmlistintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			alarmlistintent.setClass(context, WidgetCreateActivity.class);
			context.startActivity(alarmlistintent);
		}
		else if(intent.getAction().equals(CreateLocationAction))
		{
			Intent locationlistintent=new Intent();
			locationlistintent.setAction("com.zentarel.alarm.gotolocation");
			locationlistintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			locationlistintent.setClass(context, WidgetCreateActivity.class);
			// Without available Play services no activity starts; a short toast shows the
			// location_widget_notice string instead.
			if(checkgoogleservice())
				context.startActivity(locationlistintent);
			else
				Toast.makeText(context, context.getResources().getString(R.string.location_widget_notice), Toast.LENGTH_SHORT).show();
		}
		// When absent, views are rebuilt through updateAppWidget so the click bindings are present.
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		int[] appIds = appWidgetManager.getAppWidgetIds(new ComponentName(context,
				AlarmCreateWidget.class));
		if(remoteViews==null)
			onUpdate(context, appWidgetManager, appIds);
		else
			appWidgetManager.updateAppWidget(appIds, remoteViews);
	}

	/**
	 * True only when isGooglePlayServicesAvailable reports SUCCESS; any other code, or a thrown
	 * exception, gives false. It reads mContext, so it depends on onReceive having set it.
	 */
	private boolean checkgoogleservice()
	{
		boolean feedback=false;
		try {			
			int connectionResult = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mContext);	
			if(connectionResult == ConnectionResult.SUCCESS)
			{						
				feedback=true;			
			}
		} catch (Exception ex) {
			feedback=false;
		}
		return feedback;
	}



	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		// Rebuilds each given widget id in turn; an empty array leaves remoteViews untouched.
		final int N = appWidgetIds.length;
		for (int i = 0; i < N; i++) {
			int appWidgetId = appWidgetIds[i];
			updateAppWidget(context, appWidgetManager, appWidgetId);
		}
	}

	public void updateAppWidget(Context context,
			AppWidgetManager appWidgetManager, int appWidgetId) {
		remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_create);
		Intent mainintent=new Intent(CreateMainAction);
		// All five PendingIntents use request code 0 but carry different actions, so the system
		// keeps them apart; giving two the same action would make them one PendingIntent.
		PendingIntent pendmainintent=PendingIntent.getBroadcast(context, 0, mainintent, 0);
		Intent alarmintent=new Intent(CreateAlarmAction);
		PendingIntent pendalarmintent=PendingIntent.getBroadcast(context, 0, alarmintent, 0);
		Intent timerintent=new Intent(CreateTimerAction);
		PendingIntent pendtimerintent=PendingIntent.getBroadcast(context, 0, timerintent, 0);
		Intent scheduleintent=new Intent(CreateScheduleAction);
		PendingIntent pendscheduleintent=PendingIntent.getBroadcast(context, 0, scheduleintent, 0);
		Intent locationintent=new Intent(CreateLocationAction);
		PendingIntent pendlocationintent=PendingIntent.getBroadcast(context, 0, locationintent, 0);
		remoteViews.setOnClickPendingIntent(R.id.widgetcreatemainimage, pendmainintent);
		remoteViews.setOnClickPendingIntent(R.id.widgetcreatealarmimagebtn, pendalarmintent);
		remoteViews.setOnClickPendingIntent(R.id.widgetcreatetimerimagebtn, pendtimerintent);
		remoteViews.setOnClickPendingIntent(R.id.widgetcreateschedulebtn, pendscheduleintent);
		remoteViews.setOnClickPendingIntent(R.id.widgetcreatemainimage, pendmainintent);
		remoteViews.setOnClickPendingIntent(R.id.widgetcreatelocationimagebtn, pendlocationintent);
		// Each id gets its own newly built RemoteViews, and the static field is left holding the
		// one for the last id.
		appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
	}
}
