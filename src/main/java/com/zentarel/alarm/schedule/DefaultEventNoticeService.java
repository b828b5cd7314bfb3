/*
 * Plays a short alert for an event. On start it vibrates and plays a notification sound once on
 * the alarm stream at full volume. It stops itself ten seconds later through bghandler, or earlier
 * when the "com.zentarel.alarm.defaultevent.stop" broadcast arrives, which also opens MainActivity.
 * The sound comes from the "defalutringaddrerss" preference, falling back to the first internal
 * notification sound found in onCreate. isplaying keeps repeated start commands from restarting
 * playback while a start is in effect.
 */
package com.zentarel.alarm.schedule;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Vibrator;
import android.provider.MediaStore;

import com.zentarel.alarm.fragment.MainActivity;

import java.io.IOException;

public class DefaultEventNoticeService extends Service {

	private Vibrator vibrator;
	/**
	 * Index 1 is DATA, the path that initdefaultaddress reads.
	 */
	private String[] musicvalues = new String[] { MediaStore.Audio.Media._ID,
			MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.TITLE,
			MediaStore.Audio.Media.IS_ALARM };
	private MediaPlayer alarmMediaPlayer;
	private SharedPreferences noticepreference;
	private String defaultaddress;
	/**
	 * Set by playmusic and cleared only in onDestroy.
	 */
	private boolean isplaying = false;

	@Override
	public IBinder onBind(Intent intent) {

		return null;
	}

	/**
	 * Any message stops the service. The only one sent is the delayed message from playmusic.
	 */
	private Handler bghandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			stopSelf();
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		initdefaultaddress();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		IntentFilter filter = new IntentFilter();
		// Priority 1000 lets this receiver run early for ordered broadcasts with the stop action.
		filter.setPriority(1000);
		filter.addAction("com.zentarel.alarm.defaultevent.stop");
		this.registerReceiver(broadcastReceiver, filter);
		if (!isplaying) {
			playmusic();
		}
		// START_STICKY lets the system recreate the service after killing it and call
		// onStartCommand again with a null intent.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The player is null if playmusic never ran, and stop can throw in some states. Either
		// failure is swallowed so that unregistering still happens.
		try {
			alarmMediaPlayer.stop();
		} catch (Exception e) {
		}
		try {
			alarmMediaPlayer.release();
		} catch (Exception e) {
		}
		try {
			this.unregisterReceiver(broadcastReceiver);
		} catch (Exception e) {
		}
		isplaying = false;
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		try {
			alarmMediaPlayer.stop();
		} catch (Exception e) {
		}

	}

	private void playmusic() {
		// Schedules the self-stop 10 * 1000 ms after playback starts, whether or not the sound is
		// still playing.
		bghandler.sendEmptyMessageDelayed(1, 10 * 1000);
		isplaying = true;
		vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
		// The pattern alternates 1000 ms waits and 1000 ms vibrations, and repeat index -1 plays
		// it once.
		long[] pattern = { 1000, 1000, 1000, 1000 };
		vibrator.vibrate(pattern, -1);
		// MODE_MULTI_PROCESS makes the preference file be re-read, so a value written by another
		// process is seen.
		noticepreference = getSharedPreferences(
				"com.zentarel.alarm_preferences", MODE_MULTI_PROCESS);
		String ringaddress = noticepreference.getString(
				"defalutringaddrerss", defaultaddress);
		Uri alarmsound = Uri.parse(ringaddress);
		try {
			AudioManager audiomanager = (AudioManager) this
					.getSystemService(Context.AUDIO_SERVICE);
			alarmMediaPlayer = new MediaPlayer();
			alarmMediaPlayer.setDataSource(this, alarmsound);
			alarmMediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
			// Raises the alarm stream to its maximum volume before playback. Flag 0 shows no
			// volume UI.
			audiomanager.setStreamVolume(AudioManager.STREAM_ALARM,
					audiomanager
							.getStreamMaxVolume(AudioManager.STREAM_ALARM),
					0);
			alarmMediaPlayer.setLooping(false);
			// prepare is synchronous. Any failure is only logged, and the delayed message still
			// stops the service.
			alarmMediaPlayer.prepare();
			alarmMediaPlayer.start();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			playdefaultmusic();
		} catch (SecurityException e) {
			e.printStackTrace();
			playdefaultmusic();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			playdefaultmusic();
		}
	}

	private void playdefaultmusic() {
		try {
			alarmMediaPlayer.reset();
			alarmMediaPlayer.setDataSource(this, Uri.parse(defaultaddress));
			alarmMediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
			alarmMediaPlayer.setLooping(false);
			alarmMediaPlayer.prepare();
			alarmMediaPlayer.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				String action = intent.getAction();
				if (action.equals("com.zentarel.alarm.defaultevent.stop")) {
					try {
						alarmMediaPlayer.stop();
						Intent mainintent = new Intent();
						mainintent.setClass(DefaultEventNoticeService.this,
								MainActivity.class);
						// FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a service
						// context.
						mainintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(mainintent);
					} catch (Exception e) {
					}
					// Runs even if stopping the player or opening the activity failed.
					stopSelf();
				}
			} catch (Exception e) {
			}
		}
	};

	/**
	 * Needs at least one internal notification sound, because the first row is read without a
	 * check.
	 */
	private void initdefaultaddress() {
		Cursor alarmmusiccursor = getContentResolver().query(
				MediaStore.Audio.Media.INTERNAL_CONTENT_URI, musicvalues,
				MediaStore.Audio.Media.IS_NOTIFICATION + " = 1", null,
				MediaStore.Audio.Media.TITLE_KEY);
		alarmmusiccursor.moveToFirst();
		defaultaddress = alarmmusiccursor.getString(1).toString();
		alarmmusiccursor.close();
	}

}
