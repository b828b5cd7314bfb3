/*
 * Hosts one creation screen at a time, inside a single container, and picks the screen from the
 * action of the intent that opened or re-opened the activity. onCreate reads optional hour and
 * minute extras, stores the action, initializes Bmob and the pay flag, sets the window and
 * navigation bar look, and inflates the layout. onResume works out the top and bottom paddings
 * once, then posts a message; its handler swaps in the matching fragment and records it in
 * fragmentflag. The back key and the home item are routed to the shown fragment through that flag.
 */
package com.zentarel.alarm.widget;

import java.lang.reflect.Field;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.AlarmClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;

import cn.bmob.v3.Bmob;
import cn.bmob.v3.BmobUser;

import com.zentarel.alarm.NapCreateFragment;
import com.zentarel.alarm.R;
import com.zentarel.alarm.color.ColorDrawableFactory;
import com.zentarel.alarm.pay.InstantPay;
import com.zentarel.alarm.pay.User;
import com.readystatesoftware.systembartint.SystemBarTintManager;

public class WidgetCreateActivity extends FragmentActivity {

	public static boolean ispay = false;

	/**
	 * Cached screen fragments, created on first use by the handler and reused when the same action
	 * is shown again.
	 */
	private WidgetAlarmCreateFragment alarmcreatefragment;
	private NapCreateFragment napcreatefragment;
	private WidgetEventCreateFragment eventcreatefragment;
	private WidgetLocationCreateFragment locationcreatefragment;

	private FragmentManager fragmentmanager;
	private FragmentTransaction fragmenttransaction;
	private String startaction = "";
	public SystemBarTintManager tintManager;
	private int paddingtop;
	private int paddingbottom;

	/**
	 * Becomes false once onSaveInstanceState runs and true again on onNewIntent; while false, the
	 * handler still updates fragmentflag but skips commit().
	 */
	private boolean couldcommit = true;

	/**
	 * -1 means no screen has been placed yet; the handler sets 3 for alarm, 4 for event, 5 for
	 * timer and 6 for location.
	 */
	private int fragmentflag = -1;
	private static final String APPID = "YOUR_BMOB_APP_ID";
	/**
	 * The handler ignores msg.what and chooses only from startaction.
	 */
	private Handler viewhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// An action that matches no branch, such as the ACTION_MAIN fallback set in onResume,
			// leaves the container as it is.
			if (startaction.equals("com.zentarel.alarm.gotoalarm")) {
				// Skipping the replace when this screen is already showing keeps each onResume
				// from rebuilding the fragment.
				if (fragmentflag != 3) {
					fragmenttransaction = fragmentmanager
							.beginTransaction();
					// Paddings are passed only to a new instance; a reused instance keeps the
					// paddings it was given first.
					if (alarmcreatefragment == null) {
						alarmcreatefragment = new WidgetAlarmCreateFragment();
						alarmcreatefragment.setpadding(paddingtop,
								paddingbottom);
						fragmenttransaction.replace(
								R.id.instantwidgetcreatelayout,
								alarmcreatefragment);
						fragmentflag = 3;
						if (couldcommit) {
							fragmenttransaction.commit();
						}
					} else {
						fragmenttransaction.replace(
								R.id.instantwidgetcreatelayout,
								alarmcreatefragment);
						fragmentflag = 3;
						if (couldcommit) {
							fragmenttransaction.commit();
						}
					}
				}
			} else if (startaction.equals("com.zentarel.alarm.gototimer")) {
				if (fragmentflag != 5) {
					fragmenttransaction = fragmentmanager
							.beginTransaction();
					if (napcreatefragment == null) {
						napcreatefragment = new NapCreateFragment();
						napcreatefragment.setstartaction(1);
						napcreatefragment.setpadding(paddingtop,paddingbottom);
						fragmenttransaction.replace(
								R.id.instantwidgetcreatelayout,
								napcreatefragment);
						fragmentflag = 5;
						if (couldcommit) {
							fragmenttransaction.commit();
						}
					} else {
						fragmenttransaction.replace(
								R.id.instantwidgetcreatelayout,
								napcreatefragment);
						fragmentflag = 5;
						if (couldcommit) {
							fragmenttransaction.commit();
						}
					}
				}
			} else if (startaction.equals("com.zentarel.alarm.gotoevent")) {
				if (fragmentflag != 4) {
					fragmenttransaction = fragmentmanager
							.beginTransaction();
					if (eventcreatefragment == null) {
						eventcreatefragment = new WidgetEventCreateFragment();
						eventcreatefragment.setstartaction(1);
						eventcreatefragment.setpadding(paddingtop,paddingbottom);
						fragmenttransaction.replace(
								R.id.instantwidgetcreatelayout,
								eventcreatefragment);
						fragmentflag = 4;
						if (couldcommit) {
							fragmenttransaction.commit();
						}
					} else {
						fragmenttransaction.replace(
								R.id.instantwidgetcreatelayout,
								eventcreatefragment);
						fragmentflag = 4;
						if (couldcommit) {
							fragmenttransaction.commit();
						}
					}
				}
			} else if (startaction.equals(AlarmClock.ACTION_SET_ALARM)) {
				// This shares flag 3 with gotoalarm, so it reloads only after onNewIntent resets
				// the flag to -1.
				if (fragmentflag != 3) {
					fragmenttransaction = fragmentmanager
							.beginTransaction();
					if (alarmcreatefragment == null) {
						alarmcreatefragment = new WidgetAlarmCreateFragment();
						// The time from the intent extras reaches only a new instance, which is
						// why onNewIntent clears alarmcreatefragment.
						alarmcreatefragment.setaction(3,
								hour,
								minute);
						alarmcreatefragment.setpadding(paddingtop,
								paddingbottom);
						fragmenttransaction.replace(
								R.id.instantwidgetcreatelayout,
								alarmcreatefragment);
						fragmentflag = 3;
						if (couldcommit) {
							fragmenttransaction.commit();
						}
					} else {
						fragmenttransaction.replace(
								R.id.instantwidgetcreatelayout,
								alarmcreatefragment);
						fragmentflag = 3;
						if (couldcommit) {
							fragmenttransaction.commit();
						}
					}
				}
			} else if (startaction.equals("com.zentarel.alarm.gotolocation")) {
				if (fragmentflag != 6) {
					fragmenttransaction = fragmentmanager
							.beginTransaction();
					if (locationcreatefragment == null) {
						locationcreatefragment = new WidgetLocationCreateFragment();
						locationcreatefragment.setpaddings(paddingtop,paddingbottom);
						fragmenttransaction.replace(
								R.id.instantwidgetcreatelayout,
								locationcreatefragment);
						fragmentflag = 6;
						if (couldcommit) {
							fragmenttransaction.commit();
						}
					} else {
						fragmenttransaction.replace(
								R.id.instantwidgetcreatelayout,
								locationcreatefragment);
						fragmentflag = 6;
						if (couldcommit) {
							fragmenttransaction.commit();
						}
					}
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent startintent = getIntent();

		// Hour and minute are read only when an hour extra exists; a missing minutes extra gives
		// 0.
		if (startintent.hasExtra(AlarmClock.EXTRA_HOUR)) {
			hour = startintent.getIntExtra(AlarmClock.EXTRA_HOUR, 8);
			minute = startintent.getIntExtra(AlarmClock.EXTRA_MINUTES, 0);
		}

		// actionbar覆盖在内容之上
		requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);

		// getAction() can return null here; onResume replaces null with ACTION_MAIN before any
		// equals() call.
		startaction = getIntent().getAction();

		Bmob.initialize(this, APPID);

		// InstantPay.ispay is set to true only for a current paid user whose imeinum is below 5;
		// it is never set back to false here.
		User user = BmobUser.getCurrentUser(this, User.class);
		if (user != null) {
			if (user.getIsPay()) {
				if (user.getImeinum() < 5) {
					InstantPay.ispay = true;
				}
			}
		}

		// The translucent navigation flag set by setstatus exists only from KitKat on.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			setstatus();
		}

		fragmentmanager = getSupportFragmentManager();

		tintManager = new SystemBarTintManager(this);
		// disable status bar tint
		tintManager.setStatusBarTintEnabled(false);
		// enable navigation bar tint
		tintManager.setNavigationBarTintEnabled(true);

		tintManager.setNavigationBarTintDrawable(ColorDrawableFactory
				.getactiondrawable(getResources().getColor(R.color.no_clor), 0));

		setContentView(R.layout.widgetcreatelayout);

		WindowManager wm = getWindowManager();
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);

	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void setstatus() {

		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		// OR-ing the bit into the current flags keeps every other window flag as it was.
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
		winParams.flags |= bits;
		win.setAttributes(winParams);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Checking for a repeat count of 0 means a held back key acts only once.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {

			switch (fragmentflag) {

			case -1:
				break;
			case 1:
				break;
			case 2:
				break;
			case 3:
				// When the fragment reports it handled back, returning true consumes the key and
				// the activity stays open; otherwise super.onKeyDown handles it.
				if (alarmcreatefragment.ishasbackaction(0)) {
					return true;
				}
				break;
			case 4:
				break;
			case 5:
				if (napcreatefragment.ishasbackaction()) {
					return true;
				}
				break;
			}

		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// onResume runs after this and posts the message that shows the screen for the new action.
		startaction = intent.getAction();

		if (AlarmClock.ACTION_SET_ALARM.equals(startaction)
				&& intent.hasExtra(AlarmClock.EXTRA_HOUR)) {
			hour = intent.getIntExtra(AlarmClock.EXTRA_HOUR, 8);
			minute = intent.getIntExtra(AlarmClock.EXTRA_MINUTES, 0);
			// Clearing the cached fragment and the flag forces a new alarm screen with the new
			// time and a fresh padding calculation.
			alarmcreatefragment = null;
			fragmentflag = -1;
		}

		couldcommit = true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// After state is saved, a commit() would throw IllegalStateException, so later
		// transactions are not committed.
		couldcommit = false;
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (startaction == null) {
			startaction = Intent.ACTION_MAIN;
		}

		// Paddings are computed only while no screen has been placed.
		if (this.fragmentflag == -1) {
			float density = getResources().getDisplayMetrics().density;
			boolean hasmenukey = ViewConfiguration.get(this)
					.hasPermanentMenuKey();
			if (hasmenukey) {
				paddingbottom = 0;
			} else {
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
					// Reserves 48 dp for the on-screen navigation bar that the translucent flag
					// lets content run under; with density 2.0 this is (int) 96.5 = 96 px.
					paddingbottom = (int) (48.0f * density + 0.5f);
				} else {
					paddingbottom = 0;
				}
			}

			// 获取顶部状态条的高度
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {

				int statusBarHeight = 0;
				try {
					// Looks up the status bar height resource id by reflection; if anything
					// throws, statusBarHeight stays 0 and the top padding is only 48 dp.
					Class<?> c = Class.forName("com.android.internal.R$dimen");
					Object o = c.newInstance();
					Field field = c.getField("status_bar_height");

					int x = Integer.parseInt(field.get(o).toString());
					statusBarHeight = getResources().getDimensionPixelSize(x);
				} catch (Exception e1) {
					e1.printStackTrace();
				}

				// For example, with density 3.0 and a 75 px status bar, paddingtop is 144 + 75 =
				// 219 px.
				paddingtop = (int) (48.0f * density + 0.5f) + statusBarHeight;
			} else {
				paddingtop = (int) (48.0f * density + 0.5f);
			}

		}

		if (startaction.equals("com.zentarel.alarm.gotoalarm")) {

		} else if (startaction.equals("com.zentarel.alarm.gototimer")) {

		} else if (startaction.equals("com.zentarel.alarm.gotoevent")) {

		} else if (startaction.equals(AlarmClock.ACTION_SET_ALARM)) {
		}

		// Posting through the handler runs the fragment replace after onResume returns; the value
		// of what is not read.
		Message message = new Message();
		message.what = 4;

		viewhandler.sendMessage(message);

	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Defaults to 8:00 and is overwritten by the intent's hour and minute extras.
	 */
	int hour = 8;
	int minute = 0;


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action items.
		boolean result = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			// Each screen does its own back handling; flag 6 closes the activity, and -1 falls
			// through with result still true.
			switch (fragmentflag) {
			case 1:
				break;
			case 2:
				break;
			case 3:
				alarmcreatefragment.getbackaction();
				break;
			case 4:
				eventcreatefragment.onKeyDown();
				break;
			case 5:
				napcreatefragment.poptaskfragment();
				break;
			case 6:
				finish();
				break;
			}
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

}
