/*
 * Home-screen widget with the same kinds of create buttons as AlarmCreateWidget, under its own
 * action strings, plus a list filled by InstantTaskWidgetService. onReceive sends button and
 * list-row taps to MainActivity or WidgetCreateActivity. On the app's refresh broadcast it tells
 * each instance that its list data changed. It then always rebuilds every instance through
 * onUpdate, which rebinds the buttons, the list adapter and the row-tap template.
 */
package com.zentarel.alarm.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.zentarel.alarm.R;
import com.zentarel.alarm.fragment.MainActivity;

public class InatantAlarmShowWidget extends AppWidgetProvider{

	private static RemoteViews remoteViews;
	/**
	 * The trailing 1 keeps these actions unequal to AlarmCreateWidget's, so taps on that widget
	 * don't match these branches.
	 */
	private static String CreateAlarmAction="com.zentarel.alarm.widget.createalarm1";
	private static String CreateTimerAction="com.zentarel.alarm.widget.createtimer1";
	private static String CreateScheduleAction="com.zentarel.alarm.widget.createschedule1";
	private static String CreateMainAction="com.zentarel.alarm.widget.mian1";
	private static String ListItemAction="com.zentarel.alarm.listwidget.click";
	public static String LIST_ITEM_EXTRA="com.zentarel.alarm.listwidget.click.item_extra";


	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
		if(intent.getAction().equals(CreateMainAction))
		{
			// Each launch sets FLAG_ACTIVITY_NEW_TASK because a receiver context has no activity
			// task to join.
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

		else if(intent.getAction().equals(ListItemAction))
		{
			// Any row tap opens MainActivity the same way the main button does; which row was
			// tapped is not read here.
			Intent alarmlistintent=new Intent();
			alarmlistintent.setAction("com.zentarel.alarm.gotomain");
			alarmlistintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			alarmlistintent.setClass(context, MainActivity.class);
			context.startActivity(alarmlistintent);
		}
		// Created when null, though onUpdate below rebuilds the views for each instance anyway.
		if(remoteViews==null)
			remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_createandshowalarm_layout);
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		int[] appIds = appWidgetManager.getAppWidgetIds(new ComponentName(context,
				InatantAlarmShowWidget.class));
		// The refresh action makes each instance's list reload its data from the remote adapter
		// before the rebuild below.
		if(intent.getAction().equals("com.zentarel.alarm.main.refresh"))
		{
			for(int i=0;i<appIds.length;i++)
			{
				appWidgetManager.notifyAppWidgetViewDataChanged(appIds[i],R.id.eventtasklist);
			}
		}
		// Runs for every broadcast, so each tap or refresh also rebinds all instances.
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
		remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_createandshowalarm_layout);
		Intent mainintent=new Intent(CreateMainAction);
		PendingIntent pendmainintent=PendingIntent.getBroadcast(context, 0, mainintent, 0);
		Intent alarmintent=new Intent(CreateAlarmAction);
		PendingIntent pendalarmintent=PendingIntent.getBroadcast(context, 0, alarmintent, 0);
		Intent timerintent=new Intent(CreateTimerAction);
		PendingIntent pendtimerintent=PendingIntent.getBroadcast(context, 0, timerintent, 0);
		Intent scheduleintent=new Intent(CreateScheduleAction);
		PendingIntent pendscheduleintent=PendingIntent.getBroadcast(context, 0, scheduleintent, 0);
		remoteViews.setOnClickPendingIntent(R.id.widgetcreatemainimage, pendmainintent);
		remoteViews.setOnClickPendingIntent(R.id.widgetcreatealarmimagebtn, pendalarmintent);
		remoteViews.setOnClickPendingIntent(R.id.widgetcreatetimerimagebtn, pendtimerintent);
		remoteViews.setOnClickPendingIntent(R.id.widgetcreateschedulebtn, pendscheduleintent);
		Intent taskintent=new Intent(context,InstantTaskWidgetService.class);
		// The list's rows come from InstantTaskWidgetService through a remote adapter.
		remoteViews.setRemoteAdapter(R.id.eventtasklist, taskintent);
		Intent listintent=new Intent();
		listintent.setAction(ListItemAction);
		// Extras don't make PendingIntents unequal, so all instances share one;
		// FLAG_UPDATE_CURRENT overwrites this extra, leaving the id of the most recently updated
		// instance.
		listintent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		PendingIntent listpendingintent=PendingIntent.getBroadcast(context, 0, listintent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		// Each row's fill-in intent merges into this template, so a row tap broadcasts
		// ListItemAction back to onReceive.
		remoteViews.setPendingIntentTemplate(R.id.eventtasklist, listpendingintent);
		appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
	}

}
