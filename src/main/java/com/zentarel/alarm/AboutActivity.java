/*
 * Shows an about screen with a translucent navigation bar, an action bar drawn over the content,
 * and top and bottom padding taken from shared FragmentData values. onCreate styles the window,
 * inflates the layout, gives one text a light Roboto face and underlines three texts that act as
 * links. One click listener routes taps by view id to an open-source screen, a thanks screen or a
 * mail chooser. Both the up button and the back key close the screen with a left-to-right slide.
 */
package com.zentarel.alarm;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentarel.alarm.fragment.FragmentData;
import com.readystatesoftware.systembartint.SystemBarTintManager;

public class AboutActivity extends Activity {

	private TextView textview4, textview5, thanksinatext;

	public AssetManager mgr;
	private Typeface tf;

	/**
	 * FLAG_TRANSLUCENT_NAVIGATION is OR-ed into the existing window flags, so flags already set
	 * stay in place; onCreate calls this only on API 19 and above.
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
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 操作栏叠加在内容之上
		this.requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);

		// The overlay feature request above has to come before setContentView below, or Android
		// throws.
		if (Build.VERSION.SDK_INT >= 19) {// 19
			this.setstatus();
		}

		// The status bar gets no tint view while the navigation bar does; on API 19 and above that
		// tint is transparent, matching the translucent flag.
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(false);
		// enable navigation bar tint
		tintManager.setNavigationBarTintEnabled(true);
		if (Build.VERSION.SDK_INT >= 19) {
			tintManager.setNavigationBarTintColor(Color.TRANSPARENT);
		}

		this.setContentView(R.layout.about);

		LinearLayout aboutlayout = (LinearLayout) this
				.findViewById(R.id.aboutbglayout);

		textview5 = (TextView) this.findViewById(R.id.textView5);
		textview4 = (TextView) this.findViewById(R.id.textView4);
		TextView mailtext = (TextView) this.findViewById(R.id.mailtext);

		mgr = this.getAssets();
		tf = Typeface.createFromAsset(mgr, "fonts/Roboto-Light.ttf");
		// Only textView4 gets the asset font; the other texts keep the layout's font.
		textview4.setTypeface(tf);
		// setFlags replaces all paint flags with the underline flag alone, so any flags the paint
		// had before are dropped.
		textview5.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 设置下划线

		thanksinatext = (TextView) this.findViewById(R.id.thanksinaabout);
		// Each link text gets its own listener instance, but they all act the same because the
		// listener keeps no state.
		thanksinatext.setOnClickListener(new MyTextViewOnClick());
		thanksinatext.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

		textview5.setOnClickListener(new MyTextViewOnClick());
		mailtext.setOnClickListener(new MyTextViewOnClick());
		mailtext.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

		// Any exception from the action bar setup, such as a null action bar, is swallowed so the
		// screen still opens without these settings.
		try {

			this.getActionBar().setDisplayHomeAsUpEnabled(true);
			this.getActionBar().setDisplayShowTitleEnabled(true);
			this.getActionBar().setIcon(R.drawable.actionbar_ic_help);
			this.getActionBar().setNavigationMode(4);
			this.getActionBar().setTitle(R.string.about);

		} catch (Exception e) {
		}

		// 设置跟随系统栏的顶部布局
		aboutlayout
				.setPadding(0, FragmentData.paddingtop, 0,
						FragmentData.paddingbottom);

	}

	/**
	 * Any menu item, including the up button, closes the screen; overridePendingTransition comes
	 * after finish so the slide applies to this exit.
	 */
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {

		this.finish(); // 销毁当前界面
		this.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);

		return super.onMenuItemSelected(featureId, item);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Only the first back event is handled here; repeats from a held key go to the default
		// handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {

			AboutActivity.this.finish();
			this.overridePendingTransition(R.anim.in_from_left,
					R.anim.out_to_right);

			return true;

		} else
			return super.onKeyDown(keyCode, event);
	}

	/**
	 * Picks the target by view id; ids other than the three links do nothing.
	 */
	private class MyTextViewOnClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {

			case R.id.textView5: {
				Intent openintent = new Intent();
				openintent.setClass(AboutActivity.this,
						OpenSourceActivity.class);
				AboutActivity.this.startActivity(openintent);
				AboutActivity.this.overridePendingTransition(
						R.anim.in_from_right, R.anim.out_to_left);

				break;
			}

			case R.id.thanksinaabout: {
				Intent thankintent = new Intent();
				thankintent.setClass(AboutActivity.this, ThanksActivity.class);
				AboutActivity.this.startActivity(thankintent);
				AboutActivity.this.overridePendingTransition(
						R.anim.in_from_right, R.anim.out_to_left);

				break;
			}

			case R.id.mailtext: {
				// Builds an ACTION_SEND with a text/plain type and a fixed recipient; subject and
				// body start empty for the user to fill in the mail app.
				String[] receiver = new String[] { "support@mail.example" };
				String[] mySubject = new String[] { "" };
				String myCc = ""; // 抄送者
				String mybody = "";
				Intent myIntent = new Intent(android.content.Intent.ACTION_SEND);
				myIntent.setType("text/plain");
				myIntent.putExtra(android.content.Intent.EXTRA_EMAIL, receiver);
				myIntent.putExtra(android.content.Intent.EXTRA_CC, myCc);
				myIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
						mySubject);
				myIntent.putExtra(android.content.Intent.EXTRA_TEXT, mybody);
				// If starting the chooser throws, the tap is silently ignored.
				try {
					AboutActivity.this.startActivity(Intent.createChooser(
							myIntent,
							getString(R.string.choicesendmail)));
				} catch (Exception e) {
				}
				break;
			}

			default:

				break;
			}

		}

	}
}
