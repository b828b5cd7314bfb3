/*
 * Turns the "com.zentarel.alarm.eventmsn" broadcast into a notification that reports a sent
 * message, taking the recipient name and the content from the intent extras. onReceive stores the
 * context and the NotificationManager in fields before it calls showmsnnotif, which relies on
 * both.
 */
package com.zentarel.alarm.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;

import com.zentarel.alarm.R;

public class MsnSendReceiver extends BroadcastReceiver {
	private NotificationManager nm;
	private Context ncontext;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Broadcasts with any other action are ignored.
		if (intent.getAction().equals("com.zentarel.alarm.eventmsn")) {
			nm = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			ncontext = context;
			showmsnnotif(intent);
		}
	}

	private void showmsnnotif(Intent intent) {
		String name = intent.getStringExtra("msnpeople");
		String content = intent.getStringExtra("content");
		Resources res = ncontext.getResources();
		Notification.Builder builder = new Notification.Builder(ncontext);
		// If the "msnpeople" extra is absent, string concatenation appends the text "null" to the
		// title.
		builder.setContentTitle(ncontext.getString(R.string.sendmsndonetitle)
				+ name);
		builder.setContentText(content);
		builder.setLargeIcon(BitmapFactory.decodeResource(res,
				R.drawable.notif_ic_event));
		Notification msnnotif = builder.build();
		msnnotif.flags = Notification.FLAG_AUTO_CANCEL;
		msnnotif.icon = R.drawable.status_ic_event;
		// The id is fixed at 5555, so each new report replaces the previous one.
		nm.notify(5555, msnnotif);
	}

}
