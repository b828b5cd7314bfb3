/*
 * Shows a layout under an action bar titled with the remove-ads string and an up arrow. On
 * creation it makes sure the "couldin" value in "MyPrefsFile" is set. The back key and any menu
 * item both close the screen with a left-to-right slide.
 */
package com.zentarel.alarm.noticeview;

import android.app.ActionBar;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;

import com.zentarel.alarm.R;

public class AdAboutActivity extends Activity {

	private SharedPreferences settings;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.adaboutlayout);

		ActionBar actionBar = getActionBar();
		// set actionbar title
		actionBar.setTitle(getString(R.string.removeads));
		// Use the standard navigation mode.
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		// make actionbar shows it's title
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		// set icon
		actionBar.setIcon(R.drawable.drawer_ic_help_down);

		settings = getSharedPreferences("MyPrefsFile", Activity.MODE_MULTI_PROCESS);
		// The default for a missing key is the same constant that is tested next. So both an
		// absent value and a stored value equal to that constant lead to 1 being written, and
		// later launches skip the write.
		int tocon = settings.getInt("couldin", Activity.MODE_MULTI_PROCESS);
		if (tocon == Activity.MODE_MULTI_PROCESS) {
			SharedPreferences.Editor editor = settings.edit();
			editor.putInt("couldin", 1);
			editor.commit();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event is handled, so holding the key doesn't finish repeatedly.
		// Returning true consumes the event.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// Every menu item, the up arrow included, closes the screen.
		this.finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
		return super.onMenuItemSelected(featureId, item);
	}

}
