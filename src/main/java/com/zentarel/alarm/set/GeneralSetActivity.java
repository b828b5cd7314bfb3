/*
 * Shows and edits the general settings kept in the shared preference file. onCreate reads the
 * stored indices for start page, drawer menu and notification style, and shows the matching label
 * from each string array, along with the swipe checkbox. Every row is handled by one
 * GeneralSetClick listener. A row either toggles and saves the swipe flag, opens the ring
 * background screen, starts a backup or restore task, or opens a choice dialog. That dialog
 * answers through OnCustomDialogItemSelected, which updates the label and saves the chosen index
 * as a string.
 */
package com.zentarel.alarm.set;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zentarel.alarm.AlarmBgNoticeService;
import com.zentarel.alarm.NapBgService;
import com.zentarel.alarm.R;
import com.zentarel.alarm.backgruond.ChoiceRingBgActivity;
import com.zentarel.alarm.database.Alarm;
import com.zentarel.alarm.database.AlarmDataBaseStoreBackup;
import com.zentarel.alarm.database.Schedule;
import com.zentarel.alarm.dialog.CustomDialogItemSelectedListener;
import com.zentarel.alarm.dialog.StartFragmentDialog;
import com.zentarel.alarm.fragment.FragmentData;
import com.zentarel.alarm.scheduledata.ScheduleControl;
import com.readystatesoftware.systembartint.SystemBarTintManager;

/**
 * Settings screen for general options; each choice is written to the shared
 * "com.zentarel.alarm_preferences" file at once, so the rest of the app reads it on its next query.
 */
public class GeneralSetActivity extends FragmentActivity implements CustomDialogItemSelectedListener{
	/**
	 * Labels that show the current choice. Each one is set from the string array entry at the
	 * stored index.
	 */
	private TextView startfragmenttext,drawermenutext,notifactiontext;
	private CheckBox swipevirablecheckbox;
	private SharedPreferences setpreference;
	/**
	 * These arrays are loaded once in onCreate and then indexed by the selected item, so their
	 * order must match the order of the dialog options.
	 */
	private String[] startfragmentstring,drawmenustring,alarmbgnoticestring;
	private Resources res;
	/**
	 * dialog() reads this to pick its branch.
	 */
	int flag = 0;// 0 是闹铃删除 1 定时删除
	int languageflag = 0;

	/**
	 * Adds the translucent navigation flag to the window's existing flags with OR, so any flags
	 * already set stay in place.
	 */
	@SuppressLint("InlinedApi")
	private void setstatus() {
		final Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
		winParams.flags |= bits;
		win.setAttributes(winParams);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features have to be requested before setContentView, which comes later in this
		// method.
		this.requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		// FLAG_TRANSLUCENT_NAVIGATION only exists from KitKat on, so setstatus is called only
		// there.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
			setstatus();
		SystemBarTintManager mTintManager = new SystemBarTintManager(this);
		mTintManager.setStatusBarTintEnabled(false);
		mTintManager.setNavigationBarTintEnabled(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
			mTintManager.setNavigationBarTintColor(0x00000000);
		setContentView(R.layout.set_general_layout);
		ScrollView setscrollview = (ScrollView) findViewById(R.id.setscrollview);
		// Only the top and bottom padding are replaced, using the values shared in FragmentData;
		// left and right keep the values from the layout.
		setscrollview.setPadding(setscrollview.getPaddingLeft(), FragmentData.paddingtop,
				setscrollview.getPaddingRight(), FragmentData.paddingbottom);
		// MODE_MULTI_PROCESS asks Android to reload the file when it is opened, so values written
		// by another process are seen here.
		setpreference = getSharedPreferences("com.zentarel.alarm_preferences", Context.MODE_MULTI_PROCESS);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(R.string.generalsettitle);
		getActionBar().setIcon(R.drawable.actionbar_ic_settings);
		
		LinearLayout startfragmentlayout = (LinearLayout) this.findViewById(R.id.startfragmentlayout),
		ringbglayout = (LinearLayout) this.findViewById(R.id.setringbglayout),
		swipevirablelayout = (LinearLayout) this.findViewById(R.id.setswipevirablelayout),
		drawermenuopenlayout = (LinearLayout) this.findViewById(R.id.drawermenuopenlayout),
		backupdatalayout = (LinearLayout) this.findViewById(R.id.backupdatalayout),
		restoredatalayout = (LinearLayout) this.findViewById(R.id.restorelayout),
		notifactionlayout = (LinearLayout) this.findViewById(R.id.notifactionlayout);
		
		GeneralSetClick generalsetclick = new GeneralSetClick();
		startfragmentlayout.setOnClickListener(generalsetclick);
		ringbglayout.setOnClickListener(generalsetclick);
		swipevirablelayout.setOnClickListener(generalsetclick);
		drawermenuopenlayout.setOnClickListener(generalsetclick);
		backupdatalayout.setOnClickListener(generalsetclick);
		restoredatalayout.setOnClickListener(generalsetclick);
		notifactionlayout.setOnClickListener(generalsetclick);
		
		
		startfragmenttext = (TextView) findViewById(R.id.startfragmentcontent);
		swipevirablecheckbox = (CheckBox) this.findViewById(R.id.swipevirablecheckbox);
		drawermenutext = (TextView) this.findViewById(R.id.drawermenuopencontent);
		notifactiontext = (TextView) this.findViewById(R.id.notifactiontext);
		// Below Jelly Bean, a stored notification style of 2 or higher is reset to "0" (for
		// example "2" becomes "0"). This runs before alarmbgnoticeid is read, so the label shown
		// is alarmbgnoticestring[0].
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN && Integer.parseInt(setpreference.getString("newalarmbgnotice", "0")) >= 2){
			SharedPreferences.Editor editor = setpreference.edit();
			editor.putString("newalarmbgnotice", "0");
			editor.commit();
		}
		
		res = this.getResources();
		alarmbgnoticestring = res.getStringArray(R.array.alarmnotice_option);
		// Preferences store these indices as strings, so each one is parsed before it is used as
		// an array index.
		int alarmbgnoticeid = Integer.parseInt(setpreference.getString("newalarmbgnotice", "0"));
		
		notifactiontext.setText(alarmbgnoticestring[alarmbgnoticeid]);
		drawmenustring = res.getStringArray(R.array.drawmenuslid_opint);
		int drawermenuid = Integer.parseInt(setpreference.getString("drawermenuslid", "0"));
		drawermenutext.setText(drawmenustring[drawermenuid]);
		
		startfragmentstring = res.getStringArray(R.array.startfragment_option);
		int id = Integer.parseInt(setpreference.getString("startfragment", "0"));
		startfragmenttext.setText(startfragmentstring[id]);
		// When the key is absent the checkbox starts checked.
		boolean isswipevirable = setpreference.getBoolean("swipevirable", true);
		swipevirablecheckbox.setChecked(isswipevirable);
		
	}
	
	
	/**
	 * One listener serves every settings row and chooses its action from the id of the view that
	 * was clicked.
	 */
	private class GeneralSetClick implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.startfragmentlayout:
					// The last argument is the type id that comes back in
					// OnCustomDialogItemSelected: 0 start page, 1 drawer menu, 2 notification
					// style.
					StartFragmentDialog.show(GeneralSetActivity.this,getString(R.string.startfragment),
							getResources().getStringArray(R.array.startfragment_option),
							Integer.parseInt(setpreference.getString("startfragment", "0")),0);
				
				break;
			case R.id.setringbglayout:
				Intent setmainintent = new Intent();
				setmainintent.setClass(GeneralSetActivity.this,ChoiceRingBgActivity.class);
				startActivity(setmainintent);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				break;
			case R.id.setswipevirablelayout:
				// The whole row works as the toggle: it flips the checkbox first and then saves
				// the new checked state.
				swipevirablecheckbox.setChecked(swipevirablecheckbox.isChecked() == false);
				SharedPreferences.Editor editor = setpreference.edit();
				editor.putBoolean("swipevirable", swipevirablecheckbox.isChecked());
				editor.commit();
				break;
			case R.id.drawermenuopenlayout:
				StartFragmentDialog.show(GeneralSetActivity.this,getString(R.string.menuopen),
						getResources().getStringArray(R.array.drawmenuslid_opint),
						Integer.parseInt(setpreference.getString("drawermenuslid", "0")),1);
				
				break;
			case R.id.backupdatalayout:
				AlarmDataBaseStoreBackup backuptask = new AlarmDataBaseStoreBackup(GeneralSetActivity.this);
				// The string passed to execute tells the task which operation to run.
				backuptask.execute("backupDatabase");
				break;
			case R.id.restorelayout:
				AlarmDataBaseStoreBackup restoretask = new AlarmDataBaseStoreBackup(GeneralSetActivity.this);
				restoretask.execute("restroeDatabase");
				break;
			case R.id.notifactionlayout:
				StartFragmentDialog.show(GeneralSetActivity.this,getString(R.string.notificationstyle),
						getResources().getStringArray(R.array.alarmnotice_option),
						Integer.parseInt(setpreference.getString("newalarmbgnotice", "0")),2);
				// The notification style passes type id 2, so the answer goes to the branch that
				// also restarts AlarmBgNoticeService.
				break;
			default:
				break;
			}
		}
	}
	/**
	 * Every menu item, including the home-as-up arrow, closes the screen with the same slide-back
	 * animation as the back key.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Builds a confirmation dialog. Deletion happens only from the positive button, and the branch
	 * taken depends on flag.
	 */
	protected void dialog() {
	AlertDialog.Builder builder = new AlertDialog.Builder(this);
	builder.setMessage(getString(R.string.confirmdelete));
	builder.setTitle(getString(R.string.deletenotice));
	builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		// For flag 0, each stored alarm is unscheduled before its rows are removed, because once
		// the rows are deleted the ids are gone.
		if(flag == 0){
			Cursor cursornotif = GeneralSetActivity.this.getContentResolver().query(Alarm.AlarmData.CONTENT_URI,
					new String[] { "_id" }, null, null, "_id");
			if (cursornotif.getCount() > 0) {
				AlarmManager alarmManager = (AlarmManager) GeneralSetActivity.this
						.getSystemService(Context.ALARM_SERVICE);
				cursornotif.moveToFirst();
				while (!cursornotif.isAfterLast()) {
					int id = Integer.parseInt(cursornotif.getString(0).toString());
					Intent intent = new Intent("com.zentarel.alarm.raingreceiver");
					// Rebuilds the broadcast PendingIntent with the alarm's row id as its request
					// code. AlarmManager.cancel then removes any alarm registered with a matching
					// intent.
					PendingIntent AlarmPIntent = PendingIntent.getBroadcast(GeneralSetActivity.this, id, intent,
							PendingIntent.FLAG_CANCEL_CURRENT);
					alarmManager.cancel(AlarmPIntent);
					cursornotif.moveToNext();
				}
			}

			ContentResolver mContentResolver = GeneralSetActivity.this.getContentResolver();
			// A null selection deletes every row in the alarm table.
			mContentResolver.delete(Alarm.AlarmData.CONTENT_URI, null, null);
			Intent NapServiceIntent = new Intent(GeneralSetActivity.this, NapBgService.class);
			// The service is started with intentflag "5" and keyid "1" once the alarms have been
			// cleared.
			NapServiceIntent.putExtra("intentflag", "5");
			NapServiceIntent.putExtra("keyid", "1");
			GeneralSetActivity.this.startService(NapServiceIntent);
			cursornotif.close();
		}else if(flag == 1){
			// For flag 1, every schedule id is passed to ScheduleControl.deleteschedule one at a
			// time, in ascending _id order.
			final Cursor cursor = GeneralSetActivity.this.getContentResolver().query(Schedule.ScheduleData.CONTENT_URI, new String[] { "_id" },
					null, null, "_id");
			cursor.moveToFirst();
			int id;
			final ScheduleControl scontrol = new ScheduleControl(GeneralSetActivity.this);
			while (!cursor.isAfterLast()) {
				id = Integer.parseInt(cursor.getString(0).toString());
				scontrol.deleteschedule(id);
				cursor.moveToNext();
			}
			cursor.close();
		}
	}
	});
	builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
	});
	builder.create().show();// 创建对话框并显示
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back key event closes the screen. Repeats from a held key go to the
		// default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	public void OnCustomDialogItemSelected(int itemid,int typeid) {
		if(typeid==0){
			startfragmenttext.setText(startfragmentstring[itemid]);
			SharedPreferences.Editor editor = setpreference.edit();
			editor.putString("startfragment", itemid+"");
			editor.commit();
		}else if(typeid==1){
			drawermenutext.setText(drawmenustring[itemid]);
			SharedPreferences.Editor editor = setpreference.edit();
			editor.putString("drawermenuslid", itemid+"");
			editor.commit();
		}else if(typeid == 2){
			SharedPreferences.Editor editor = setpreference.edit();
			editor.putString("newalarmbgnotice", itemid+"");
			editor.commit();
			notifactiontext.setText(alarmbgnoticestring[itemid]);
			// The chosen style is also sent to AlarmBgNoticeService as the int extra "ishowalarm",
			// so the service gets the new value.
			Intent intent = new Intent(this,AlarmBgNoticeService.class);
			intent.putExtra("ishowalarm",itemid);
			startService(intent);
		}
	}
	
}
