/*
 * Hosts the app's main screen: a DrawerLayout with a slide-out menu, an action bar whose list
 * navigation picks one of three top-level fragments, and a frame where editor, detail and other
 * fragments are pushed onto the back stack. The int fragmentflag records which fragment is
 * showing, and the navigation, back-key and home-button methods read and update it to decide what
 * to hide and how to go back. onCreate sets up the window, drawer, preferences and services. Each
 * onResume rebuilds the calendar query strings kept in static fields, and the first one computes
 * bar paddings and posts the start screen to viewhandler. A choice made in the drawer is only
 * stored, then carried out once the drawer has closed, and couldcommit stops fragment commits
 * between onSaveInstanceState and the next onResume or onNewIntent.
 */
package com.zentarel.alarm.fragment;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.CalendarContract;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.bmob.v3.Bmob;
import cn.bmob.v3.BmobUser;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.zentarel.alarm.ContractActivity;
import com.zentarel.alarm.NapBgService;
import com.zentarel.alarm.NapCreateFragment;
import com.zentarel.alarm.R;
import com.zentarel.alarm.TutorialActivity;
import com.zentarel.alarm.adapter.ActionBarSpinnerAdapter;
import com.zentarel.alarm.blurlayout.MainBlurView;
import com.zentarel.alarm.color.ColorDrawableFactory;
import com.zentarel.alarm.dialog.DialogFactory;
import com.zentarel.alarm.pay.InstantPay;
import com.zentarel.alarm.pay.User;
import com.zentarel.alarm.schedule.EventCreateFragment;
import com.zentarel.alarm.schedule.ScheduleContentFragment;
import com.zentarel.alarm.set.MainSettingActivity;
import com.zentarel.alarm.stable.StableActivity;
import com.zentarel.alarm.stable.StableActivityForeign;
import com.zentarel.alarm.widget.WidgetAlarmCreateFragment;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import net.norneria.android.EcomManager;
import net.norneria.android.ecom.EcManager;

@SuppressLint("SimpleDateFormat") public class MainActivity extends FragmentActivity {
	
	
	/**
	 * Built by getaccountname on every resume as CALENDAR_DISPLAY_NAME = ? repeated once per shown
	 * calendar and joined with OR; event_sqlselects holds its bound names.
	 */
	public static String event_sqlselect;//用于存放所有tempid
	/**
	 * Arguments for eventsqlselect: one display name per placeholder plus a last slot for the
	 * Instances.BEGIN bound, which getaccountname leaves null.
	 */
	public static String [] sqlselects;//用于存放所有tempid
	/**
	 * Same display-name OR list as event_sqlselect, but wrapped in parentheses and followed by AND
	 * Instances.BEGIN >= ? .
	 */
	public static String eventsqlselect;//获取当前event
	public static String [] event_sqlselects;//获取当前events
	
	/**
	 * OR list of calendar_id = n clauses with the ids written straight into the string rather than
	 * bound; stays empty when no calendar qualifies.
	 */
	public static String event_Month_sqlselect;//用于存放所有tempid
	public static String [] event_Month_sqlselects;//用于存放所有tempid
	
	/**
	 * Number of display names bound in the selections; forced to 1 when no calendar is shown,
	 * because the fallback then binds one name.
	 */
	public static int sqlselectnum;
	
	/**
	 * Static so the static helpers setactionbareventtime and rebackactionbar can reach it; both do
	 * nothing until initspinneractionbar has created it.
	 */
	private static ActionBarSpinnerAdapter actionadapter;//action下拉栏适配器
	
	public DrawerLayout drawerlayout;
	public static FrameLayout mainlayout;
	private LayoutInflater inflater;
	private MainBlurView mainblurlayout;//毛玻璃背景
	public SystemBarTintManager tintManager;//透明状态栏管理类
	private ActionBarHelper mActionBar;//actionbar帮助类
	public MenuFactory menufactory;//菜单构建工厂
	
	public static boolean ishasgoogleservice = false;//判断是否安装了google服务框架
	/**
	 * Per-day count kept in preference salenum; reset to 0 when the stored day number saletime
	 * differs from today.
	 */
	public static int today_sale = 0;//今天的详细数量
	
	public static boolean isswipeable = false;//滑动删除是否可用
	public static boolean isshowlunar = false;//模式界面是否显示阴历
	
	/**
	 * Set only on the first onResume and passed to each fragment created after that, and to
	 * FragmentData.
	 */
	private int paddingtop = 0;//界面的paddingtop
	private int paddingbottom;
	/**
	 * -1 before any screen, 0 main, 1 schedule, 2 alarm list, 3 alarm editor, 4 event editor, 5
	 * nap editor, 7 schedule info, 8 location, 9 a fragment from taskinfragment.
	 */
	private int fragmentflag = -1;//判断不同的fragment
	private FragmentManager fragmentmanager;
	/**
	 * Shared field: each navigation method overwrites it with a fresh transaction before
	 * committing.
	 */
	private FragmentTransaction fragmenttransaction;
	private MainFragment mainfragment;
	
	private AlarmFragment alarmfragment;
	
	private ScheduleContentFragment schedulefragment;
	
	private WidgetAlarmCreateFragment alarmcreatefragment;
	private NapCreateFragment napcreatefragment;
	private EventCreateFragment eventcreatefragment;
	private CreateLocationFragment locationfragment;

	private ActionBarDrawerToggle mDrawerToggle;//drawerlistener
	private ScheduleInfoFragment scheduleinfofragment;
	/**
	 * False until onResume or onNewIntent, and again after onSaveInstanceState; viewhandler and
	 * popfragmentstack do nothing while it is false, so no transaction runs after state is saved.
	 */
	private boolean couldcommit = false;
	
	
	
	public static final String PREFS_NAME = "MyPrefsFile";
	/**
	 * Replaced in onCreate by a per-version key, so a new key shows the tutorial again;
	 * onActivityResult stores false under it once the tutorial is accepted.
	 */
	public String FIRST_RUN = "first";//判断当前版本是否首次运行
	private boolean first;
	private RelativeLayout menulayout;//侧滑菜单主view
	/**
	 * Drawer choice waiting to run: set by setmenuaction and consumed, then reset to -1, by
	 * gotootheractivity when the drawer closes.
	 */
	private int slidmenuaction = -1;//滑动菜单的选项标志
	
	/**
	 * False when onCreate runs, so the menu starts on the left; onResume moves it right when
	 * preference drawermenuslid is not "0".
	 */
	private boolean isrightshow = false;//是否是右边显示item
	private String startaction = "android.intent.action.MAIN";//startaction
	private boolean alarmisfirstrun;//alarm是否已经运行过
	/**
	 * Scroll position at which the action bar last changed state; listviewscroll measures movement
	 * from it.
	 */
	private int scrolly = 0;//记录滚动的距离
	
	private Getbroadcast broadcast;//广播接口回调
	
	
	//应用唯一标识
	private static final String APPID = "YOUR_BMOB_APP_ID";
	
	/**
	 * On API 19 and up the status bar is tinted light grey while an action mode is showing.
	 */
	@Override
	public void onActionModeStarted(ActionMode mode) {
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			tintManager.setStatusBarTintColor(Color.argb(255, 0xe5, 0xe5, 0xe5));
		}
		super.onActionModeStarted(mode);
	}
	
	@Override
	public void onActionModeFinished(ActionMode mode) {
		// Only the alarm editor (3) and the event editor (4) are asked to restore their own status
		// styling when the action mode ends.
		if (fragmentflag == 3) {
			alarmcreatefragment.setstatus();
		} else if(fragmentflag == 4){
			eventcreatefragment.setstatus();
		}
		super.onActionModeFinished(mode);
	}
	
	/**
	 * Sets FLAG_TRANSLUCENT_NAVIGATION so content draws under the navigation bar; the bottom
	 * padding computed in onResume leaves room for it. Called only on API 19 and up.
	 */
	@SuppressLint("InlinedApi") private void setstatus(){
		Window win = getWindow();  
		WindowManager.LayoutParams winParams = win.getAttributes();  
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;  
		winParams.flags |= bits;  
		win.setAttributes(winParams);
		
	}
	
	
	
	//检测google Service服务是否安装
	private boolean checkgoogleservice() {
		// Any exception from the availability check counts as not installed, so the location menu
		// item then shows a help dialog.
		try {
			int connection = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this); 
			return connection == ConnectionResult.SUCCESS; 
		} catch (Exception e) { 
			return false;
		}
	}
	
	
	/**
	 * 此activity的初始化方法
	 */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        // Passing null skips restoring saved fragment state, so the screens are rebuilt through
        // viewhandler rather than restored by the FragmentManager.
        super.onCreate(null);
        // Has to come before setContentView. The overlay lets content run under the action bar,
        // which is why fragments get paddingtop.
        requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        Intent intent = getIntent();
        startaction = intent.getAction();//得到开启此activity的方式
        
        // Has to run before BmobUser.getCurrentUser below.
        Bmob.initialize(this, APPID);
        
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        	setstatus();
		}
        
        ishasgoogleservice = checkgoogleservice();
        
        //开启渐变背景
        tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(false);
		tintManager.setNavigationBarTintEnabled(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			tintManager.setNavigationBarTintDrawable(ColorDrawableFactory.getactiondrawable(getResources().getColor(R.color.no_clor), 0));
		}
		
		User user = BmobUser.getCurrentUser(this, User.class);
		if (user != null) {
			//已pay且使用的手机数量少于5时启用pay状态
			if (user.getIsPay()) {
				// Pay mode is enabled only for a paying user whose device count is below 5: a
				// count of 4 turns it on, while 5 leaves InstantPay.ispay as it was.
				int num = user.getImeinum();
				if (num < 5) {
					InstantPay.ispay = true;
				} 
			}
		}
		
		//开启硬件加速
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        setContentView(R.layout.maindrawlayout);
        fragmentmanager = getSupportFragmentManager();//得到fragmentmanager
        //初始化slide菜单
        drawerlayout = (DrawerLayout) findViewById(R.id.drawerlayout); 
        drawerlayout.setDrawerListener(new MainDrawerListener());
        
        //初始化actionbar帮助类
        mActionBar = createActionBarHelper();
        mActionBar.init();
        
        //初始化drawerlistener
        mDrawerToggle = new ActionBarDrawerToggle(this, drawerlayout,
        		R.drawable.actionbar_ic_drawer, R.string.about,R.string.about);
        drawerlayout.setScrimColor(getResources().getColor(R.color.no_clor));
        drawerlayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        
        // Draws the drawer icon to match the current open or closed state.
        mDrawerToggle.syncState();
        
        inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
        mainlayout = (FrameLayout) findViewById(R.id.parentlayout);
        mainblurlayout = (MainBlurView) findViewById(R.id.mainblurlayout);
		mainblurlayout.setparent(mainlayout);
        
		
		//初始化工厂类
		menufactory = new MenuFactory(this);
		//获取对应的slide菜单view
		menulayout = menufactory.getmenuview(drawerlayout);
		//从xml中构造drawer layout的参数
		DrawerLayout.LayoutParams layoutparams = new DrawerLayout.LayoutParams(menulayout.getLayoutParams());
	    //设置菜单的左右显示状态
		if (isrightshow) {//右边显示菜单栏
			// isrightshow is still false here, so the menu always starts on the left; onResume
			// moves it if the preference asks for the right.
			layoutparams.gravity = Gravity.RIGHT;
		}else{//显示在左边
			layoutparams.gravity = Gravity.LEFT;
		}
		//添加最终的参数
	    menulayout.setLayoutParams(layoutparams);
		
		
	    
		//读取sharedpreferences设置
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_MULTI_PROCESS);
		// Each flag is stored inverted as an int: a stored true becomes 0, and false or missing
		// becomes 1.
		FragmentData.isalarmcreate =settings.getBoolean("isalarmcreate", false)?0:1;
		FragmentData.isnapcreate = settings.getBoolean("isnapcreate", false)?0:1;
		FragmentData.iseventcreate = settings.getBoolean("iseventcreate", false)?0:1;
		FragmentData.islocationcreate = settings.getBoolean("islocationcreate", false)?0:1;
		//读取设置
		FragmentData.isgotoeventview = settings.getBoolean("isgotoeventview", false)?0:1;
		
		//在凌晨的时候更新销售数量
		Calendar calendar = Calendar.getInstance();
		// Days are compared as whole UTC days since the epoch: 1,000,000,000,000 ms / 86400000
		// gives day 11574. A missing saletime defaults to today, so a first run keeps the count as
		// it is.
		long createdate = settings.getLong("saletime", calendar.getTimeInMillis()/86400000);
		if ((calendar.getTimeInMillis()/86400000) != createdate) {//判断是否是同一天
			SharedPreferences.Editor editor = settings.edit();
			editor.putLong("saletime", calendar.getTimeInMillis()/86400000);
			editor.putInt("salenum", 0);
			today_sale = 0;
			editor.commit();
		} else{
			today_sale = settings.getInt("salenum", 0);
		}
		
		// Read once here; couldrunfirst returns this value.
		alarmisfirstrun = settings.getBoolean("alarmfirstrun", true);
		
		//判断是否显示动画
		boolean isshowsettingdemo = settings.getBoolean("isshowdemo", false);
		FIRST_RUN="alarmone3.0.2";
        // A missing key means the tutorial has not been accepted for this version, so it is shown.
        first=settings.getBoolean(FIRST_RUN, true);
        if(first){
            Intent intentTutorial = new Intent();
    		intentTutorial.putExtra("beginkey", 1);
    		intentTutorial.setClass(MainActivity.this, TutorialActivity.class);
    		// Request code 1 ties the answer to onActivityResult, which either records acceptance
    		// or finishes the activity.
    		startActivityForResult(intentTutorial, 1);
       
        }
		//注册保留调度服务
		Intent showserviceintent = new Intent();
		showserviceintent.putExtra("intentflag","5");
        showserviceintent.setClass(MainActivity.this, NapBgService.class);
        startService(showserviceintent);
        
        // Runs after mActionBar.init, since both set up the same action bar.
        initspinneractionbar();
		
        //初始化ecom
        EcomManager.getInstance(this).init("YOUR_ECOM_APP_ID", "YOUR_ECOM_APP_SECRET", false);
        
	}
	
	
	
	
	
	/**
	 * 此方法用于修改actionbar返回键图标
	 * @param num
	 */
	public void setdrawertag(int num){
		// 0 to 2 are top-level screens: they get the drawer icon and an unlocked drawer. Higher
		// numbers get the back icon, and the drawer is locked closed so a swipe cannot open the
		// menu over a pushed screen. A new toggle is built each time, and MainDrawerListener
		// forwards to whichever one is current.
		fragmentflag = num;
		if (num <= 2) {
			mDrawerToggle = new ActionBarDrawerToggle(this, drawerlayout,
	        		R.drawable.actionbar_ic_drawer, R.string.about,R.string.about);
			drawerlayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
		} else{
			mDrawerToggle = new ActionBarDrawerToggle(this, drawerlayout,
	        		R.drawable.actionbar_back, R.string.about,R.string.about);
	        drawerlayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		}
		mDrawerToggle.syncState();
	}
	
	
	/**
	 * 此方法为初始化actionbar下拉导航栏的方法
	 */
	
	private void initspinneractionbar(){
		
		// Items come from the menuactionbar string array; the adapter also carries the title that
		// setactionbareventtime changes.
		actionadapter = new ActionBarSpinnerAdapter(this, android.R.layout.simple_list_item_1, getResources().getStringArray(R.array.menuactionbar));
		ActionBar actionBar = getActionBar();
		//去掉当前应用名字
		actionBar.setDisplayShowTitleEnabled(false);
		
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		
		ActionBar.OnNavigationListener navigationListener = new ActionBar.OnNavigationListener() {
			@Override
			public boolean onNavigationItemSelected(int itemPosition, long itemId) {
				// Selections made while fragmentflag is still -1 are dropped; onResume posts the
				// start screen itself.
				if (fragmentflag != -1) {//表示主界面已经初始化
					Message message = new Message();
					// Positions 0, 1 and 2 become messages 1, 2 and 3, the codes viewhandler uses
					// for the main, schedule and alarm list screens.
					message.what = itemPosition+1;
					viewhandler.sendMessage(message);
				}
				return true;
			}
		};
		actionBar.setListNavigationCallbacks(actionadapter, navigationListener);
	}
	
	
	
	/**
	 * 此方法用于设置侧滑菜单的选项标志
	 * @param action
	 */
	public void setmenuaction(int action){
		
		// Action 8 opens the location screen, which needs Google Play services. Without them the
		// choice is cleared and a help dialog is shown instead.
		if (action == 8) {//判断是否包含google服务框架
			if (ishasgoogleservice) {
				slidmenuaction = action;
			} else{
				slidmenuaction = -1;
				DialogFactory dialogFactory = new DialogFactory(this);
				dialogFactory.showlocationhelpdialog();
			}
		} else{
			slidmenuaction = action;
		}
		// Closing the drawer ends in onDrawerClosed, which carries out the stored action through
		// gotootheractivity.
		drawerlayout.closeDrawers();
	}
	
	
	/**
	 * 此方法用于传递点击时间轴时的精确的时间
	 * @param time
	 */
	
	public void gotoediteventfragment(long time){
		// This does nothing when the event editor is already showing. Otherwise it hides the
		// schedule fragment, so it assumes schedulefragment already exists.
		if (fragmentflag != 4) {//eventcreatefragment
			eventcreatefragment = new EventCreateFragment();
			eventcreatefragment.settime(time);
			eventcreatefragment.setpadding(paddingtop,paddingbottom);
			fragmenttransaction = fragmentmanager.beginTransaction();
			fragmenttransaction.setCustomAnimations(R.anim.in_from_right, R.anim.out_to_left,R.anim.in_from_left,R.anim.out_to_right);
			fragmenttransaction.hide(schedulefragment).add(R.id.maindraw_framlayout, eventcreatefragment);
			// Back then pops the editor and shows the hidden schedule fragment again.
			fragmenttransaction.addToBackStack(null);
			fragmenttransaction.commit();
			fragmentflag = 4;
			slidmenuaction = -1;
		}
	}
	
	/**
	 * Static so fragments can change the title shown in the action bar list.
	 */
	public static void setactionbareventtime(String value){
		if (actionadapter != null) {
			actionadapter.settitledata(value);
		}
	}
	
	public static void rebackactionbar(){
		if (actionadapter != null) {
			actionadapter.rebacktitle();
		}
	}
	
	
	/**
	 * 此方法用于根据侧滑菜单的选型标志跳转到指定的activity
	 */
	private void gotootheractivity(){
		
		// Each branch that pushes a fragment hides the current top-level fragment (flag 0, 1 or 2)
		// and adds the new one over it. From any other flag nothing is hidden and the new fragment
		// is stacked on top. A branch is skipped if its screen is already showing.
		switch (slidmenuaction) {
		case 0://去到alarmcreatefragment(跳转到创建alarm)
			if (fragmentflag != 3) {
				alarmcreatefragment = new WidgetAlarmCreateFragment();
				alarmcreatefragment.setpadding(paddingtop,paddingbottom);
				fragmenttransaction = fragmentmanager.beginTransaction();
				fragmenttransaction.setCustomAnimations(R.anim.fragment_intask_in_anim, R.anim.fragment_intask_out_anim,R.anim.fragment_outtask_in_anim,R.anim.fragment_outtask_out_anim);
				switch (fragmentflag) {
				case 0:
					fragmenttransaction.hide(mainfragment).add(R.id.maindraw_framlayout, alarmcreatefragment);
					break;
				case 1:
					fragmenttransaction.hide(schedulefragment).add(R.id.maindraw_framlayout, alarmcreatefragment);
					break;
				case 2:
					fragmenttransaction.hide(alarmfragment).add(R.id.maindraw_framlayout, alarmcreatefragment);
					break;
				default:
					break;
				}
				fragmenttransaction.addToBackStack(null);
				fragmenttransaction.commit();
				fragmentflag = 3;
			}
			break;
		case 1://去到eventcreatefragment
			// accountnum is the number of calendars found shown in the last getaccountname; with
			// none, only a toast is shown.
			if (FragmentData.accountnum == 0) {//没有同步日历账户
				Toast.makeText(this, getResources().getString(R.string.no_account_noitce), Toast.LENGTH_SHORT).show();
			} else{
				if (fragmentflag != 4) {//eventcreatefragment
					eventcreatefragment = new EventCreateFragment();
					eventcreatefragment.setpadding(paddingtop,paddingbottom);
					fragmenttransaction = fragmentmanager.beginTransaction();
					fragmenttransaction.setCustomAnimations(R.anim.fragment_intask_in_anim, R.anim.fragment_intask_out_anim,R.anim.fragment_outtask_in_anim,R.anim.fragment_outtask_out_anim);
					switch (fragmentflag) {
					case 0:
						fragmenttransaction.hide(mainfragment).add(R.id.maindraw_framlayout, eventcreatefragment);
						break;
					case 1:
						fragmenttransaction.hide(schedulefragment).add(R.id.maindraw_framlayout, eventcreatefragment);
						break;
					case 2:
						fragmenttransaction.hide(alarmfragment).add(R.id.maindraw_framlayout, eventcreatefragment);
						break;
					default:
						break;
					}
					
					fragmentflag = 4;
					fragmenttransaction.addToBackStack(null);
					fragmenttransaction.commit();
				}
			}
			break;
			
		case 2://去到napcreatefragment(调度事件)
			if (fragmentflag != 5) {//napcreatefragment
				napcreatefragment = new NapCreateFragment();
				napcreatefragment.setpadding(paddingtop,paddingbottom);
				fragmenttransaction = fragmentmanager.beginTransaction();
				fragmenttransaction.setCustomAnimations(R.anim.fragment_intask_in_anim, R.anim.fragment_intask_out_anim,R.anim.fragment_outtask_in_anim,R.anim.fragment_outtask_out_anim);
				switch (fragmentflag) {
				case 0:
					fragmenttransaction.hide(mainfragment).add(R.id.maindraw_framlayout, napcreatefragment);
					break;
				case 1:
					fragmenttransaction.hide(schedulefragment).add(R.id.maindraw_framlayout, napcreatefragment);
					break;
				case 2:
					fragmenttransaction.hide(alarmfragment).add(R.id.maindraw_framlayout, napcreatefragment);
					break;
				default:
					break;
				}
				fragmentflag = 5;
				fragmenttransaction.addToBackStack(null);
				fragmenttransaction.commit();
			}
			
			break;
		// Settings and feedback open as separate activities, so fragmentflag is left unchanged.
		case 3://去到MainSettingActivity
			Intent gotosetintent = new Intent();
			gotosetintent.setClass(this, MainSettingActivity.class);
			startActivity(gotosetintent);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
			
		case 4://去到反馈界面
			Intent gotocontractintent = new Intent();
			gotocontractintent.setClass(this, ContractActivity.class);
			startActivity(gotocontractintent);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
			
		case 5://去到回收界面
			fragmentflag = 8;
			break;
		case 8://去到构建位置fragment
			if (fragmentflag != 8) {
				locationfragment = new CreateLocationFragment();
				locationfragment.setpaddings(paddingtop, paddingbottom);
				fragmenttransaction = fragmentmanager.beginTransaction();
				fragmenttransaction.setCustomAnimations(R.anim.fragment_intask_in_anim, R.anim.fragment_intask_out_anim,R.anim.fragment_outtask_in_anim,R.anim.fragment_outtask_out_anim);
				switch (fragmentflag) {
				case 0:
					fragmenttransaction.hide(mainfragment).add(R.id.maindraw_framlayout, locationfragment);
					break;
				case 1:
					fragmenttransaction.hide(schedulefragment).add(R.id.maindraw_framlayout, locationfragment);
					break;
				case 2:
					fragmenttransaction.hide(alarmfragment).add(R.id.maindraw_framlayout, locationfragment);
					break;
				default:
					break;
				}
				fragmentflag = 8;
				fragmenttransaction.addToBackStack(null);
				fragmenttransaction.commit();
			}
			break;
		default:
			break;
		}
		// Cleared after every branch, so a later drawer close does not repeat the action.
		slidmenuaction = -1;
	}
	
	
	/**
	 * 此方法用于把一个fragment放置到maindraw_framlayout中
	 * @param fragment
	 */
	public void taskinfragment(Fragment fragment){
		// Unlike the other pushes this replaces the container's content instead of hiding it.
		// commitAllowingStateLoss lets it run even after state is saved, and flag 9 makes the home
		// button pop it.
		fragmenttransaction = fragmentmanager.beginTransaction();
		fragmenttransaction.setCustomAnimations(R.anim.in_from_right, R.anim.out_to_left,R.anim.in_from_left,R.anim.out_to_right);
		fragmenttransaction.replace(R.id.maindraw_framlayout, fragment);
		
		fragmenttransaction.addToBackStack(null);
		fragmenttransaction.commitAllowingStateLoss();
		fragmentflag = 9;
	}
	
	
	/**
	 * 此方法用于去到其他界面，编辑状态下的界面
	 */
	public void gotootherfragment(int typnum,int ID){
		// Shows the action bar first, since listviewscroll may have hidden it. typnum 1 opens the
		// alarm editor for alarm ID, 2 opens the schedule info for event ID, and any other value
		// does nothing.
		mActionBar.showaction();
		switch (typnum) {
		case 1://去到编辑闹钟界面
			if (fragmentflag != 3) {
				alarmcreatefragment = new WidgetAlarmCreateFragment();
				alarmcreatefragment.setupdata(1,ID);
				alarmcreatefragment.setpadding(paddingtop,paddingbottom);
				fragmenttransaction = fragmentmanager.beginTransaction();
				fragmenttransaction.setCustomAnimations(R.anim.fragment_intask_in_anim, R.anim.fragment_intask_out_anim,R.anim.fragment_outtask_in_anim,R.anim.fragment_outtask_out_anim);
				switch (fragmentflag) {
				case 0:
					fragmenttransaction.hide(mainfragment).add(R.id.maindraw_framlayout, alarmcreatefragment);
					break;
				case 1:
					fragmenttransaction.hide(schedulefragment).add(R.id.maindraw_framlayout, alarmcreatefragment);
					break;
				case 2:
					fragmenttransaction.hide(alarmfragment).add(R.id.maindraw_framlayout, alarmcreatefragment);
					break;
				default:
					break;
				}
				fragmenttransaction.addToBackStack(null);
				fragmenttransaction.commitAllowingStateLoss();
				fragmentflag = 3;
			}
			break;
		case 2://去到事件详情界面
			if (fragmentflag != 7) {
				scheduleinfofragment = new ScheduleInfoFragment();
				scheduleinfofragment.setpadding(paddingtop, paddingbottom);
				scheduleinfofragment.setid(ID);
				fragmenttransaction = fragmentmanager.beginTransaction();
				fragmenttransaction.setCustomAnimations(R.anim.in_from_right, R.anim.out_to_left,R.anim.in_from_left,R.anim.out_to_right);
				switch (fragmentflag) {
				case 0:
					fragmenttransaction.hide(mainfragment).add(R.id.maindraw_framlayout, scheduleinfofragment);
					break;
				case 1:
					fragmenttransaction.hide(schedulefragment).add(R.id.maindraw_framlayout, scheduleinfofragment);
					break;
				case 2:
					fragmenttransaction.hide(alarmfragment).add(R.id.maindraw_framlayout, scheduleinfofragment);
					break;
				default:
					break;
				}
				fragmentflag = 7;
				// Stored under the name "dd"; the edit path below pushes a second entry with the
				// same name.
				fragmenttransaction.addToBackStack("dd");
				fragmenttransaction.commit();
			}
			break;
		default:
			break;
		}
		
		
	}
	
	
	/**
	 * 此方法用于顺势去到编辑界面
	 */
	public void gotoediteventfragment(int id,int color,int repeataction){
		// Swaps the info fragment for an event editor in one back-stack entry, so back undoes both
		// and shows the info view again. It needs scheduleinfofragment, which gotootherfragment
		// creates, and it leaves fragmentflag as it was.
		eventcreatefragment = new EventCreateFragment();
		eventcreatefragment.setaction(1, id,color,repeataction);
		eventcreatefragment.setpadding(paddingtop, paddingbottom);
		fragmenttransaction = fragmentmanager.beginTransaction();
		fragmenttransaction.setCustomAnimations(R.anim.in_from_right, R.anim.out_to_left,R.anim.in_from_left,R.anim.out_to_right);
		fragmenttransaction.remove(scheduleinfofragment);
		fragmenttransaction.add(R.id.maindraw_framlayout, eventcreatefragment);
		fragmenttransaction.addToBackStack("dd");
		fragmenttransaction.commit();
	}
	
	
	/**
	 * 此方法用于修改事件完成后的动画
	 */
	public void editeventdone(){
		fragmenttransaction = fragmentmanager.beginTransaction();
		fragmenttransaction.setCustomAnimations(R.anim.in_from_right, R.anim.out_to_left,R.anim.in_from_left,R.anim.out_to_right);
		// Two pops undo the editor entry and then the info entry, so the screen under the info
		// view returns.
		fragmentmanager.popBackStack();
		fragmentmanager.popBackStack();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press is intercepted (repeat count 0). The nap editor always
        // consumes it and handles back itself; the alarm editor consumes it only when
        // ishasbackaction(0) returns true; the event editor always asks for confirmation. Other
        // screens get the default behaviour.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount()==0) {
        	switch (fragmentflag) {
			case 5:
				napcreatefragment.ishasbackaction();
				return true;
			case 3:
				if (alarmcreatefragment.ishasbackaction(0)) {
					return true;
				} 
				break;
				
			case 4:
				showpopdialog();
				return true;
			default:
				break;
			}
        }
		return super.onKeyDown(keyCode, event);
	}
	
	
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		
		switch (item.getItemId()) {
		case android.R.id.home:
			 // On pushed screens (flag above 2) home acts as back; on top-level screens it opens
			 // or closes the drawer.
			 if (fragmentflag > 2) {
				if (fragmentflag == 4) {//eventcreatefragment
					// A true result means the editor wants the leave confirmation.
					if (eventcreatefragment.onKeyDown()) {
						showpopdialog();
					}
				} else if(fragmentflag == 3){//alarmcreatefragment
					// getbackaction: 0 does nothing, 1 asks before leaving, 2 leaves at once.
					int num = alarmcreatefragment.getbackaction();
					if (num != 0) {
						if (num == 1) {
							showpopdialog();					
						} else if(num == 2){
							popfragmentstack();
						}
					} 
				} else if(fragmentflag == 5){
					// The nap editor pops itself.
					napcreatefragment.poptaskfragment();
				} else if(fragmentflag == 8){//回收界面
					popfragmentstack();
				} else if (fragmentflag == 9) {//任务列表界面
					popfragmentstack();
				} else if (fragmentflag == 7) {//事件 详情
					popfragmentstack();
				}
				
				
			} else{
				if (drawerlayout.isDrawerOpen(menulayout)) {
					drawerlayout.closeDrawer(menulayout);
				} else{
					drawerlayout.openDrawer(menulayout);
				}
			}
			break;
		//淘宝优惠
		case R.id.gototaobao:
			EcManager.setTitleBarStyle(1);
			EcManager.showEcomView(this);
			SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_MULTI_PROCESS);
			SharedPreferences.Editor editor = settings.edit();
			// Each visit adds one to today's count and stores it under salenum, which onCreate
			// keeps for the rest of the same day.
			today_sale = today_sale+1;
			editor.putInt("salenum", today_sale);
			editor.commit();
			item.setIcon(R.drawable.actionbar_ic_taobao);
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		
		return result;
	}
	
	
	//显示退出编辑的确认对话框
	
	public void showpopdialog(){
		// Continue only closes the dialog. Exit closes it and pops the editor through
		// popfragmentstack, which does nothing while couldcommit is false.
		final Dialog dialog=new Dialog(this,R.style.dialog1);
		LinearLayout eventtasklayout = (LinearLayout) inflater.inflate(R.layout.event_exit_dialog_layout, null);
		
		eventtasklayout.findViewById(R.id.eventcontinue_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				dialog.dismiss();
			}
		});
		eventtasklayout.findViewById(R.id.eventexit_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				dialog.dismiss();
				popfragmentstack();  
			}
		});
		
		
		dialog.setContentView(eventtasklayout);
		//获取对话框当前的参数值   
		android.view.WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();    
		// 90% of the width in EventCreateFragment.screenwidth: a width of 1080 gives 972 px.
		lp.width = (int) (EventCreateFragment.screenwidth*0.9F); // 宽度    
		dialog.getWindow().setAttributes(lp);   
		
		dialog.show();	 
	}
	
	
	
	/**
	 * 此方法用于回退Fragment，用于创建系列的fragment回退
	 */
	public void popfragmentstack(){
		// Skipped while couldcommit is false so no pop runs after state is saved. The soft
		// keyboard is hidden so it does not stay up over the previous screen. The empty catch also
		// covers getCurrentFocus returning null, in which case the pop has already been requested.
		if (couldcommit) {
			try {
				fragmentmanager.popBackStack();
				InputMethodManager imm = (InputMethodManager)getSystemService(
	                    INPUT_METHOD_SERVICE);
	            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
	                    InputMethodManager.HIDE_NOT_ALWAYS);
			} catch (Exception e) {
			}
			
		}
		
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Keeps the toggle's icon in step with the new configuration.
		mDrawerToggle.onConfigurationChanged(newConfig);
	}
	
	
	/**
	 * Forwards the drawer's events to the current toggle and action bar; once the drawer has
	 * closed it carries out the menu action chosen in it.
	 */
	private class MainDrawerListener implements DrawerLayout.DrawerListener {

		@Override
		public void onDrawerSlide(View drawerView, float slideOffset) {
			mDrawerToggle.onDrawerSlide(drawerView, slideOffset);
		}

		@Override
		public void onDrawerOpened(View drawerView) {
			mDrawerToggle.onDrawerOpened(drawerView);
			mActionBar.onDrawerOpened();
			// The menu animation starts only once the drawer is fully open.
			menufactory.startanimation();
		}

		@Override
		public void onDrawerClosed(View drawerView) {
			mDrawerToggle.onDrawerClosed(drawerView);
			mActionBar.onDrawerClosed();
			menufactory.setvisible();
			// The stored menu choice is carried out here, once the drawer has finished closing.
			gotootheractivity();
		}

		@Override
		public void onDrawerStateChanged(int newState) {
			mDrawerToggle.onDrawerStateChanged(newState);
		}
	}

	/**
	 * Constructs the ActionBar helper, always an {@link ActionBarHelperICS}.
	 */
	private ActionBarHelper createActionBarHelper() {
		return new ActionBarHelperICS();
	}
	
	
	/**
	 * This class encapsulates pre-Action Bar actions.
	 */
	private class ActionBarHelper{
		/**
		 * Every method here is empty, and isshow always returns true; ActionBarHelperICS supplies
		 * the real behaviour.
		 */
		public void init()
		{
			 
		}
		
		public void setbackground(Drawable drawable){
			
		}
		
		public void onDrawerClosed() {
			
        }

        public void onDrawerOpened() {
            
        }
        
        public boolean isshow(){
        	return true;
        }
        
        public void showaction(){
        	
        }
        
        public void hideaction(){
        	
        }
	}
	
	
	/**
	 * 此类主要用于actionbar的所有的相关的事件
	 *
	 */
	private class ActionBarHelperICS extends ActionBarHelper {
        private CharSequence mDrawerTitle;
        private CharSequence mTitle;
        /**
         * Read when the helper is built in onCreate, after setContentView, so the action bar
         * exists by then.
         */
        public final ActionBar mActionBar = MainActivity.this.getActionBar();

        @Override
        public void init() {
        	mActionBar.setDisplayHomeAsUpEnabled(true);
        	mActionBar.setHomeButtonEnabled(true);
            // Both titles are the same activity title, so opening and closing the drawer set the
            // same text.
            mTitle = mDrawerTitle = getTitle();
            mActionBar.setIcon(R.drawable.actionbar_ic_launcher);
        }

        @Override
        public void onDrawerClosed() {
            super.onDrawerClosed();
            mActionBar.setTitle(mTitle);
        }
        
        @Override
        public void setbackground(Drawable drawable) {
        	super.setbackground(drawable);
            mActionBar.setBackgroundDrawable(drawable);
        }

        @Override
        public void onDrawerOpened() {
            super.onDrawerOpened();
            mActionBar.setTitle(mDrawerTitle);
        }
        
        @Override
        public boolean isshow() {
        	return mActionBar.isShowing();
        }
        
        @Override
        public void showaction(){
        	super.showaction();
        	mActionBar.show();
        }
        
        @Override
        public void hideaction(){
        	super.hideaction();
        	mActionBar.hide();
        }
    }

	
	/**
	 * 设置接收广播的方法
	 * @param broadcase
	 */
	public void setbroadcast(Getbroadcast broadcase){
		// Only one callback is kept; each call replaces the previous one.
		broadcast = broadcase;
	}
	
	/**
	 * 此接口用于回调获取activity接收到的广播
	 *
	 */
	public interface Getbroadcast{
		public void broadcastaction();
	}
	
	/**
	 * 接收广播并回调Getbroadcast接口
	 */
	protected BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			
			// The callback must be set through setbroadcast before this receiver gets anything.
			broadcast.broadcastaction();
		}
	};
	
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// onNewIntent comes before onResume, so commits are allowed again here as well as there.
		startaction = intent.getAction();
		couldcommit = true;
	}
	

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		
		super.onSaveInstanceState(outState);
		// Commits made after state is saved would throw, so they stop until the next resume or new
		// intent.
		couldcommit = false;
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		
		super.onRestoreInstanceState(savedInstanceState);
	}

	

	@Override
	protected void onPause(){	
		super.onPause();
	}
	
	
	/**
	 * 此方法用于确定同步账户名字
	 */
	private void getaccountname(){
		
		// Lists calendars whose access level equals 700; column 4 is the display name and column 0
		// the id.
		SharedPreferences preferences = getSharedPreferences("com.zentarel.alarm_preferences", Context.MODE_MULTI_PROCESS);
		String[] accountprojection=new String[]{  
				CalendarContract.Calendars._ID,
				CalendarContract.Calendars.ACCOUNT_NAME,
				CalendarContract.Calendars.ACCOUNT_TYPE,
				CalendarContract.Calendars.CALENDAR_COLOR,
				CalendarContract.Calendars.CALENDAR_DISPLAY_NAME};
		Cursor calendarcursor = getContentResolver().query(CalendarContract.Calendars.CONTENT_URI,
				accountprojection,CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL + " = ?",new String[]{"700"},null);
		
		//按calendar_id筛选的月份查询条件
		event_Month_sqlselect = "";
		
		if (calendarcursor != null) {
			FragmentData.accountnum = calendarcursor.getCount();
			calendarcursor.moveToFirst();
			boolean isfirst = false; 
			int getdisplaynum = FragmentData.accountnum;
			ArrayList<String> namelist = new ArrayList<String>();
			int i;
			for (i = 0; i < getdisplaynum; i++) {
				calendarcursor.moveToPosition(i);
				//当前日历可以显示log
				if (preferences.getBoolean(calendarcursor.getString(4), true) || calendarcursor.getString(4).equals("Alarmone")) {
				
					namelist.add(calendarcursor.getString(4));
					//设置当前daymonthsqlselect
					if (!isfirst) {
						// Ids go straight into the string: ids 1 and 3 give "calendar_id = 1 OR
						// calendar_id = 3".
						event_Month_sqlselect = "calendar_id = "+calendarcursor.getString(0);
						isfirst = true;
					} else{
						event_Month_sqlselect =event_Month_sqlselect+" OR "+"calendar_id = "+calendarcursor.getString(0);
					}
					
				}
			}
			eventsqlselect = "";
			event_sqlselect = "";
			//判断没有同步账户时显示alarmone账户
			sqlselectnum = namelist.size();
			FragmentData.accountnum = sqlselectnum;
			// With no shown calendar both selections bind the single name LocationNull, so they
			// still have one placeholder; accountnum stays 0 from the line above.
			if (sqlselectnum == 0) {
				eventsqlselect = "("+CalendarContract.Calendars.CALENDAR_DISPLAY_NAME + " = ? ";
				event_sqlselect = CalendarContract.Calendars.CALENDAR_DISPLAY_NAME + " = ? ";
				eventsqlselect = eventsqlselect + ") AND "+CalendarContract.Instances.BEGIN+" >= ? ";
				sqlselects = new String[2];
				event_sqlselects = new String[1];
				sqlselectnum = 1;
				for (int j = 0; j < sqlselectnum; j++) {
					sqlselects[j] = "LocationNull";
					event_sqlselects[j] = "LocationNull";
				}
			} else{
				// With two names, event_sqlselect ends up with two OR-joined placeholders and
				// eventsqlselect becomes "(calendar_displayName = ?  OR calendar_displayName = ? )
				// AND begin >= ? ", so sqlselects gets three slots, the third for the begin bound.
				for (i = 0; i < sqlselectnum; i++) {
					if (i == 0) {
						eventsqlselect = "("+CalendarContract.Calendars.CALENDAR_DISPLAY_NAME + " = ? ";
						event_sqlselect = CalendarContract.Calendars.CALENDAR_DISPLAY_NAME + " = ? ";
					} else{
						eventsqlselect =eventsqlselect + " OR "+CalendarContract.Calendars.CALENDAR_DISPLAY_NAME+" = ? ";
						event_sqlselect =event_sqlselect + " OR "+CalendarContract.Calendars.CALENDAR_DISPLAY_NAME+" = ? ";
					}
					if (i == sqlselectnum-1) {
						eventsqlselect =eventsqlselect + ") AND "+CalendarContract.Instances.BEGIN+" >= ? ";
					}
				}
				
				
				sqlselects = new String[sqlselectnum+1];
				event_sqlselects = new String[sqlselectnum];
				
				for (int j = 0; j < sqlselectnum; j++) {
					sqlselects[j] = namelist.get(j);
					event_sqlselects[j] = namelist.get(j);
				}
			}
			// Closed only after all rows are read.
			calendarcursor.close();
		}
	
	}
	
	
	
	
	
	@Override
    protected void onResume() {  
        super.onResume();  
        // Exceptions in the resume work are printed, and a failure part way through leaves the
        // later steps undone.
        try {
        	try {
        		getaccountname();//获取同步账户名字
        	} catch (Exception e) {
        		e.printStackTrace();
        	}
    		//得到滑动删除可用标志
    		SharedPreferences preferences = getSharedPreferences("com.zentarel.alarm_preferences", Context.MODE_MULTI_PROCESS);
    		isswipeable = preferences.getBoolean("swipevirable", true);
    		isshowlunar = preferences.getBoolean("showlunar", true);
    		// Set before the start message is posted so viewhandler will commit it.
    		couldcommit = true;
    		
    		if (startaction == null) {
    			startaction = "android.intent.action.MAIN";
    		}
    		// Runs on the first resume of an activity instance, and again after onActivityResult
    		// sets fragmentflag back to -1 when the tutorial is accepted.
    		if (fragmentflag < 0 && couldcommit) {//如果没有初始化，则进行主界面的初始化
    			paddingtop = 0;
    			float density = getResources().getDisplayMetrics().density;
    			// A device with a hardware menu key gets no bottom padding.
    			boolean result = ViewConfiguration.get(this).hasPermanentMenuKey();
    			
    			if (result) {
    				paddingbottom = 0;
    			} else{
    				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
    					// 48dp is turned into pixels and rounded: at density 2.0 this gives
    					// (int)(96.5) = 96 px. The bottom padding is only added on API 19 and up,
    					// where the navigation bar is made translucent.
    					paddingbottom = (int) (48 * density + 0.5f);
    				} else {
    					paddingbottom = 0;
    				}
    			}
    			//获取状态栏的高度
    			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
    				int statusBarHeight = 0;
    				try {
    					// Reads the internal status_bar_height dimension id by reflection. On any
    					// failure the height stays 0 and paddingtop is just the 48dp bar; at
    					// density 2 with a 50 px status bar it is 96 + 50 = 146.
    					Class<?> c = Class.forName("com.android.internal.R$dimen"); 
    					Object obj = c.newInstance();
    					Field field = c.getField("status_bar_height");
    					int x = Integer.parseInt(field.get(obj).toString());
    					statusBarHeight = getResources().getDimensionPixelSize(x);
    				} catch (Exception e) { 
    					e.printStackTrace();
    				}
       				paddingtop = (int) (48 * density + 0.5f)+statusBarHeight;
    			} else{
    				paddingtop = (int) (48 * density + 0.5f);
    			}
    			
    			// The drawer menu gets the same insets as the fragments, so its content is not
    			// hidden under the bars.
    			menulayout.setPadding(0, paddingtop, 0, paddingbottom);
    			// The stored start screen index 0..2 becomes message codes 1..3. Anything outside
    			// that range falls back to 1, the main fragment. A non-numeric value also falls
    			// back to 1.
    			int startfig = 1;
    			try {
    				startfig = Integer.parseInt(preferences.getString("startfragment", "0"))+1;
    			} catch (NumberFormatException e) {
    				e.printStackTrace();
    			}
    			if (startfig > 3 || startfig < 1) {
    				startfig = 1;
    			}
    			// This also fires the navigation listener, but fragmentflag is still -1 so that
    			// call is ignored; the message below shows the screen.
    			getActionBar().setSelectedNavigationItem(startfig-1);
    			// Kept in FragmentData for code that builds fragments without this activity's
    			// fields.
    			FragmentData.paddingtop = paddingtop;
    			FragmentData.paddingbottom = paddingbottom;
    			
    			//发送消息选择创建的首屏fragment
    			Message message = new Message();
    			message.what = startfig;
    			viewhandler.sendMessage(message);
    			
    		}
    		//判断菜单的位置
    		boolean isnewstate = false;
    		// "0" keeps the menu on the left; any other stored value moves it to the right.
    		if (preferences.getString("drawermenuslid", "0").equals("0")) {
    			isnewstate = false;
    		}else{
    			isnewstate = true;
    		}
    		if (isnewstate != isrightshow) {//如果此次同上次的菜单位置状态不一致，则改变菜单的位置
    			isrightshow = isnewstate;
    			//从xml中构造drawer layout的参数
    			DrawerLayout.LayoutParams layoutparams = new DrawerLayout.LayoutParams(menulayout.getLayoutParams());
    		    //设置菜单的左右显示状态
    			if (isrightshow) {//右边显示菜单栏
    				layoutparams.gravity = Gravity.RIGHT;
    			}else{//显示在左边
    				layoutparams.gravity = Gravity.LEFT;
    			}
    			//添加最终的参数
    		    menulayout.setLayoutParams(layoutparams);
    		    
    		}
    		
    		//发送广播刷新fragment数据
    		Intent fragmentrefresh = new Intent("com.zentarel.alarm.fragmentrefreshdata");
    		// Sent on every resume so fragments that listen for this action reload their data.
    		sendBroadcast(fragmentrefresh);
    		
    		
    			
    		//注册pay监听器
    		IntentFilter filter = new IntentFilter();
    		filter.addAction("com.zentarel.alarm.paydone");
    		// Paired with unregisterReceiver in onStop.
    		registerReceiver(paydonebroadcase, filter);
    		// Pay mode may have been turned on while the activity was away, so ads are removed
    		// here as well.
    		if (InstantPay.ispay) {
    			cancelads();
    		}
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
	
	
	private BroadcastReceiver paydonebroadcase = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (InstantPay.ispay) {
				cancelads();
			}
		}
	};
	
	
	/**
	 * 取消所有广告
	 */
	private void cancelads(){
		// The main fragment is told to drop its ad only when it is the one showing;
		// invalidatePanelMenu(0) rebuilds the options menu.
		switch (fragmentflag) {
		case 0:
			mainfragment.cancelad();
			break;

		default:
			break;
		}
		getWindow().invalidatePanelMenu(0);
	}
	
	
	
	
	@Override
	protected void onStop() {	
		super.onStop();
		try {
			// The empty catch covers the receiver not being registered, e.g. when onResume failed
			// before reaching registerReceiver.
			unregisterReceiver(paydonebroadcase);
		} catch (Exception e) {
		}
		
	}
	
	
	@Override
	protected void onDestroy() {	
		super.onDestroy();
		
	}
		
		
	
	/**
	 * manifest 中开启的activity的返回信息
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//同意或者取消授权第一次使用程序
		if(requestCode==1)  
        {  
            // Result 1 means the tutorial was accepted. The key is stored as false so it does not
            // show again, fragmentflag goes back to -1 so the next onResume builds the start
            // screen, and a guide activity for the locale opens. Any other result finishes the
            // activity.
            if (resultCode == 1) {//同意授权
            	// This uses MODE_PRIVATE, while other reads use MODE_MULTI_PROCESS, but it is the same
            	// preferences file.
            	SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				editor.putBoolean(FIRST_RUN, false);
				editor.commit();
				fragmentflag = -1;
				
				//根据当前语言选择引导界面
				String language = Locale.getDefault().getLanguage();
				String country =Locale.getDefault().getCountry();  
				Intent stableintent = new Intent();
				// zh_CN and zh_TW get StableActivity; every other locale gets
				// StableActivityForeign.
				if ((language+"_"+country).equals("zh_CN")||(language+"_"+country).equals("zh_TW")) {
					stableintent.setClass(MainActivity.this, StableActivity.class);
				} else{
					stableintent.setClass(MainActivity.this, StableActivityForeign.class);
				}
				startActivity(stableintent);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            } else{//退出应用
            	finish();
            }
            
        }
	}
	
	
	/**
	 * 判断alarm是否已经第一次运行 
	 * @return
	 */
	public boolean couldrunfirst(){
		return alarmisfirstrun;
	}
	
	
	
	
	
	/**
	 * 此方法用于mainfragment scrollview的回调
	 * @param top
	 */
	public void listviewscroll(int top){
		
		// Uses a 30-unit threshold: the bar hides after scrolling down 30 or more past scrolly and
		// shows after scrolling up 30 or more, while smaller moves change neither the bar nor
		// scrolly. With scrolly 0, top 45 hides it and sets scrolly to 45; top 20 then gives only
		// 25, too little to show it.
		int getnum = top - scrolly;
		if (getnum >= 30) {
			scrolly = top;
			if (getActionBar().isShowing()) {
				getActionBar().hide();
			} 
		} else if (scrolly - top >= 30) {
			scrolly = top;
			if (!getActionBar().isShowing()) {
				getActionBar().show();
			}
		} 
		
	}
	
 	
	/**
	 * 此handler用于刷新主界面的fragment
	 */
	
	private Handler viewhandler = new Handler(){
		// Messages 1, 2 and 3 show the main, schedule and alarm list fragments by replace, reusing
		// each instance once it exists. Every message is dropped while couldcommit is false, so a
		// selection made then is lost.
		public void handleMessage(android.os.Message msg) {
			if (!couldcommit) {
				return;
			}
			switch (msg.what) {
			case 1:
				if (fragmentflag != 0 && couldcommit) {
					mActionBar.showaction();
					rebackactionbar();
					fragmenttransaction = fragmentmanager.beginTransaction();
					// The very first screen, with flag still -1, appears without animation.
					if (fragmentflag != -1) {
						fragmenttransaction.setCustomAnimations(R.anim.in_from_right, R.anim.out_to_left);
					}
					fragmentflag = 0;
					// Padding is set only when the fragment is first created.
					if (mainfragment == null) {
						mainfragment =new MainFragment();
						mainfragment.setlistpadding(paddingtop,paddingbottom);
						fragmenttransaction.replace(R.id.maindraw_framlayout, mainfragment);
					} else{
						fragmenttransaction.replace(R.id.maindraw_framlayout, mainfragment);
					}
					if (couldcommit) {
						fragmenttransaction.commitAllowingStateLoss();
					}
					
				}
				break;
			case 2:
				if (fragmentflag != 1 && couldcommit) {
					fragmentflag = 1;
					mActionBar.showaction();
					fragmenttransaction = fragmentmanager.beginTransaction();
					if (fragmentflag != -1) {
						fragmenttransaction.setCustomAnimations(R.anim.in_from_left, R.anim.out_to_right);
					}
					
					if (schedulefragment == null) {
						schedulefragment =new ScheduleContentFragment();
						schedulefragment.setpadding(paddingtop,paddingbottom);
						fragmenttransaction.replace(R.id.maindraw_framlayout, schedulefragment);
						schedulefragment.setpadding(paddingtop,paddingbottom);
					} else{
						fragmenttransaction.replace(R.id.maindraw_framlayout, schedulefragment);
					}
					if (couldcommit) {
						fragmenttransaction.commitAllowingStateLoss();
					} 
				}
				break;
			case 3:
				if (fragmentflag != 2 && couldcommit) {
					rebackactionbar();
					fragmenttransaction = fragmentmanager.beginTransaction();
					if (fragmentflag != -1) {
						fragmenttransaction.setCustomAnimations(R.anim.in_from_left, R.anim.out_to_right);
					}
					fragmentflag = 2;
					mActionBar.showaction();
					// Created once and reused, like the main and schedule fragments.
					if (alarmfragment == null) {
						alarmfragment =new AlarmFragment();
						alarmfragment.setpadding(paddingtop,paddingbottom);
						fragmenttransaction.replace(R.id.maindraw_framlayout, alarmfragment);
					} else{
						fragmenttransaction.replace(R.id.maindraw_framlayout, alarmfragment);
					}
					if (couldcommit) {
						fragmenttransaction.commitAllowingStateLoss();
					}
				}

				break;
			}
			
		};
	};
	
}
