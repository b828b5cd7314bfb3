/*
 * Shows the details of one calendar instance. onCreateView queries the CalendarContract Instances
 * table for the id given through setid and fills in the title, the start and end text (with
 * optional lunar dates), the repeat rule, the location, a color index, the reminders and the
 * attendees, then sets up the action bar and records the screen size. Attendee rows get buttons
 * that start a call, open an email chooser, or open the SMS dialog built by showdialog, whose
 * blurred backdrop is placed by a one-shot pre-draw listener once the layout has a height. The
 * options menu either opens a delete confirmation, whose positive callback deletes the event and
 * pops the fragment stack, or hands eventid, color and repeataction to the activity's edit screen.
 * setid and setpadding must be called before the view is created, because onCreateView reads id,
 * paddingtop and paddingbottom.
 */
package com.zentarel.alarm.fragment;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Attendees;
import android.provider.CalendarContract.Instances;
import android.provider.CalendarContract.Reminders;
import android.support.v4.app.Fragment;
import android.telephony.SmsManager;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zentarel.alarm.R;
import com.zentarel.alarm.blurlayout.EventBlurLinearLayout;
import com.zentarel.alarm.dialog.ISimpleDialogListener;
import com.zentarel.alarm.dialog.SimpleDialogFragment;
import com.zentarel.alarm.lunar.Lunar;
import com.zentarel.alarm.scheduledata.ScheduleControl;

import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/***
 * 查看事件
 */
@SuppressLint("SimpleDateFormat")
public class ScheduleInfoFragment extends Fragment implements ISimpleDialogListener{

	//内容和提醒布局
	private LinearLayout contentlayout;
	//事件内容
	private TextView eventcontenttext;
	//事件开始时间
	private TextView begintimetext;
	//事件结束时间
	private TextView endtimetext;
	//重复时间
	private TextView repeatcontenttext;
	//事件ID
	private int id;
	//事件参会人表布局，包括人物头像、名称
	private LinearLayout peoplelayout;
	//事件参会人内容布局和包含头像、电话、短信按钮及联系人姓名
	private LinearLayout peoplecontentlayout;
	//事件地址文本
	private TextView locationtext;
	//填充者
	private LayoutInflater inflater;
	//地址图标
	private ImageButton locationbtn;
	//包含地址文本的线性布局
	private LinearLayout locationlayout;
	//地址
	private String location;
	//ActionBar
	private ActionBar actionbar;
	//屏幕宽
	private int screenwidth;
	//屏幕高
	private int screenheight;
	//主activity
	private MainActivity mainactivity;
	//短信对话框
	private Dialog msndialog;
	//短信布局
	private LinearLayout msnlayout;
	//短信内容
	private String msncontent;
	//农历日期
	private Lunar lunar;
	//查看的事件ID
	private int eventid;
	//是否显示农历日期
	private boolean isshowlunar=false;
	//时间格式：时间
	private SimpleDateFormat hmdf=new SimpleDateFormat("HH:mm");
	//是否有谷歌服务
	boolean hasgoogle=false;
	//判断是准备去谷歌地图
	boolean isbeginshowmap=false;
	//事件颜色
	private int color;
	//底部和顶部的占位尺寸
	private int paddingbottom,paddingtop;
	//设置重复事件
	private int repeataction = 0;
	//事件年月日格式
	private SimpleDateFormat ymddf=new SimpleDateFormat("yyyy.MM.dd");
	//短信背景的毛玻璃布局
	private EventBlurLinearLayout msnblurlayout;
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	@SuppressLint({ "InlinedApi", "NewApi" })
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflater is kept in a field because geteventremind and showdialog inflate item
		// layouts later, outside this method.
		this.inflater=inflater;
		mainactivity=(MainActivity)getActivity();
		hasgoogle=MainActivity.ishasgoogleservice;
		// The preferences file is opened in multi-process mode, so a lunar setting written by
		// another process is reread each time the view is created.
		SharedPreferences alarmdefaultset=mainactivity.getSharedPreferences(
				"com.zentarel.alarm_preferences", Context.MODE_MULTI_PROCESS);
		isshowlunar=alarmdefaultset.getBoolean("showlunar", false);
		//填充者
		ScrollView scrollview=(ScrollView)inflater.inflate(R.layout.scheduleinfolayout, null);
		//设置顶部占位尺寸
		scrollview.setPadding(0, paddingtop, 0, paddingbottom);
		//获取事件内容布局
		contentlayout=(LinearLayout)scrollview.findViewById(R.id.eventinfocontentlayout);
		//获取事件内容文本
		eventcontenttext=(TextView)scrollview.findViewById(R.id.eventinfocontent);
		//获取事件开始时间文本
		begintimetext=(TextView)scrollview.findViewById(R.id.scheduleinfobegintime);
		//获取事件结束时间文本
		endtimetext=(TextView)scrollview.findViewById(R.id.scheduleinfoendtime);
		//获取事件重复文本
		repeatcontenttext=(TextView)scrollview.findViewById(R.id.scheduleinforepeatcontent);
		//获取事件合会人区域布局
		peoplelayout=(LinearLayout)scrollview.findViewById(R.id.scheduleinfocontactlayout);
		//获取事件参会人内容布局
		peoplecontentlayout=(LinearLayout)scrollview.findViewById(R.id.eventinfopeoplecontentlayout);
		//设置地址按钮
		locationbtn=(ImageButton)scrollview.findViewById(R.id.locationbtn);
		//获取地址文本
		locationtext=(TextView)scrollview.findViewById(R.id.eventinlocationtext);
		//获取地址布局
		locationlayout=(LinearLayout)scrollview.findViewById(R.id.scheduleinfogotomaplayout);
		//是否由菜单，是
		setHasOptionsMenu(true);
		//设置ActionBar
		actionbar=mainactivity.getActionBar();
		
		// The color column depends on platform level: from Jelly Bean the per-instance
		// DISPLAY_COLOR is read, and before that the calendar's CALENDAR_COLOR. Both arrays keep
		// the same order, so the column indexes 0 to 13 used below mean the same in either branch;
		// START_DAY appears at both index 7 and index 10.
		String[] instancesvalues;
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN){
        //从4.1开始支持显示同步日历颜色
         instancesvalues = new String[] { CalendarContract.Instances.TITLE,
        		Instances.BEGIN,Instances.END,Instances.EVENT_ID,Instances._ID,Instances.DISPLAY_COLOR,
        		Instances.EVENT_LOCATION,Instances.START_DAY,Instances.RRULE,
        		CalendarContract.Instances.ALL_DAY,
        		CalendarContract.Instances.START_DAY,
        		CalendarContract.Instances.START_MINUTE,
        		CalendarContract.Instances.END_DAY,
        		CalendarContract.Instances.END_MINUTE};
        }else{
        	instancesvalues = new String[] { CalendarContract.Instances.TITLE,
            		Instances.BEGIN,Instances.END,Instances.EVENT_ID,Instances._ID,Instances.CALENDAR_COLOR,
            		Instances.EVENT_LOCATION,Instances.START_DAY,Instances.RRULE,
            		CalendarContract.Instances.ALL_DAY,
            		CalendarContract.Instances.START_DAY,
            		CalendarContract.Instances.START_MINUTE,
            		CalendarContract.Instances.END_DAY,
            		CalendarContract.Instances.END_MINUTE};
        }
				
		// An Instances query needs its time range appended to the URI as two path segments, begin
		// and end in milliseconds. Here the range runs from 0 to midnight of today's month and day
		// in 2055, so any instance inside that window can match the selected _id.
		Uri.Builder builder = CalendarContract.Instances.CONTENT_URI.buildUpon();
		Calendar endcalendar=Calendar.getInstance();
		endcalendar.set(Calendar.YEAR, 2055);
		endcalendar.set(Calendar.HOUR_OF_DAY, 0);
		endcalendar.set(Calendar.MINUTE, 0);
		endcalendar.set(Calendar.SECOND, 0);
		ContentUris.appendId(builder, 0);
		ContentUris.appendId(builder, endcalendar.getTimeInMillis());
		//从Instances表中查询某一个事件
		Cursor instancescursor=mainactivity.getContentResolver().query(builder.build(), instancesvalues,
				"Instances._id = ?", 
				new String[] { id+"" }, null);
		// This one Calendar is reused for every date conversion below, so each branch sets its
		// time again before formatting.
		Calendar calendar=Calendar.getInstance();
		// Only the first row is handled, because the break at the end of the body leaves after one
		// pass. If no row matches, the loop is skipped and every text view keeps its inflated
		// content.
		instancescursor.moveToFirst();
		while(!instancescursor.isAfterLast()){
			//是否全天
			int allday=instancescursor.getInt(9);
			// BEGIN is saved here for the attendee message text, before the date branches reuse
			// calendar.
			long msnbegintime=instancescursor.getLong(1);
			//设置事件内容
			eventcontenttext.setText(instancescursor.isNull(0)?"":instancescursor.getString(0));
			//如果是全天事件
			if(allday==1){
				//全天事件开始和结束的儒略日
			   int startday=instancescursor.getInt(10); 
			   int endday=instancescursor.getInt(12);
			   Time time=new Time();
			   time.setJulianDay(startday);
			   calendar.setTimeInMillis(time.toMillis(true));
			   lunar=new Lunar(calendar);
			   //全天事件显示日期而不需要显示时间
			   String begintimetexts=(startday==endday?"":getString(R.string.eventbegintime)+" ")+
					   DateFormat.getDateInstance(DateFormat.FULL).format(calendar.getTime())
					   +(isshowlunar?(" 农历 "+lunar.getmonthdaystring()):"");
			   begintimetext.setText(begintimetexts);
			   //开始和结束是相同日期
			   if(startday==endday){
				   endtimetext.setVisibility(View.GONE);
			   }else{//开始和结束是不同日期，显示结束日期
				   Time endtime=new Time();
				   endtime.setJulianDay(endday);
				   calendar.setTimeInMillis(endtime.toMillis(true));
				   lunar=new Lunar(calendar);
				   String endtimetexts=getString(R.string.eventendtime)+" "+
						   DateFormat.getDateInstance(DateFormat.FULL).format(calendar.getTime())+
						   (isshowlunar?(" 农历 "+lunar.getmonthdaystring()):"");;
				   endtimetext.setText(endtimetexts);
			   }
			}else{//不是全天的事件
				// A timed event uses BEGIN and END in milliseconds. Each line becomes the label,
				// the full date and the time in HH:mm; for example, a 09:30 start ends in '
				// 09:30'.
				long begintime=instancescursor.getLong(1);
			    long endtime=instancescursor.getLong(2);
			    if(!isshowlunar){
			       calendar.setTimeInMillis(begintime);
			       //开始日期
			       String begintimetexts=DateFormat.getDateInstance(DateFormat.FULL).format(calendar.getTime());
			       begintimetexts=getString(R.string.eventbegintime)+" "+begintimetexts+" "+hmdf.format(calendar.getTime());
			       calendar.setTimeInMillis(endtime);
			       //结束日期和时间
			       String endtimetexts=DateFormat.getDateInstance(DateFormat.FULL).format(calendar.getTime());
				   endtimetexts=getString(R.string.eventendtime)+" "+endtimetexts+" "+hmdf.format(calendar.getTime());
				   endtimetext.setText(endtimetexts);
			      	begintimetext.setText(begintimetexts);
				}else{
					  calendar.setTimeInMillis(begintime);
				       //开始日期
				       String begintimetexts=DateFormat.getDateInstance(DateFormat.FULL).format(calendar.getTime());
				       lunar=new Lunar(calendar);
				       begintimetexts=getString(R.string.eventbegintime)+" "+begintimetexts+" 农历 "+lunar.getmonthdaystring()+" "+hmdf.format(calendar.getTime());
				       calendar.setTimeInMillis(endtime);
				       //结束日期和时间
				       String endtimetexts=DateFormat.getDateInstance(DateFormat.FULL).format(calendar.getTime());
					   lunar=new Lunar(calendar);
					   endtimetexts=getString(R.string.eventendtime)+" "+endtimetexts+" 农历 "+lunar.getmonthdaystring()+" "+hmdf.format(calendar.getTime());
					   lunar=null;
					   begintimetext.setText(begintimetexts);
				       endtimetext.setText(endtimetexts);
				}
			}
			//获取事件ID
			eventid=instancescursor.getInt(3);
			//获取事件的提醒
			geteventremind(eventid);
			//事件重复内容
			String rrule=null;
			// Reading the RRULE column is wrapped, so an exception there leaves rrule null and the
			// event is shown as a single event.
			try{
				rrule=instancescursor.getString(8);
			}catch(Exception e){
				
			}
			// A missing or empty rule means a single event with repeat action 0; getrrule sets 1
			// to 4 for weekly, monthly, yearly and daily.
			if(rrule==null||rrule.equals("")){
				repeatcontenttext.setText(getString(R.string.singleevent));
				repeataction = 0;
			}else{
				// START_DAY is passed along, but getrrule reads only FREQ; any other frequency
				// gives an empty text and leaves repeataction unchanged.
				repeatcontenttext.setText(getrrule(rrule,instancescursor.getInt(7)));
			}
			
			// The location field is only overwritten when column 6 is not null. It is read later
			// by the map click and by the mail and SMS texts.
			if(!instancescursor.isNull(6)){
				location=instancescursor.getString(6);
			}
			// A null or empty location hides the whole location row, and no map listener is
			// attached.
			if(location!=null&&!location.equals("")){
				locationtext.setText(location);
                locationbtn.setOnClickListener(new GotoMapClick());			
            }else{
            	locationlayout.setVisibility(View.GONE);
            }
			
			// Column 5 is the color column chosen above. getcolorflag turns it into an index, and
			// a null color gives index 7.
			if(!instancescursor.isNull(5)){
				color=getcolorflag(instancescursor.getInt(5));
			}else{color=7;}
			
			// Attendees are queried by event id with ATTENDEE_RELATIONSHIP 2,
			// RELATIONSHIP_ORGANIZER, left out. The event id is written straight into the
			// selection string rather than passed as an argument.
			String[] attendeevalues = new String[] { Attendees.EVENT_ID,Attendees.ATTENDEE_NAME,Attendees.ATTENDEE_EMAIL,
					Attendees.ATTENDEE_TYPE
					};
			
			Cursor attendeescursor=mainactivity.getContentResolver().query(Attendees.CONTENT_URI,
					attendeevalues, Attendees.EVENT_ID+" = "+eventid+" AND "+Attendees.ATTENDEE_RELATIONSHIP +"!=2",
				    null, null);
			
			  // Each attendee row inflates one item view and appends it to peoplecontentlayout.
			  // With no rows, the whole people section is hidden.
			  if(attendeescursor.getCount()>0){
				 attendeescursor.moveToFirst();
			     while(!attendeescursor.isAfterLast()){
			        
			        RelativeLayout peopleitemlayout=(RelativeLayout)inflater.inflate(R.layout.eventinfopeopleitemlayout, null);
			        TextView nametext=(TextView)peopleitemlayout.findViewById(R.id.eventinfopeoplenametext);
			        TextView numtext=(TextView)peopleitemlayout.findViewById(R.id.eventinfopeoplenumtext);
			        String name="";
			        String num="";
			        
			        // The name comes from ATTENDEE_NAME and num from ATTENDEE_EMAIL; both default
			        // to an empty string when the column is null.
			        if(!attendeescursor.isNull(1)){
			        	name=attendeescursor.getString(1);
			        }
			        if(!attendeescursor.isNull(2)){
			           num=attendeescursor.getString(2);
			        }
			        
			        // type defaults to 2, Attendees.TYPE_OPTIONAL, when ATTENDEE_TYPE is null. The
			        // column is read as a string and parsed, and 0 and 1 are TYPE_NONE and
			        // TYPE_REQUIRED.
			        int type=2;
			        
			        if(!attendeescursor.isNull(3)){
			        	type=Integer.parseInt(attendeescursor.getString(3));
			        }
			        
			        TextView line1=(TextView)peopleitemlayout.findViewById(R.id.eventinmsnline1);
			        TextView line2=(TextView)peopleitemlayout.findViewById(R.id.eventinmsnline2);
			        ImageButton msnbtn=(ImageButton)peopleitemlayout.findViewById(R.id.eventifmsnbtn);
			        ImageButton telbtn=(ImageButton)peopleitemlayout.findViewById(R.id.eventiftelbtn);
			        
			        // msncalendar holds the instance BEGIN saved earlier. The message time below
			        // is the full date followed directly by HH:mm, with no separator between them.
			        Calendar msncalendar=Calendar.getInstance();
			        msncalendar.setTimeInMillis(msnbegintime);
			        
			        // The call listener is attached before the visibility checks; a button set to
			        // GONE is not shown and so gets no clicks.
			        telbtn.setOnClickListener(new TelClick(num));
			        
			        // An empty address hides the message and call buttons, the number text and
			        // both divider lines, so only the name is left.
			        if(num==null||num.equals("")){
			        	msnbtn.setVisibility(View.GONE);
			        	telbtn.setVisibility(View.GONE);
			        	numtext.setVisibility(View.GONE);
			        	line1.setVisibility(View.GONE);
			        	line2.setVisibility(View.GONE);
			        }else{
			        
			          // Types 0 and 1 turn the message button into a mail button and hide the call
			          // button. The final 1 is timetype, so the time string is used as given,
			          // without today's date in front.
			          if(type==0||type==1){
					      telbtn.setVisibility(View.GONE);
			  	          line2.setVisibility(View.GONE);
			  	          msnbtn.setImageResource(R.drawable.btn_mail_style);
			  	          msnbtn.setOnClickListener(new EventClickSendmail(name, num, 
			  	        		eventcontenttext.getText().toString(), 
			  	        		DateFormat.getDateInstance(DateFormat.FULL).format(msncalendar.getTime())+hmdf.format(msncalendar.getTime()), location,1));
			  	      }
			        
			          else{
			        	// Every other type, including the default 2, keeps both buttons, and the
			        	// message button opens the SMS dialog through MsnClick with timetype 1.
			        	telbtn.setImageResource(R.drawable.btn_tel_style);
			        	msnbtn.setImageResource(R.drawable.btn_msn_style);
				        msnbtn.setOnClickListener(new MsnClick(name, num, eventcontenttext.getText().toString(), 
				        		DateFormat.getDateInstance(DateFormat.FULL).format(msncalendar.getTime())+hmdf.format(msncalendar.getTime()), 1,
				        		location));
			          }
			         
			        }
			        
			        nametext.setText(name);
			        numtext.setText(num);
			        peoplecontentlayout.addView(peopleitemlayout, new LinearLayout.LayoutParams(
				        		LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			        attendeescursor.moveToNext();
			     
			     } 
				}else{
					peoplelayout.setVisibility(View.GONE);
				}
			  
			  attendeescursor.close();
			  break;	
		}
		// The instance cursor is closed once the single pass has finished.
		if(instancescursor!=null){instancescursor.close();}
		
		// Action bar setup is wrapped so that any exception there is swallowed and the view is
		// still returned. setHomeAsUpIndicator exists only from Jelly Bean MR2, hence the version
		// check.
		try{
			
			mainactivity.getActionBar().show();
            actionbar.setNavigationMode(4);
	        mainactivity.getActionBar().setDisplayShowTitleEnabled(true);
	    	mainactivity.getActionBar().setIcon(R.drawable.drawer_ic_event);
	        mainactivity.getActionBar().setTitle(R.string.scheduleinfo);
	        mainactivity.setdrawertag(7);
	        mainactivity.invalidateOptionsMenu();
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR2){
				mainactivity.getActionBar().setHomeAsUpIndicator(R.drawable.actionbar_back);
			}

		}catch(Exception e){}
		
		// The screen size stored here drives the SMS dialog width (19/20 of the screen) and the
		// blur offsets. Both stay 0 until this runs, which happens before any click can open the
		// dialog.
		WindowManager windowManager=mainactivity.getWindowManager();
		DisplayMetrics dm= new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(dm);  
		//屏幕宽度  
		screenwidth=dm.widthPixels;
		screenheight=dm.heightPixels;
		return scrollview;
	}
	
	//打电话
	private void callpeople(String num){
		try{
			Intent intent=new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+num));
			getActivity().startActivity(intent);
		}catch(Exception e){
			
		}
	}
	
	//显示短信对话框
	private void showdialog(String username,String address,String content,String time,int timetype,String location){
		msndialog=new Dialog(getActivity(),R.style.dialog);
		msnlayout=(LinearLayout)inflater.inflate(R.layout.tasksendmsnlayout, null);
		// The pre-draw listener is registered before the dialog is shown, so the blur offset can
		// be corrected from the measured height on the first frame.
		msnlayout.getViewTreeObserver().addOnPreDrawListener(onPreDrawListener); 
		msnblurlayout=(EventBlurLinearLayout)msnlayout.findViewById(R.id.msnblurlayout);
		// The horizontal offset is 2.5% of the screen width, which matches the side margin of a
		// dialog 19/20 wide. For a screen 1080 wide, the dialog is 1026 and each margin is 27,
		// which is also 1080*0.025. The vertical offset is a first guess until the listener runs.
		msnblurlayout.settrans((int)(screenwidth*0.025f), (screenheight/2));
		
		TextView msncontenttext=(TextView)msnlayout.findViewById(R.id.msncontenttext);
		String eventtime;
		//时间类型为0时，在时间前加上当天日期
		if(timetype==0){
			Calendar calendar=Calendar.getInstance();
		    eventtime=ymddf.format(calendar.getTime())+" "+time;
		}else{
			eventtime=time;
		}
		// The message is the event title, then the time and, when present, the location, each
		// label wrapped in 【】.
		msncontent=content+
				"【"+getString(R.string.msntime)+"】"+eventtime;
		if(location!=null&&!location.equals("")){
			msncontent+="【"+getString(R.string.location)+"】"+location;
		}
		msncontenttext.setText(msncontent);
		msndialog.setContentView(msnlayout);
		TextView sendmsnpeople=(TextView)msnlayout.findViewById(R.id.sendmsnpeople);
		sendmsnpeople.setText(username);
		
		Button cancelbtn=(Button)msnlayout.findViewById(R.id.msnsendcancel);
		Button okbtn=(Button)msnlayout.findViewById(R.id.msnsendok);
		
		cancelbtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				msndialog.dismiss();
			}
		});
		
		okbtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sending splits msncontent into pieces of 60 characters. A 130-character text
				// gives pieces 0-60, 60-120 and 120-130, so three messages are sent. Each piece
				// gets the msncontentplus suffix, so each sent part is longer than 60, and an
				// empty text sends nothing.
				msndialog.dismiss();
				SmsManager sms=SmsManager.getDefault();
				//按每段60个字符拆分短信
				ArrayList<String> msnlist=new ArrayList<String>();
				int length=msncontent.length();
				for(int index=0;index<=length-1;index+=60){
					msnlist.add(msncontent.substring(index,Math.min(index+60,length)));
				}
				
				int msnnum=msnlist.size();
				
				for(int i=0;i<msnnum;i++){
					Intent msnintent=new Intent("com.zentarel.alarm.eventmsn");
					msnintent.putExtra("msnpeople", username);
					msnintent.putExtra("content", msnlist.get(i)+getString(R.string.msncontentplus));
					// Each part gets its own broadcast PendingIntent with request code i+300, so
					// the parts don't replace one another. FLAG_CANCEL_CURRENT swaps out an
					// earlier pending intent with the same code, such as one left from a previous
					// send.
					PendingIntent msnSendPI=PendingIntent.getBroadcast(getActivity(), i+300, msnintent, 
							PendingIntent.FLAG_CANCEL_CURRENT);
					// Only a sent intent is given, broadcast to the custom action with the
					// recipient name and part text; no delivery report intent is requested.
					sms.sendTextMessage(address, null, msnlist.get(i)+getString(R.string.msncontentplus), msnSendPI,
							null);
				}
			}
		});
		
		msndialog.show();
		// The width is set right after show; the pre-draw listener sets it again when it fixes the
		// vertical position.
		WindowManager.LayoutParams lp=msndialog.getWindow().getAttributes();
		lp.width=screenwidth*19/20;
		msndialog.getWindow().setAttributes(lp);
	}
     
	//调整短信对话框透明层位置
    private final ViewTreeObserver.OnPreDrawListener onPreDrawListener=
			new ViewTreeObserver.OnPreDrawListener() {
		
		@Override
		public boolean onPreDraw() {
			  msnlayout.getViewTreeObserver().removeOnPreDrawListener(onPreDrawListener);
			  int height=msnlayout.getHeight();
			  WindowManager.LayoutParams lp=msndialog.getWindow().getAttributes();
			     lp.width=screenwidth*19/20;
			     msndialog.getWindow().setAttributes(lp);
			     lp.gravity= Gravity.TOP;
			     lp.y=(screenheight-height)/2;
			     msndialog.getWindow().setAttributes(lp);
				 
				 // The status bar height is read by reflection from the platform's internal dimen
				 // class, and any failure leaves it at 0. From KitKat the blur offset adds it, so
				 // 560 with a 72 bar becomes 632.
				 int barheight=0;
		        try {
		         Class<?> c = Class.forName("com.android.internal.R$dimen");
		         Object obj = c.newInstance();
                 Field field = c.getField("status_bar_height");
        		 int x = Integer.parseInt(field.get(obj).toString());
        		 barheight=getActivity().getResources().getDimensionPixelSize(x);
                } catch (Exception e1) {
                	e1.printStackTrace();
                }
		         int transy;
				if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
					transy=(screenheight-height)/2+barheight;
				}else{
					transy=(screenheight-height)/2;
				}
			    msnblurlayout.settrans((int)(screenwidth*0.025f), transy);
			    msnblurlayout.invalidate();
			 // Returning true lets the current frame draw with the new offsets.
			 return true;
		}
	};
	//事件获得提醒
	private String geteventremind(int eventid){
		String[] remindsvalues = new String[] { Reminders.MINUTES};
		Cursor remindcursor=getActivity().getContentResolver().query(Reminders.CONTENT_URI, remindsvalues, Reminders.EVENT_ID+" = "+eventid,
		                 null, null);
		remindcursor.moveToFirst();
		String status="";
		LinearLayout.LayoutParams layoutparams=new LinearLayout.LayoutParams(
    			LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        if(remindcursor.isAfterLast()){
        	 TextView remindtext=(TextView)inflater.inflate(R.layout.eventreminditemlayout, null);
    	     contentlayout.addView(remindtext, 4, layoutparams);
			 remindtext.setText(getString(R.string.eventnoremind));
        }else{
        int position=0;
        while(!remindcursor.isAfterLast()){
		     TextView remindtext=(TextView)inflater.inflate(R.layout.eventreminditemlayout, null);
			 int remindsminutes=remindcursor.getInt(0);
			 status=getremindtime(remindsminutes);
			 remindtext.setText(status);
			 if(position!=0){
			   remindtext.setCompoundDrawablesWithIntrinsicBounds(R.drawable.card_ic_blank, 0, 0, 0);}
				contentlayout.addView(remindtext, position+4, layoutparams);
		    remindcursor.moveToNext();
		    position++;
		  }
        }
		 
		remindcursor.close();
		
		return status;
	}
	
	//获得事件的提醒时间
	private String getremindtime(int remindsminutes){
      String status="";
      if(remindsminutes==0){
    	  status=getString(R.string.eventremindontime);
      }else{
    	 int hour=remindsminutes/60;
    	 int minute=remindsminutes%60;
    	 if(hour!=0&&minute!=0){
    	 status=getString(R.string.eventremindtiqian)+" "+
    	     hour+
    		 (hour>1?getString(R.string.hours):getString(R.string.hour))
    		 +" "+minute+
    		 (minute>1?getString(R.string.minutes):getString(R.string.minute))
    		 +getString(R.string.eventremindminute);
    	 }else if(minute!=0&&hour==0){
    		 status=getString(R.string.eventremindtiqian)+" "+
    				 remindsminutes+
    	    		 (minute>1?getString(R.string.minutes):getString(R.string.minute))
    	    		 +getString(R.string.eventremindminute);
    	 }else if(hour!=0&&minute==0){
    		status=getString(R.string.eventremindtiqian)+" "+
        	     hour+
        		 (hour>1?getString(R.string.hours):getString(R.string.hour))+
        		 getString(R.string.eventremindminute);
    	 }
      }
      return status;
	}
	
	//获得重复方式
	private String getrrule(String rrule,int startday){
		String RRULE="";
		String[] rules=rrule.split(";");
		int rrulesnum=rules.length;
		for(int i=0;i<rrulesnum;i++){
			String[] rulevalues=rules[i].split("=");
			if(rulevalues[0].equals("FREQ")){
				if(rulevalues[1].equals("WEEKLY")){
					RRULE=getString(R.string.eventweekrepeat);
					repeataction = 1;
				}else if(rulevalues[1].equals("MONTHLY")){
					RRULE=getString(R.string.eventmonthrepeat);
					repeataction = 2;
				}else if(rulevalues[1].equals("YEARLY")){
					RRULE=getString(R.string.eventyearrepeat);
					repeataction = 3;
				}else if(rulevalues[1].equals("DAILY")){
					RRULE=getString(R.string.eventdayrepeat);
					repeataction = 4;
				}
			}
		}
		return RRULE;
	}
	
	//获得事件颜色值
	private int getcolorflag(int color){
		int[] colors={
		        0xFF7AE7BF,
				0xFF51B749,
				0xFF46D6DB,
				0xFFFBD75B,
				0xFFDC2127,
				0xFFFFB878,
				0xFFA4BDFC,
				0xFFE1E1E1};
		for(int i=0;i<8;i++){
			if(colors[i]==color){
				return i;
			}
		}
		
		return Math.abs(color%7);
	}
	
	/**
	 * Fragments need a public no-argument constructor so the framework can recreate them; values
	 * passed through setid and setpadding are not part of saved state.
	 */
	public ScheduleInfoFragment(){
		
	}
	
	/**
	 * Stores the instance _id matched in the Instances query, not the event id.
	 */
	public void setid(int id){
		this.id=id;
	}
	
	/**
	 * The paddings are only applied to the scroll view in onCreateView, so calling this after the
	 * view exists changes nothing on screen.
	 */
	public void setpadding(int top,int bottom){
		this.paddingbottom=bottom;
		paddingtop=top;
	}
	
	/**
	 * Deletes by eventid, the event behind the shown instance, and swallows any exception. It then
	 * pops the fragment stack whether or not the delete worked; requestCode is not checked.
	 */
	@Override
	public void onPositiveButtonClicked(int requestCode) {
		Log.v("zxs", "delete"+eventid);
		try{
		    ScheduleControl scontrol=new ScheduleControl(getActivity());
		     scontrol.deleteschedule(eventid);
		}catch(Exception e){
		}
		mainactivity.popfragmentstack();
	}
	
	@Override
	public void onNegativeButtonClicked(int requestCode) {
		
	}
	
	//显示删除事件对话框
	private void showdeletedialog(){
		final SimpleDialogFragment.SimpleDialogBuilder fragment=
				SimpleDialogFragment.createBuilder(getActivity(),getChildFragmentManager());
				fragment.setTargetFragment(this, 44);
				fragment.setTitle(R.string.automsn9).setMessage(R.string.suredeleteevent)
				.setPositiveButtonText(R.string.ok)
				.setNegativeButtonText(R.string.cancel)
				.setRequestCode(42)
				.setTag("calcelalarm")
				.show();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.eventinfoactionbar, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId()==R.id.eventinfodelete){
			showdeletedialog();
		}else if(item.getItemId()==R.id.eventinfoedit){
			mainactivity.gotoediteventfragment(eventid,color,repeataction);
		}
		return super.onOptionsItemSelected(item);
	}
	
	//发邮件
	private class EventClickSendmail implements OnClickListener{
		private String address;
		private String time;
		private String content;
		private int timetype;
		private String location;
		public EventClickSendmail(String username,String address,String content,String time,String location,int timetype
				){
			this.address=address;
			this.content=content;
			this.time=time;
			this.timetype=timetype;
			this.location=location;
		}
		@Override
		public void onClick(View v) {
			String[] receiver = new String[1]; 
			String[] mySubject=new String[1];
			mySubject[0]="";
			//收件人 
			receiver[0] = address;

			//抄送人的信箱
			String myCc = "";
			String eventtime;
			//时间类型为0时，在时间前加上当天日期
			if(timetype==0){
				Calendar calendar=Calendar.getInstance();
			    eventtime=ymddf.format(calendar.getTime())+" "+time;
			}else{
				eventtime=time;
			}
			String mailbody=content+
					"【"+getString(R.string.msntime)+"】"+eventtime;
			if(location!=null&&!location.equals("")){
				mailbody+="【"+getString(R.string.location)+"】"+location;
			}

			Intent myIntent = new Intent(android.content.Intent.ACTION_SEND);	
			myIntent.setType("text/plain");
			myIntent.putExtra(android.content.Intent.EXTRA_EMAIL, receiver);
			myIntent.putExtra(android.content.Intent.EXTRA_CC, myCc);
			myIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, mySubject);
			myIntent.putExtra(android.content.Intent.EXTRA_TEXT, mailbody);
			try{
			startActivity(Intent.createChooser(myIntent, getString(R.string.choicesendmail)));
			}catch(Exception e){}
		}
	}
	
	//打电话
	private class TelClick implements OnClickListener{

		private String telnum;
		public TelClick(String num){
			this.telnum=num;
		}
		@Override
		public void onClick(View v) {
			callpeople(telnum);
		}
		
	}
	//在地图中按地址显示事件地点
	private class GotoMapClick implements OnClickListener{

			@Override
			public void onClick(View v) {		
				Uri mUri = Uri.parse("geo:,"+"?q="+Uri.encode(location));
				Intent mIntent = new Intent(Intent.ACTION_VIEW, mUri);
				try{
				startActivity(mIntent);
				}catch(Exception e){}
			}
	}			
	
	/**
	 * Holds the attendee and event values so the SMS dialog is only built when the button is
	 * clicked.
	 */
	private class MsnClick implements OnClickListener{
		String content,username,address,time,location;
		int timetype;
		public MsnClick(String username,String address,String content,String time,int timetype,String location){
			this.content=content;
			this.username=username;
			this.address=address;
			this.time=time;
			this.timetype=timetype;
			this.location=location;
		}
		@Override
		public void onClick(View v) {
			showdialog(username, address, content, time,timetype,location);
		}
		
	}
	@Override
	public void onDestroy() {
		
		super.onDestroy();
	}
	@Override
	public void onDetach() {
		super.onDetach();
	}
	
}
