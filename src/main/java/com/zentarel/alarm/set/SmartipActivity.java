/*
 * Shows a switch for the "showeather" preference, true by default, and a row that opens
 * SmartWeatherActivity. Flipping the switch saves the new state right away through its
 * checked-change listener. Back and any menu item close the screen with a slide-out animation.
 */
package com.zentarel.alarm.set;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;

import com.zentarel.alarm.R;
import com.readystatesoftware.systembartint.SystemBarTintManager;

public class SmartipActivity extends Activity {

	private LinearLayout weatherlayout;
	private Switch weatherswitch;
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
		setContentView(R.layout.set_smartip_layout);
		final ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle("SMARTIP");
		actionBar.setIcon(R.drawable.actionbar_ic_settings);
		weatherlayout = (LinearLayout) findViewById(R.id.smartiplayout);
		weatherswitch = (Switch) findViewById(R.id.smartipswitch);
		setpreference = getSharedPreferences(
				"com.zentarel.alarm_preferences",
				Context.MODE_MULTI_PROCESS);
		// The saved state is restored before the change listener is attached, so restoring it does
		// not cause a write.
		weatherswitch.setChecked(setpreference.getBoolean("showeather", true));
		weatherswitch.setOnCheckedChangeListener(new SwitchChangerListener());
		// The row and the switch respond separately: tapping the row only opens the weather
		// screen, and only the switch changes "showeather".
		weatherlayout.setOnClickListener(new SmartipClickListener());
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

	private class SmartipClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.smartiplayout:
				Intent intent = new Intent();
				intent.setClass(SmartipActivity.this,
						SmartWeatherActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
				break;
			}
		}

	}

	/**
	 * Fires on every checked change, whether from a tap or from code, and commits each change
	 * synchronously.
	 */
	private class SwitchChangerListener implements CompoundButton.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			SharedPreferences.Editor editor = setpreference.edit();
			editor.putBoolean("showeather", isChecked);
			editor.commit();
		}
	}

}
