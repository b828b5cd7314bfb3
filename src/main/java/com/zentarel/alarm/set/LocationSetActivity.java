/*
 * Lets the user pick the ring used for location events and saves the choice to the shared
 * preference file. onCreate first finds a default ring, loads the saved one over it, and copies
 * the result into the static choice fields. The ring dialog is opened from the layout row, and
 * when it confirms, choiceringed copies the choice fields into the saved fields and writes them
 * out. A static MediaPlayer is stopped when the screen stops.
 */
package com.zentarel.alarm.set;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentarel.alarm.R;
import com.zentarel.alarm.dialog.SetLocationRingDialog;
import com.readystatesoftware.systembartint.SystemBarTintManager;

public class LocationSetActivity extends FragmentActivity{
	private LinearLayout locationlayout;
	private TextView locationtext;
	/**
	 * Static so that the player can be shared; onStop stops it if it is still playing.
	 */
	public static MediaPlayer alarmMediaPlayer = null;
	private SharedPreferences setpreference;
	/**
	 * The choice fields hold the pending selection. They become the saved location values only in
	 * choiceringed.
	 */
	public static int choicelocationringpage = 0;	//地点事件myring存放的文件夹
	public static int choicelocationringid = 1;//地点事件存放ring的id
	public static String choicelocationringtitle,choicelocationringaddress;//地点事件闹铃的名字,文件地址
	public static int locationringpage = 0;	//地点事件myring存放的文件夹
	public static int locationringid = 1;//地点事件存放ring的id
	public static String locationringtitle,locationringaddress;//地点事件闹铃的名字,文件地址
	/**
	 * Code reads the cursor by position: index 1 is DATA and index 2 is TITLE. Reordering this
	 * array changes what initdefaultring loads.
	 */
	private String[] musicvalues = new String[] { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA,
			MediaStore.Audio.Media.TITLE,
			"is_alarm"};
	public static final String MUSIC_TITLE = "musictitle";
	public static final String MUSIC_DATA = "musicdata";
	@SuppressLint("InlinedApi")
	private void setstatus() {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
		winParams.flags |= bits;
		win.setAttributes(winParams);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
			setstatus();
		SystemBarTintManager mTintManager = new SystemBarTintManager(this);
		mTintManager.setStatusBarTintEnabled(false);
		mTintManager.setNavigationBarTintEnabled(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
			mTintManager.setNavigationBarTintColor(0x00000000);
		setContentView(R.layout.set_location_layout);
		setpreference = getSharedPreferences("com.zentarel.alarm_preferences", Context.MODE_MULTI_PROCESS);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(R.string.locationsettitle);
		actionBar.setIcon(R.drawable.actionbar_ic_settings);
		locationlayout = (LinearLayout) this.findViewById(R.id.locationsetlayout);
		locationtext = (TextView) this.findViewById(R.id.locationringtext);
		// The default has to be set first, because the saved title and address are read with the
		// current values as fallbacks. On a first run with nothing saved, the default ring is
		// shown, and page and id both read as 0.
		initdefaultring();
		EventClickListener eventclick = new EventClickListener();
		locationlayout.setOnClickListener(eventclick);
		locationringtitle = setpreference.getString("locationringtitle", locationringtitle);
		locationringpage =  setpreference.getInt("locationringpage", 0);
		locationringid =  setpreference.getInt("locationringid", 0);
		locationringaddress =setpreference.getString("locationringaddress", locationringaddress);
		choicelocationringaddress = locationringaddress;
		choicelocationringid = locationringid;
		choicelocationringpage = locationringpage;
		choicelocationringtitle = locationringtitle;
		locationtext.setText(locationringtitle);
	}
	
	/**
	 * Uses the first internal sound flagged is_alarm, ordered by title key. If the query throws,
	 * returns null or finds no rows, it falls back to a fixed title and a path under the app's
	 * files directory.
	 */
	private void initdefaultring(){
		Cursor cursor = null;
		try {
		cursor =getContentResolver().query(MediaStore.Audio.Media.INTERNAL_CONTENT_URI,
				musicvalues, "is_alarm = 1", null, MediaStore.Audio.Media.TITLE_KEY);
		} catch (Exception e) {
		}
		if (cursor != null) {
			cursor.moveToFirst();
			if (!cursor.isAfterLast()) {
				locationringtitle = cursor.getString(2);
				locationringaddress = cursor.getString(1).toString();
			} else {
				locationringtitle = "ringnoitce";
				locationringaddress = getFilesDir() + "/ring/raingnotice.ogg";
			}
		}else{
			locationringtitle = "ringnoitce";
			locationringaddress = getFilesDir() + "/ring/raingnotice.ogg";
		}
		if(cursor!=null){
			cursor.close();
		}
	}
	
	private class EventClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.locationsetlayout:
				showsetlocationringdialog();
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * The dialog reports the confirmed pick through LocationRingSetListener.
	 */
	private void showsetlocationringdialog(){
		SetLocationRingDialog.show(this, getString(R.string.location_event_music), new LocationRingSetListener());
	}
	
	private class LocationRingSetListener implements SetLocationRingDialog.LocationRingChoiceListener{
		@Override
		public void choiceringed() {
			// Copies the pending choice into the saved fields, saves all four values with one
			// commit, and then refreshes the label.
			locationringtitle = choicelocationringtitle;
			locationringid = choicelocationringid;
			locationringaddress = choicelocationringaddress;
			locationringpage = choicelocationringpage;
			SharedPreferences.Editor editor = setpreference.edit();
			editor.putString("locationringtitle", locationringtitle);
			editor.putString("locationringaddress", locationringaddress);
			editor.putInt("locationringid", locationringid);
			editor.putInt("locationringpage", locationringpage);
			editor.commit();
			locationtext.setText(locationringtitle);
		}
	}

	
	
	@SuppressLint("ValidFragment")
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			this.finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}	
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		this.finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
		return super.onOptionsItemSelected(item);
	}

	
	/**
	 * Stops any ring preview when the screen leaves view. The player is not released here, so it
	 * stays in the static field.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (alarmMediaPlayer != null && alarmMediaPlayer.isPlaying()){
			alarmMediaPlayer.stop();
		}
	}
}
