/*
 * Shows the open-source notice screen: a scroll view under an overlay action bar, padded by the
 * shared FragmentData values, with a transparent tinted navigation bar on API 19 and up. Leaving
 * through the action bar or the back key finishes it with a left-to-right slide.
 */
package com.zentarel.alarm;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ScrollView;

import com.zentarel.alarm.fragment.FragmentData;
import com.readystatesoftware.systembartint.SystemBarTintManager;

public class OpenSourceActivity extends Activity {

	@SuppressLint("InlinedApi")
	private void setstatus() {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		// Translucent navigation lets content draw behind the navigation bar; onCreate calls this
		// only on API 19 and up.
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
		winParams.flags |= bits;
		win.setAttributes(winParams);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);

		if (Build.VERSION.SDK_INT >= 19) {
			setstatus();

		}
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(false);
		tintManager.setNavigationBarTintEnabled(true);

		if (Build.VERSION.SDK_INT >= 19) {
			tintManager.setNavigationBarTintColor(Color.TRANSPARENT);
		}
		this.setContentView(R.layout.opensourcelayout);
		ScrollView openview = (ScrollView) findViewById(R.id.opensourcelayout);
		// Top and bottom padding come from FragmentData's static fields, because the overlay
		// action bar and translucent navigation draw over the content.
		openview.setPadding(0, FragmentData.paddingtop, 0,
				FragmentData.paddingbottom);
		// getActionBar may return null, so any failure here just leaves the bar unconfigured.
		try {
			this.getActionBar().setDisplayHomeAsUpEnabled(true);
			this.getActionBar().setDisplayShowTitleEnabled(true);
			this.getActionBar().setIcon(R.drawable.actionbar_ic_help);
			this.getActionBar().setNavigationMode(0x00000004);
			this.getActionBar().setTitle(R.string.opensource);
		} catch (Exception e) {

		}
	}

	@SuppressLint("NewApi")
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {

		// Any menu item, the home-as-up arrow included, finishes the screen.
		this.finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);

		return super.onMenuItemSelected(featureId, item);

	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			this.finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			return true;

		}
		return super.onKeyDown(keyCode, event);
	}

}
