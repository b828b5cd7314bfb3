/*
 * Shows the thanks screen. It sets the font on eight name labels and lays the content under the
 * action bar and a translucent navigation bar. Top and bottom padding come from the shared
 * FragmentData values so the content clears both bars. Leaving the screen, whether by an action
 * bar item or a first back press, finishes it with a slide-out animation.
 */
package com.zentarel.alarm;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentarel.alarm.fragment.FragmentData;
import com.readystatesoftware.systembartint.SystemBarTintManager;

public class ThanksActivity extends Activity {
	private Typeface tf;
	public AssetManager mgr;
	private TextView[] nametext;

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

		// This must run before setContentView, or the window feature request is rejected.
		requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		if (Build.VERSION.SDK_INT >= 19) {
			setstatus();
		}
		// Only the navigation bar tint is enabled, and on API level 19 or higher it is
		// transparent, so the translucent bar shows what lies beneath.
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(false);
		tintManager.setNavigationBarTintEnabled(true);
		if (Build.VERSION.SDK_INT >= 19) {
			tintManager.setNavigationBarTintColor(Color.TRANSPARENT);
		}

		setContentView(R.layout.thankslayout);
		LinearLayout thanklayout = (LinearLayout) findViewById(R.id.thanklayout);

		mgr = getAssets();
		tf = Typeface.createFromAsset(mgr, "fonts/Roboto-Light.ttf");

		// The eight label ids are fixed; the loop below assumes each one exists in the layout, or
		// setTypeface would throw.
		nametext = new TextView[8];
		nametext[0] = ((TextView) findViewById(R.id.thanksname1));
		nametext[1] = ((TextView) findViewById(R.id.thanksname2));
		nametext[2] = ((TextView) findViewById(R.id.thanksname3));
		nametext[3] = ((TextView) findViewById(R.id.thanksname4));
		nametext[4] = ((TextView) findViewById(R.id.thanksname5));
		nametext[5] = ((TextView) findViewById(R.id.thanksname6));
		nametext[6] = ((TextView) findViewById(R.id.thanksname7));
		nametext[7] = ((TextView) findViewById(R.id.thanksname8));

		for (int i = 0; i < 8; i++) {
			nametext[i].setTypeface(tf);
		}
		// getActionBar can return null when the window has no action bar, and any exception from
		// this setup is ignored so the screen still opens.
		try {
			getActionBar().setDisplayHomeAsUpEnabled(true);
			getActionBar().setDisplayShowTitleEnabled(true);
			getActionBar().setIcon(R.drawable.actionbar_ic_help);
			getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
			getActionBar().setTitle(R.string.thanksinabout);
		} catch (Exception e) {
		}
		// Keeps the layout's own left and right padding and takes only the vertical padding from
		// the shared values.
		thanklayout.setPadding(thanklayout.getPaddingLeft(),
				FragmentData.paddingtop, thanklayout.getPaddingRight(),
				FragmentData.paddingbottom);
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// Any menu item, including the home-as-up arrow, closes the screen.
		finish();
		this.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
		return super.onMenuItemSelected(featureId, item);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret=false;
		// Only a first back press, with a repeat count of 0, closes the screen with the animation;
		// held-key repeats and other keys go to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			finish();
			this.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			ret=true;
		} else
			ret=super.onKeyDown(keyCode, event);
		return ret;
	}

}
