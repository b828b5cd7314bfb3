/*
 * Settings screen for calendar events: lunar display, first day of the week, event notifications
 * and the default notification ringtone. onCreate first finds a fallback ringtone among the
 * internal notification sounds, then loads the saved values, using that fallback where none is
 * saved. The ring choice lives in public static fields. The choice* fields hold the picker's
 * working selection, and EventRingListener copies them into the default* fields and saves them.
 * alarmMediaPlayer is also static and is stopped whenever the screen stops.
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
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentarel.alarm.R;
import com.zentarel.alarm.dialog.CustomDialogItemSelectedListener;
import com.zentarel.alarm.dialog.SetRingDialog;
import com.zentarel.alarm.dialog.StartFragmentDialog;
import com.readystatesoftware.systembartint.SystemBarTintManager;

/**日程提醒设置，参数全都存在com.zentarel.alarm_preferences*/
@SuppressLint("ValidFragment")
public class EventSetActivity extends FragmentActivity implements CustomDialogItemSelectedListener{
	private SharedPreferences setpreference;
	private TextView beginweektext;
	private LinearLayout beginweeklayout;
	private CheckBox eventnotifcheckbox,showlunarcheckbox;
	private LinearLayout eventringtonelayout;
	private TextView eventringtonetext;
	/**
	 * Set by initdefaultring and used only as the fallback when no title has been saved.
	 */
	public static String defaulttitle = "";//默认的音乐标题
	public static String defaultaddress;//默认音乐的地址
	public static String defaultringtitle;//最终的音乐标题
	public static String defaultringaddress;//最终铃声地址
	public static String choicedefaultringtitle;//铃声选择器的音乐标题
	public static String choicedefaultringaddress;//铃声选择器的地址
	/**
	 * onCreate overwrites this with the saved id, whose read default is 0, not 1.
	 */
	public static int defaultringid = 1;//最终铃声id
	public static int defaultringpage = 0;//最终铃声所在的页面
	/**
	 * The choice* fields are seeded from the default* fields in onCreate, so the picker opens on
	 * the saved ringtone.
	 */
	public static int choicedefaultringpage = 0;//铃声选择器的所在的页面
	public static int choicedefaultringid = 1;//铃声选择器的id
	/**
	 * The stored firstweek string is an index into this array.
	 */
	String[] firstweekvalues;
	/**
	 * Column order matters: initdefaultring reads DATA at index 1 and TITLE at index 2.
	 */
	private String[] musicvalues ={
			MediaStore.Audio.Media._ID,
			MediaStore.Audio.Media.DATA,//这是音乐的实际位置 data列表示文件的绝对路径   例如：/mnt/sdcard/test1.mp3
			MediaStore.Audio.Media.TITLE,//标题 
			MediaStore.Audio.Media.IS_ALARM,//是否为闹钟
	};
	@SuppressLint("InlinedApi")
	private void setstatus(){
		Window window = getWindow();
		WindowManager.LayoutParams winParams = window.getAttributes();
	    final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
	    winParams.flags |= bits;
	    window.setAttributes(winParams);
	}
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
	        setstatus();
	    }
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(false);
        tintManager.setNavigationBarTintEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        	tintManager.setNavigationBarTintColor(0);
        }
		setContentView(R.layout.set_event_layout);
		setpreference = getSharedPreferences("com.zentarel.alarm_preferences", Context.MODE_MULTI_PROCESS);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(R.string.eventsettitle);
		actionBar.setIcon(R.drawable.actionbar_ic_settings);
		
		// Must run before the preference reads below, which use its results as fallbacks.
		initdefaultring();
		showlunarcheckbox = (CheckBox)findViewById(R.id.showlunarcheckbox);
		beginweeklayout = (LinearLayout)findViewById(R.id.beginweeklayout);
		beginweektext = (TextView)findViewById(R.id.beginweektext);
		eventnotifcheckbox = (CheckBox)findViewById(R.id.eventnoitfcheckbox);
		eventringtonelayout = (LinearLayout)findViewById(R.id.eventringtonelayout);
		eventringtonetext = (TextView)findViewById(R.id.eventringtonetext);
		
		EventClickListener eventclick = new EventClickListener();
		showlunarcheckbox.setOnClickListener(eventclick);
		beginweeklayout.setOnClickListener(eventclick);
		eventnotifcheckbox.setOnClickListener(eventclick);
		eventringtonelayout.setOnClickListener(eventclick);
		
		defaultringtitle = setpreference.getString("defaultringtitle", defaulttitle);
		defaultringpage = setpreference.getInt("defaultringpage", 0);
		defaultringid = setpreference.getInt("defaultringid", 0);
		defaultringaddress = setpreference.getString("defalutringaddrerss", defaultaddress);
		choicedefaultringaddress=defaultringaddress;
		choicedefaultringid = defaultringid;
		choicedefaultringpage = defaultringpage;
		choicedefaultringtitle = defaultringtitle;
		eventringtonetext.setText(defaultringtitle);
		firstweekvalues = getResources().getStringArray(R.array.firstweek_option);
		beginweektext.setText(firstweekvalues[Integer.parseInt(setpreference.getString("firstweek", "0"))]);
		showlunarcheckbox.setChecked(setpreference.getBoolean("showlunar", true));
		eventnotifcheckbox.setChecked(setpreference.getBoolean("isshoweventnotice", true));
		// The ringtone row only responds while event notifications are on.
		eventringtonelayout.setEnabled(eventnotifcheckbox.isChecked());
	}
	/**
	 * Takes the first internal notification sound by title key as the default title and file path.
	 * If the query throws, returns null or finds no rows, it falls back to "ringnotice" and
	 * ring/raingnotice.ogg under the app's files directory. Query exceptions are swallowed.
	 */
	private void initdefaultring(){
		Cursor cursor = null;
		try{
			cursor = getContentResolver().query(
						MediaStore.Audio.Media.INTERNAL_CONTENT_URI,
						musicvalues,
						"is_notification = 1",
						null,
						MediaStore.Audio.Media.TITLE_KEY);
		}catch(Exception e){
			
		}
		if(cursor != null){
			cursor.moveToFirst();
			// On an empty cursor moveToFirst fails and isAfterLast is true, so the empty case
			// reaches the fallback.
			if (!cursor.isAfterLast()){
				defaulttitle = cursor.getString(2);
				defaultaddress = cursor.getString(1).toString();
			}else{
				defaulttitle = "ringnotice";
				defaultaddress = getFilesDir()+"/ring"+"/raingnotice.ogg";
			}
		}else{
			defaulttitle = "ringnotice";
			defaultaddress = getFilesDir()+"/ring"+"/raingnotice.ogg";
		}
		if (cursor != null) {
			cursor.close();
		}
	}
	@Override
	@SuppressLint("ValidFragment")
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press (repeat count 0) closes with the slide-out animation; repeats
		// and other keys go to the default handling.
		boolean handled = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if(event.getRepeatCount()==0){
				finish();
				overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
				handled =true;
			}
			break;
		}
		if(!handled){
			handled=super.onKeyDown(keyCode, event);
		}
		return handled;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every menu item, including home-up, closes the screen.
		finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
		return super.onOptionsItemSelected(item);
	}
	/**
	 * Nothing in this class assigns it; onStop stops it if it is set and playing.
	 */
	public static MediaPlayer alarmMediaPlayer;
	private class EventClickListener implements View.OnClickListener{
		public void onClick(View v) {
			switch (v.getId()) {
			// A CheckBox has already toggled itself before onClick runs, so isChecked is the new
			// value being saved.
			case R.id.showlunarcheckbox:
				SharedPreferences.Editor editor = setpreference.edit();
				editor.putBoolean("showlunar", showlunarcheckbox.isChecked());
				editor.commit();
				break;
			case R.id.beginweeklayout:
				// The flag 1 passed here is not checked by OnCustomDialogItemSelected.
				StartFragmentDialog.show(EventSetActivity.this, 
						getString(R.string.firstweektitle), 
						getResources().getStringArray(R.array.firstweek_option),
						Integer.parseInt(setpreference.getString("firstweek", "0")), 
						1);
				break;
			case R.id.eventnoitfcheckbox:
				SharedPreferences.Editor editor2 = setpreference.edit();
				editor2.putBoolean("isshoweventnotice", eventnotifcheckbox.isChecked());
				editor2.commit();
				// Keeps the ringtone row's enabled state in step with the saved notification
				// setting.
				eventringtonelayout.setEnabled(eventnotifcheckbox.isChecked());
				break;
			case R.id.eventringtonelayout:
				showsetdefaultringdialog();
				break;
			default:
				break;
			}
		}
	}
	private void showsetdefaultringdialog(){
		SetRingDialog.show(this, 
				getString(R.string.time_event_music),
        		new EventRingListener());
	}
	/**
	 * When the dialog reports a choice, the picker's choice* values become the defaults and are
	 * committed under the same keys onCreate reads, including the spelling defalutringaddrerss.
	 */
	private class EventRingListener implements SetRingDialog.RingChoiceListener{
		@Override
		public void choiceringed() {
			defaultringtitle = choicedefaultringtitle;
			defaultringid = choicedefaultringid;
			defaultringaddress = choicedefaultringaddress;
			defaultringpage = choicedefaultringpage;
			SharedPreferences.Editor editor = setpreference.edit();
			editor.putString("defaultringtitle", defaultringtitle);
			editor.putString("defalutringaddrerss", defaultringaddress);
			editor.putInt("defaultringid", defaultringid);
			editor.putInt("defaultringpage", defaultringpage);
			editor.commit();
			eventringtonetext.setText(defaultringtitle);
		}
	}
	@Override
	public void OnCustomDialogItemSelected(int select, int flag) {
		// The flag is ignored, so any selection from any list dialog is stored as the
		// first-day-of-week index.
		beginweektext.setText(firstweekvalues[select]);
		SharedPreferences.Editor editor = setpreference.edit();
		editor.putString("firstweek", select+"");
		editor.commit();
	}
	@Override
	protected void onStop() {
		// Stops any ringtone still playing once the screen is no longer visible.
		super.onStop();
		if(alarmMediaPlayer!=null&&alarmMediaPlayer.isPlaying()){
			alarmMediaPlayer.stop();
		}
	}
}
