/*
 * Settings screen for alarm behaviour. It shows and edits the stored choices for the up and down
 * buttons, the ring duration and the jianjinraing flag, and it can cancel and delete every stored
 * alarm. onCreate fills the labels from the shared preferences file and routes the five rows to
 * one click listener. That listener either writes a value at once or opens a dialog. Dialog
 * results come back through OnCustomDialogItemSelected, where the flag picks the setting, or
 * through onPositiveButtonClicked with request code 42, which triggers cancelalarm.
 */
package com.zentarel.alarm.set;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zentarel.alarm.NapBgService;
import com.zentarel.alarm.R;
import com.zentarel.alarm.database.Alarm;
import com.zentarel.alarm.dialog.CustomDialogItemSelectedListener;
import com.zentarel.alarm.dialog.ISimpleDialogListener;
import com.zentarel.alarm.dialog.SetRingTimeDialog;
import com.zentarel.alarm.dialog.SimpleDialogFragment;
import com.zentarel.alarm.dialog.StartFragmentDialog;
import com.readystatesoftware.systembartint.SystemBarTintManager;

/**
 * 参数都存在com.zentarel.alarm_preferences
 *
 */
public class AlarmSetActivity extends FragmentActivity implements CustomDialogItemSelectedListener,ISimpleDialogListener {
	
	/**
	 * Every handler reads and writes this one preferences file, opened in multi-process mode, so
	 * each commit is what the next read sees.
	 */
	private SharedPreferences setpreference;
	private CheckBox ringpowercheckbox;
	/**
	 * Labels from operate_option; the stored buttonup and buttondown strings are indexes into this
	 * array, so a stored index outside its length throws when displayed.
	 */
	private String[] time;
	private Resources res;
	/**ringtimelayout 小睡铃声时长*/
	private TextView buttonuptext,buttondowntext,ringtimetext;
	/**
	 * Adds the translucent-navigation flag to the window; onCreate calls it only on KitKat and
	 * later, where that flag exists.
	 */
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
		// Window features must be requested before setContentView, otherwise the framework throws.
		requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
	        setstatus();
	    }
		// With a translucent navigation bar, the tint manager paints behind it; colour 0 is fully
		// transparent ARGB.
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(false);
        tintManager.setNavigationBarTintEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        	tintManager.setNavigationBarTintColor(0);
        }
		setContentView(R.layout.set_alarm_layout);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(R.string.alarmsettitle);
		actionBar.setIcon(R.drawable.actionbar_ic_settings);
		
		AlarmClickListener clicklistener = new AlarmClickListener();
		findViewById(R.id.cancelalarmlayout).setOnClickListener(clicklistener);
		findViewById(R.id.ringtimelayout).setOnClickListener(clicklistener);
		findViewById(R.id.buttonuplayout).setOnClickListener(clicklistener);
		findViewById(R.id.buttondownlayout).setOnClickListener(clicklistener);
		findViewById(R.id.ringpowerlayout).setOnClickListener(clicklistener);
		
		ringtimetext = (TextView)findViewById(R.id.ringtimetext);
		buttonuptext = (TextView)findViewById(R.id.buttonuptext);
		buttondowntext = (TextView)findViewById(R.id.buttondowntext);
		ringpowercheckbox = (CheckBox)findViewById(R.id.ringpowercheckbox);
		res = getResources();
		setpreference = getSharedPreferences("com.zentarel.alarm_preferences", Context.MODE_MULTI_PROCESS);
		time = res.getStringArray(R.array.operate_option);
		
		// Button choices are stored as index strings, defaulting to "0" for up and "1" for down,
		// and parsed back here.
		buttonuptext.setText(time[Integer.parseInt(setpreference.getString("buttonup", "0"))]);
		buttondowntext.setText(time[Integer.parseInt(setpreference.getString("buttondown", "1"))]);
		// Slider value mapping: below 30 means value+30 seconds (10 gives 40 seconds); from 30 up
		// it is (value-30)/5+1 minutes with integer division (30 gives 1, 44 gives 3); 90 replaces
		// the text with the never-ending label.
		int values = setpreference.getInt("raingtimebar", 30);
		if(values<30){
			ringtimetext.setText((values+30)+getResources().getString(R.string.seconds));
		}else{
			ringtimetext.setText(((values-30)/5+1)+getResources().getString(R.string.minutes));
		}
		if(values==90){
			ringtimetext.setText(getResources().getString(R.string.neverend));
		}
		ringpowercheckbox.setChecked(setpreference.getBoolean("jianjinraing", false));
	}
	/**
	 * One shared instance serves all five rows, dispatching on the clicked view's id.
	 */
	private class AlarmClickListener implements View.OnClickListener{
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.cancelalarmlayout:
				// Request code 42 is what onPositiveButtonClicked checks before deleting every
				// alarm.
				SimpleDialogFragment.createBuilder(
							AlarmSetActivity.this, getSupportFragmentManager())
						.setTitle(R.string.deletenotice)
						.setMessage(R.string.confirmdelete)
						.setPositiveButtonText(R.string.ok)
						.setNegativeButtonText(R.string.cancel)
						.setRequestCode(42)
						.setTag("calcelalarm").show();
				break;
			case R.id.ringtimelayout:
				// Flag 2 sends the chosen slider position back to branch 2 of
				// OnCustomDialogItemSelected.
				SetRingTimeDialog.show(AlarmSetActivity.this, setpreference.getInt("raingtimebar", 30), 2);
				break;
			case R.id.buttonuplayout:
				// The current index preselects the list entry; the trailing 0 routes the answer to
				// branch 0 of OnCustomDialogItemSelected.
				StartFragmentDialog.show(AlarmSetActivity.this,
						getString(R.string.buttonup),
						getResources().getStringArray(R.array.operate_option),
						Integer.parseInt(setpreference.getString("buttonup", "0")),
						0);
				break;
			case R.id.buttondownlayout:
				StartFragmentDialog.show(AlarmSetActivity.this,
						getString(R.string.buttondown),
						getResources().getStringArray(R.array.operate_option),
						Integer.parseInt(setpreference.getString("buttondown", "1")),
						1);
				break;
			case R.id.ringpowerlayout:
				// The whole row toggles the checkbox, then the new state is committed
				// synchronously.
				ringpowercheckbox.setChecked(ringpowercheckbox.isChecked()?false:true);
				SharedPreferences.Editor editor = setpreference.edit();
				editor.putBoolean("jianjinraing", ringpowercheckbox.isChecked());
				editor.commit();
				break;
			default:
				break;
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press (repeat count 0) closes with the slide-out animation; repeats
		// and other keys fall through to the default handling.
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
		// Every menu item, including the home-up arrow, closes the screen, since the item id is
		// never checked.
		finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
		return super.onOptionsItemSelected(item);
	}
	@Override
	public void OnCustomDialogItemSelected(int select, int flag) {
		if(flag==0){
			buttonuptext.setText(time[select]);
			SharedPreferences.Editor editor = setpreference.edit();
			editor.putString("buttonup", select+"");
			editor.commit();
		}else if(flag==1){
			buttondowntext.setText(time[select]);
			SharedPreferences.Editor editor = setpreference.edit();
			editor.putString("buttondown", select+"");
			editor.commit();
		}else if(flag==2){
			SharedPreferences.Editor editor = setpreference.edit();
			editor.putInt("raingtimebar", select);
			editor.commit();
			// Same mapping as in onCreate; both copies must change together.
			if(select<30){
				ringtimetext.setText((select+30)+getResources().getString(R.string.seconds));
			}else{
				ringtimetext.setText(((select-30)/5+1)+getResources().getString(R.string.minutes));
			}
			if(select==90){
				ringtimetext.setText(getResources().getString(R.string.neverend));
			}
		}
	}
	@Override
	public void onPositiveButtonClicked(int requestCode) {
		 if(requestCode == 42) {
			 cancelalarm();
		 }
	}

	@Override
	public void onNegativeButtonClicked(int requestCode) {
		
	}
	/**
	 * Builds a broadcast PendingIntent per stored alarm id, using that id as request code with the
	 * raingreceiver action, and cancels it in AlarmManager. Only alarms scheduled with that same
	 * action and request code are matched. It then deletes all alarm rows and tells NapBgService
	 * with intentflag "5".
	 */
	private void cancelalarm(){
		Cursor alarmcursor = getContentResolver().query(Alarm.AlarmData.CONTENT_URI,
				new String[]{"_id"}, null, null, "_id");
		if(alarmcursor!=null&&alarmcursor.getCount()>0){
			AlarmManager alarmmanager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			for(alarmcursor.moveToFirst();!alarmcursor.isAfterLast();alarmcursor.moveToNext()){
				// The _id column is read as a string and parsed back to int for the request code.
				int id = Integer.parseInt(alarmcursor.getString(0).toString());
				Intent intent = new Intent("com.zentarel.alarm.raingreceiver");
				PendingIntent senderpending = PendingIntent.getBroadcast(AlarmSetActivity.this, id,
						intent, PendingIntent.FLAG_CANCEL_CURRENT);
				alarmmanager.cancel(senderpending);
			}
		}
		// Deletion and the service call run whenever the query returned a cursor, even an empty
		// one; a null cursor skips them.
		if(alarmcursor!=null){
			ContentResolver alarmdelete = getContentResolver();
			alarmdelete.delete(Alarm.AlarmData.CONTENT_URI, null, null);
		
			Intent startservice = new Intent(this,NapBgService.class);
			startservice.putExtra("intentflag", "5");
			startservice.putExtra("keyid", "1");
			startService(startservice);
			alarmcursor.close();
		}
	}
}
