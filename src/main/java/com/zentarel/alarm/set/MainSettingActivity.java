/*
 * Shows the settings home screen with eight entry buttons and routes each tap to its screen,
 * except the pay button, which shows a dialog instead. onCreate makes the navigation bar
 * translucent on KitKat and later, styles the action bar, applies shared top and bottom padding
 * and attaches one shared click listener to every button. Screens opened from here slide in from
 * the right, and leaving this screen through Back or any menu item slides it out to the right. The
 * pay entry picks its dialog from the signed-in user's paid flag and the device locale.
 */
package com.zentarel.alarm.set;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import cn.bmob.v3.BmobUser;

import com.zentarel.alarm.R;
import com.zentarel.alarm.fragment.FragmentData;
import com.zentarel.alarm.pay.PayDialogFactory;
import com.zentarel.alarm.pay.User;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.List;
import java.util.Locale;

public class MainSettingActivity extends Activity {
	List<User> userlist;

	/**
	 * Adds the translucent-navigation bit to the existing window flags with OR, so flags already
	 * set on the window are kept.
	 */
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
		// Window features must be requested before setContentView, so this has to stay ahead of
		// the layout call below.
		requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setstatus();
		}
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(false);
		tintManager.setNavigationBarTintEnabled(true);
		// The tint color is an ARGB int, so 0 means fully transparent, and the translucent
		// navigation bar shows the content beneath it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			tintManager.setNavigationBarTintColor(0);
		}
		getActionBar().setBackgroundDrawable(
				getResources().getDrawable(R.drawable.actionbar_shape));
		setContentView(R.layout.mainsetlayout);

		// Left and right padding come from the layout, while top and bottom are replaced with the
		// values held in FragmentData's static fields.
		LinearLayout mainlayout = (LinearLayout) findViewById(R.id.mainsetlayout);
		mainlayout.setPadding(mainlayout.getPaddingLeft(),
				FragmentData.paddingtop, mainlayout.getPaddingRight(),
				FragmentData.paddingbottom);
		// One listener instance serves all eight buttons and tells them apart by view id, so a new
		// button needs both a line here and a case in onClick.
		MainClickListener mainclicklistener = new MainClickListener();
		findViewById(R.id.general_set_btn).setOnClickListener(
				mainclicklistener);
		findViewById(R.id.alarm_set_btn).setOnClickListener(mainclicklistener);
		findViewById(R.id.event_set_btn).setOnClickListener(mainclicklistener);
		findViewById(R.id.nap_set_btn).setOnClickListener(mainclicklistener);
		findViewById(R.id.account_set_btn).setOnClickListener(
				mainclicklistener);
		findViewById(R.id.smartip_set_btn).setOnClickListener(
				mainclicklistener);
		findViewById(R.id.location_set_btn).setOnClickListener(
				mainclicklistener);
		findViewById(R.id.pay_set_btn).setOnClickListener(mainclicklistener);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The second argument is a mask, so only the home-as-up bit is turned on and the other
		// display options stay as they are.
		getActionBar().setDisplayOptions(
				ActionBar.DISPLAY_HOME_AS_UP,
				ActionBar.DISPLAY_HOME_AS_UP);
		getActionBar().setIcon(R.drawable.actionbar_ic_settings);
		// No menu items are inflated, and returning true still lets the action bar show with its
		// up arrow and icon.
		return true;
	}

	/**
	 * Any selected item, including the up arrow, finishes the screen with the slide-out animation.
	 */
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
		return super.onMenuItemSelected(featureId, item);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 limits this to the first press, so holding Back does not send
		// repeated finish calls.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Every branch except pay starts a settings activity and then calls overridePendingTransition
	 * at once, because the animation only applies to the transition that was just started.
	 */
	private class MainClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.general_set_btn:
				Intent generalintent = new Intent();
				generalintent.setClass(MainSettingActivity.this,
						GeneralSetActivity.class);
				startActivity(generalintent);
				overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
				break;
			case R.id.alarm_set_btn:
				Intent alarmintent = new Intent();
				alarmintent.setClass(MainSettingActivity.this,
						AlarmSetActivity.class);
				startActivity(alarmintent);
				overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
				break;
			case R.id.event_set_btn:
				Intent eventintent = new Intent();
				eventintent.setClass(MainSettingActivity.this,
						EventSetActivity.class);
				startActivity(eventintent);
				overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
				break;
			case R.id.location_set_btn:
				Intent locationintent = new Intent();
				locationintent.setClass(MainSettingActivity.this,
						LocationSetActivity.class);
				startActivity(locationintent);
				overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
				break;
			case R.id.nap_set_btn:
				Intent napsetintent = new Intent();
				napsetintent.setClass(MainSettingActivity.this,
						NapSetActivity.class);
				startActivity(napsetintent);
				overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
				break;
			case R.id.account_set_btn:
				Intent accountintent = new Intent();
				accountintent.setClass(MainSettingActivity.this,
						AccountSetActivity.class);
				startActivity(accountintent);
				overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
				break;
			case R.id.smartip_set_btn:
				Intent smartipintent = new Intent();
				smartipintent.setClass(MainSettingActivity.this,
						SmartipActivity.class);
				startActivity(smartipintent);
				overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
				break;
			case R.id.pay_set_btn:
				// A null user, meaning no one is signed in, counts as not paid through the ternary
				// below.
				User currentUser = BmobUser.getCurrentUser(
						MainSettingActivity.this, User.class);
				PayDialogFactory paydialogfactory = new PayDialogFactory(
						MainSettingActivity.this);
				boolean ispay = currentUser != null ? currentUser.getIsPay()
						: false;
				// Paid users always see the success dialog, whatever their locale.
				if (ispay) {
					paydialogfactory.showpaysucceeddialog();
				} else {
					String language = Locale.getDefault().getLanguage();
					String country = Locale.getDefault().getCountry();
					// Only zh_CN and zh_TW locales reach the pay dialog; any other locale gets the
					// not-supported dialog.
					if (!(language + "_" + country).equals("zh_CN")
							&& !(language + "_" + country).equals("zh_TW"))
						paydialogfactory.shownotsupportdialog();
					else
						paydialogfactory.showpayfirstdialog();
				}
				break;
			}
		}
	}

}
