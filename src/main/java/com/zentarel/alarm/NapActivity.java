/*
 * Shows a full-screen card over the lock screen with the current time, a greeting chosen by the
 * hour, the stored account name and the "content" extra from the launching intent. The card can be
 * closed three ways: a GlowPadView swipe onto a target, a callback from DelayAlarmSensor, or a
 * "com.zentarel.alarm.napactivity.close" broadcast. The swipe and sensor paths first broadcast
 * "com.zentarel.alarm.napservice.close" and then finish. The close receiver is registered in
 * onCreate and unregistered in onDestroy. The background and name come from the "MyPrefsFile"
 * shared preferences.
 */
package com.zentarel.alarm;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.fima.glowpadview.GlowPadView;
import com.zentarel.alarm.sensor.DelayAlarmSensor;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class NapActivity extends Activity{
	
	private GlowPadView glowpadview;
	private TextView timeview;
	private TextView titletextview;
	private TextView contentview;
	private DelayAlarmSensor delayalarmsensor;
	public Typeface tf;
	public AssetManager mgr;//获取assets文件夹
	
	/**
	 * Finishes only for the napactivity close action; any exception, such as one from an intent
	 * without an action, is swallowed and the card stays open.
	 */
	protected BroadcastReceiver broadcastReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				if(intent.getAction().equals("com.zentarel.alarm.napactivity.close")){
					finish();
				}
			} catch (Exception e) {}
		}
	};
	protected void onCreate(Bundle savedInstanceState) {				
		super.onCreate(savedInstanceState);			
		requestWindowFeature(Window.FEATURE_NO_TITLE);		
		LayoutInflater inflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View main = inflater.inflate(R.layout.swipclosealarmring,null);//从xml中获取为view		
		try{
			main.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);			
		}catch(Exception e){}		
		setContentView(main);
		//在锁屏上显示并解除键盘锁
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);		
		//实例化控件	
		timeview = (TextView)main.findViewById(R.id.alarmringtimetext);
		contentview = (TextView)main.findViewById(R.id.alarmringcontexttext);
		glowpadview = (GlowPadView)main.findViewById(R.id.glow_pad_view);			
		titletextview = (TextView)main.findViewById(R.id.ringtitletext);
		//给控件加载动画
		Animation timeAnimation = AnimationUtils.loadAnimation(this,R.anim.alpha_in);
		Animation titleAnimation = AnimationUtils.loadAnimation(this,R.anim.alpha_in);
		Animation contentAnimation = AnimationUtils.loadAnimation(this,R.anim.alpha_in);
		// The offsets stagger the fade-in: time at 200 ms, then title and name at 500 ms, then
		// content at 800 ms.
		timeAnimation.setStartOffset(200);
		titleAnimation.setStartOffset(500);
		contentAnimation.setStartOffset(800);
		//滑动控件监听事件		
		glowpadview.setOnTriggerListener(new MySwipeActionListener());		
		delayalarmsensor = new DelayAlarmSensor(NapActivity.this);
		delayalarmsensor.setlistener();
		delayalarmsensor.setsensordelaylistener(new MySensorDelayAlarmListener());
		//从共享参数中获取内容
		SharedPreferences noticepreference = getSharedPreferences("MyPrefsFile",MODE_MULTI_PROCESS);
		String bgname = noticepreference.getString("ringbgpicname","moren");
		String usename = noticepreference.getString("accountname",getString(R.string.app_name));		
		// "moren" is the default when no background name is stored; it and "ringself0" keep the
		// layout's own background, and any other name loads the blurred image from the app files
		// directory.
		if(bgname.equals("moren") || bgname.equals("ringself0")){
					
		}else{//更改背景图片
			try{
				String BLURRED_IMG_PATH = "ringblurred_image.jpg";
				Bitmap bm = BitmapFactory.decodeFile(new File(getFilesDir()+BLURRED_IMG_PATH).getAbsolutePath());
	        	BitmapDrawable blurdraw = new BitmapDrawable(getResources(),bm);
	        	// setBackground needs API 16, so older releases use setBackgroundDrawable; any
	        	// decode or drawing failure is swallowed and leaves the layout background in
	        	// place.
	        	if (Build.VERSION.SDK_INT >= 16){
	        		main.setBackground(blurdraw);						
				}else{
					main.setBackgroundDrawable(blurdraw);									        
				}
			}catch(Exception e){}
		}	
		/*通过信息接受 自动退出*/
        IntentFilter filter = new IntentFilter();//通知消息的过滤器
        filter.addAction("com.zentarel.alarm.napactivity.close");//添加接受的广播类型
        // This registration must stay paired with the unregisterReceiver call in onDestroy.
        registerReceiver(broadcastReceiver, filter);	       		
		//设置字体		
		mgr = this.getAssets();
		tf = Typeface.createFromAsset(mgr, "fonts/Roboto-Light.ttf");
		Typeface mediumtf = Typeface.createFromAsset(mgr, "fonts/Roboto-Medium.ttf");
		Typeface thintf = Typeface.createFromAsset(mgr, "fonts/Roboto-Thin.ttf");
		TextView nametext = (TextView)main.findViewById(R.id.ringnametext);
		nametext.setTypeface(mediumtf);
		timeview.setTypeface(thintf);
		contentview.setTypeface(tf);
		titletextview.setTypeface(tf);			
		//加载动画
		timeview.startAnimation(timeAnimation);	
		titletextview.startAnimation(titleAnimation);
		// The name text reuses the title's Animation object, so both fade in together at the 500
		// ms offset.
		nametext.startAnimation(titleAnimation);
		contentview.startAnimation(contentAnimation);	
		//将内容添加到文本中
		Calendar calendar = Calendar.getInstance();//获取当前时间
		String time = "";
		// A 24-hour format, so 7:05 pm shows as "19:05".
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");//将当前时间显示
		try{
			time = formatter.format(calendar.getTime());
		}catch (Exception e) {
			e.printStackTrace();
		}
		timeview.setText(time);
		Intent intent = this.getIntent();
		try{
			String content = intent.getStringExtra("content");
			contentview.setText(content);
		}catch(Exception e){}					
		//显示标题
		int currentHour = calendar.get(Calendar.HOUR_OF_DAY);	//设置小时
		String str;
		// Hour bands: 5–10 goodmoring, 11–14 goodafternoon, 15–17 goodafternoon1, 18–21
		// goodevening, and everything else (22–4) goodnight. For example, hour 14 gives
		// goodafternoon and hour 0 gives goodnight.
		if (currentHour>=5 && currentHour<=10){
			str = getString(R.string.goodmoring) + ", ";
		}else if(currentHour>10 && currentHour<=14)
		{
			str = getString(R.string.goodafternoon) + ", ";
		}else if(currentHour>14 && currentHour<18)
		{
			str = getString(R.string.goodafternoon1) + ", ";
		}else if(currentHour>=18 && currentHour<22)
		{
			str = getString(R.string.goodevening) + ", ";
		}else{
			str = getString(R.string.goodnight) + ", ";
		}
		titletextview.setText(str);
		// usename falls back to the app name when no "accountname" is stored.
		nametext.setText(usename);	
	}
	
	//销毁广播
	protected void onDestroy() {
		super.onDestroy();		
		unregisterReceiver(broadcastReceiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {		
		super.onPause();
	}	

	@Override
	protected void onStop() {		
		super.onStop();
	}

	//glowpad监听事件
	private class MySwipeActionListener implements GlowPadView.OnTriggerListener{
		@Override
		public void onGrabbed(View v, int handle) {}
		@Override
		public void onReleased(View v, int handle) {
			// Calls ping on the pad after every release, whether or not a target was hit.
			glowpadview.ping();		
		}
		@Override
		public void onTrigger(View v, int target) {
			// Maps the target index to its drawable resource id; an id matching neither case does
			// nothing and the card stays open.
			final int resId = glowpadview.getResourceIdForTarget(target);
			switch (resId) {
			case R.drawable.ic_alarm_close_style:				
				Intent stopservice = new Intent("com.zentarel.alarm.napservice.close");
				sendBroadcast(stopservice);
				finish();	 //关闭当前activity 
				break;
			// The snooze target behaves exactly like close here: it broadcasts the service close
			// action and finishes.
			case R.drawable.ic_alarm_snooze_style:
				Intent stopservice1 = new Intent("com.zentarel.alarm.napservice.close");
				sendBroadcast(stopservice1);
				finish();	 //关闭当前activity 				
				break;
			}
		}
		@Override
		public void onGrabbedStateChange(View v, int handle) {}
		@Override
		public void onFinishFinalAnimation() {}
	}
	
	/**
	 * A sensor-triggered close follows the same path as the swipe targets: it broadcasts the
	 * service close action, then finishes the activity.
	 */
	private class MySensorDelayAlarmListener implements DelayAlarmSensor.SensorDelayListener{
		@Override
		public void sensordelayalarm() {
			Intent stopservice = new Intent("com.zentarel.alarm.napservice.close");
			sendBroadcast(stopservice);
			finish();	
		}	
	}
}
