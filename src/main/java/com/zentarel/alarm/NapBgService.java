/*
 * Keeps the alarm and nap (countdown timer) schedules in step with the content provider and shows
 * a live countdown notification while a nap runs. onCreate and onStartCommand re-register location
 * events, expire or restart naps, re-arm or switch off alarms, and schedule an end-of-day refresh
 * broadcast, with the command chosen by the "intentflag" extra. shownapservice builds a foreground
 * notification for the next nap and starts NapThread once per countdown. The thread and its Timer
 * share the static notiftime, isnap and ishasnapnum fields with the Handler, which redraws the
 * notification each second on the main thread.
 */
package com.zentarel.alarm;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.ParseException;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.widget.RemoteViews;

import com.zentarel.alarm.database.Alarm;
import com.zentarel.alarm.fragment.MainActivity;
import com.zentarel.alarm.geofence.LocationEventControl;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Formatter;
import java.util.Timer;
import java.util.TimerTask;

public class NapBgService extends Service{

	private AlarmControl alarmcontrol;
	private int intentflag = 0;
	private static volatile NapThread napthread;

	/**
	 * Column order matters: the code reads by index, with 0 as _id, 1 as nextremindtime, 3 as
	 * repeatmode and 4 as cancelflag.
	 */
	private final static String[] ALARM_VALUE = new String[] {
		"_id",
		"nextremindtime",
		"colorflag",
		"repeatmode",
		"cancelflag"
	};

	private PowerManager.WakeLock mWakeLock;
	static final String M24 = "kk:mm";
	/**
	 * Seconds left in the running nap, counted down by NapThread and read by the Timer and the
	 * Handler.
	 */
	private static volatile int notiftime = 0;
	/**
	 * Total length of the nap in seconds, napminute times 60, used as the progress bar maximum.
	 */
	private static int notiftime1 = 0;
	private Notification alarmandnapnotif;
	private Formatter mFormatter;
	private int hour=0,minute=0;
	private String napstring = "",hourstring="",hoursstring="",
			mins="",seconds ="",
			minstring="",minsstring="",secondsstring=""
			;
	private static volatile boolean isnap = false;
	/**
	 * Starts at -1 and is raised on every shownapservice call that finds a nap, so only the first
	 * call (to 0) starts the countdown thread.
	 */
	private static int ishasnapnum = -1;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		alarmcontrol = new AlarmControl(NapBgService.this);
		mFormatter = new Formatter();
		hourstring = getString(R.string.hour);
		
		// Order matters: stale naps are closed and alarms re-armed before the refresh broadcast
		// tells the UI to reload.
		updatalocationevent();
		checkouttimenap();//检查所有nap是否过期
		updataalarm();
		Intent refreshintent = new Intent("com.zentarel.alarm.main.refresh");
		NapBgService.this.sendBroadcast(refreshintent);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Intent refreshintent = new Intent("com.zentarel.alarm.main.refresh");
		NapBgService.this.sendBroadcast(refreshintent);
		// A null intent, such as on a sticky restart, or a missing or non-numeric extra lands in
		// the catch and falls back to 5.
		try {
			intentflag = Integer.parseInt(intent.getStringExtra("intentflag"));
		} catch (Exception e) {
			intentflag = 5;
		}
		// Runs for every command, so the end-of-day refresh alarm is always re-armed.
		refreshservice();
		switch (intentflag) {
		case 1:
			updatacancelalarm();
			updataalarm();
			showservice();
			break;
		case 3:
			int id  = Integer.parseInt(intent.getStringExtra("id"));
			close_delayalarm(id);
			break;
		case 5:
			showservice();
			break;
		case 7:
			cancelnotice();
			break;
		case 8:
			updatalocationevent();
			show_missalarm();
			checkouttimenap();
			updataalarm();
			showservice();
			Intent recheckrefreshintent = new Intent("com.zentarel.alarm.main.refresh");
			NapBgService.this.sendBroadcast(recheckrefreshintent);
			break;
		default:
			break;
		}
		return START_STICKY;
	}

	private void showservice(){
		/*更新通知栏*/
		Intent noticeserviceintent = new Intent();
		// Preference values 0, 2 and 3 are passed through as they are, and any other value is sent
		// as 1.
		int alarmnoticeflag = Integer.parseInt(getSharedPreferences("com.zentarel.alarm_preferences",MODE_MULTI_PROCESS).getString("newalarmbgnotice", "0"));
		if (alarmnoticeflag == 0 || alarmnoticeflag == 2 || alarmnoticeflag == 3) {
			noticeserviceintent.setClass(NapBgService.this, AlarmBgNoticeService.class);
			noticeserviceintent.putExtra("ishowalarm", alarmnoticeflag);
			startService(noticeserviceintent);
		} else {
			noticeserviceintent.setClass(NapBgService.this, AlarmBgNoticeService.class);
			noticeserviceintent.putExtra("ishowalarm", 1);
			startService(noticeserviceintent);
		}
		shownapservice();
	}

	private void updatalocationevent(){
		LocationEventControl locationcontrol = new LocationEventControl(NapBgService.this);
		locationcontrol.setlocationeventturnondevice();
	}

	private void updatacancelalarm() {
		String[] colums_value = new String[] { 
				"alarmbegintime", 
				"switchflag",
				"cancelflag",
				"repeatdays",
				"_id"
		};
		Cursor cursor = getContentResolver().query(Alarm.AlarmData.CONTENT_URI,
				colums_value, 
				"switch= ?",
				new String[] { "1" }, 
				"_id DESC");
		int alarmnum = cursor.getCount();
		Calendar nowcalendar = Calendar.getInstance();
		nowcalendar.set(Calendar.HOUR_OF_DAY, 0);
		nowcalendar.set(Calendar.MINUTE, 0);
		nowcalendar.set(Calendar.SECOND, 0);
		nowcalendar.set(Calendar.MILLISECOND, 0);
		long nowtime = nowcalendar.getTimeInMillis();
		if (alarmnum > 0) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()){
				int repeatnums = cursor.getInt(3);//循环周期
				long begintime = cursor.getLong(0);//创建闹钟时间
				// Whole days from the alarm's begin time to today's midnight; 0 or less means the
				// repeat cycle has not started yet.
				int difday = (int)((nowtime - begintime)/(24*3600*1000));
				if (difday <= 0) {//闹钟设定时间比当前时间还晚循环周期未开始
					cursor.moveToNext();
				} else {
					difday --;
					// Index of today within the repeat cycle; e.g. begin 10 days ago with a 7-day
					// cycle gives 10, then 9, then 9 % 7 = 2.
					difday = (difday+repeatnums)%repeatnums;//目前处于的周期
					String[] alarmswitchs = cursor.getString(1).split(",");//当前闹钟开关周期
					String[] alarmcancels = cursor.getString(2).split(",");//当前闹钟取消周期
					// When the switch entry for today is "1", that day is marked as cancelled in
					// cancelflag.
					if (alarmswitchs[difday].equals("1")) {
						alarmcancels[difday] = "1";
					}
					String alarmcancelflag = "";
					// Rebuilds the comma-separated cancelflag from the first repeatnums entries.
					for (int j=0; j<repeatnums; j++) {
						if (j==0) {
							alarmcancelflag = alarmcancels[j]; 
						} else {
							alarmcancelflag += ","+ alarmcancels[j];
						}
					}
					ContentValues alarmupdatavalues = new ContentValues();
					alarmupdatavalues.put("cancelflag", alarmcancelflag);
					int alarmid = cursor.getInt(4);
					Uri changeuri = ContentUris.withAppendedId(Alarm.AlarmData.CONTENT_URI, alarmid);
					getContentResolver().update(changeuri, alarmupdatavalues, null, null);
					cursor.moveToNext();
				}
			}
		}
		cursor.close();
	}

	private void updataalarm(){
		AlarmControl alarmcontrol = new AlarmControl(NapBgService.this);
		ContentResolver updatacontentResolver = getContentResolver();
		Cursor updatacursor =updatacontentResolver.query(
				Alarm.AlarmData.CONTENT_URI,
				ALARM_VALUE,
				"switch =?",
				new String[] { "1" },
				"_id DESC");
		Calendar calendar = Calendar.getInstance();
		long nowtime = calendar.getTimeInMillis();
		updatacursor.moveToFirst();
		for (int i = 0; i < updatacursor.getCount(); i++) {

			int id = Integer.parseInt(updatacursor.getString(0));
			// Repeat modes 0, 4 and 5 are switched off once their next remind time has passed;
			// every other enabled alarm is set again.
			if (updatacursor.getInt(3) == 0 || updatacursor.getInt(3) == 4 ||updatacursor.getInt(3) == 5 ) {
				if (updatacursor.getLong(1) <= nowtime) {
					ContentValues alarmvalues = new ContentValues();
					alarmvalues.put("switch", 0);
					Uri changenoflag = ContentUris.withAppendedId(Alarm.AlarmData.CONTENT_URI, id);
					getContentResolver().update(changenoflag, alarmvalues, null, null);
				} else {
					alarmcontrol.set_alarm(id, 1);
				}
			} else {
				alarmcontrol.set_alarm(id, 1);
			}
			updatacursor.moveToNext();
		}
		updatacursor.close();
	}

	/**
	 * Schedules a broadcast to AlarmReceiver at 23:59:59.999 today; request code 500 with
	 * FLAG_CANCEL_CURRENT replaces any earlier one.
	 */
	private void refreshservice(){
		final Calendar refreshcal = Calendar.getInstance();
		refreshcal.set(Calendar.HOUR_OF_DAY, 23);
		refreshcal.set(Calendar.MINUTE, 59);
		refreshcal.set(Calendar.SECOND, 59);
		refreshcal.set(Calendar.MILLISECOND, 999);
		Intent i = new Intent(NapBgService.this, AlarmReceiver.class);
		i.putExtra("message", "refreshalarm");
		i.setAction("com.zentarel.alarm.raingreceiver");
		PendingIntent RefreshIntent = PendingIntent.getBroadcast(NapBgService.this, 500, i, PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager Refresh_Alarm_Manager = (AlarmManager) getSystemService(ALARM_SERVICE);
		// From API 19 AlarmManager.set may deliver late, so setExact is used there.
		if (Build.VERSION.SDK_INT <= 18) {
			Refresh_Alarm_Manager.set(AlarmManager.RTC_WAKEUP,refreshcal.getTimeInMillis(), RefreshIntent);
		} else {
			Refresh_Alarm_Manager.setExact(AlarmManager.RTC_WAKEUP,refreshcal.getTimeInMillis(), RefreshIntent);
		}
	}

	private void close_delayalarm(int id){
		showservice();
		alarmcontrol = null;
	}

	/**
	 * Reports enabled alarms whose next remind time is now or earlier, newest id first.
	 */
	private void show_missalarm(){
		AlarmNotif todaynotify = new AlarmNotif(1, NapBgService.this);
		Date date = new Date();
		final String[] open_argus = new String[2];
		open_argus[0] = "1";
		open_argus[1] = date.getTime() + "";
		Cursor missalarmcursor = getContentResolver().query(
				Alarm.AlarmData.CONTENT_URI,
				ALARM_VALUE,
				"switch = ? AND nextremindtime <=? ",
				open_argus,
				"_id DESC");
		missalarmcursor.moveToFirst();
		for (int i = 0; i < missalarmcursor.getCount(); i++) {
			// Stops at the first row whose cancelflag is "0", so later rows are not reported.
			if (missalarmcursor.getString(4).equals("0")) {
				break;
			}
			int id = Integer.parseInt(missalarmcursor.getString(0));
			todaynotify.missalarm(id,7);
			missalarmcursor.moveToNext();
		}
		missalarmcursor.close();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Intent intent = new Intent();
		intent.setClass(NapBgService.this, NapBgService.class);
	}

	//检查已经过时的Nap
	private void checkouttimenap(){
		final String[] colums_value = new String[] { 
				"_id",
				"naptime"
		};
		// Only naps that are not paused are checked.
		Cursor outtimecursor = getContentResolver().query(
				Alarm.AlarmData.NAP_CONTENT_URI,
				colums_value, 
				"napispause = ?", 
				new String[] { "0" }, 
				"_id");
		if (outtimecursor != null) {
			if (alarmcontrol == null){
				alarmcontrol = new AlarmControl(NapBgService.this);
			}
			outtimecursor.moveToFirst();
			Date nowdata =  new Date();
			for (int i = 0; i < outtimecursor.getCount(); i++) {
				// Naps whose end time has passed are closed and deleted, and the rest are set
				// again.
				if (outtimecursor.getLong(1) <= nowdata.getTime()) {
					alarmcontrol.closeanddeletenap(Integer.parseInt(outtimecursor.getString(0)));
				} else {
					/*开启未过时的Nap*/
					alarmcontrol.setnap(outtimecursor.getInt(0));
				}
				outtimecursor.moveToNext();
			}
			outtimecursor.close();
			// Cleared so the next user of alarmcontrol makes a new instance.
			alarmcontrol = null;
		}
	}

	public void shownapservice(){
		minsstring = getResources().getString(R.string.minutes);
		secondsstring = getResources().getString(R.string.seconds);
		minstring = getResources().getString(R.string.minute);
		hoursstring = getResources().getString(R.string.hours);
		napstring = getResources().getString(R.string.timer);
		Intent intent2 = new Intent();
		intent2.setClass(NapBgService.this, AlarmWidgetProvider.class);
		intent2.setAction("com.zentarel.alarm.action3");
		// Tells the widget provider to refresh before the nap notification is rebuilt.
		this.sendBroadcast(intent2);
		alarmcontrol = new AlarmControl(NapBgService.this);
		// A value of -1 means no nap is left, which takes the else branch and stops the service.
		final int napid = alarmcontrol.getnextnapid();
		if (napid != -1) {
			final Intent serviceintent = new Intent();
			serviceintent.setClass(NapBgService.this, MainActivity.class);
			alarmandnapnotif = new Notification();
			alarmandnapnotif.flags=Notification.FLAG_ONGOING_EVENT;
			isnap  = true;
			ishasnapnum ++;
			final String[] colums_value = new String[] { 
					"napminute",
					"naptime"
			};
			Cursor napcursor = getContentResolver().query(
					Alarm.AlarmData.NAP_CONTENT_URI,
					colums_value, 
					"_id = ?", 
					new String[] {napid  + ""}, 
					"_id ASC");
			napcursor.moveToFirst();
			RemoteViews rv = new RemoteViews(this.getPackageName(),R.layout.napstatusbar);
			try {
				long noticetime = napcursor.getLong(1);
				Date date1 = new Date();
				long nowtime = date1.getTime();
				date1.setTime(noticetime);
				// Seconds until the nap ends; e.g. a naptime 90 000 ms ahead gives 90.
				notiftime =(int) (date1.getTime() - nowtime)/1000 ;
				notiftime1 = napcursor.getInt(0)*60 ;
			} catch (ParseException e) {
				e.printStackTrace();
			}
			rv.setImageViewResource(R.id.bgimageview, R.drawable.status_bg_white);
			rv.setImageViewResource(R.id.napicon, R.drawable.notif_ic_timer);
			// The progress bar starts full; the Handler later sets it to elapsed seconds.
			rv.setProgressBar(R.id.nap_progress, notiftime1, notiftime1, false);
			napcursor.close();
			alarmandnapnotif.flags = Notification.FLAG_ONGOING_EVENT;
			alarmandnapnotif.icon = R.drawable.status_ic_timer;
			PendingIntent pendintent = PendingIntent.getActivity(NapBgService.this, 900,
					serviceintent, PendingIntent.FLAG_CANCEL_CURRENT);
			alarmandnapnotif.contentIntent = pendintent;
			alarmandnapnotif.contentView = rv;
			// Notification id 199 is shared with the Handler, which reposts it each tick to update
			// the same entry.
			startForeground(199, alarmandnapnotif);
			// Later calls only refresh the notification while the first thread keeps counting, so
			// two countdowns never run at once.
			if(ishasnapnum == 0){
				napthread = new NapThread();
				napthread.start();
				releaseWakeLock();
				// Releasing first means acquireWakeLock, which only acts when mWakeLock is null,
				// always takes a fresh lock.
				acquireWakeLock();
			}
		}else{
			// Resets the shared countdown state so a later nap starts again from ishasnapnum -1.
			isnap = false;
			notiftime = 0;
			ishasnapnum = -1;
			cancelnotice();
			releaseWakeLock();
			stopSelf();
		}
	}

	private void cancelnotice() {
		stopForeground(true);
	}
	public SimpleDateFormat formatter1 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Counts down notiftime in its own loop, one step per second, while a Timer posts the current
	 * value to the Handler every 1000 ms; both stop once a newer countdown has replaced this one.
	 */
	private class NapThread extends Thread{
		private Timer timer = new Timer();
		@Override
		public void run() {
			super.run();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					if(napthread != NapThread.this){
						timer.cancel();
						return;
					}
					Message msg = new Message();
					msg.what = 0;
					msg.obj = notiftime;
					handler.sendMessage(msg);
					// At zero the countdown state is reset, the wake lock released and the Timer
					// stopped; message 1 falls into the Handler's default case.
					if(notiftime <= 0 ){
						ishasnapnum = -1;
						releaseWakeLock();
						timer.cancel();
						handler.sendEmptyMessage(1);
						isnap = false;
					}
				}
			}, 0, 1000);
			try {
				while (notiftime > 0 && napthread == this) {
					notiftime = notiftime - 1;
					// isnap is cleared elsewhere when no nap is left, which stops the Timer early.
					if(!isnap){
						releaseWakeLock();
						timer.cancel();
					}
					Thread.sleep(1000);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Created with no Looper argument during construction, so messages are handled on the
	 * service's main thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				if (isnap) {
					// E.g. notiftime 3725 gives hour 1, minute 2, mins "02" and seconds "05";
					// plural labels are used only when the value is above 1.
					hour = notiftime / 3600;
					mFormatter = new Formatter();
					minute = notiftime % 3600 / 60;
					mins = mFormatter.format("%02d", notiftime % 3600 / 60).toString();
					mFormatter = new Formatter();
					seconds = mFormatter.format("%02d", notiftime % 60).toString();
					if (hour > 0) {
						alarmandnapnotif.contentView.setTextViewText(
								R.id.naptrackname,
								napstring + " "
								+ hour + ((hour>1)?hoursstring:hourstring) + " " 
								+ mins + " " + ((minute>1)?minsstring:minstring) + " "
								+ seconds + " " + secondsstring);
					}
					else {
						alarmandnapnotif.contentView.setTextViewText(
								R.id.naptrackname,
								napstring + " "
								+ mins + " " + ((minute>1)?minsstring:minstring) + " "
								+ seconds + " " + secondsstring);
					}
					// Progress shows elapsed seconds; e.g. 120 total with 90 left gives 30.
					alarmandnapnotif.contentView.setProgressBar(R.id.nap_progress, notiftime1, notiftime1-notiftime, false);
					startForeground(199, alarmandnapnotif);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * A partial wake lock keeps the CPU running so the countdown continues with the screen off.
	 */
	private void acquireWakeLock() {
		if (mWakeLock == null) {
			PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
			mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK
					| PowerManager.ON_AFTER_RELEASE, "");
			if (mWakeLock != null) {
				mWakeLock.acquire();
			}
		}
	}

	private void releaseWakeLock() {
		if (mWakeLock != null) {
			mWakeLock.release();
			// Nulling the field lets acquireWakeLock create a new lock next time.
			mWakeLock = null;
		}
	}
}
