/*
 * On any broadcast, starts NapBgService with intentflag 5 and keyid 1, the same request the alarm
 * close paths send.
 */
package com.zentarel.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ClearDelayAlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		Intent startservice = new Intent(context, NapBgService.class);
		startservice.putExtra("intentflag", "5");
		startservice.putExtra("keyid", "1");
		context.startService(startservice);

	}

}
