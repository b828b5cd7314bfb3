/*
 * Lets the user choose one option from the clockview_option array and saves the choice as the
 * "clockviewset" preference. onCreate reads the saved index, a decimal string that defaults to
 * "0", and shows the matching label. Tapping the row opens a StartFragmentDialog preset to that
 * index. The dialog reports the pick through OnCustomDialogItemSelected, which updates the label
 * and writes the new index back.
 */
package com.zentarel.alarm.set;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentarel.alarm.R;
import com.zentarel.alarm.dialog.CustomDialogItemSelectedListener;
import com.zentarel.alarm.dialog.StartFragmentDialog;
import com.readystatesoftware.systembartint.SystemBarTintManager;

public class NapSetActivity extends FragmentActivity implements
		CustomDialogItemSelectedListener {
	private LinearLayout naptimelayout;
	private TextView naptimetext;
	private Resources res;
	private String[] naptimestring;
	private SharedPreferences setpreference;

	@SuppressLint("InlinedApi")
	private void setstatus() {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
		winParams.flags |= bits;
		win.setAttributes(winParams);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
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
		setContentView(R.layout.set_nap_layout);
		final ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(R.string.napsettitle);
		actionBar.setIcon(R.drawable.actionbar_ic_settings);
		naptimelayout = (LinearLayout) findViewById(R.id.naptimelayout);
		naptimetext = (TextView) findViewById(R.id.naptimetext);
		// The default preference file name is opened with MODE_MULTI_PROCESS, so values written
		// here can be read from other processes of the app.
		setpreference = getSharedPreferences(
				"com.zentarel.alarm_preferences",
				Context.MODE_MULTI_PROCESS);
		res = getResources();
		naptimestring = res.getStringArray(R.array.clockview_option);
		// The stored value is an index into the array, so "2" shows naptimestring[2]. A
		// non-numeric value throws NumberFormatException, and an index past the end throws
		// ArrayIndexOutOfBoundsException.
		naptimetext.setText(naptimestring[Integer.parseInt(setpreference
				.getString("clockviewset", "0"))]);
		naptimelayout.setOnClickListener(new NapClickListener());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	/**
	 * Any menu item, including the up arrow turned on above, finishes the screen in the same way
	 * as Back.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		finish();
		overridePendingTransition(R.anim.in_from_left,R.anim.out_to_right);
		return super.onOptionsItemSelected(item);
	}

	private class NapClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.naptimelayout:
				// The dialog starts at the saved index, and the trailing 0 is the tag passed back
				// to OnCustomDialogItemSelected.
				StartFragmentDialog
						.show(NapSetActivity.this,
								NapSetActivity.this.getResources().getString(
										R.string.clockviewset),
								naptimestring,
								Integer.parseInt(setpreference.getString(
										"clockviewset", "0")), 0);
				break;
			}
		}
	}

	/**
	 * The position indexes the same naptimestring array that the dialog was given, and it is
	 * stored as its decimal string, so 3 becomes "3" and onCreate parses it back.
	 */
	@Override
	public void OnCustomDialogItemSelected(int position, int tag) {
		naptimetext.setText(naptimestring[position]);
		SharedPreferences.Editor editor = setpreference.edit();
		editor.putString("clockviewset", position+"");
		// commit writes to disk synchronously before returning, so the new value is already stored
		// when the screen closes.
		editor.commit();
	}
}
