/*
 * Shows a help screen styled like the about screen: translucent navigation bar, overlaid action
 * bar, and padding from FragmentData. Three buttons share one listener. One opens a stability
 * guide chosen by the device locale, and the other two ask the DialogFactory built at the start of
 * onCreate to show location and message help dialogs. Up and back both close the screen with a
 * slide to the right.
 */
package com.zentarel.alarm;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.zentarel.alarm.dialog.DialogFactory;
import com.zentarel.alarm.fragment.FragmentData;
import com.zentarel.alarm.stable.StableActivity;
import com.zentarel.alarm.stable.StableActivityForeign;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.Locale;

public class AlarmHelpActivity extends Activity {

	DialogFactory dialogfractory;

	/**
	 * Same translucent navigation setup as the about screen, called only on API 19 and above.
	 */
	@SuppressLint("InlinedApi")
	private void setstatus() {
		// 导航栏半透明效果
		Window win = this.getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
		winParams.flags |= bits;
		win.setAttributes(winParams);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		dialogfractory = new DialogFactory(this);

		// 操作栏叠加在内容之上
		this.requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		// 半透明效果
		if (Build.VERSION.SDK_INT >= 19) {
			this.setstatus();
		}

		// Only the navigation bar is tinted, and on API 19 and above it is transparent.
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(false);
		// enable navigation bar tint
		tintManager.setNavigationBarTintEnabled(true);
		if (Build.VERSION.SDK_INT >= 19) {
			tintManager.setNavigationBarTintColor(Color.TRANSPARENT);
		}

		this.setContentView(R.layout.helpdoclayout);

		LinearLayout helplayout = (LinearLayout) this
				.findViewById(R.id.helpdoclayout);
		// The layout keeps its own left and right padding, while top and bottom come from the
		// FragmentData values that the other screens also use.
		helplayout
				.setPadding(helplayout.getPaddingLeft(),
						FragmentData.paddingtop, helplayout.getPaddingRight(),
						FragmentData.paddingbottom);

		// One listener instance serves all three buttons and tells them apart by view id.
		HelpClickListener clicklistener = new HelpClickListener();
		this.findViewById(R.id.stable_btn).setOnClickListener(clicklistener);
		this.findViewById(R.id.location_btn).setOnClickListener(clicklistener);
		this.findViewById(R.id.msn_btn).setOnClickListener(clicklistener);

		// Failures in the action bar setup are ignored, so the screen still opens.
		try {

			this.getActionBar().setDisplayHomeAsUpEnabled(true);
			this.getActionBar().setDisplayShowTitleEnabled(true);
			this.getActionBar().setIcon(R.drawable.actionbar_ic_help);

		} catch (Exception e) {
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Because the mask equals the value, only the home-as-up bit changes and the other display
		// options keep their state; no menu is inflated, so returning true shows an empty options
		// menu.
		this.getActionBar().setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP,
				ActionBar.DISPLAY_HOME_AS_UP);
		this.getActionBar().setIcon(R.drawable.actionbar_ic_help);
		this.getActionBar().setTitle(R.string.help);

		return true;
	}

	/**
	 * Any menu item, including the up button, closes the screen with the slide-out animation.
	 */
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {

		this.finish(); // 销毁当前界面
		this.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);

		return super.onMenuItemSelected(featureId, item);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Only the first back event finishes the screen; repeats from a held key go to the default
		// handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {

			AlarmHelpActivity.this.finish();
			this.overridePendingTransition(R.anim.in_from_left,
					R.anim.out_to_right);

			return true;

		} else
			return super.onKeyDown(keyCode, event);
	}

	private class HelpClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.stable_btn: {

				{
					String language;
					String country;
					language = Locale.getDefault().getLanguage();
					country = Locale.getDefault().getCountry();
					Intent stableintent = new Intent();

					// The language and country are joined with "_": zh_CN or zh_TW opens
					// StableActivity, while anything else, such as en_US or zh with no country
					// ("zh_"), opens StableActivityForeign.
					if (new StringBuilder(language).append("_").append(country)
							.toString().equals("zh_CN")
							|| new StringBuilder(language).append("_")
									.append(country).toString()
									.equals("zh_TW"))
						stableintent.setClass(AlarmHelpActivity.this,
								StableActivity.class);
					else
						stableintent.setClass(AlarmHelpActivity.this,
								StableActivityForeign.class);

					AlarmHelpActivity.this.startActivity(stableintent);
					AlarmHelpActivity.this.overridePendingTransition(
							R.anim.in_from_right, R.anim.out_to_left);
				}

				break;
			}
			case R.id.location_btn: {
				// The dialog comes from the DialogFactory created in onCreate, which always exists
				// before a click can arrive.
				dialogfractory.showlocationhelpdialog();

				break;
			}
			case R.id.msn_btn: {
				dialogfractory.showmsnhelpdialog();

				break;
			}

			}
		}

	}

}
