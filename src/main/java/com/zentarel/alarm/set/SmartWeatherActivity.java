/*
 * Edits two weather settings: a boolean "weathertem" flag shown in a checkbox and a refresh
 * interval stored as an index string under "weatherrefreshtime". onCreate restores both, with
 * false and "2" as defaults, and attaches a click listener to each row. Tapping the temperature
 * row flips the checkbox and saves it at once. Tapping the refresh row opens a choice dialog, and
 * its result comes back through OnCustomDialogItemSelected, which updates the label and the stored
 * index.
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
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentarel.alarm.R;
import com.zentarel.alarm.dialog.CustomDialogItemSelectedListener;
import com.zentarel.alarm.dialog.StartFragmentDialog;
import com.readystatesoftware.systembartint.SystemBarTintManager;

public class SmartWeatherActivity extends FragmentActivity implements
		CustomDialogItemSelectedListener {
	private LinearLayout weathertemlayout;
	private CheckBox weathertemcheckbox;
	private LinearLayout weatherrefreshlayout;
	private TextView weatherrefreshtext;
	private SharedPreferences setpreference;
	private Resources res;
	/**
	 * Holds the weather_option labels, and both the restored label and the label from the dialog
	 * index into it.
	 */
	private String[] naptimestring;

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
		setContentView(R.layout.set_weather_layout);
		final ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(R.string.weather);
		actionBar.setIcon(R.drawable.actionbar_ic_settings);
		weathertemlayout = (LinearLayout) findViewById(R.id.weathertemlayout);
		weathertemcheckbox = (CheckBox) findViewById(R.id.weathertemcheckbox);
		weatherrefreshlayout = (LinearLayout) findViewById(R.id.weatherrefreshlayout);
		weatherrefreshtext = (TextView) findViewById(R.id.weatherrefresttext);
		setpreference = getSharedPreferences(
				"com.zentarel.alarm_preferences",
				Context.MODE_MULTI_PROCESS);
		res = getResources();
		naptimestring = res.getStringArray(R.array.weather_option);
		// With no saved value, index 2 of weather_option is shown, and this default must match the
		// one passed to the dialog below.
		weatherrefreshtext.setText(naptimestring[Integer
				.parseInt(setpreference.getString("weatherrefreshtime", "2"))]);
		weathertemcheckbox.setChecked(setpreference.getBoolean("weathertem",
				false));
		// Two separate listener instances are created, but each one switches on the view id, so
		// the behaviour matches a single shared instance.
		weathertemlayout.setOnClickListener(new WeatherClick());
		weatherrefreshlayout.setOnClickListener(new WeatherClick());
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

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
		return super.onOptionsItemSelected(item);
	}

	private class WeatherClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.weathertemlayout:
				// The whole row acts as the toggle: the checkbox is flipped first and its new
				// state is what gets saved.
				weathertemcheckbox.setChecked(!weathertemcheckbox.isChecked());
				SharedPreferences.Editor editor = setpreference.edit();
				editor.putBoolean("weathertem",
						weathertemcheckbox.isChecked());
				editor.commit();
				break;
			case R.id.weatherrefreshlayout:
				// The dialog gets a fresh copy of weather_option, which has the same order as
				// naptimestring, so the position it returns indexes both arrays the same way.
				StartFragmentDialog
						.show(SmartWeatherActivity.this,
								getString(R.string.weather_refresh_time),
								getResources().getStringArray(
										R.array.weather_option),
								Integer.parseInt(setpreference.getString(
										"weatherrefreshtime", "2")), 0);
				break;
			}
		}

	}

	@Override
	public void OnCustomDialogItemSelected(int position, int tag) {
		weatherrefreshtext.setText(naptimestring[position]);
		SharedPreferences.Editor editor = setpreference.edit();
		editor.putString("weatherrefreshtime", position + "");
		editor.commit();
	}
}
