/*
 * Posts and cancels the app's alarm notifications through NotificationManager, giving each kind of
 * entry its own id by adding a fixed number to the alarm id. The overdue-close prompt uses 400+id,
 * the missed-alarm entry uses 600+id, the nap entries use 800+id and 900+id, and one entry has the
 * fixed id 199. cancelserver also starts NapBgService with intentflag "7".
 */
package com.zentarel.alarm;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.widget.RemoteViews;

import com.zentarel.alarm.fragment.MainActivity;

@SuppressLint("NewApi")
public class AlarmNotif {

	private NotificationManager nm;
	private Context ncontext;

	public AlarmNotif(int key, Context context) {

		this.ncontext = context;
		nm = (NotificationManager) this.ncontext
				.getSystemService(Context.NOTIFICATION_SERVICE);

	}

	/**
	 * Cancels notification 199, then starts NapBgService with intentflag "7"; what that flag does
	 * is up to the service.
	 */
	public void cancelserver() {

		nm.cancel(199);
		Intent cancelintent = new Intent();
		cancelintent.setClass(this.ncontext, NapBgService.class);
		cancelintent.putExtra("intentflag", "7");
		this.ncontext.startService(cancelintent);

	}

	/**
	 * Removes both entries kept for one alarm; for example, id 3 cancels 203 and 403.
	 */
	public void missnotice(int id) {
		nm.cancel(200 + id);
		nm.cancel(400 + id);

	}

	// 显示一个关闭因为超时未关闭的闹钟
	public void showclosedelay(int id) {

		// Tapping the prompt broadcasts to AlarmReceiver with message "closedealyalarm" and the id
		// as a String, so the receiver has to read it as a string extra.
		Intent closedelayintent = new Intent(
				"com.zentarel.alarm.raingreceiver");
		closedelayintent.putExtra("message", "closedealyalarm");
		closedelayintent.putExtra("id", "" + id);
		closedelayintent.setClass(this.ncontext, AlarmReceiver.class);

		Resources res = this.ncontext.getResources();
		Notification.Builder builder = new Notification.Builder(this.ncontext);
		builder.setContentTitle(
				this.ncontext.getString(R.string.cleanalarmringnotice))
				.setContentText(
						this.ncontext
								.getString(R.string.cleanalarmringnotice2))
				.setWhen(0);

		builder.setLargeIcon(BitmapFactory.decodeResource(res,
				R.drawable.notif_ic_alarm));

		// The request code follows the alarm id, so each alarm's close prompt keeps its own
		// intent; FLAG_CANCEL_CURRENT only replaces a prompt for the same alarm.
		PendingIntent pendintent = PendingIntent.getBroadcast(this.ncontext,
				400 + id, closedelayintent, PendingIntent.FLAG_CANCEL_CURRENT);

		Notification n = builder.build();
		n.contentIntent = pendintent;

		n.iconLevel = 0;
		// Assigning FLAG_NO_CLEAR replaces the builder's flags, so a clear-all leaves the prompt
		// in place and only missnotice removes it.
		n.flags = Notification.FLAG_NO_CLEAR;

		n.icon = R.drawable.status_ic_alarm;

		nm.notify(400 + id, n);

	}

	/**
	 * colorflag picks one of the eight backgrounds and must be 0 to 7, or the array lookup throws;
	 * for example, 2 gives the blue background.
	 */
	public void missalarm(int id, int colorflag) {

		Notification notification;

		Intent closedelayintent = new Intent();
		closedelayintent.putExtra("message", "closedealyalarm");
		closedelayintent.putExtra("id", "" + id);
		closedelayintent.setClass(this.ncontext, MainActivity.class);

		notification = new Notification();
		notification.contentView = new RemoteViews(
				this.ncontext.getPackageName(), R.layout.statusbar);

		int[] bgresid = new int[] { R.drawable.statusbar_bg_green,
				R.drawable.statusbar_bg_green2, R.drawable.status_bg_blue,
				R.drawable.status_bg_gold, R.drawable.status_bg_red,
				R.drawable.status_bg_orange, R.drawable.status_bg_purple,
				R.drawable.status_bg_white };

		notification.contentView.setImageViewResource(R.id.bgimageview,
				bgresid[colorflag]);
		notification.contentView.setImageViewResource(R.id.icon,
				R.drawable.notif_ic_alarm);
		notification.contentView.setTextViewText(R.id.trackname,
				this.ncontext.getString(R.string.missalarm));
		notification.contentView.setTextViewText(R.id.artistalbum,
				this.ncontext.getString(R.string.missalarm2));
		// Auto-cancel removes the entry when tapped; the tap opens MainActivity with the same
		// message and id extras.
		notification.flags = Notification.FLAG_AUTO_CANCEL;

		notification.icon = R.drawable.status_ic_alarm;

		PendingIntent pendintent = PendingIntent.getActivity(this.ncontext, 600 + id,
				closedelayintent, PendingIntent.FLAG_CANCEL_CURRENT);

		notification.contentIntent = pendintent;

		nm.notify(600 + id, notification);

	}

	public void clearnapalarm(int id) {
		nm.cancel(900 + id);

	}

	public void shownapnotice(int remainminutes) {
	}

	public void clearnapnotice(int id) {
		nm.cancel(800 + id);

	}

}
