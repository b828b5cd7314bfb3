package com.zentarel.alarm.geofence;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fima.glowpadview.GlowPadView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.zentarel.alarm.R;
import com.zentarel.alarm.database.LocationEvent;

import java.io.IOException;

public class LocationEventNoticeActivity extends FragmentActivity {

	private String defaultaddress;
	
	private GlowPadView glowpadview;
	/**
	 * Projection for the internal alarm-sound query; initdefaultaddress reads column 1, the DATA
	 * path.
	 */
	private String[] musicvalues={MediaStore.Audio.Media._ID,MediaStore.Audio.Media.DATA,MediaStore.Audio.Media.TITLE,MediaStore.Audio.Media.IS_ALARM};
	/**
	 * The Handler is created on the main thread, so setmap and stopmusic run there too and can
	 * touch views and the player directly.
	 */
	private Handler locationhandler=new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				setmap();
				break;
			case 2:
				stopmusic();
				break;
			default:
				break;
			}
		};
	};
	
	private SharedPreferences noticepreference;
	
	private MediaPlayer alarmMediaPlayer;
	private GoogleMap mMap;
	double locationx;
	double locationy;
	private Vibrator vibrator;
	private TextView contenttext;
	private SupportMapFragment mapfragment;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window mWindow = getWindow();
        // These flags let the alarm appear over a lock screen and dismiss it, since the transition
        // can arrive while the device is locked.
        mWindow.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
        		|WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout main=(LinearLayout) inflater.inflate(R.layout.locationeventnoticelayout, null);
        // Any exception from dimming the system bars is ignored, so the alert still shows.
        try {
        	main.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
		} catch (Exception e) {
		}
		setContentView(main);
		
		//change font
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
        
        contenttext=(TextView) main.findViewById(R.id.geofencenoticecontenttext);
        
        contenttext.setTypeface(tf);
        
		Intent intent=getIntent();
		// The default 1 applies only when the extra is missing; both receiver branches set it from
		// the parsed request ID.
		final int locationeventid=intent.getIntExtra("locationeventid", 1);
		
		
		int type=intent.getIntExtra("type", 0);
		//set title
		TextView titletext=(TextView) main.findViewById(R.id.geofencettitle);
		// Type 0 is the arrival alarm and any other value the exit alarm, matching the receiver's
		// 0 and 1.
		if (type==0) {
			titletext.setText(R.string.geofencenoticetitle);
		}else {
			titletext.setText(R.string.geofence_exit_title);
		}
		
		String[] locationvalues={"title","locationlat","locationlong","_id"};
		
    	// The cursor stays open until the coordinates are read below, after the map fragment has
    	// been added.
    	Cursor locationcursor=getContentResolver().query(LocationEvent.LocationEventData.CONTENT_URI, locationvalues, "_id = "+locationeventid, null, "_id DESC");
    	
    	locationcursor.moveToFirst();
    	
    	final String title=locationcursor.getString(0);
    	
    	contenttext.setText(title);
    	
		glowpadview = (GlowPadView) main.findViewById(R.id.glow_pad_view);
		glowpadview.setOnTriggerListener(new MySwipeListener());
		
		//set map fragment
		mapfragment = new SupportMapFragment();
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmenttransaction=fragmentManager.beginTransaction();
		fragmenttransaction.add(R.id.eventlocationmaplayout, mapfragment);
		fragmenttransaction.commit();
        // commit is asynchronous, so the fragment's map may still be null here; setmap fetches it
        // again later.
        mMap = mapfragment.getMap();
    	
        locationx=locationcursor.getDouble(1);

        locationy=locationcursor.getDouble(2);
		
        locationcursor.close();

        // The 3000 ms delay gives the map fragment time to attach before setmap reads its map.
        locationhandler.sendEmptyMessageDelayed(1, 3000);
        playmusic();
	}
	private void stopmusic() {
		try {
			alarmMediaPlayer.stop();
		} catch (Exception e) {
		}
	}
	private void playdefaultmusic() {
		try {
			// reset returns the player to idle, so a new data source can be set after the failed
			// attempt.
			alarmMediaPlayer.reset();
			alarmMediaPlayer.setDataSource(this, Uri.parse(defaultaddress));
			alarmMediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
			AudioManager audioManager=(AudioManager) getSystemService(Context.AUDIO_SERVICE);
			audioManager.setStreamVolume(AudioManager.STREAM_ALARM, audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM), 0);
			alarmMediaPlayer.setLooping(true);
			alarmMediaPlayer.prepare();
			alarmMediaPlayer.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void initdefaultaddress(){
    	Cursor cursor=getContentResolver().query(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, musicvalues, MediaStore.Audio.Media.IS_ALARM+" = 1", null, MediaStore.Audio.Media.TITLE_KEY);
    	cursor.moveToFirst();
    	// The first internal alarm sound, ordered by title key, becomes the fallback; column 1 is
    	// its file path.
    	defaultaddress=cursor.getString(1).toString();
    	cursor.close();
	}
	private void playmusic(){
        // Message 2 stops the sound 20000 ms (20 s) after playback is set up, even if the user
        // never dismisses the screen.
        locationhandler.sendEmptyMessageDelayed(2, 20000);
		initdefaultaddress();
		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		// The pattern waits 1000 ms, vibrates 1000, waits 1000 and vibrates 1000, and plays once
		// because the repeat index is -1.
		long pattern[] = { 1000, 1000, 1000, 1000 };
		vibrator.vibrate(pattern, -1);
		//取出首选项中纪录的闹铃地址
		noticepreference=getSharedPreferences("com.zentarel.alarm_preferences", Context.MODE_MULTI_PROCESS);
		String musicaddress=noticepreference.getString("locationringaddress", defaultaddress);
		alarmMediaPlayer = new MediaPlayer();
		Uri mUri=Uri.parse(musicaddress);
		try {
			AudioManager audioManager=(AudioManager) getSystemService(Context.AUDIO_SERVICE);
			alarmMediaPlayer.setDataSource(this,mUri);
			alarmMediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
			// The alarm stream is set to its maximum volume with no flags, so no volume UI or
			// sound accompanies the change.
			audioManager.setStreamVolume(AudioManager.STREAM_ALARM, audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM), 0);
			alarmMediaPlayer.setLooping(true);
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
	private void setmap() {

	    // The map is fetched again because it may not have been ready in onCreate; while it is
	    // still null, no map setup happens.
	    mMap = mapfragment.getMap();
        if (mMap != null) {
        	mMap.setMyLocationEnabled(true);
		
            final UiSettings mUiSettings = mMap.getUiSettings();
            mUiSettings.setZoomControlsEnabled(false);
            mUiSettings.setCompassEnabled(true);
            mUiSettings.setMyLocationButtonEnabled(true);
            mUiSettings.setScrollGesturesEnabled(true);
            mUiSettings.setZoomGesturesEnabled(true);
            mUiSettings.setTiltGesturesEnabled(true);
            mUiSettings.setRotateGesturesEnabled(true);
			// The camera is centred on the event at zoom 14.5, facing north with no tilt.
			CameraPosition LOCATION =
	    			new CameraPosition.Builder()
	    			.target(new LatLng(locationx, locationy))
	    			.zoom(14.5f)
	    			.bearing(0)
	    			.tilt(0)
	    			.build();
	    			CameraUpdateFactory.newCameraPosition(LOCATION);
	    			if (mMap != null) {
	    				mMap.animateCamera(CameraUpdateFactory.newCameraPosition(LOCATION), null);
	    				// clear runs before the marker is added, so the event marker is the only
	    				// one shown.
	    				mMap.clear();
	    				final LatLng mlocationstr =new LatLng(locationx, locationy);
	    				mMap.addMarker(new MarkerOptions()
	            	   .position(mlocationstr)
	    					.draggable(false));
            }
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (alarmMediaPlayer != null) {
			// release frees the player; stopmusic's catch absorbs a stop called after this.
			alarmMediaPlayer.release();
		}
		
	}
	@Override
	protected void onStop() {
		super.onStop();
		// Stopping here silences the alarm whenever the screen leaves view, not only when it is
		// dismissed.
		stopmusic();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	private class MySwipeListener implements GlowPadView.OnTriggerListener{

		@Override
		public void onFinishFinalAnimation() {
			
		}

		@Override
		public void onGrabbed(View v, int handle) {

		}

		@Override
		public void onGrabbedStateChange(View v, int handle) {
			
		}

		@Override
		public void onReleased(View v, int handle) {
			// Releasing the handle without reaching a target pings the pad again to prompt another
			// swipe.
			glowpadview.ping();
		}

		@Override
		public void onTrigger(View v, int target) {
			// Any target dismisses the alarm; finishing leads to onStop, which stops the sound.
			finish();
		}
		
	}

}
