/*
 * Wires up the navigation drawer's menu. getmenuview finds its entries inside an already inflated
 * view, applies two Roboto typefaces from assets and routes each tap to MainActivity.setmenuaction
 * with an integer code. It also fills a text view with a lunar month-and-day string by sending a
 * message to its own handler. getmenuview must run before setvisible or startanimation, since both
 * use the views and the animation it loads.
 */
package com.zentarel.alarm.fragment;

import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentarel.alarm.R;
import com.zentarel.alarm.lunar.Lunar;

import java.util.Calendar;

public class MenuFactory
{
	private TextView addalarmtext;
	private TextView addscheduletext;
	private TextView addnaptext;
	private TextView settingtext;
	private TextView helptext;
	private TextView addlocationtext;
	private ImageView lunarimage;
	private MainActivity mainactivity;
	private Animation   anim;
	private AssetManager asm;
	
	private TextView	lunartextview;
	private Lunar   lunar;
	private Typeface	  timetf;
	private Typeface      titletf;
	/**
	 * Each message rebuilds Lunar from the current date and rewrites the lunar text, so resending
	 * it refreshes the shown day.
	 */
	private Handler menuhandler=new Handler()
	{
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			Calendar calendar=Calendar.getInstance();
			if(lunar==null){}
			lunar=new Lunar(calendar);
			lunartextview.setText(lunar.getmonthdaystring());
		}
	};
	
	public MenuFactory(MainActivity mainactivity)
	{
		this.mainactivity=mainactivity;
	}
	public RelativeLayout getmenuview(View factory)
	{
		RelativeLayout menulayout=(RelativeLayout)factory.findViewById(R.id.menulayout);
		// Renders the menu into a hardware layer, which makes animating the whole drawer cheaper.
		menulayout.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		addalarmtext=(TextView)factory.findViewById(R.id.drawmenucreatealarmtext);
	    addscheduletext=(TextView)factory.findViewById(R.id.drawmenucreatescheduletext);
		addnaptext=(TextView)factory.findViewById(R.id.drawmenucreatenaptext);
		settingtext=(TextView)factory.findViewById(R.id.drawmenusettext);
		helptext=(TextView)factory.findViewById(R.id.drawmenuhelptext);
		addlocationtext=(TextView)factory.findViewById(R.id.drawmenucreatelocationtext);
		lunarimage=(ImageView)factory.findViewById(R.id.lunar_logo);
		addalarmtext.setOnClickListener(new MyMenuOnClickListener());
		addscheduletext.setOnClickListener(new MyMenuOnClickListener());
		addnaptext.setOnClickListener(new MyMenuOnClickListener());
		settingtext.setOnClickListener(new MyMenuOnClickListener());
		helptext.setOnClickListener(new MyMenuOnClickListener());
		menulayout.setOnClickListener(new MyMenuOnClickListener());
		addlocationtext.setOnClickListener(new MyMenuOnClickListener());
		// startanimation does nothing until this animation has been loaded here.
		anim=AnimationUtils.loadAnimation(mainactivity, R.anim.drawmenuanim);
		asm=mainactivity.getAssets();
		timetf=Typeface.createFromAsset(asm, "fonts/Roboto-Light.ttf");
		titletf=Typeface.createFromAsset(asm, "fonts/RobotoCondensed-Regular.ttf");
		lunartextview = (TextView)factory.findViewById(R.id.menulunartext);
		TextView menutitle=(TextView)factory.findViewById(R.id.meuncratetitle);
		addalarmtext.setTypeface(titletf);
		addscheduletext.setTypeface(titletf);
		addnaptext.setTypeface(titletf);
		settingtext.setTypeface(titletf);
		helptext.setTypeface(titletf);
		addlocationtext.setTypeface(titletf);
		menutitle.setTypeface(titletf);
		lunartextview.setTypeface(timetf);
		// The lunar text is filled by the handler when the message is processed, after this method
		// has returned.
		menuhandler.sendEmptyMessage(1);
		return menulayout;
	}
	/**
	 * 隐藏农历信息
	 */
	public void setvisible()
	{
		// The lunar text and logo are hidden only when MainActivity.isshowlunar is true; otherwise
		// their visibility is left unchanged.
		if(MainActivity.isshowlunar)
		{
			lunartextview.setVisibility(RelativeLayout.INVISIBLE);
			lunarimage.setVisibility(RelativeLayout.INVISIBLE);
		}
	}
	public void startanimation()
	{
		// The same animation object is started on both views, so the text and logo animate
		// together.
		if(anim!=null&&MainActivity.isshowlunar)
		{
			lunartextview.setVisibility(RelativeLayout.VISIBLE);
			lunarimage.setVisibility(RelativeLayout.VISIBLE);
			lunartextview.startAnimation(anim);
			lunarimage.startAnimation(anim);
		}
	}
		private class MyMenuOnClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v) 
		{
			switch(v.getId())
			{
			// Taps on the menu background land here and run no action.
			case R.id.menulayout:
				break;
			case R.id.drawmenucreatealarmtext:
				mainactivity.setmenuaction(0);
				break;
			case R.id.drawmenucreatescheduletext:
				mainactivity.setmenuaction(1);
				break;
			case R.id.drawmenucreatenaptext:
				mainactivity.setmenuaction(2);
				break;
			case R.id.drawmenusettext:
				mainactivity.setmenuaction(3);
				break;
			case R.id.drawmenuhelptext:
				mainactivity.setmenuaction(4);
				break;
			case R.id.drawmenucreatelocationtext:
				// Code 8 matches the drawer tag that CreateLocationFragment sets for itself.
				mainactivity.setmenuaction(8);
				break;
			}
		}
	}
}
