package com.zentarel.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handles three notification actions. For cancel alarm, delete alarm and delete nap, it starts
 * NapBgService with intentflag "5" and keyid "1", then rebroadcasts a matching "...main" action.
 */
public class AlarmNotifReceiver extends BroadcastReceiver {

	/**
	 * Holds the action of the latest broadcast and is read only within onReceive.
	 */
	private String NotifAction = "";

	@Override
	public void onReceive(Context context, Intent intent) {

		NotifAction = intent.getAction();

		Intent resumemainintent = new Intent();

		// The new-task flag is set on an intent that is sent as a broadcast, not used to start an
		// activity.
		resumemainintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		if (NotifAction.equals("com.zentarel.alarm.cancelalarm")) {

			Intent startservice = new Intent(context, NapBgService.class);
			startservice.putExtra("intentflag", "5");
			startservice.putExtra("keyid", "1");
			context.startService(startservice);

			resumemainintent.setAction("com.zentarel.alarm.cancelalarmmain");

		} else if (NotifAction.equals("com.zentarel.alarm.deletealarm")) {

			Intent startservice = new Intent(context, NapBgService.class);
			startservice.putExtra("intentflag", "5");
			startservice.putExtra("keyid", "1");
			context.startService(startservice);

			resumemainintent.setAction("com.zentarel.alarm.deletealarmmain");

		}

		else if (NotifAction.equals("com.zentarel.alarm.deletenap")) {

			Intent startservice = new Intent(context, NapBgService.class);
			startservice.putExtra("intentflag", "5");
			startservice.putExtra("keyid", "1");
			context.startService(startservice);

			resumemainintent.setAction("com.zentarel.alarm.deletenapmain");

		}

		// Runs for every received broadcast, so an action not matched above still sends an intent
		// with no action set.
		context.sendBroadcast(resumemainintent);

	}
}
