/*
 * Rings one alarm as a foreground service: onStartCommand reads the alarm's row from the content
 * provider, starts the tone and vibration, posts an ongoing notification and opens RingActivity.
 * Two timers post to the main-thread handler, one raising the volume by one step every 200 ms for
 * the fade-in, the other ending the alarm after the configured ringing time. The notification's
 * close and snooze buttons, the timeout and an incoming call each lead to closealarm, delayalarm
 * or autoclosealarm, which pass the alarm to AlarmControl and AlarmNotif and call stopSelf.
 * onDestroy undoes the setup: it stops sound and vibration, restores the saved stream volume,
 * releases the wake lock taken in onCreate and starts NapBgService.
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
import android.content.res.Configuration;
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

/**
 * 显示Notification
 */

@SuppressWarnings("deprecation")
public class AlarmNotifService extends Service {
	private NotificationManager nm;
	private AlarmNotif alarmnotif;
	private AlarmControl alarmcontrol;
	private Vibrator vibrator;
	private MediaPlayer alarmMediaPlayer;
	private Cursor alarmcursor;
	private String raingaddr;
	/**
	 * Target volume in percent from the alarm row, or 50 when the row's tone fields can't be read;
	 * when it is 0 the player is never started.
	 */
	private int raingpower;
	/**
	 * Current player volume in percent; it starts at raingpower unless fade-in (isjianjin) is on,
	 * in which case it starts at 0 and the handler raises it.
	 */
	private int alarmraingpower = 0;
	/**
	 * True once a tone is prepared; a start request arriving while it is true closes that alarm
	 * instead of ringing it, and onDestroy clears it.
	 */
	boolean isplay = false;
	private AudioManager audioManager;
	private Timer timer;
	private Timer raingpowertimer;
	private boolean isvirable = false;
	private int alarmid = 1;
	/**
	 * Stream volume saved before it is forced to maximum; onDestroy writes it back to the alarm
	 * stream, or to the music stream when isplayerror is set.
	 */
	private int systemvalue = 0;
	/**
	 * Set when the chosen tone could not be prepared and the bundled tone on the music stream is
	 * used instead; it also stops the fade-in messages.
	 */
	private boolean isplayerror = false;
	/**
	 * Milliseconds of ringing before the alarm ends itself; recomputed from preferences for each
	 * alarm.
	 */
	private long raingtime = 30000;
	/**
	 * Non-zero means the alarm can be snoozed: the snooze button is shown and the timeout and call
	 * paths snooze instead of closing.
	 */
	private int nextremindtime = 0;
	private String alarmnotice = "";
	private int repeatmode = 0;
	private boolean isjianjin;
	private TelephonyManager mTelephonyManager;
	/**
	 * Call state at the time the alarm started, so that a call already in progress does not end
	 * the alarm.
	 */
	private int mInitialCallState;
	/**
	 * Guards unregisterReceiver in onDestroy, which throws for a receiver that was never
	 * registered.
	 */
	private boolean isreceiverregistered = false;

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service is driven only through startService.
		return null;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	@Override
	public void onRebind(Intent intent) {
		super.onRebind(intent);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The call state is read first because the phone listener compares every later state
		// against it.
		mInitialCallState = mTelephonyManager.getCallState();
		if (intent != null) {
			// The id extra is a decimal string; a missing or non-numeric value throws here.
			alarmid = Integer.parseInt(intent.getStringExtra("id"));
			if (!isplay) {

				// The alarm is loaded first because showraingnotif relies on alarmnotice,
				// repeatmode and nextremindtime, which this call sets.
				playmusicandvirable(alarmid);
				showraingnotif(alarmid);
				Intent positionIntent = new Intent(this,
						com.zentarel.alarm.RingActivity.class);
				positionIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				positionIntent.putExtra("id", alarmid + "");
				startActivity(positionIntent);

			} else {
				// An alarm arriving while another rings is not played; it goes straight to
				// ring_closealarm, and alarmid now holds this new id, so later close or snooze
				// actions use it.
				AlarmControl alarmcontrol = new AlarmControl(this);
				alarmcontrol.ring_closealarm(alarmid);
			}

			// The notification's action buttons send these two broadcasts, and
			// myalarmnoticeservice routes them to delayalarm and closealarm.
			IntentFilter filter = new IntentFilter();
			filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
			filter.addAction("com.zentarel.alarm.raingnoticeservice.delay");
			filter.addAction("com.zentarel.alarm.raingnoticeservice.close");
			registerReceiver(myalarmnoticeservice, filter);
			isreceiverregistered = true;

		}

		// With START_STICKY the system may restart the service with a null intent, which this
		// method then skips.
		return START_STICKY;
	}

	/**
	 * Clears the app's notifications, stops AlarmBgNoticeService and moves this service to the
	 * foreground with an ongoing alarm notification. Builder failures are swallowed, leaving a
	 * bare Notification that still gets the icon, flags and click intent set below.
	 */
	private void showraingnotif(int id) {
		nm.cancelAll();
		Intent closeintent = new Intent();
		closeintent.setClass(this, AlarmBgNoticeService.class);
		stopService(closeintent);
		String IntentActionDelay = "com.zentarel.alarm.raingnoticeservice.delay";
		String IntentActionClose = "com.zentarel.alarm.raingnoticeservice.close";

		// 跳转到铃声播放画面的意图
		Intent noticeintent = new Intent();
		noticeintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		noticeintent.setClass(this, RingActivity.class);
		noticeintent.putExtra("id", id + "");
		Notification n = new Notification();
		// Request code id + 500 gives each alarm its own PendingIntent for the ring screen, e.g.
		// alarm 3 uses 503.
		PendingIntent pendintent = PendingIntent.getActivity(this, id + 500,
				noticeintent, Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			Notification.Builder builder = new Notification.Builder(this);
			builder.setContentTitle(getString(R.string.alarm))
					.setContentText(alarmnotice)
					.setLargeIcon(
							BitmapFactory.decodeResource(getResources(),
									R.drawable.notif_ic_alarm));

			// Both broadcast PendingIntents use request code 0 and differ only by action, which is
			// enough to keep them apart.
			Intent RaingDelayIntent = new Intent(IntentActionDelay);
			PendingIntent DelayPendingIntent = PendingIntent.getBroadcast(this,
					0, RaingDelayIntent, 0);

			Intent RaingCloseIntent = new Intent(IntentActionClose);
			PendingIntent ClosePendingIntent = PendingIntent.getBroadcast(this,
					0, RaingCloseIntent, 0);

			// Action buttons need API 16; snooze is offered only when the alarm has a snooze time
			// and repeatmode is not 5.
			if (Build.VERSION.SDK_INT >= 16) {
				builder.addAction(R.drawable.alarm_title_cancel,
						getString(R.string.close), ClosePendingIntent);
				if (repeatmode != 5) {
					if (nextremindtime != 0) {
						builder.addAction(R.drawable.alarm_title_snooze,
								getString(R.string.yanchi), DelayPendingIntent);

					}
				}

			}
			n = builder.build(); // 获取构建好的Notification

		} catch (Exception e) {

		}

		n.contentIntent = pendintent; // 建立用户点击该通知之后需要执行的Intent
		// Assigning FLAG_ONGOING_EVENT replaces any flags set by the builder and keeps the
		// notification from being swiped away.
		n.flags = Notification.FLAG_ONGOING_EVENT;
		n.icon = R.drawable.status_ic_alarm;
		// The notification id is alarm id + 200, e.g. 203 for alarm 3; stopForeground(true) in
		// onDestroy removes it.
		startForeground(id + 200, n);

	}

	/**
	 * Loads the alarm row, derives the ring time and volume, then starts playback, vibration and
	 * both timers; nothing starts when no row matches the id.
	 */
	private void playmusicandvirable(int id) {
		// The column order matters: the reads below use indices 2, 3, 5, 6, 7 and 8 of this array.
		String[] CREATE_VALUE = new String[] { "raing", "delaytimes",
				"nextremind", "raingdata", "raingpage", "isvirable",
				"raingpower", "notice", "repeatmode" };
		alarmcursor = getContentResolver().query(Alarm.AlarmData.CONTENT_URI,
				CREATE_VALUE, "_id =?",
				new String[] { id + "" }, "_id DESC");
		if (alarmcursor != null) {
			alarmcursor.moveToFirst();
			if (!alarmcursor.isAfterLast()) {
				nextremindtime = alarmcursor.getInt(2);
				alarmnotice = alarmcursor.getString(7).toString();
				repeatmode = alarmcursor.getInt(8);
				raingaddr = "";
				// A null tone path or an unreadable vibrate flag lands in the catch, which falls
				// back to vibrating at volume 50 with raingaddr as reset above.
				try {
					raingaddr = alarmcursor.getString(3).toString();
					isvirable = Integer.parseInt(alarmcursor.getString(5)) == 1;
					raingpower = alarmcursor.getInt(6);
				} catch (Exception e) {
					isvirable = true;
					raingpower = 50;
				}
				SharedPreferences noticepreference = getSharedPreferences(
						"com.zentarel.alarm_preferences", Context.MODE_MULTI_PROCESS);
				isjianjin = noticepreference.getBoolean("jianjinraing", false);
				// raingtimebar maps to a duration: below 30 it is seconds plus 30, so 20 gives
				// 50000 ms; from 30 up it is whole minutes in steps of 5, so 30 gives 60000 ms and
				// 45 gives (15 / 5 + 1) * 60000 = 240000 ms; 90 is overridden to 60000000 ms.
				int raingtimeflag = noticepreference.getInt("raingtimebar", 30);

				if (raingtimeflag < 30) {
					raingtime = (raingtimeflag + 30) * 1000;
				} else {
					raingtime = (((raingtimeflag - 30) / 5 + 1) * 60) * 1000;
				}
				if (raingtimeflag == 90) {
					raingtime = 60000000;
				}
				// Without fade-in the volume starts at its target, so the handler's ramp has
				// nothing to do.
				if (!isjianjin) {
					alarmraingpower = raingpower;
				}
				// repeatmode 5 gets the 60000000 ms ring time whatever the preference says.
				if (repeatmode == 5) {
					raingtime = 60000000;
				}
				// 加载震动
				vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);

				// 震动的间隔
				long[] pattern = { 100, 500, 400, 500 };

				try {

					// The alarm stream's current volume is saved before being forced to maximum;
					// the player's setVolume then scales output by alarmraingpower / 100 within
					// that stream.
					audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
					systemvalue = audioManager
							.getStreamVolume(AudioManager.STREAM_ALARM);
					Uri rainguri = Uri.parse(raingaddr);
					alarmMediaPlayer = new MediaPlayer();
					alarmMediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
					alarmMediaPlayer.setVolume(alarmraingpower / 100f,
							(float) alarmraingpower / 100f);

					alarmMediaPlayer.setDataSource(this, rainguri);
					alarmMediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
					audioManager.setStreamVolume(AudioManager.STREAM_ALARM,
							audioManager
									.getStreamMaxVolume(AudioManager.STREAM_ALARM),
							0);
					alarmMediaPlayer.setLooping(true);
					alarmMediaPlayer.prepare();
					isplay = true;
				} catch (Exception e) {

					// On any failure preparing the chosen tone, the bundled raingnotice tone is
					// used on the music stream, and that stream's volume is saved and maximised
					// instead.
					try {
						isplayerror = true;
						systemvalue = audioManager
								.getStreamVolume(AudioManager.STREAM_MUSIC);
						audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
								audioManager
										.getStreamMaxVolume(AudioManager.STREAM_MUSIC),
								0);
						if (alarmMediaPlayer != null) {
							alarmMediaPlayer.release();
						}
						alarmMediaPlayer = MediaPlayer.create(this,
								R.raw.raingnotice);
						alarmMediaPlayer.setLooping(true);
					} catch (Exception e1) {
					}
				}

				// Fade-in ticks every 200 ms, each raising the volume by one percent, so going
				// from 0 to a target of 50 takes about 10 seconds; no ticks are sent after a
				// playback error.
				raingpowertimer = new Timer();
				raingpowertimer.schedule(new TimerTask() {
					@Override
					public void run() {
						Message message = new Message();
						message.what = 1;
						if (!isplayerror) {
							handler.sendMessage(message);
						}

					}
				}, 200, 200);
				// A target volume of 0 leaves the tone unstarted, while vibration can still run.
				if (raingpower > 0) {
					alarmMediaPlayer.start();
				}
				if (isvirable) {
					// The pattern is off 100, on 500, off 400, on 500 ms; repeat index 2 makes it
					// loop 400 off and 500 on after the first cycle.
					vibrator.vibrate(pattern, 2);
				}
				// Scheduled to repeat every raingtime ms, but its first firing ends the service
				// and onDestroy cancels it.
				timer = new Timer();
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						Message msg = new Message();
						msg.what = 2;
						handler.sendMessage(msg);
					}
				}, raingtime, raingtime);
			}
			alarmcursor.close();
		}
	}

	/**
	 * Created on the thread that creates the service, so the Timer threads' messages run their
	 * volume changes and closing there; what 1 is a fade-in step and what 2 is the ring timeout.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// 处理消息
			switch (msg.what) {
			case 1:
				try {
					if (alarmraingpower < raingpower) {
						alarmMediaPlayer.setVolume(
								(float) alarmraingpower / 100f,
								(float) alarmraingpower / 100f);
						alarmraingpower++;
					}
				} catch (Exception e) {

				}
				break;
			case 2:
				// On timeout, repeatmode 4 closes outright, while other modes snooze when a snooze
				// time is set.
				if (repeatmode != 4) {
					autoclosealarm();
				} else {
					closealarm();
				}
				break;

			}
		}
	};

	/**
	 * Handles the notification's snooze and close buttons; any exception is swallowed.
	 */
	private BroadcastReceiver myalarmnoticeservice = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				String action = intent.getAction();
				if (action.equals("com.zentarel.alarm.raingnoticeservice.delay")) {
					delayalarm();
				} else if (action.equals("com.zentarel.alarm.raingnoticeservice.close")) {
					closealarm();
				}
			} catch (Exception e) {
			}

		}
	};

	/**
	 * For the snooze button: with a snooze time it calls AlarmNotif's missnotice and
	 * showclosedelay and AlarmControl's ring_delayalarm, then stops; without one it falls back to
	 * closealarm.
	 */
	private void delayalarm() {
		if (nextremindtime != 0) {
			alarmnotif = new AlarmNotif(alarmid, AlarmNotifService.this);
			alarmcontrol = new AlarmControl(AlarmNotifService.this);
			alarmnotif.missnotice(alarmid);
			alarmnotif.showclosedelay(alarmid);
			alarmcontrol.ring_delayalarm(alarmid);
			stopSelf();

		} else {
			closealarm();
		}
	}

	/**
	 * Closes the alarm through AlarmControl, calls missnotice, starts NapBgService with intentflag
	 * 5 and keyid 1, then stops; onDestroy does the rest of the teardown.
	 */
	private void closealarm() {

		alarmnotif = new AlarmNotif(alarmid, AlarmNotifService.this);
		alarmcontrol = new AlarmControl(AlarmNotifService.this);
		alarmnotif.missnotice(alarmid);
		alarmcontrol.ring_closealarm(alarmid);
		Intent showserviceintent = new Intent();
		showserviceintent.putExtra("intentflag", "5");
		showserviceintent.putExtra("keyid", "1");
		showserviceintent.setClass(this, NapBgService.class);
		startService(showserviceintent);
		stopSelf();

	}

	/**
	 * Used by the timeout and by incoming calls: same as delayalarm, but it also starts
	 * NapBgService the way closealarm does.
	 */
	private void autoclosealarm() {
		if (nextremindtime != 0) {
			alarmnotif = new AlarmNotif(alarmid, AlarmNotifService.this);
			alarmcontrol = new AlarmControl(AlarmNotifService.this);
			alarmnotif.missnotice(alarmid);
			alarmnotif.showclosedelay(alarmid);
			alarmcontrol.ring_delayalarm(alarmid);
			Intent showserviceintent = new Intent();
			showserviceintent.putExtra("intentflag", "5");
			showserviceintent.putExtra("keyid", "1");
			showserviceintent.setClass(this, NapBgService.class);
			startService(showserviceintent);
			stopSelf();

		} else {
			closealarm();
		}

	}

	@Override
	public void onCreate() {
		try {
			// The CPU wake lock is held for the whole time the alarm rings and released in
			// onDestroy.
			AlarmWakeLock.acquireCpuWakeLock(this);
			nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			mTelephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
			// Call-state updates let an incoming call end the ringing.
			mTelephonyManager.listen(mPhoneStateListener,
					PhoneStateListener.LISTEN_CALL_STATE);

		} catch (Exception e) {

		}
		super.onCreate();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);

		// 关闭提示和音频
		try {
			if (alarmMediaPlayer != null) {
				alarmMediaPlayer.stop();
				alarmMediaPlayer.release();
				alarmMediaPlayer = null;
			}
			if (isvirable) {
				vibrator.cancel();
			}

		} catch (Exception e) {
		}
		// Sent on every stop, whether the alarm was closed, snoozed or timed out.
		Intent intent = new Intent();
		intent.setAction("com.zentarel.alarm.raing.destoryactivity");
		this.sendBroadcast(intent);
		if (raingpowertimer != null) {
			raingpowertimer.cancel();
		}
		stopForeground(true);

		if (isreceiverregistered) {
			unregisterReceiver(myalarmnoticeservice);
			isreceiverregistered = false;
		}
		if (timer != null) {
			timer.cancel();
		}

		// 在结束时还原系统音量
		try {
			// Restores whichever stream was maximised: the alarm stream normally, the music stream
			// after a playback fallback.
			if (audioManager != null && !isplayerror) {
				audioManager.setStreamVolume(AudioManager.STREAM_ALARM,
						systemvalue, 0);
			} else if (audioManager != null) {
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
						systemvalue, 0);
			}
			isplay = false;
			AlarmWakeLock.releaseCpuLock();
			Intent showserviceintent = new Intent();
			showserviceintent.putExtra("intentflag", "5");
			showserviceintent.setClass(this, NapBgService.class);
			// Starts NapBgService with intentflag 5 but without keyid, unlike the close paths.
			startService(showserviceintent);
		} catch (Exception e) {
		}

	}

	/**
	 * Calls autoclosealarm on any non-idle state that differs from mInitialCallState, e.g. idle at
	 * start and then ringing; a call that is already off-hook at start does not trigger it until
	 * the state changes.
	 */
	private PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			switch (state) {
			case TelephonyManager.CALL_STATE_IDLE:

				break;
			default:
				if (state != TelephonyManager.CALL_STATE_IDLE
						&& state != mInitialCallState) {
					autoclosealarm();
					
				}
				break;
			}
		}
	};
}
