/*
 * Builds the drawer menu layout, with today's lunar month and day in a custom font and bottom
 * padding to clear a navigation bar. The "showlunar" preference (default true) is reread on
 * create, resume and every hide or show; when it is false, the lunar text and logo are hidden.
 * startanimation shows and animates them only when the setting is on, and setvisible hides them
 * again. The date text is filled by a message posted to menuhandler, so it is set after
 * onCreateView returns.
 */
package com.zentarel.alarm.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentarel.alarm.R;
import com.zentarel.alarm.lunar.Lunar;

import java.util.Calendar;

public class AlarmMenuFragment extends Fragment {
	private LinearLayout addalarmlayout, addschedulelayout,
			addnaplayout, settinglayout, helplayout;
	private Animation anim;

	/**
	 * From API 19 onward, on devices without a hardware menu key, adds bottom padding so the menu
	 * clears the navigation bar. This is 48dp rounded to the nearest pixel, e.g. 48 ×
	 * 2.0 + 0.5 gives 96 px. Otherwise the padding is 0.
	 */
	public void setpadding() {
		boolean hasmenukey = ViewConfiguration.get(getActivity())
				.hasPermanentMenuKey();
		float scale = getResources().getDisplayMetrics().density;
		int navigationpadding = 0;
		if (Build.VERSION.SDK_INT >= 19) {
			if (!hasmenukey) { // 没有物理菜单键时为底部导航栏添加padding
				navigationpadding = (int)(48 * scale + 0.5f);
			}
		}
		menulayout.setPadding(0, 0, 0, navigationpadding);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		menulayout = (RelativeLayout) inflater.inflate(
				R.layout.drawmenulayout, null);
		lunarimage = (ImageView) menulayout.findViewById(R.id.lunar_logo);
		// 设置点击事件
		addalarmlayout.setOnClickListener(new MyMenuOnClickListener());
		addschedulelayout.setOnClickListener(new MyMenuOnClickListener());
		addnaplayout.setOnClickListener(new MyMenuOnClickListener());
		settinglayout.setOnClickListener(new MyMenuOnClickListener());
		helplayout.setOnClickListener(new MyMenuOnClickListener());
		menulayout.setOnClickListener(new MyMenuOnClickListener());
		mainactivity = (MainActivity) getActivity();
		anim = AnimationUtils.loadAnimation(mainactivity,
				R.anim.drawmenuanim);
		isshowlunar = mainactivity
				.getSharedPreferences("com.zentarel.alarm_preferences",
						Context.MODE_MULTI_PROCESS).getBoolean("showlunar",
						true);
		asm = mainactivity.getAssets();
		timetf = Typeface.createFromAsset(asm, "fonts/Roboto-Light.ttf"); // 加载自定义字体
		lunartextview = (TextView) menulayout.findViewById(R.id.menulunartext);
		lunartextview.setTypeface(timetf);
		// Posting rather than setting directly runs the lunar calculation on the handler's looper
		// after layout inflation.
		menuhandler.sendEmptyMessage(1);
		// Must follow inflation because setpadding writes to menulayout.
		setpadding();
		return menulayout;
	}

	RelativeLayout menulayout;
	private boolean isshowlunar;
	private TextView lunartextview;
	private ImageView lunarimage;
	/**
	 * Bound to the looper of the thread that constructs the fragment. Each message, whatever its
	 * what, builds a fresh Lunar from the current time.
	 */
	private Handler menuhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Calendar calendar = Calendar.getInstance(); // 设置今天
			if (lunar == null) { // 设置农历

			}
			lunar = new Lunar(calendar);
			lunartextview.setText(lunar.getmonthdaystring());
		}
	};
	private MainActivity mainactivity;
	private Typeface timetf;
	private Lunar lunar;

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		isshowlunar = mainactivity
				.getSharedPreferences("com.zentarel.alarm_preferences",
						Context.MODE_MULTI_PROCESS).getBoolean("showlunar",
						true);
		// Runs on both hide and show, but it only hides; making the lunar views visible is left to
		// startanimation.
		if (!isshowlunar) {
			lunartextview.setVisibility(View.INVISIBLE);
			lunarimage.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Does nothing before onCreateView has loaded anim, or when the setting is off.
	 */
	public void startanimation() {
		if (anim != null && isshowlunar) {
			lunartextview.setVisibility(View.VISIBLE);
			lunarimage.setVisibility(View.VISIBLE);
			lunartextview.startAnimation(anim);
			lunarimage.startAnimation(anim);
		}
	}

	/**
	 * Only acts when the setting is on; when it is off, onResume and onHiddenChanged have already
	 * hidden the views.
	 */
	public void setvisible() {
		if (isshowlunar) {
			lunartextview.setVisibility(View.INVISIBLE);
			lunarimage.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	private AssetManager asm;

	@Override
	public void onResume() {
		super.onResume();
		isshowlunar = mainactivity
				.getSharedPreferences("com.zentarel.alarm_preferences",
						Context.MODE_MULTI_PROCESS).getBoolean("showlunar",
						true);
		if (!isshowlunar) {
			lunartextview.setVisibility(View.INVISIBLE);
			lunarimage.setVisibility(View.INVISIBLE);
		}
	}

	private class MyMenuOnClickListener implements View.OnClickListener {
		
		@Override
		public void onClick(View v) {
		}
	}

}
