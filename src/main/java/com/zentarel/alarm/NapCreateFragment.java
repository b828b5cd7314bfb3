/*
 * Builds the screen for creating a nap timer. The user sets the minutes on a dial view and can
 * open one of three panels that slide down from the top: ringtone, volume and vibration, or label.
 * On accept, the nap is inserted into the nap content provider, scheduled through AlarmControl and
 * its minutes saved to shared preferences, and the screen then animates out and leaves its host.
 * State is shared across the class: titlestate names the open panel, titleanimstate blocks taps
 * while a panel animates, and the music fields are filled by a background query or a list tap and
 * read when the nap is stored. setpadding and setstartaction take effect only if called before
 * onCreateView, and panel animations rely on the pre-draw listener having already built the dial
 * and measured the panel heights.
 */
package com.zentarel.alarm;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zentarel.alarm.blurlayout.BlurLinearLayout;
import com.zentarel.alarm.database.Alarm;
import com.zentarel.alarm.fragment.FragmentData;
import com.zentarel.alarm.fragment.MainActivity;
import com.zentarel.alarm.view.MyNapView;
import com.viewpagerindicator.TabPageIndicator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class NapCreateFragment extends Fragment {
	private Context context;
	private LayoutInflater inflater;
	private LinearLayout[] naptitlelayouts;
	/**
	 * Set to 1 while a panel animation runs and back to 0 when it ends; title taps are ignored
	 * while it is 1.
	 */
	private int titleanimstate;
	/**
	 * Index of the open panel (0 ringtone, 1 volume, 2 label), or -1 when no panel is shown.
	 */
	private int titlestate ;
	/**
	 * Panels are inflated lazily on first use and kept, so a reopened panel keeps its widgets and
	 * listeners.
	 */
	private BlurLinearLayout[] addviews;
	private EditText inputtext;
	/**
	 * True between attach or view creation and stop, save or detach; the ringtone query thread
	 * posts its result only while this is true.
	 */
	private Activity mainactivity;
	private RelativeLayout napaddcontentlayout;
	private ActionBar actionbar;
	private boolean isinactivitfalse;
	private int screenwidth,screenheight;
	private LinearLayout naptitlecontentlayout;
	private TextView naptitleline;
	private FrameLayout naptimelayout;
	private MyNapView napview;
	/**
	 * Nap length in minutes, seeded from preferences and then rewritten by every dial change.
	 */
	private int naptimes = 30;
	private float scale;					// 获取像素密度
	/**
	 * Stays null until the first pre-draw; index 0 is the measured dial height and indexes 1 and 2
	 * are 120 dp each.
	 */
	private int[] additemheight;
	private TextView napringtonetitles,napvolumetitles,napcontenttitles;
	private Vibrator vibrator;
	private String musictitle,musicaddress,napnotice;						// 闹钟音乐标题地址，铃声页面，铃声页面音乐ID，声音大小
	/**
	 * 0 when the ringtone comes from the internal alarm list, 1 when it comes from the external
	 * storage list; stored as nappage.
	 */
	private int musicflag = 0;
	/**
	 * Row position in the list picked by musicflag, or -1 when the fallback file in the app's
	 * files directory is used.
	 */
	private int musicid = 0;
	private CheckBox setvirablebtn;
	private int napaddcontentheight;			// 存储添加视图的高度
	private MediaPlayer alarmMediaPlayer;		// 播放器
	private int paddingtop,paddingbottom;		// 存储padding的大小
	private int ringpower = 50;					// 铃声音量大小
	private boolean isvirable = false;			// if True 震动
	private final String MUSIC_DATA = "musicdata";
	private final String MUSIC_TITLE = "musictitle";	//  hashMap<String, String>的 key值
	/**
	 * Read from the "clockviewset" preference; 1 selects the minute-per-step dial mode and the
	 * "naptimes1" preference key.
	 */
	private int clockviewaction = 0;
	private int startflag;			//开始闹钟标志,从开始闹钟传过来，存在时，返回时无开始闹钟添加页面	
	private Handler handler;		//主线程
	/**
	 * Keeps leavehost from popping the back stack or finishing the activity twice, since the save
	 * path and the fade-out listener can both call it.
	 */
	private boolean ishostleft = false;
	/**
	 * Query projection; code below relies on column 1 being DATA and column 2 being TITLE.
	 */
	private String[] musicvalues = new String[]{
			MediaStore.Audio.Media._ID,
			MediaStore.Audio.Media.DATA,
			MediaStore.Audio.Media.TITLE,
			MediaStore.Audio.Media.IS_ALARM,
	};
	
	public NapCreateFragment(){
		super();
		startflag = 0;		//未从开始闹钟启动
		titlestate = -1;	//初始没有添加视图被添加
		titleanimstate = 0;		//初始动画未发生改变
		// The no-argument Handler binds to the looper of the thread that builds the fragment, so
		// both messages below touch views on that thread. Message 0 shows the ringtone title found
		// by the background query, and message 1 focuses the label field and opens the keyboard.
		handler = new Handler(){
			public void handleMessage(Message msg){
				switch (msg.what) {
				case 0:
					napringtonetitles.setText(musictitle);
					break;
				case 1:
					inputtext.setFocusableInTouchMode(true);
					inputtext.requestFocus();  //调用requestFocus()获取焦点
					InputMethodManager inputManager =     //获取输入法操作类
					                    (InputMethodManager)inputtext.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.showSoftInput(inputtext, 0); //强制弹出输入法 
					break;
				default:
					break;
				}
			}
		};
	}
	
	@Override
	public void onAttach(Activity activity){
		super.onAttach(activity);
		isinactivitfalse = true;
	}
	
	@Override
	public void onDetach(){
		super.onDetach();
		isinactivitfalse = false;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outstate){
		super.onSaveInstanceState(outstate);
		isinactivitfalse = false;
	}
	
	@Override
	public void onStop(){
		super.onStop();
		// Stops any looping ringtone preview so it does not keep playing after the screen is gone.
		stopmusic();
		isinactivitfalse = false;
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		// Releases the preview player so its native resources are freed; the null assignment
		// prevents later use of a released player.
		if(alarmMediaPlayer != null){
			alarmMediaPlayer.release();
			alarmMediaPlayer = null;
		}
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu,MenuInflater inflater){
		inflater.inflate(R.menu.napaccept, menu);
	}
	
	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState){
		context = getActivity();
		isinactivitfalse = true;
		mainactivity = getActivity();
		scale = mainactivity.getResources().getDisplayMetrics().density;
		this.inflater = inflater;
		actionbar = getActivity().getActionBar();
        actionbar.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_shape)); 
		LinearLayout bglayout = (LinearLayout) inflater.inflate(R.layout.napcreatelayout, null);

		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenwidth = dm.widthPixels; 
		screenheight = dm.heightPixels;

		// 动画载入
		naptitlecontentlayout = (LinearLayout) bglayout.findViewById(R.id.naptitlecontentlayout);
		LinearLayout.LayoutParams layoutparams = (LinearLayout.LayoutParams) naptitlecontentlayout.getLayoutParams();
		// paddingtop is 0 unless setpadding ran before this method.
		layoutparams.topMargin = paddingtop;
		
		naptimelayout = (FrameLayout) bglayout.findViewById(R.id.naptimelayout);
		naptitleline = (TextView) bglayout.findViewById(R.id.naptitleline);

		// title动画载入
		Animation inanim = AnimationUtils.loadAnimation(getActivity(), R.anim.create_in_from_up);
		// The same Animation object is shared by the title block and the line under it, so both
		// slide in together after a 700 ms delay.
		inanim.setStartOffset(700);
		
		naptitlecontentlayout.startAnimation(inanim);
		naptitleline.startAnimation(inanim);

		addviews = new BlurLinearLayout[3];
		naptitlelayouts = new LinearLayout[3];
		
		napaddcontentlayout = (RelativeLayout) bglayout.findViewById(R.id.napaddcontentlayout);
		
		FrameLayout napcontentlayout = (FrameLayout) bglayout.findViewById(R.id.napcontentlayout);
		napcontentlayout.setPadding(0, 0, 0, paddingbottom);			// 设置padding
		
		// Uses the same preference file and mode that setnap writes to, so the last nap length is
		// restored here.
		SharedPreferences noticepreference = context.getSharedPreferences("com.zentarel.alarm_preferences", Context.MODE_MULTI_PROCESS);
		// The setting is kept as a string; a value that is not numeric would make parseInt throw
		// here.
		clockviewaction = Integer.parseInt(noticepreference.getString("clockviewset", "0"));
		if(clockviewaction == 1){
			// Each dial mode remembers its own last length under a separate key, defaulting to 30
			// minutes.
			naptimes = noticepreference.getInt("naptimes1", 30);
		}else{
			naptimes = noticepreference.getInt("naptimes", 30);
		}
		
		// The dial size is only known after layout, so the dial view is built in the pre-draw
		// callback instead of here.
		naptimelayout.getViewTreeObserver().addOnPreDrawListener(viewlistener);
		
		vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);			//获取vibrator服务
		// The query thread starts before the title TextView is looked up below. Its result reaches
		// the view only through handler message 0, which is handled after this method has returned
		// and assigned the view.
		initringtitle();
		// 添加textview对象	
		napnotice = getString(R.string.timer);
		napringtonetitles = (TextView) bglayout.findViewById(R.id.napringtonetitles);
		napvolumetitles = (TextView) bglayout.findViewById(R.id.napvolumetitles);
		napcontenttitles = (TextView) bglayout.findViewById(R.id.napcontenttitles);
		
		napvolumetitles.setText(ringpower+"%");			// 设置声音大小title

		naptitlelayouts[0] = (LinearLayout) bglayout.findViewById(R.id.napringtonetitlelayout);
		naptitlelayouts[1] = (LinearLayout) bglayout.findViewById(R.id.napvolumetitlelayout);
		naptitlelayouts[2] = (LinearLayout) bglayout.findViewById(R.id.napcontenttitlelayout);

		naptitlelayouts[0].setOnClickListener(new MyTitleClickListener());
		naptitlelayouts[1].setOnClickListener(new MyTitleClickListener());
		naptitlelayouts[2].setOnClickListener(new MyTitleClickListener());
		
		// 设置actionbar 内容
		try{
			setHasOptionsMenu(true);
			
			actionbar.setNavigationMode(4);
			// The Up arrow is shown only when startflag is 0.
			mainactivity.getActionBar().setDisplayHomeAsUpEnabled(startflag == 0);
			actionbar.setDisplayShowTitleEnabled(true);
			if (mainactivity instanceof MainActivity) {
				((MainActivity) mainactivity).setdrawertag(5);
			}
			actionbar.setTitle(R.string.timer);

			actionbar.setIcon(R.drawable.drawer_ic_timer);
			
			if(Build.VERSION.SDK_INT >= 18){
				actionbar.setHomeAsUpIndicator(R.drawable.actionbar_back);
			}
		}catch(Exception e){
			
		}
		return bglayout;
	}

	/**
	 * setitlestate(int newstate)
	 * 监听当前状态标志和点击事件标志，判断添加视图
	 * @param newstate
	 */
	private void settitlestate(int oldstate,int newstate){
		// Given the state just left and the state asked for, marks the chosen title as pressed,
		// inflates its panel if needed and animates it in. It slides in directly when nothing was
		// open (old state -1) and swaps panels otherwise. Example: tapping volume with no panel
		// open calls this with (-1, 1) and ends in startinanim(1).
		titlestate = newstate;

		for(int i=0;i<3;i++){
			if(newstate == i){
				naptitlelayouts[i].setBackgroundResource(R.drawable.newalarm_btn_down);
			}else{
				naptitlelayouts[i].setBackgroundResource(R.drawable.newalarm_btn);
			}
		}

		initlayout(newstate);
		// Leaving the label panel hides the keyboard and cancels a pending focus message so the
		// keyboard does not pop up again. Exceptions are ignored, e.g. when the activity is gone.
		if(oldstate == 2){
			try{
				// 主要是隐藏键盘,隐藏后关闭管理器
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(inputtext.getWindowToken(), 0);
				
				handler.removeMessages(1);
			}catch(Exception e){
				
			}
		}
		
		if(oldstate == -1){
			startinanim(newstate);
		}else{
			startchangeanim(oldstate,newstate);
		}
	}
	
	/**
	 * 布局实例化
	 * @param newstate
	 */
	private void initlayout(int newstate){
		// Dispatches to the lazy inflater for the panel index; values outside 0..2 inflate
		// nothing.
		switch(newstate){
		case 0:
			initringtonelayout(); 
			break;
		case 1:
			initvolumelayout(); 
			break;
		case 2:
			initlabellayout();
			break;
		default:
			break;
		}
	}

	/**
	 * rebackanim()回到初始状态，与startbackanim(int)不同在于不做进入动画
	 * @param newstate
	 */
	private void rebackanim(int newstate){
		// Closes the open panel without opening another. The listener built with (newstate, -1)
		// removes the panel once it has slid up by its own height and then clears titleanimstate.
		// titlestate is set to -1 at once, so a later tap on any title opens a panel fresh.
		try{
			// 主要是隐藏键盘,隐藏后关闭管理器
			if(newstate == 2){
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(inputtext.getWindowToken(), 0);
			}
			handler.removeMessages(1);
		}catch(Exception e){
			
		}
		// Dial touch is turned back on here, before the close animation ends.
		napview.settouchable(true);
		titleanimstate = 1;
		naptitlelayouts[newstate].setBackgroundResource(R.drawable.newalarm_btn);
		stopmusic();
		titlestate = -1;
		ObjectAnimator outanim = ObjectAnimator.ofFloat(addviews[newstate], "y",-additemheight[newstate]);
		outanim.setDuration(400);
		outanim.addListener(new MyTitleChangeAnimatorListener(newstate, -1));
		outanim.start();
	}

	/**
	 * startchangeanim()从一个状态到另一个状态动画进入
	 * @param oldstate
	 * @param newstate
	 */
	private void startchangeanim(int oldstate,int newstate){
		// Disables dial touch and plays the two slides one after the other, 400 ms each. The out
		// listener empties the container and adds the new panel but returns early, keeping
		// titleanimstate at 1. Only the in listener, built with -1 as old state, clears the flag
		// when the whole swap is done.
		napview.settouchable(false);
		titleanimstate = 1;
		stopmusic();
		ObjectAnimator outanim = ObjectAnimator.ofFloat(addviews[oldstate], "y",-additemheight[oldstate]);
		// The new panel is placed above its slot before it is added to the container, so it enters
		// from the top instead of flashing at y 0.
		addviews[newstate].setY(-additemheight[newstate]);
		ObjectAnimator inanim = ObjectAnimator.ofFloat(addviews[newstate], "y",0);
		outanim.setDuration(400);
		inanim.setDuration(400);
		
		outanim.addListener(new MyTitleChangeAnimatorListener(oldstate, newstate));
		inanim.addListener(new MyTitleChangeAnimatorListener(-1, newstate));
		AnimatorSet animset = new AnimatorSet();
		animset.playSequentially(outanim, inanim);
		animset.start();
	}

	/**
	 * startinanim()添加视图的进入动画
	 * @param newstate
	 */
	private void startinanim(int newstate){
		// 进入动画的开始，使点击功能无效
		napview.settouchable(false);
		// Adds the panel at full screen width and its own height from additemheight, starts it one
		// height above the slot and slides it to y 0. The listener (-1, newstate) clears
		// titleanimstate without removing anything.
		titleanimstate = 1;
		napaddcontentlayout.addView(addviews[newstate], screenwidth, additemheight[newstate]);
		addviews[newstate].setY(-additemheight[newstate]);
		ObjectAnimator inanim = ObjectAnimator.ofFloat(addviews[newstate], "y",0);
		inanim.setDuration(400);
		inanim.addListener(new MyTitleChangeAnimatorListener(-1, newstate));
		inanim.start();
	}

	/**
	 * @discription 添加铃声布局
	 */
	private void initringtonelayout(){
		// First open only: the ringtone panel is as tall as the dial area. Building the pager
		// adapter queries both ringtone lists at this point.
		if(addviews[0] == null){
			addviews[0] = (BlurLinearLayout) inflater.inflate(R.layout.napaddview_ringtone, null);
			addviews[0].setaction(1);
			addviews[0].setLayoutParams(new RelativeLayout.LayoutParams(screenwidth, additemheight[0]));
			
			TabPageIndicator musicindicator = (TabPageIndicator) addviews[0].findViewById(R.id.musicicator);
			ViewPager musicviewpager = (ViewPager) addviews[0].findViewById(R.id.viewpager);

			musicviewpager.setAdapter(new MyViewPagerAdapter(context));
			musicindicator.setViewPager(musicviewpager);
		}
	}
	
	/**
	 * @discription 音量布局初始化
	 */
	private void initvolumelayout(){
		if(addviews[1] == null){
			// 120 dp converted to pixels; with a density of 2.0 the panel is 240 px tall.
			int height = (int)(120 * scale);
			
			addviews[1] = (BlurLinearLayout) inflater.inflate(R.layout.napaddview_volume, null);
			addviews[1].setaction(1);
			addviews[1].setLayoutParams(new LinearLayout.LayoutParams(screenwidth, height));
			
			setvirablebtn = (CheckBox) addviews[1].findViewById(R.id.btn_setvirable);
			// The checkbox and seekbar are set from the fields before their listeners are
			// attached, so the starting values neither buzz nor start a preview.
			setvirablebtn.setChecked(isvirable);
			setvirablebtn.setOnCheckedChangeListener(new VibratorChangerListener());
			
			SeekBar ringpowerseekbar = (SeekBar) addviews[1].findViewById(R.id.ringpowerseekbar);
			ringpowerseekbar.setProgress(ringpower);
			ringpowerseekbar.setOnSeekBarChangeListener(new NapSeekBarChangelistener()); 
		}
	}
	
	/**
	 * @discription 标签内容布局实例化
	 */
	private void  initlabellayout(){
		if(addviews[2] == null){
			int height = (int)(120 * scale);
			
			addviews[2] = (BlurLinearLayout) inflater.inflate(R.layout.napaddview_label, null);
			addviews[2].setaction(1);
			addviews[2].setLayoutParams(new LinearLayout.LayoutParams(screenwidth, height));
			
			inputtext = (EditText) addviews[2].findViewById(R.id.napcontentedittext);
			inputtext.addTextChangedListener(new NapContentChange());

			inputtext.setFocusable(true);
			getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);  
		}
		// Sent on every opening of the label panel, not just the first, so the keyboard appears
		// 500 ms after each slide-in starts.
		handler.sendEmptyMessageDelayed(1, 500);
	}
	
	/**
	 * stopmusic()停止音乐
	 */
	private void stopmusic(){
		try{
			// Exceptions are swallowed, e.g. isPlaying on a player that has already been released.
			if(alarmMediaPlayer != null && alarmMediaPlayer.isPlaying()){
				alarmMediaPlayer.stop();
			}
		}catch(Exception e){

		}
	}

	/**
	 * 判断是从开始闹钟跳转过来的
	 * @param flag
	 */
	public void setstartaction(int flag){
		// Read in onCreateView to decide the Up arrow, so it must be set before the view is
		// created.
		startflag = flag;
	}
	public void setpadding(int top,int bottom){
		// Used as the title block's top margin and the content frame's bottom padding when the
		// view is created.
		paddingtop = top;
		paddingbottom = bottom;
	}
	// 点击按钮接口
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		if(item.getItemId() == R.id.napaccept){
			/**
			 * 设置一个 新的 睡眠
			 */
			if(naptimes > 0){
			setnap();
			}
		}
		return super.onOptionsItemSelected(item);
	}

	private void initringtitle(){
		// 获取右侧铃声说明文字， 使用线程
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try{
					Cursor firstdefaultcursor = context.getContentResolver().query(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, musicvalues, "is_alarm = 1", null, "title_key");
					firstdefaultcursor.moveToPosition(musicid);
					if(firstdefaultcursor.isAfterLast() || firstdefaultcursor.isAfterLast() || firstdefaultcursor==null){
						musicid = -1;
						musicaddress = getActivity().getFilesDir() + "/ring/raingnotice.ogg";
						musictitle = "ring";
					}else{
						musicaddress = firstdefaultcursor.getString(1).toString();
						musictitle = firstdefaultcursor.getString(2).toString();
					}
					firstdefaultcursor.close();
				}catch(Exception e){
					// If the fragment is already detached there is no files directory to build the
					// fallback path from, so the thread just ends.
					if(getActivity() == null) return;
					musicid = -1;
					musicaddress = getActivity().getFilesDir() + "/ring/raingnotice.ogg";
					musictitle = "ring";
				}
				if(isinactivitfalse){
					handler.sendEmptyMessage(0);
				}
			}
		});
		thread.start();
	}

	private void startbackanim(int delay){
		// The title block and its line fly up by a full screen height in 300 ms while the dial
		// area fades out after 200 ms. The end of the fade calls leavehost through
		// BackAnimListener(0). The delay lets a panel slide out first.
		ObjectAnimator anim1 = ObjectAnimator.ofFloat(naptitlecontentlayout, "y", -screenheight).setDuration(300);
		ObjectAnimator anim2 = ObjectAnimator.ofFloat(naptitleline, "y", -screenheight).setDuration(300);
		ObjectAnimator anim3 = ObjectAnimator.ofFloat(naptimelayout, "alpha", 0).setDuration(300);
		anim3.setStartDelay(200);
		anim3.addListener(new BackAnimListener(0));
		AnimatorSet anim = new AnimatorSet();
		anim.playTogether(anim1,anim2,anim3);
		anim.setStartDelay(delay);
		anim.start();
	}
	/**
	 * 处理其他页面返回事件
	 */
	public void poptaskfragment(){
		// Hiding the keyboard fails harmlessly with a NullPointerException if the label panel was
		// never opened, since inputtext is still null then.
		try{
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(inputtext.getWindowToken(), 0);
			handler.removeMessages(1);
		}catch(Exception e){
			
		}
		// Unlike ishasbackaction, this always leaves the screen, closing an open panel on the way
		// out.
		if(titlestate == -1){
			startbackanim(0);
		}else{
			starttaskbackanim();
		}
	}
	
	/**
	 * Always returns true, the press being used: back is handled by the exit animation, which
	 * leaves the host itself unless only a panel is closed.
	 */
	public boolean ishasbackaction(){
		// With a panel open, back only closes that panel and the screen stays.
		if(titlestate == -1){
			startbackanim(0);
		}else{
			rebackanim(titlestate);
		}
		return true;
	}

	/**
	 * Leaves the editor: MainActivity pops it off its back stack, WidgetCreateActivity finishes.
	 */
	private void leavehost(){
		if(ishostleft) return;
		ishostleft = true;
		if(mainactivity instanceof MainActivity){
			((MainActivity) mainactivity).popfragmentstack();
		}else{
			mainactivity.finish();
		}
	}
	
	/**
	 * starttaskbackanim()因点击操作而引发的返回操作,不做destroy，提供view回收
	 */
	private void starttaskbackanim(){
		// The panel slides up by the dial height in 300 ms, and the full exit starts 310 ms later
		// so the two do not overlap.
		titleanimstate = 1;
		naptitlelayouts[titlestate].setBackgroundResource(R.drawable.newalarm_btn);
		stopmusic();
		ObjectAnimator outanim = ObjectAnimator.ofFloat(addviews[titlestate], "y",-napaddcontentheight);
		outanim.setDuration(300);
		outanim.addListener(new MyBackFragmentListener());
		outanim.start();
		startbackanim(310);
		// 必须在提交动画后执行这条语句
		titlestate = -1;
	}
	
	/**
	 * setnap设置nap
	 */
	private void setnap(){
		
			
		// The nap row is stored first; the preference write below saves the chosen length so the
		// dial reopens at that value.
		storenap();

		SharedPreferences noticepreference = context.getSharedPreferences("com.zentarel.alarm_preferences", Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = noticepreference.edit();
		if(clockviewaction == 1){
			editor.putInt("naptimes1", naptimes);
		}else{
			editor.putInt("naptimes", naptimes);
		}
		// commit writes synchronously, so the value is on disk before the exit animation leaves
		// the host.
		editor.commit();	
	}

	/**
	 * 提交操作
	 */
	private void storenap(){
		// Moves the shared FragmentData flag from 1 to 2; any other value is left unchanged.
		if(FragmentData.isnapcreate == 1){
			FragmentData.isnapcreate = 2;
		}
		//   获取消息
		ContentValues NapValues = new ContentValues();
		Calendar napcalendar = Calendar.getInstance();
		// Calendar is lenient, so an overflowing minute rolls into the hours: 10:50 plus 30
		// minutes gives 11:20. Seconds are kept and only milliseconds are cleared.
		napcalendar.set(Calendar.MINUTE, napcalendar.get(Calendar.MINUTE) + naptimes);
		napcalendar.set(Calendar.MILLISECOND, 0);			// 清除毫秒
		
		// An empty label falls back to the default timer text.
		if(napnotice.equals("")){
			napnotice = getString(R.string.timer);
		}
		
		NapValues.put("napcontent", napnotice);
		NapValues.put("napminute", naptimes);
		NapValues.put("naptime", napcalendar.getTimeInMillis());
		NapValues.put("napvoices", ringpower);
		NapValues.put("nappage", musicflag);
		NapValues.put("napid", musicid);
		NapValues.put("napdata", musicaddress);
		NapValues.put("napispause", "0");
		// Remaining time in milliseconds stored as a string: 30 minutes gives "1800000".
		NapValues.put("napresiduetime", naptimes * 60000L + "");
		NapValues.put("colorflag", 7);
		if(isvirable){
			NapValues.put("napvirable", "1");	
		}else{
			NapValues.put("napvirable", "0");
		}

		Uri inserturi = context.getContentResolver().insert(Alarm.AlarmData.NAP_CONTENT_URI, NapValues);
		// The new row id is what AlarmControl uses to schedule the nap.
		int napid = (int) ContentUris.parseId(inserturi);			// 返回提交的alarm的ID 通过ID获取闹钟信息
		AlarmControl alarmcontrol = new AlarmControl(mainactivity);
		alarmcontrol.setnap(napid);

		// With no panel open the exit animation starts and the host is left right away. The
		// ishostleft flag makes the later call from the fade listener do nothing.
		if(titlestate == -1){
			startbackanim(0);
			leavehost();
		}else{
			starttaskbackanim();
		}
	}

	/**
	 * Turns the dial's turn count and angle into minutes, one hour per extra turn. Mode 1 adds the
	 * angle as minutes, and other modes multiply the truncated angle by 5. Example with 2 turns
	 * and an angle of 15: mode 1 gives 75 minutes, and the other modes give 60 + 75 = 135.
	 */
	private class MyNapClickChangeInterface implements MyNapView.NapClockChange{
		@Override
		public void changetextview(int turnsnum,float angle) {
			// 获取闹钟数值
			if(clockviewaction == 1){
				naptimes = (turnsnum-1)*60 + (int)angle;
			}else {
				naptimes = (turnsnum-1)*60 + (int)angle*5;
			}
		}
	}
	
	/*
	 * click listener
	 */
	private class MyTitleClickListener implements View.OnClickListener{
		/**
		 * Tapping the title of the open panel closes it, and tapping another title opens or swaps
		 * to that panel. Taps are ignored while an animation runs.
		 */
		@Override
		public void onClick(View v) {
			if(titleanimstate == 1) return;
			switch(v.getId()){
			case R.id.napringtonetitlelayout:
				if(titlestate == 0) {
					rebackanim(0);
					return;
				}
				settitlestate(titlestate,0);
				break;
			case R.id.napvolumetitlelayout:
				if(titlestate == 1) {
					rebackanim(1);
					return;
				}
				settitlestate(titlestate,1);
				break;
			case R.id.napcontenttitlelayout:
				if(titlestate == 2) {
					rebackanim(2);
					return;
				}
				settitlestate(titlestate,2);
				break;
			}
		}
	}
	
	/**
	 * oldstate is the panel sliding out, or -1 if none; newstate is the panel to show, or -1 when
	 * only closing.
	 */
	private class MyTitleChangeAnimatorListener implements Animator.AnimatorListener{
		private int oldstate,newstate;
		
		public MyTitleChangeAnimatorListener(int oldstate,int newstate){
			this.oldstate = oldstate;
			this.newstate = newstate;
		}
		
		@Override
		public void onAnimationStart(Animator animation) {
		}

		@Override
		public void onAnimationEnd(Animator animation) {
			// A panel has left, so the container is emptied.
			if(oldstate != -1){
				napaddcontentlayout.removeAllViews();
			}
			// In a swap this runs at the end of the out half: the new panel goes into the
			// container and the busy flag stays set for the in half.
			if(newstate != -1 && oldstate != -1){
				napaddcontentlayout.addView(addviews[newstate], screenwidth, additemheight[newstate]);
				return;
			}
			titleanimstate = 0;
		}

		@Override
		public void onAnimationCancel(Animator animation) {
			
		}

		@Override
		public void onAnimationRepeat(Animator animation) {
			
		}

	}
	
	private class MyBackFragmentListener implements Animator.AnimatorListener{
		@Override
		public void onAnimationStart(Animator animation) {
		}

		@Override
		public void onAnimationEnd(Animator animation) {
			// Ends the panel part of a full exit by clearing the busy flag and emptying the
			// container.
			titleanimstate = 0;
			napaddcontentlayout.removeAllViews();
		}

		@Override
		public void onAnimationCancel(Animator animation) {

		}

		@Override
		public void onAnimationRepeat(Animator animation) {
		
		}

	}
	
	//震动
	private class VibratorChangerListener implements CompoundButton.OnCheckedChangeListener{
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// The choice is only kept in isvirable here and stored with the nap.
			isvirable = isChecked;
			if(isChecked){
				// Vibrator patterns alternate off and on durations: wait 100 ms, buzz 200 ms, and
				// the trailing zero pair adds nothing. The result is a single short buzz as
				// feedback.
				long[] pattern = {100,200,0,0};
				vibrator.vibrate(pattern,-1);				//第二个参数为重复次数，-1为不重复，非-1从pattern的指定下标开始重复，会一直进行，用取消指令才会取消
			}
		}
	}
	
	//信息改变更改textview
	private class NapContentChange implements TextWatcher{
		@Override
		public void afterTextChanged(Editable s) {
			// The label is kept as typed; an empty field shows the default timer text as the title
			// but is only replaced with it when the nap is stored.
			napnotice = s.toString();
			if(napnotice.equals("")){
				napcontenttitles.setText(getResources().getString(R.string.timer));
			}else{
				napcontenttitles.setText(napnotice);	
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
	}
	
	private class NapSeekBarChangelistener implements SeekBar.OnSeekBarChangeListener{
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// 设置音乐音量并且将textview显示相应的文字
			ringpower = (progress/10)*10;
			napvolumetitles.setText(ringpower+"%");	
			if(alarmMediaPlayer == null){
				alarmMediaPlayer = new MediaPlayer(); 
			}
			// When nothing is playing, the chosen ringtone is started as a looping preview on the
			// alarm stream. The system alarm volume is raised to its maximum so that only the
			// player volume sets the level heard.
			if(!alarmMediaPlayer.isPlaying()){
				Uri uri = Uri.parse(musicaddress);

				try {
					AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
					alarmMediaPlayer.release();
					alarmMediaPlayer = new MediaPlayer();
					alarmMediaPlayer.setDataSource(context, uri);
					alarmMediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
					audioManager.setStreamVolume(AudioManager.STREAM_ALARM, audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM), 0);
					alarmMediaPlayer.setLooping(true);
					alarmMediaPlayer.prepare();
					alarmMediaPlayer.start();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (SecurityException e) {
					e.printStackTrace();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			alarmMediaPlayer.setVolume(ringpower/100.0f,ringpower/100.0f);
			
			// At zero the title reads vibrate-only and vibration is forced on with the box locked.
			// Checking the box fires VibratorChangerListener, so the device buzzes once if it was
			// unchecked.
			if(ringpower == 0){
				napvolumetitles.setText(getString(R.string.remindway_only_vibrate));
				setvirablebtn.setChecked(true);
				setvirablebtn.setEnabled(false);
				if(alarmMediaPlayer != null && alarmMediaPlayer.isPlaying()){
					alarmMediaPlayer.stop();
				}
			}
			
			if(ringpower > 0){
				setvirablebtn.setEnabled(true);
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			if(alarmMediaPlayer != null && alarmMediaPlayer.isPlaying()){
				alarmMediaPlayer.stop();
			}
			// Releasing the seekbar stops the preview and closes the volume panel.
			rebackanim(1);
		}
	}
	
	private class BackAnimListener implements Animator.AnimatorListener{

		private int action = 0;
		
		public BackAnimListener(int actiontype){
			action = actiontype;
		}
		
		@Override
		public void onAnimationStart(Animator animation) {
		
		}

		@Override
		public void onAnimationEnd(Animator animation) {
			// Only action 0 leaves the host; other values make the listener do nothing.
			if(action == 0){
				leavehost();
			}
		}

		@Override
		public void onAnimationCancel(Animator animation) {
			
		}

		@Override
		public void onAnimationRepeat(Animator animation) {
			
		}
	}
	
	// viewpager 设置
	public class MyViewPagerAdapter extends PagerAdapter {
		/**
		 * Two fixed pages, the internal alarm list and the external storage list, whose views are
		 * built once here and reused by instantiateItem.
		 */
		private String[] pagertitles = {getString(R.string.defaultring),getString(R.string.sdring)};
		private List<View> viewlist = new ArrayList<View>();
		private MusicAdapter defaultadapter,sdadapter;
		
		MyViewPagerAdapter(Context context){
			ListView defaultlistview = (ListView) inflater.inflate(
					R.layout.musicpageritemlayout, null);
			ListView sdlistview = (ListView) inflater.inflate(
					R.layout.musicpageritemlayout, null);

			defaultadapter = new MusicAdapter(0);
			// The default list starts with row 0 marked, matching the first ringtone the
			// background query shows.
			defaultadapter.setposition(0);
			sdadapter = new MusicAdapter(1);
			defaultlistview.setAdapter(defaultadapter);
			sdlistview.setAdapter(sdadapter);
			defaultlistview.setOnItemClickListener(new DefaultMusicItemOnClickListener());
			sdlistview.setOnItemClickListener(new SdMusicItemOnClickListener());
			viewlist.add(defaultlistview);
			viewlist.add(sdlistview);
		}
		
		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == ((View) object);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(viewlist.get(position));
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(viewlist.get(position));
			return viewlist.get(position);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return pagertitles[position];
		}
		
		/*
		 * 默认音乐试听以及选择
		 */
		private class DefaultMusicItemOnClickListener implements AdapterView.OnItemClickListener{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Stores the internal choice (musicflag 0, musicid as the row position), moves the
				// radio mark to this row on both lists and plays a looping preview of it.
				if(alarmMediaPlayer == null){
					alarmMediaPlayer = new MediaPlayer(); 
				}
				if(alarmMediaPlayer.isPlaying()){
					alarmMediaPlayer.stop();
				}
				musicflag = 0;
				musicid  = position;
				defaultadapter.setposition(position);
				sdadapter.setposition(-1);
				defaultadapter.notifyDataSetChanged();
				sdadapter.notifyDataSetChanged();
				HashMap<String,String> map = defaultadapter.musiclist.get(position);
				musictitle = map.get(MUSIC_TITLE);
				napringtonetitles.setText(musictitle);
			
				Uri uri = Uri.parse(map.get(MUSIC_DATA));
				musicaddress = map.get(MUSIC_DATA);
				try {
					// A new player is made for each preview; the earlier one is released first.
					alarmMediaPlayer.release();
					alarmMediaPlayer = new MediaPlayer();
					alarmMediaPlayer.setDataSource(context, uri);
					alarmMediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
					alarmMediaPlayer.setLooping(true);
					alarmMediaPlayer.prepare();
					alarmMediaPlayer.start();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (SecurityException e) {
					e.printStackTrace();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		/*
		 * sd音乐试听以及选择
		 */
		private class SdMusicItemOnClickListener implements AdapterView.OnItemClickListener{

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Same as the default list but records musicflag 1, so the stored row position
				// refers to the external storage list.
				if(alarmMediaPlayer == null){
					alarmMediaPlayer = new MediaPlayer(); 
				}
				if(alarmMediaPlayer.isPlaying()){
					alarmMediaPlayer.stop();
				}
				alarmMediaPlayer.release();
				defaultadapter.setposition(-1);
				sdadapter.setposition(position);
				defaultadapter.notifyDataSetChanged();
				sdadapter.notifyDataSetChanged();
				HashMap<String,String> map = sdadapter.musiclist.get(position);
				musictitle = map.get(MUSIC_TITLE);
				
				musicaddress = map.get(MUSIC_DATA);
				musicflag = 1;
				musicid = position;
				napringtonetitles.setText(musictitle);

				Uri uri = Uri.parse(map.get(MUSIC_DATA));
				try {
					alarmMediaPlayer = new MediaPlayer();
					alarmMediaPlayer.setDataSource(context, uri);
					alarmMediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
					alarmMediaPlayer.setLooping(true);
					alarmMediaPlayer.prepare();
					alarmMediaPlayer.start();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (SecurityException e) {
					e.printStackTrace();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
		}
	}

	private ViewTreeObserver.OnPreDrawListener viewlistener = new ViewTreeObserver.OnPreDrawListener() {
		@Override
		public boolean onPreDraw() {
			// Removed on its first call, so the dial is built only once even though pre-draw fires
			// on every frame.
			naptimelayout.getViewTreeObserver().removeOnPreDrawListener(viewlistener);
			int height = naptimelayout.getMeasuredHeight();
			int width = naptimelayout.getMeasuredWidth();
			// Panel heights: the ringtone panel matches the dial area, and the volume and label
			// panels are 120 dp each.
			additemheight = new int[]{height,(int)(120 * scale),(int)(120 * scale)};
			
			napaddcontentheight = height;
			// The dial starts at the restored length in the current mode and reports each change
			// through MyNapClickChangeInterface.
			napview = new MyNapView(context, width, height,clockviewaction,naptimes);
			napview.SetNapClockChangeInterface(new MyNapClickChangeInterface());

			naptimelayout.addView(napview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			return true;
		}
	};

	// 定义数据适配器
	private class MusicAdapter extends BaseAdapter{

		/**
		 * Each entry maps MUSIC_DATA to the file path and MUSIC_TITLE to the title, in title_key
		 * order.
		 */
		public ArrayList<HashMap<String,String>> musiclist;

		private MusicViewHolder musicviewholder;
		/**
		 * Row whose radio button is checked; -1 checks none, which is how the other list is
		 * cleared when a row is picked.
		 */
		private int choiceposition = -1;
		
		public MusicAdapter(int flag){
			// Flag 0 lists the internal alarm ringtones. Any other flag lists external audio whose
			// display name ends in .mp3, .ogg or .aac. A null cursor leaves the list empty.
			if(flag == 0){
				Cursor defaultcursor = context.getContentResolver().query(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, musicvalues, "is_alarm = 1", null, "title_key");
				musiclist = new ArrayList<HashMap<String,String>>();
				if(defaultcursor != null){
					defaultcursor.moveToFirst();
					while(!defaultcursor.isAfterLast()){
						HashMap<String, String> map = new HashMap<String, String>();
						map.put(MUSIC_DATA, defaultcursor.getString(1).toString());
						map.put(MUSIC_TITLE, defaultcursor.getString(2).toString());
						musiclist.add(map);
						defaultcursor.moveToNext();
					}
					defaultcursor.close();
				}
			}
			else{
				Cursor sdcursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, musicvalues, "_display_name like ? OR _display_name like ? OR _display_name like ?", new String[]{"%.mp3","%.ogg","%.aac"}, "title_key");
				musiclist = new ArrayList<HashMap<String,String>>();
				if(sdcursor != null){
					sdcursor.moveToFirst();
					while(!sdcursor.isAfterLast()){
						HashMap<String, String> map = new HashMap<String, String>();
						map.put(MUSIC_DATA, sdcursor.getString(1).toString());
						map.put(MUSIC_TITLE, sdcursor.getString(2).toString());
						musiclist.add(map);
						sdcursor.moveToNext();
					}
					sdcursor.close();
				}
			}
		}
		@Override
		public int getCount() {
			return musiclist.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// New rows get a holder stored in their tag, and recycled rows reuse it. The radio
			// state is set on every call because a recycled row may still show an old check.
			if(convertView == null){
				musicviewholder = new MusicViewHolder();
				convertView = inflater.inflate(R.layout.musicchoicelayout, null);
				musicviewholder.musictitle = (TextView) convertView.findViewById(R.id.musictextview);
				musicviewholder.musictitle.setTextColor(getResources().getColor(R.color.createcontext));
				musicviewholder.musicradiobutton = (RadioButton) convertView.findViewById(R.id.musicradiobutton);
				musicviewholder.musicradiobutton.setChecked(false);
				convertView.setTag(musicviewholder);
			}else{
				musicviewholder = (MusicViewHolder) convertView.getTag();
			}
			HashMap<String, String> map = musiclist.get(position);
			// 此适配器获取的就是title
			musicviewholder.musictitle.setText(map.get(MUSIC_TITLE));
			if(position == choiceposition){
				musicviewholder.musicradiobutton.setChecked(true);
			}else{
				musicviewholder.musicradiobutton.setChecked(false);
			}
			return convertView;
		}
	
		/**
		 * @param position
		 */
		private void setposition(int position){
			choiceposition = position;
		}
		
		// 优化ListView 
		private class MusicViewHolder{
			TextView musictitle;
			RadioButton musicradiobutton;
		}
	}
	
}
