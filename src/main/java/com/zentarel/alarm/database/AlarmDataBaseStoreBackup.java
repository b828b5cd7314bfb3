/*
 * Backs up and restores two database files on a background thread: it copies the "alarm" and
 * "scheduledate" databases into a backups folder on external storage, or copies them back. The
 * command string passed first to execute chooses the direction. Each copy goes through fileCopy,
 * and the outcome is posted to a handler that shows a toast. A successful restore then starts the
 * nap service.
 */
package com.zentarel.alarm.database;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.zentarel.alarm.NapBgService;
import com.zentarel.alarm.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

/**
 * @name AlarmDataBaseStoreBackup
 * @description used to backup and restore the data in the alarm and schedule databases
 */
public class AlarmDataBaseStoreBackup extends AsyncTask<String, Void, Integer>{
	private Context mContext;
	public static final String COMMAND_RESTORE = "restroeDatabase";
	private static final String COMMAND_BACKUP = "backupDatabase";
	
	/**
	 * The handler binds to the looper of the thread that constructs the task. Message codes are 0
	 * for backup done, 1 for restore done and 2 for restore failed.
	 */
	private Handler myhandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(mContext, mContext.getString(R.string.backupslocation), Toast.LENGTH_LONG).show();
				break;
			case 1:
				Toast.makeText(mContext, mContext.getString(R.string.restoredone), Toast.LENGTH_SHORT).show();
				break;
			case 2:
				Toast.makeText(mContext, mContext.getString(R.string.datarestoreerror), Toast.LENGTH_SHORT).show();
			default:
			}
		}			
	};
	
	
	public AlarmDataBaseStoreBackup(Context context) {
		super();
		mContext = context;
	}
	
	

	@Override
	protected Integer doInBackground(String... params) {
		// Backup files reuse these database file names, so a restore finds the files that a backup
		// wrote.
		File alarmdb = mContext.getDatabasePath("alarm");
		File schedulesdb = mContext.getDatabasePath("scheduledate");
		File sdcard = Environment.getExternalStorageDirectory();
		File exportDir = new File(sdcard.getPath() + "/.Alarmone" + "/database", "backups");
		if(!exportDir.exists()){
			exportDir.mkdirs();
		}
		File backupdbalarm = new File(exportDir, alarmdb.getName());
		File backupdbschedule = new File(exportDir, schedulesdb.getName());
		// At least one argument is required. An unknown command copies nothing and returns null.
		String command = params[0];
		if (command.equals(COMMAND_BACKUP)) {
			try {
				backupdbalarm.createNewFile();
				backupdbschedule.createNewFile();
				fileCopy(alarmdb, backupdbalarm);
				fileCopy(schedulesdb, backupdbschedule);
				myhandler.sendEmptyMessage(0);
				// Log.d returns the number of bytes it wrote, and that count becomes the task
				// result.
				return Log.d("backup", "ok");
			} catch (Exception e) {
				e.printStackTrace();
				// A failed backup posts no message, so no toast appears.
				return Log.d("backup", "fail");
			}
		}else if(command.equals(COMMAND_RESTORE)){
			try {
				// restore data into alarm database
				fileCopy(backupdbalarm, alarmdb);
				// restore data into schedule database
				fileCopy(backupdbschedule, schedulesdb);
				myhandler.sendEmptyMessage(1);
				// start the nap service
				Intent myIntent = new Intent(mContext, NapBgService.class);
				myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				myIntent.putExtra("intentflag", "5");
				mContext.startService(myIntent);
				
				return Log.d("restore", "success");
			} catch (Exception e) {
				e.printStackTrace();
				// The alarm file is copied before the schedule file, so a failure in the second
				// copy leaves the alarm database already replaced.
				myhandler.sendEmptyMessage(2);
				return Log.d("restore", "fail");
			} 
		}
		return null;
	}
	
	/***
	 * Copies the content of dbfile into backupdb.
	 */
	private void fileCopy(File dbfile, File backupdb) throws IOException {
		// The source is opened before the try block, so a failed open has nothing to close.
		// FileOutputStream truncates any existing target before the transfer starts at position 0.
		FileChannel src = new FileInputStream(dbfile).getChannel();
		FileChannel dst = null;
		try {
			dst = new FileOutputStream(backupdb).getChannel();
			src.transferTo(0, src.size(), dst);
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally{
			if (src != null) {
				src.close();
			}
			if (dst != null) {
				dst.close();
			}
		}
	}


}
