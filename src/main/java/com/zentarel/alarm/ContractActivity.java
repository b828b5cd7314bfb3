/*
 * Shows a help menu screen whose four text buttons open the help document, the feedback screen,
 * the tutorial or the about screen. onCreate lays out the screen before the action bar is
 * configured. On KitKat and later it makes the navigation bar translucent and tints it
 * transparent. The root layout takes its top and bottom padding from values held statically in
 * FragmentData. Each screen opened from here slides in from the right. Leaving by the action bar
 * or by the back key finishes with the reverse slide.
 */
package com.zentarel.alarm;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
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
import com.umeng.fb.FeedbackAgent;

public class ContractActivity extends Activity{
	/**
	 * Replaced by a new agent on every feedback click.
	 */
	private FeedbackAgent agent;
	/**
	 * Ors the translucent-navigation flag into the current window flags so the other flags stay
	 * set; the flag constant exists only from KitKat, so callers check the SDK level first.
	 */
	@SuppressLint("InlinedApi")
	private void setstatus(){
		Window win = this.getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
			final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
			winParams.flags |= bits;
			win.setAttributes(winParams);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView. Overlay mode lets content run
		// under the action bar.
		requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			setstatus();
		 }
		// Tinting is enabled for the navigation bar only.
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(false);
		tintManager.setNavigationBarTintEnabled(true);
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) 
		tintManager.setNavigationBarTintColor(Color.TRANSPARENT);
		setContentView(R.layout.contractlayout);
		LinearLayout layout = (LinearLayout) findViewById(R.id.contractlayout);	
		// Left and right padding keep their layout values; only top and bottom are replaced.
		layout.setPadding(layout.getPaddingLeft(), FragmentData.paddingtop, layout.getPaddingRight(), FragmentData.paddingbottom);
		TextView docbtn = (TextView) findViewById(R.id.doc_btn);
		TextView freebackbtn = (TextView) findViewById(R.id.freeback_btn);
		TextView welcomebtn = (TextView) findViewById(R.id.welcome_btn);
		TextView aboutbtn = (TextView) findViewById(R.id.about_btn);
		// One listener serves all four buttons and tells them apart by view id.
		HelpItemClick helpclick = new HelpItemClick();
		docbtn.setOnClickListener(helpclick);
		freebackbtn.setOnClickListener(helpclick);
		welcomebtn.setOnClickListener(helpclick);
		aboutbtn.setOnClickListener(helpclick);
		// Any exception here, for example from getActionBar returning null, is swallowed so the
		// screen still opens without action bar setup.
		try{
			getActionBar().setDisplayHomeAsUpEnabled(true);
			getActionBar().setDisplayShowTitleEnabled(true);
			getActionBar().setIcon(R.drawable.actionbar_ic_help);
			getActionBar().setTitle(R.string.bangzhu);
			// setHomeAsUpIndicator exists only from API 18.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
				getActionBar().setHomeAsUpIndicator(R.drawable.actionbar_back);
			}
		}catch(Exception e){
			
		}
	}
	 /**
	  * Every menu item, not only home-up, finishes the activity before the item is passed on to
	  * the superclass.
	  */
	 @Override
		public boolean onMenuItemSelected(int featureId, MenuItem item) {
			finish();
			overridePendingTransition( R.anim.in_from_left, R.anim.out_to_right );
			return super.onMenuItemSelected(featureId, item);
		}
	 @Override
		public boolean onKeyDown(int keyCode, KeyEvent event){
			// Only the first back-key event is handled; repeats from a held key go to the
			// superclass.
			if (keyCode ==KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
				finish();
				overridePendingTransition( R.anim.in_from_left, R.anim.out_to_right );
				return true;
			}
			return super.onKeyDown(keyCode, event);
		}
	 private class HelpItemClick implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			// A view id that matches no case does nothing.
			switch(v.getId()){
			case R.id.doc_btn:
				Intent intent = new Intent();
				intent.setClass(ContractActivity.this, AlarmHelpActivity.class);
				startActivity(intent);
				overridePendingTransition( R.anim.in_from_right, R.anim.out_to_left );
				break;
			case R.id.freeback_btn:
				// The agent syncs before its feedback screen opens.
				agent = new FeedbackAgent(ContractActivity.this);
				agent.sync();
				agent.startFeedbackActivity();
				// 进入意见反馈对话界面
				overridePendingTransition( R.anim.in_from_right, R.anim.out_to_left );
				break;
			case R.id.welcome_btn:
				Intent gotointent = new Intent();
				gotointent.setClass(ContractActivity.this, TutorialActivity.class);
				// The tutorial is started with the extra startflag set to 1.
				gotointent.putExtra("startflag", 1);
				startActivity(gotointent);
				overridePendingTransition( R.anim.in_from_right, R.anim.out_to_left );
				break;
			case R.id.about_btn:
				Intent aboutintent = new Intent();
				aboutintent.setClass(ContractActivity.this, AboutActivity.class);
				startActivity(aboutintent);
				overridePendingTransition( R.anim.in_from_right, R.anim.out_to_left );
				break;
			}
		}
		 
	 }
}
