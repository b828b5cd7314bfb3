/*
 * Exposes the app's SQLite database "alarm" as a content provider over three tables: alarmtitle
 * for alarms, timestitle and naptitle. The static UriMatcher turns each URI into a type code, and
 * query, insert, update and delete switch on that code to pick a table. They then work through the
 * one DBliteHelper made in onCreate. DBliteHelper builds the schema at version 11 and moves older
 * databases forward one step at a time. At version 9 it copies every alarm and nap row out, drops
 * and rebuilds both tables with new column types, and re-inserts the converted rows.
 */
package com.zentarel.alarm.database;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.zentarel.alarm.AlarmControl;
import com.zentarel.alarm.AlarmReceiver;
import com.zentarel.alarm.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Alarmprovider extends ContentProvider {

	/**
	 * Set in onCreate, which the platform runs before any other provider call, and shared by every
	 * CRUD method to open the database.
	 */
	private DBliteHelper aOpenhelper;

	/**
	 * Filled in the static block; match returns NO_MATCH for any URI not registered there.
	 */
	private static final UriMatcher aUriMatcher;

	// the uri 's type match number
	private static final int ALARM_TYPE = 1;
	private static final int ALARM_ITEM_TYPE = 2;
	private static final int TIMES_TYPE = 3;
	private static final int TIMES_ITEM_TYPE = 4;
	private static final int NAP_ALARM_TYPE = 5;
	private static final int NAP_ALARM_ITEM_TYPE = 6;

	@Override
	public boolean onCreate() {
		// alarm数据库的帮助类
		aOpenhelper = new DBliteHelper(getContext());
		return true;
	}

	/**
	 * Collection and item URIs of alarms and naps map to their table. The id in an item URI is
	 * added to the where clause, so only that row can go; on a collection URI the caller's
	 * selection alone picks the rows. Returns the number of rows removed.
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {

		String titlename = "";
		switch (aUriMatcher.match(uri)) {
		case ALARM_TYPE:
			titlename = "alarmtitle";
			break;
		case ALARM_ITEM_TYPE:
			titlename = "alarmtitle";
			selection = DatabaseUtils.concatenateWhere("_id=?", selection);
			selectionArgs = DatabaseUtils.appendSelectionArgs(
					new String[] { uri.getPathSegments().get(1) }, selectionArgs);
			break;
		case NAP_ALARM_TYPE:
			titlename = "naptitle";
			break;
		case NAP_ALARM_ITEM_TYPE:
			titlename = "naptitle";
			selection = DatabaseUtils.concatenateWhere("_id=?", selection);
			selectionArgs = DatabaseUtils.appendSelectionArgs(
					new String[] { uri.getPathSegments().get(1) }, selectionArgs);
			break;
		}

		SQLiteDatabase db = aOpenhelper.getWritableDatabase();
		return db.delete(titlename, selection, selectionArgs);
	}

	// 通过URI的常量来获取返回值的类型
	@Override
	public String getType(Uri uri) {
		String reval = "";
		// Only alarm URIs have a MIME type; times and naps URIs throw IllegalArgumentException
		// just like unknown ones.
		switch (aUriMatcher.match(uri)) {
		case ALARM_TYPE:
			reval = "vnd.android.cursor.dir/vnd.androidalarm.alarm";
			break;
		case ALARM_ITEM_TYPE:
			reval = "vnd.android.cursor.item/vnd.androidalarm.alarm";
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return reval;
	}

	/**
	 * Works on a copy of the given values, so the caller's object is left untouched. Returns the
	 * table's content URI from Alarm.AlarmData with the new row id appended.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {

		ContentValues values;
		if (initialValues != null) {
			values = new ContentValues(initialValues);
		} else {
			values = new ContentValues();
		}
	
		Uri INSERT_CONTENT_URI;
		String INSERT_TABLE_NAME;
		String TABLE_TAB;

		// Any URI that is neither alarms nor times, including one that matches nothing, falls into
		// the naps branch and inserts into naptitle.
		if (aUriMatcher.match(uri) == ALARM_TYPE
				|| aUriMatcher.match(uri) == ALARM_ITEM_TYPE) {
			INSERT_CONTENT_URI = Alarm.AlarmData.CONTENT_URI;
			INSERT_TABLE_NAME = "alarmtitle";
			// This column is the nullColumnHack: SQLite cannot insert a row with no columns, so an
			// empty values set inserts NULL here instead.
			TABLE_TAB = "time";
		} else if (aUriMatcher.match(uri) == TIMES_TYPE
				|| aUriMatcher.match(uri) == TIMES_ITEM_TYPE) {
			INSERT_CONTENT_URI = Alarm.AlarmData.TIMES_CONTENT_URI;
			INSERT_TABLE_NAME = "timestitle";
			TABLE_TAB = "createtime";
		} else {
			INSERT_CONTENT_URI = Alarm.AlarmData.NAP_CONTENT_URI;
			INSERT_TABLE_NAME = "naptitle";
			TABLE_TAB = "naptime";
		}
		SQLiteDatabase db = aOpenhelper.getWritableDatabase();

		long rowID = db.insert(INSERT_TABLE_NAME, TABLE_TAB, values);

		// SQLiteDatabase.insert returns -1 on failure, so a non-positive id is reported as an
		// SQLException.
		if (rowID > 0) {
			return ContentUris.withAppendedId(INSERT_CONTENT_URI,
					rowID);
		}
		throw new SQLException("插入失败" + uri);
	}

	/**
	 * Item URIs restrict the builder to the _id in the second path segment, and SQLiteQueryBuilder
	 * ANDs that with the caller's selection. For example, naps/7 reads naptitle with _id=7 plus
	 * any selection given.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {

		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		// 判断查询类型
		switch (aUriMatcher.match(uri)) {
		case ALARM_TYPE:
			qb.setTables("alarmtitle");
			break;
		case ALARM_ITEM_TYPE:
			qb.setTables("alarmtitle");
			// The # pattern in the matcher only matches digits, so the segment appended here is
			// numeric.
			qb.appendWhere("_id="
					+ uri.getPathSegments().get(1));
			break;
		case TIMES_TYPE:
			qb.setTables("timestitle");
			break;
		case TIMES_ITEM_TYPE:
			qb.setTables("timestitle");
			qb.appendWhere("_id="
					+ uri.getPathSegments().get(1));
			break;
		case NAP_ALARM_TYPE:
			qb.setTables("naptitle");
			break;
		case NAP_ALARM_ITEM_TYPE:
			qb.setTables("naptitle");
			qb.appendWhere("_id="
					+ uri.getPathSegments().get(1));
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		// If no sort order is specified use the default
		String orderBy;
		if (TextUtils.isEmpty(sortOrder)) {
			// Rows with the highest _id come first when the caller gives no order.
			orderBy = "_id DESC";
		} else {
			orderBy = sortOrder;
		}

		// Get the database and run the query
		SQLiteDatabase db = aOpenhelper.getReadableDatabase();
		return qb.query(db, projection, selection, selectionArgs, null,
				null, orderBy);
	}

	/**
	 * On a collection URI the caller's selection picks the rows. On an item URI the row is chosen
	 * only by the id in the second path segment, bound as a parameter; selection and selectionArgs
	 * are not used. Since _id is the primary key, the result is then 0 or 1.
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {

		SQLiteDatabase db = aOpenhelper.getWritableDatabase();

		String tableString = null;
		switch (aUriMatcher.match(uri)) {
		case ALARM_TYPE:
			return db.update("alarmtitle", values, selection, selectionArgs);
		case ALARM_ITEM_TYPE:
			tableString = "alarmtitle";
			break;
		case NAP_ALARM_TYPE:
			return db.update("naptitle", values, selection, selectionArgs);
		case NAP_ALARM_ITEM_TYPE:
			tableString = "naptitle";
			break;
		}

		String id = uri.getPathSegments().get(1);

		return db.update(tableString, values, "_id=?",
				new String[] { id });
	}

	/**
	 * Opens the database file "alarm" at schema version 11. SQLiteOpenHelper calls onCreate for a
	 * new file and onUpgrade when the stored version is lower.
	 */
	public class DBliteHelper extends SQLiteOpenHelper {

		public DBliteHelper(Context context) {
			super(context, "alarm", null, Alarm.DATABASE_VERSION);

		}

		/**
		 * Builds the current schema in one go, so a fresh install gets every column that the
		 * upgrade steps add one by one, including picflag and napcontent.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			// 创建闹铃表
			String sql = "CREATE TABLE alarmtitle (_id INTEGER PRIMARY KEY,alarmtimes TEXT,switchflag TEXT,cancelflag TEXT,repeatmode Integer,alarmbegintime LONG,alarmfirsttime LONG,alarmsecondtime LONG,alarmthirdtime LONG,repeatdays Integer,raingpower Integer,isvirable Boolean,notice TEXT,switch Integer,nextremind LONG,nextremindtime LONG,raing Integer,delaytimes Integer,raingdata TEXT,raingpage Integer,weibosendcreate TEXT,weibosendraing Boolean,tencengsendcreate Boolean,tencentsendraing Boolean,msncontent TEXT,msncontentid TEXT,sendmsn Boolean,msnsendpeople TEXT,alarmtype Integer,colorflag Integer,firstdayflag Boolean,seconddayflag Boolean,thirddayflag Boolean,firstdayswitch Boolean,seconddayswitch Boolean,thirddayswitch Boolean,picflag Integer);";

			//创建延时表
			String timessql = "CREATE TABLE timestitle (_id INTEGER PRIMARY KEY,createtime TEXT,delaynum TEXT,delayid TEXT);";
			//创建小睡表
			String napsql = "CREATE TABLE naptitle (_id INTEGER PRIMARY KEY,naptime LONG,napvoices Integer,nappage Integer,napid Integer,napvirable Boolean,napdata TEXT,napminute Integer,napispause Boolean,napresiduetime LONG,colorflag Integer,napcontent TEXT);";
			//创建小睡表，提醒表，延时表
			db.execSQL(napsql);
			db.execSQL(sql);
			db.execSQL(timessql);

		}

		/**
		 * Each step is guarded by oldVersion < n and, apart from the version 2 step that rebuilds the
		 * full current schema and returns, none returns early, so every step above the
		 * stored version runs in ascending order. For example, from version 7 the steps for 8, 9,
		 * 10 and 11 all run. Order matters: the version 9 rebuild creates tables without picflag
		 * and napcontent, which the steps for 10 and 11 then add.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

			if (oldVersion < 2) 
			{
				//删除提醒表
				db.execSQL("drop table alarmtitle");
				//删除延时表
				db.execSQL("drop table timestitle");
				//创建小睡，提醒，延时三个表
				onCreate(db);
				return;
			}
			
			if (oldVersion < 3) {

				String napsql = "CREATE TABLE naptitle (_id INTEGER PRIMARY KEY,naptime TEXT,napvoices TEXT,nappage TEXT,napid TEXT,napvirable TEXT,napdata TEXT);";
				db.execSQL(napsql);
			}
			if(oldVersion <4 )
			{
				db.execSQL("ALTER TABLE alarmtitle ADD COLUMN weibosendcreate TEXT");
				db.execSQL("ALTER TABLE alarmtitle ADD COLUMN weibosendraing TEXT");
				db.execSQL("ALTER TABLE alarmtitle ADD COLUMN renrensendcreate TEXT");
				db.execSQL("ALTER TABLE alarmtitle ADD COLUMN renrensendraing TEXT");
				db.execSQL("ALTER TABLE alarmtitle ADD COLUMN facebooksendcreate TEXT");
				db.execSQL("ALTER TABLE alarmtitle ADD COLUMN facebooksendraing TEXT");
			}
			
			if(oldVersion <5 )
			{                               
				db.execSQL("ALTER TABLE alarmtitle ADD COLUMN tencengsendcreate TEXT");
				db.execSQL("ALTER TABLE alarmtitle ADD COLUMN tencentsendraing TEXT");
			}
			
			if(oldVersion <6 )
			{                               
				db.execSQL("ALTER TABLE alarmtitle ADD COLUMN ishavetitle TEXT");
			}
			
			if(oldVersion <7)
			{
				//需要为小睡表做添加字段操作
				db.execSQL("ALTER TABLE naptitle ADD COLUMN napminute TEXT");
				
			}
			
			if(oldVersion <8)
			{
				db.execSQL("ALTER TABLE alarmtitle ADD COLUMN msncontent TEXT");
				
				db.execSQL("ALTER TABLE alarmtitle ADD COLUMN msncontentid TEXT");
				
				db.execSQL("ALTER TABLE alarmtitle ADD COLUMN sendmsn TEXT");
				
				db.execSQL("ALTER TABLE alarmtitle ADD COLUMN msnsendpeople TEXT");
				
				
				//更新数据库
				ContentValues alarmcontentvalues = new ContentValues();
				alarmcontentvalues.put("msncontent", "");
				alarmcontentvalues.put("sendmsn", "0");
				alarmcontentvalues.put("msncontentid", "1");
				alarmcontentvalues.put("msncontentid", "xx");
				db.update("alarmtitle", alarmcontentvalues, null, null);
				
			}
			
			if(oldVersion <9)
			{
				
				// Reads the pre-version-9 alarm columns by their old names. Each name's position
				// here is the index updataalarmversion passes to cursor.getString, so this list
				// and those indexes must change together.
				String[] AlarmValues = new String[] { 
						"_id",
						"time",
						"week",
						"raingpower",
						"remindway",
						"notice",
						"nextremind", 
						"nextremindtime", 
						"switch", 
						"raing",
						"delaytimes",
						"raingdata", 
						"raingpage", 
						
						
						"weibosendcreate",
						"weibosendraing",
						"tencengsendcreate",
						"tencentsendraing",
						"msncontent",
						"msncontentid",
						"sendmsn",
						"msnsendpeople",
						
						
						};
				
				// Rows are read in ascending _id order and later re-inserted in that order.
				Cursor oldcursor = db.query(
						"alarmtitle",
						AlarmValues, null, null, null,
						null, "_id ASC");
				
				
				// The cursor is handed over and closed inside updataalarmversion, before
				// alarmtitle is dropped.
				updataalarmversion(db,oldcursor);
				updatanapversion(db);

			}
			
			if(oldVersion <10)
			{
				//增加图片标记
				db.execSQL("ALTER TABLE alarmtitle ADD COLUMN picflag Integer");
				
				//更新数据库
				ContentValues alarmcontentvalues = new ContentValues();
				// Existing rows get picflag 0, since ALTER TABLE leaves the new column NULL.
				alarmcontentvalues.put("picflag", 0);
				db.update("alarmtitle", alarmcontentvalues, null, null);
			}
			
			if(oldVersion <11)
			{
				//增加小睡的内容
				db.execSQL("ALTER TABLE naptitle ADD COLUMN napcontent TEXT");
				//更新数据库
				ContentValues alarmcontentvalues = new ContentValues();
				// Existing naps take the app's R.string.timer text as their content.
				alarmcontentvalues.put("napcontent", Alarmprovider.this.getContext().getString(R.string.timer));
				db.update("naptitle", alarmcontentvalues, null, null);
			}
			else
			{
				onCreate(db);
			}
			
		
		}
		////更新小睡版本
		public void updatanapversion(SQLiteDatabase db )
		{
			//读出数据
			String napsql = "CREATE TABLE naptitle (_id INTEGER PRIMARY KEY,naptime LONG,napvoices Integer,nappage Integer,napid Integer,napvirable Boolean,napdata TEXT,napminute Integer,napispause Boolean,napresiduetime LONG,colorflag Integer);";
			// Rebuilds naptitle with typed columns. Every old text row is read through this
			// projection and converted into ContentValues while the old table still exists; then
			// the cursor is closed, the table dropped and recreated from napsql, and the rows
			// inserted again. Each name's index here is what getString uses below, so nappage is 2
			// and napvoices is 3.
			String[] napvalues = new String[] { 
					"_id",
					"naptime",
					"nappage",
					"napvoices",
					"napid",
					"napvirable",
					"napdata",
					"napminute",
					};
			
			Cursor napcursor = db.query(
					"naptitle",
					napvalues, null, null, null,
					null, "_id ASC");
			
			// Old naptime text is expected in this pattern and becomes epoch milliseconds.
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			int numi = napcursor.getCount();
			if(numi >0 )
			{
				Date aDate = new Date();
				
				ContentValues[] napcontentvalues = new ContentValues[numi];
				for( int i = 0 ; i < numi ;i++)
				{
					napcursor.moveToPosition(i);
					napcontentvalues[i] = new ContentValues();
					
					try {
						// If the text does not parse, naptime is left out of this row's values and
						// stays NULL after re-insert.
						aDate = df.parse(napcursor.getString(1).toString());
						napcontentvalues[i].put(
								"naptime", aDate.getTime());
						} catch (Exception e) {

					}
					
					// Non-numeric text makes Integer.parseInt throw NumberFormatException, which
					// propagates out of onUpgrade.
					napcontentvalues[i].put(
							"napvoices", Integer.parseInt(napcursor.getString(3).toString()));
					napcontentvalues[i].put(
							"nappage", Integer.parseInt(napcursor.getString(2).toString()));
					napcontentvalues[i].put(
							"napid", Integer.parseInt(napcursor.getString(4).toString()));
					// Only the text "1" counts as vibration on.
					napcontentvalues[i].put(
							"napvirable", napcursor.getString(5).toString().equals("1"));
					napcontentvalues[i].put(
							"napdata", napcursor.getString(6).toString());
					if (!napcursor.isNull(7))
					napcontentvalues[i].put(
							"napminute", Integer.parseInt(napcursor.getString(7).toString()));
					napcontentvalues[i].put(
							"napispause", false);
					// Remaining time starts at the full nap length in milliseconds, so napminute 5
					// gives 5*60*1000 = 300000.
					if (!napcursor.isNull(7))
					napcontentvalues[i].put(
							"napresiduetime", Integer.parseInt(napcursor.getString(7).toString())*60L*1000L);
					napcontentvalues[i].put(
							"colorflag", 7);
					
					//取消所有定时器
					cancelnap(napcursor.getInt(0));
				}
				
				
				// The cursor reads from naptitle, so it is closed before that table is dropped.
				napcursor.close();
				db.execSQL("DROP TABLE  naptitle");
				db.execSQL(napsql);
				//将数据重新导入数据库
				for( int i = 0 ; i < numi ;i++)
				{
					db.insert("naptitle",  null, napcontentvalues[i]);
				}
				
			}
			else
			{
				napcursor.close();
				db.execSQL("DROP TABLE  naptitle");
				db.execSQL(napsql);
				
			}
			
		}
		
		
		/**
		 * 取消该小睡的所有定时开关
		 * @param id
		 */
		private void cancelnap(int id)
		{
			//取消第一个定时开关
			AlarmManager alarmManager = (AlarmManager) Alarmprovider.this.getContext().getSystemService(Context.ALARM_SERVICE);
		    Intent intent1 = new Intent(Alarmprovider.this.getContext(), AlarmReceiver.class);
		    intent1.setAction("com.zentarel.alarm.raingreceiver");
		    
		    
		    // The request code is the nap id plus 900, so nap 3 uses 903. Cancellation matches on
		    // that code together with the intent's component and action, so the same code is
		    // cancelled once with the receiver action and once without it.
		    PendingIntent alarmintent = PendingIntent.getBroadcast(Alarmprovider.this.getContext(), id+900, intent1, PendingIntent.FLAG_CANCEL_CURRENT);
		    alarmManager.cancel(alarmintent);

			
			Intent intent2 = new Intent(Alarmprovider.this.getContext(), AlarmReceiver.class);
			
			PendingIntent alarmintent2 = PendingIntent.getBroadcast(Alarmprovider.this.getContext(), id+900, intent2, PendingIntent.FLAG_CANCEL_CURRENT);
		    alarmManager.cancel(alarmintent2);
		}

		public void updataalarmtimesversion(SQLiteDatabase db ,Cursor cursor)
		{
			
		}
		
		
		
		///更新提醒数据库版本
		public void updataalarmversion(SQLiteDatabase db ,Cursor cursor)
		{
		  // Rebuilds alarmtitle from the pre-version-9 rows. Each row is converted to the new
		  // column layout and its old _id is passed to AlarmControl.cancelalarm. After the cursor
		  // is closed, the table is dropped, recreated from this statement and refilled.
		  String sql = "CREATE TABLE alarmtitle (_id INTEGER PRIMARY KEY,alarmtimes TEXT,switchflag TEXT,cancelflag TEXT,repeatmode Integer,alarmbegintime LONG,alarmfirsttime LONG,alarmsecondtime LONG,alarmthirdtime LONG,repeatdays Integer,raingpower Integer,isvirable Boolean,notice TEXT,switch Integer,nextremind LONG,nextremindtime LONG,raing Integer,delaytimes Integer,raingdata TEXT,raingpage Integer,weibosendcreate TEXT,weibosendraing Boolean,tencengsendcreate Boolean,tencentsendraing Boolean,msncontent TEXT,msncontentid TEXT,sendmsn Boolean,msnsendpeople TEXT,alarmtype Integer,colorflag Integer,firstdayflag Boolean,seconddayflag Boolean,thirddayflag Boolean,firstdayswitch Boolean,seconddayswitch Boolean,thirddayswitch Boolean);";
		    
		  
		  
		        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		        // The old alarm time column holds only hours and minutes.
		        SimpleDateFormat hmdf = new SimpleDateFormat("HH:mm");
				
		  
		  
		  
				AlarmControl alarmControl = new AlarmControl(Alarmprovider.this.getContext());
				
				
				int numi = cursor.getCount();
				Date aDate = new Date() ;
				
				if(numi >0 )
				{
				
					ContentValues[] alarmcontentvalues = new ContentValues[numi];
					for( int i = 0 ; i < numi ;i++)
					{
						cursor.moveToPosition(i);
						alarmcontentvalues[i] = new ContentValues();
						
						try {
							// If parsing fails, aDate keeps its last value: the current time for
							// the first row, or the date left by the previous row.
							aDate = hmdf.parse(cursor.getString(1).toString());
							
						} catch (Exception e) {

						}
						
						//设置时间
						Calendar timecalendar = Calendar.getInstance();
						timecalendar.setTime(aDate);
						
						//设置数据日期
						Calendar datecalendar = Calendar.getInstance();
						datecalendar.set(Calendar.HOUR_OF_DAY, timecalendar.get(Calendar.HOUR_OF_DAY));
						datecalendar.set(Calendar.MINUTE, timecalendar.get(Calendar.MINUTE));
						
						
						// The alarm time becomes milliseconds after midnight, so 07:30 gives
						// (7*3600+30*60)*1000 = 27000000. Repeating alarms overwrite this with a
						// list further down.
						alarmcontentvalues[i].put("alarmtimes", 
								((timecalendar.get(Calendar.HOUR_OF_DAY)*3600
								 +timecalendar.get(Calendar.MINUTE)*60)*1000)+"");
			
						
						alarmcontentvalues[i].put("raingpower", Integer.parseInt(cursor.getString(3).toString()));

						
						
						
						int mode = Integer.parseInt(cursor.getString(4).toString());
						boolean isvrable = false;
					
						// Old remind modes 1 and 3 turn vibration on; any other mode stores false.
						if(mode == 3 || mode == 1)
						{
							isvrable = true;
						}
						alarmcontentvalues[i].put("isvirable", isvrable);
					
						alarmcontentvalues[i].put("notice", cursor.getString(5).toString());
						
						
						// The old value in minutes becomes milliseconds, so 10 gives 600000.
						alarmcontentvalues[i].put("nextremind", Long.parseLong(cursor.getString(6).toString())*60000);
						
					

						alarmcontentvalues[i].put("switch", cursor.getString(8).toString().equals("1"));
						
					
						alarmcontentvalues[i].put("raing", Integer.parseInt(cursor.getString(9).toString()));

						alarmcontentvalues[i].put("delaytimes", Integer.parseInt(cursor.getString(10).toString()));

						
					
						alarmcontentvalues[i].put("raingdata", cursor.getString(11).toString());
						
						// The page index shifts up by one, so old page 0 becomes 1.
						alarmcontentvalues[i].put("raingpage", Integer.parseInt(cursor.getString(12).toString())+1);
						
						
						
						alarmcontentvalues[i].put("weibosendcreate", false);
						alarmcontentvalues[i].put("weibosendraing", false);
						alarmcontentvalues[i].put("tencengsendcreate", false);
						alarmcontentvalues[i].put("tencentsendraing", false);
						
						
						alarmcontentvalues[i].put("msncontent", "");
						alarmcontentvalues[i].put("msncontentid", "");
						alarmcontentvalues[i].put("sendmsn", false);
						alarmcontentvalues[i].put("msnsendpeople", "");
						String time = ((timecalendar.get(Calendar.HOUR_OF_DAY)*3600
								 +timecalendar.get(Calendar.MINUTE)*60)*1000)+"";
					
						//拼接闹铃时间与开关状态
						if(!cursor.getString(2).equals("0000000"))
						{
							char[] weeks = cursor.getString(2).toCharArray();
							String flag = "";
							for(int j =0 ;j<7 ;j++)
							{
								if(j == 0)
								{flag =flag+weeks[0];}
								else
								{flag =flag+","+weeks[j];}
							}
							//拼接时间
							String times = time+","+time+","+time+","
							+time+","+time+","+time+","+time;
							
							alarmcontentvalues[i].put("alarmtimes", times);
							alarmcontentvalues[i].put("repeatdays", 7);
							alarmcontentvalues[i].put("repeatmode", 1);
							//拼接开关状态
							alarmcontentvalues[i].put("switchflag", flag);
							alarmcontentvalues[i].put("cancelflag", flag);
						}
						else
						{
							alarmcontentvalues[i].put("repeatmode",0);
							alarmcontentvalues[i].put("switchflag","1");
							alarmcontentvalues[i].put("cancelflag", "1");
							alarmcontentvalues[i].put("repeatdays", 1);
							alarmcontentvalues[i].put("repeatmode", 0);
							
							
						}
						//获取开始时间
						datecalendar.set(Calendar.HOUR_OF_DAY,0);
						datecalendar.set(Calendar.MINUTE, 0);
						datecalendar.set(Calendar.SECOND,0);
						datecalendar.set(Calendar.MILLISECOND, 0);
						// DAY_OF_WEEK runs from Sunday 1 to Saturday 7, so (d+5)%7 counts days
						// since Monday: Monday 0, Wednesday 2, Sunday 6. Stepping back that many
						// days from today's midnight stores the start of the current Monday-based
						// week. A date below 1 rolls into the previous month because Calendar is
						// lenient.
						int day = (datecalendar.get(Calendar.DAY_OF_WEEK)+5)%7;
						datecalendar.set(Calendar.DATE,datecalendar.get(Calendar.DAY_OF_MONTH)-day);
						alarmcontentvalues[i].put("alarmbegintime", datecalendar.getTimeInMillis());
						alarmcontentvalues[i].put("alarmtype", 1);
						// The color follows the old id, so id 13 gives 13 % 8 = 5.
						alarmcontentvalues[i].put("colorflag", Integer.parseInt(cursor.getString(0).toString())%8);
						
						//读取下次提醒时间
						try {
							// The old next-remind text lacks seconds, so ":00" is appended to fit
							// the pattern. If parsing fails, aDate keeps the alarm time parsed
							// above.
							aDate = df.parse(cursor.getString(7).toString()+":00");
						} catch (Exception e) {
							e.printStackTrace();
						}
						//取消原来定时响铃
						alarmControl.cancelalarm(cursor.getInt(0));
						// Stored as a string of epoch milliseconds. The cancelalarm call before it
						// gets the old _id, because ids change when rows are re-inserted.
						alarmcontentvalues[i].put("nextremindtime", String.valueOf(aDate.getTime()));
						
					}
					
					// Closed before the drop because it reads from alarmtitle.
					cursor.close();
					db.execSQL("DROP TABLE  alarmtitle");
				    db.execSQL(sql);
					for( int i = 0 ; i < numi ;i++)
					{
						// Rows are inserted without _id, so SQLite numbers them afresh in the new
						// table.
						db.insert("alarmtitle", null, alarmcontentvalues[i]);
					}
					
					
					
					
					
				}
				else
				{
					//将创建闹铃表
					cursor.close();
				    // With no rows, only the schema is rebuilt.
				    db.execSQL("DROP TABLE  alarmtitle");
				    db.execSQL(sql);

				}
			
		}
		/**
		 * Removes the whole "alarm" database file through the given Context, not only its tables.
		 */
		public boolean deleteDatabase(Context context) {
			return context.deleteDatabase("alarm");
		}

	}

	static {

		// Patterns ending in /# match one numeric segment, so alarms/12 gives ALARM_ITEM_TYPE
		// while plain alarms gives ALARM_TYPE. All patterns share the authority
		// com.zentarel.alarm.alarmprovider.
		aUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

		// 添加一个Uri路径匹配规则 闹铃表的分别匹配规则
		aUriMatcher.addURI("com.zentarel.alarm.alarmprovider", "alarms/#", ALARM_ITEM_TYPE);
		aUriMatcher.addURI("com.zentarel.alarm.alarmprovider", "alarms", ALARM_TYPE);
		// 路径的匹配规则
		aUriMatcher.addURI("com.zentarel.alarm.alarmprovider", "times/#", TIMES_ITEM_TYPE);
		aUriMatcher.addURI("com.zentarel.alarm.alarmprovider", "times", TIMES_TYPE);
		// 小睡表的路径匹配规则
		aUriMatcher.addURI("com.zentarel.alarm.alarmprovider", "naps/#", NAP_ALARM_ITEM_TYPE);
		aUriMatcher.addURI("com.zentarel.alarm.alarmprovider", "naps", NAP_ALARM_TYPE);

	}

}
