/*
 * Rings a nap alarm. onStartCommand stops NapBgService and registers a close receiver. It then
 * calls playmusic, which reads the nap row and starts the looping sound, the vibration and two
 * timers, before putting up a foreground notification and opening NapActivity with the row's
 * content text. Both timers post to a main-thread handler: message 2 every 200 ms raises the
 * player volume, and message 1 every 30 s shuts the service down. The close broadcast, the
 * 30-second timer and a phone call can each end in stopSelf. onDestroy then tears down what
 * playmusic set up, restores the saved stream volume and starts NapBgService again.
 */
package com.zentarel.alarm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Vibrator;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.zentarel.alarm.database.Alarm;

import java.util.Timer;
import java.util.TimerTask;

public class NapNoticeService extends Service {
	private NotificationManager nm;

	private int napid;
	private MediaPlayer alarmMediaPlayer;
	private AudioManager audioManager;
	private Vibrator vibrator;
	private Timer timer;
	private Timer naptimer;
	/**
	 * Current player volume in percent; it stays 0 for the gradual ramp, or playmusic sets it
	 * equal to napvolume.
	 */
	private int napraingpower = 0;
	/**
	 * Target volume in percent from the nap row; 10 is kept only until playmusic overwrites it.
	 */
	private int napvolume = 10;
	private String data = "";
	private boolean isvirable = true;
	/**
	 * Stays true unless napautoclose or napclose runs first; while true, onDestroy sends the
	 * NapActivity close broadcast itself.
	 */
	private boolean exceptionclose = true;
	private TelephonyManager mTelephonyManager;
	private AlarmControl alarmcontrol;
	private Cursor cursor;
	/**
	 * playmusic reads columns by their index in this array, so reordering it changes each index's
	 * meaning: 2 is napvoices (the volume), 5 napdata (the sound URI), 6 napvirable, 7 napcontent.
	 */
	private String[] napvalues = { "_id", "naptime", "napvoices", "nappage",
			"napid", "napdata", "napvirable", "napcontent" };
	private boolean isjianjin;

	/**
	 * Stream volume saved before playback forces the stream to its maximum; onDestroy writes it
	 * back.
	 */
	private int systemvalue = 0;
	private boolean isplayerror = false;
	private String napcontent = "";
	/**
	 * Guards unregisterReceiver in onDestroy, which throws for a receiver that was never
	 * registered, as after a restart with a null intent.
	 */
	private boolean receiverRegistered = false;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The CPU wake lock keeps the device running until onDestroy releases it.
		AlarmWakeLock.acquireCpuWakeLock(this);

		SharedPreferences noticepreference;
		// API 10 and below open the preferences with MODE_PRIVATE; later versions use
		// MODE_MULTI_PROCESS so values written by another process are seen.
		if (Build.VERSION.SDK_INT <= 10) {
			noticepreference = getSharedPreferences(
					"com.zentarel.alarm_preferences", Context.MODE_PRIVATE);
		} else {
			noticepreference = getSharedPreferences(
					"com.zentarel.alarm_preferences",
					Context.MODE_MULTI_PROCESS);
		}
		isjianjin = noticepreference.getBoolean("jianjinraing", false);
		nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// Call-state changes close the alarm; onDestroy turns listening off with LISTEN_NONE.
		mTelephonyManager.listen(mPhoneStateListener,
				PhoneStateListener.LISTEN_CALL_STATE);
		alarmcontrol = new AlarmControl(this);

	}

	@SuppressWarnings("deprecation")
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Recorded at start so that a call already in progress does not by itself count as a
		// change in mPhoneStateListener.
		mInitialCallState = mTelephonyManager.getCallState();
		Intent endintent = new Intent();
		endintent.setClass(this, NapBgService.class);
		this.stopService(endintent);

		if (intent != null) {

			// The id comes as a string extra; a missing or non-numeric value throws
			// NumberFormatException here.
			napid = Integer.parseInt(intent.getStringExtra("id"));

			IntentFilter filter = new IntentFilter();
			filter.addAction("com.zentarel.alarm.napservice.close");

			registerReceiver(broadcastReceiver1, filter);
			receiverRegistered = true;

			// playmusic reads napcontent from the database, so it has to run before shownotice and
			// the NapActivity intent, which both pass napcontent on.
			playmusic();

			shownotice(napid);

			Intent positionIntent = new Intent(NapNoticeService.this,
					NapActivity.class);
			positionIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			positionIntent.putExtra("content", napcontent);
			startActivity(positionIntent);
			// Runs last, after the activity intent already carries napcontent.
			alarmcontrol.closeanddeletenap(napid);
		}
		// After a restart the intent is null and nothing is set up, so onDestroy skips what was
		// never created.
		return START_STICKY;

	}

	/**
	 * Shows the ongoing nap notification and puts the service in the foreground.
	 * 
	 * @param id
	 *            ID
	 */
	private void shownotice(int id) {
		Intent intent = new Intent();
		intent.setClass(this, NapBgService.class);
		this.stopService(intent);
		// Clears every notification this app has posted before the ongoing one takes their place.
		nm.cancelAll();
		Intent noticeintent = new Intent();
		noticeintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		noticeintent.setClass(this, NapActivity.class);
		noticeintent.putExtra("content", napcontent);
		Resources res = this.getResources();
		Notification.Builder builder = new Notification.Builder(this);

		builder.setContentTitle(getString(R.string.timer))
				.setContentText(getString(R.string.napnotice)).setWhen(0);

		builder.setLargeIcon(BitmapFactory.decodeResource(res,
				R.drawable.notif_ic_timer));
		Notification n = builder.build();
		// Plain assignment, so FLAG_ONGOING_EVENT replaces every flag the builder set.
		n.flags = Notification.FLAG_ONGOING_EVENT;
		n.icon = R.drawable.status_ic_timer;
		// The offsets keep the request code (id+500) and the foreground notification id (id+800)
		// apart; for nap 3 these are 503 and 803. FLAG_CANCEL_CURRENT drops any earlier
		// PendingIntent with the same code.
		PendingIntent pendintent = PendingIntent.getActivity(this, (id + 500),
				noticeintent, PendingIntent.FLAG_CANCEL_CURRENT);

		n.contentIntent = pendintent;
		startForeground((id + 800), n);

	}

	private int mInitialCallState;

	private void playmusic() {
		// Selects the one nap row whose _id equals napid, which is joined into the selection as an
		// integer.
		cursor = getContentResolver().query(Alarm.AlarmData.NAP_CONTENT_URI,
				napvalues, "_id=" + napid, null, "_id");
		if (cursor != null) {

			cursor.moveToFirst();

			data = "";

			// An empty result leaves data and napcontent empty and creates no player, timers or
			// vibration.
			if (!cursor.isAfterLast()) {

				napvolume = Integer.parseInt(cursor.getString(2));
				data = cursor.getString(5).toString();
				napcontent = cursor.getString(7).toString();
				// A napvirable value of 0 turns vibration off; any other number keeps it on.
				int key = Integer.parseInt(cursor.getString(6));
				if (key == 0) {
					isvirable = false;
				}

				// With gradual volume on, napraingpower starts at 0 and the handler raises it
				// toward napvolume. Otherwise playback starts at full volume.
				if (!isjianjin) {
					napraingpower = napvolume;
				}

				cursor.close();

				try {

					alarmMediaPlayer = new MediaPlayer();

					// MediaPlayer volume runs from 0.0 to 1.0, so the percent is divided by 100;
					// napraingpower 25 gives 0.25.
					alarmMediaPlayer.setVolume(napraingpower / 100.0F,
							napraingpower / 100.0F);

					audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
					Uri rainguri = Uri.parse(data);

					alarmMediaPlayer.setDataSource(this, rainguri);

					// Saved before the stream is raised to its maximum, so the player volume alone
					// sets loudness.
					systemvalue = audioManager
							.getStreamVolume(AudioManager.STREAM_ALARM);

					alarmMediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);

					audioManager
							.setStreamVolume(AudioManager.STREAM_ALARM,
									audioManager
											.getStreamMaxVolume(AudioManager.STREAM_ALARM),
									0);

					alarmMediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
					alarmMediaPlayer.setLooping(true);
					alarmMediaPlayer.prepare();
				} catch (Exception e) {

					// Fall back to the built-in ringtone on the music stream
					try {
						// isplayerror switches onDestroy to restoring the music stream and stops
						// the volume ramp, because the fallback plays at napvolume directly.
						isplayerror = true;
						systemvalue = audioManager
								.getStreamVolume(AudioManager.STREAM_MUSIC);

						audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
								audioManager
										.getStreamMaxVolume(AudioManager.STREAM_MUSIC),
								0);

						alarmMediaPlayer = MediaPlayer.create(this,
								R.raw.raingnotice);

						alarmMediaPlayer.setVolume(napvolume / 100.0F,
								napvolume / 100.0F);

						alarmMediaPlayer.setLooping(true);

					} catch (Exception et) {

					}
				}

				alarmMediaPlayer.start();
				// Raise the volume gradually
				naptimer = new Timer();
				// Fires every 200 ms after a 200 ms delay. With the ramp on and napvolume 50, the
				// handler raises napraingpower from 0 in steps of one for 50 ticks, about 10
				// seconds. Without the ramp, napraingpower already equals napvolume, so the
				// messages change nothing.
				naptimer.schedule(new TimerTask() {
					@Override
					public void run() {
						Message message = new Message();
						message.what = 2;
						if (!isplayerror) {
							handler.sendMessage(message);
						}

					}
				}, 200, 200);

				vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
				// Waits 100 ms, vibrates 500, pauses 400, vibrates 500; repeat index 2 then loops
				// the 400 ms pause and 500 ms pulse until cancel.
				long[] pattern = { 100, 500, 400, 500 };
				if (isvirable) {

					vibrator.vibrate(pattern, 2);
				}

				// Close automatically when not dismissed in time
				timer = new Timer();
				// First fires 30 s after start; message 1 makes the handler call napautoclose.
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						Message msg = new Message();
						msg.what = 1;
						handler.sendMessage(msg);
					}
				}, 30 * 1000, 30 * 1000);
			} else {
				cursor.close();
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Stopping call-state updates first keeps the listener from calling napautoclose during
		// teardown.
		mTelephonyManager.listen(mPhoneStateListener,
				PhoneStateListener.LISTEN_NONE);
		if (timer != null) {
			timer.cancel();
		}
		if (naptimer != null) {
			naptimer.cancel();
		}
		// playmusic may not have created the player and the timers, so each one is checked.
		if (alarmMediaPlayer != null) {
			if (alarmMediaPlayer.isPlaying()) {
				alarmMediaPlayer.stop();
			}
			alarmMediaPlayer.release();
			alarmMediaPlayer = null;
		}
		if (isvirable && vibrator != null) {
			vibrator.cancel();
		}
		if (exceptionclose) {
			Intent closeactivity = new Intent(
					"com.zentarel.alarm.napactivity.close");
			sendBroadcast(closeactivity);
		}

		stopForeground(true);

		if (receiverRegistered) {
			unregisterReceiver(broadcastReceiver1);
			receiverRegistered = false;
		}
		// Restores whichever stream playmusic raised: the alarm stream after normal playback, the
		// music stream after the fallback.
		if (audioManager != null && !isplayerror) {
			audioManager.setStreamVolume(AudioManager.STREAM_ALARM,
					systemvalue, 0);
		} else if (audioManager != null) {
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
					systemvalue, 0);
		}
		Intent startservice = new Intent(this, NapBgService.class);
		startservice.putExtra("intentflag", "5");
		startservice.putExtra("keyid", "1");
		this.startService(startservice);
		AlarmWakeLock.releaseCpuLock();
		Intent showserviceintent = new Intent();
		showserviceintent.putExtra("intentflag", "5");
		showserviceintent.setClass(this, NapBgService.class);
		startService(showserviceintent);
	}

	protected BroadcastReceiver broadcastReceiver1 = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				if (intent.getAction().equals("com.zentarel.alarm.napservice.close")) {
					napclose();
				}
			} catch (Exception e) {

			}
		}

	};

	/**
	 * Built when the service is constructed on its main thread, so Timer threads pass work here
	 * instead of touching the player from their own thread.
	 */
	public Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				napautoclose();
			}
			if (msg.what == 2) {
				// Stops once napraingpower reaches napvolume, or after the player has been
				// released and set to null.
				if (napraingpower < napvolume && alarmMediaPlayer != null) {
					alarmMediaPlayer.setVolume(napraingpower / 100.0F,
							napraingpower / 100.0F);
					napraingpower++;
				}
			}
		}
	};

	/**
	 * Closes the nap alarm automatically.
	 */
	private void napautoclose() {

		exceptionclose = false;
		Intent closeactivity = new Intent("com.zentarel.alarm.napactivity.close");
		this.sendBroadcast(closeactivity);

		stopSelf();
	}

	/**
	 * Reached from the close broadcast; it sends nothing to NapActivity, and setting
	 * exceptionclose to false stops onDestroy from sending the close either.
	 */
	private void napclose() {
		exceptionclose = false;
		stopSelf();
	}

	private PhoneStateListener mPhoneStateListener = new PhoneStateListener() {

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {

			// Ringing or off-hook closes the alarm only when it differs from mInitialCallState.
			// Starting idle, an incoming ring closes it; starting off-hook, a later off-hook
			// report does not.
			if (state != TelephonyManager.CALL_STATE_IDLE
					&& state != mInitialCallState) {
				napautoclose();

			}

		}

	};

}
