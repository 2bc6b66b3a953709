package pe.kr.junyoung.alarm.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Calendar;

public class AlarmDatabaseAdapter {
	public static final String TAG = AlarmDatabaseAdapter.class.getName();
	public static final String ACTION_CHANGE_DB = AlarmDatabaseAdapter.class.toString(); 
	
	// 기본 데이터베이스 이름 
	protected static final String DB_NAME = "alarm.db";
	// 데이터베이스 버젼 
	protected static final int DB_VERSION = 1;
	protected Context context;
	// 데이터베이스 어뎁터 
	protected SQLiteOpenHelper dbHelper;
	// 데이터베이스 
	protected SQLiteDatabase db;
	protected boolean isOpen;
	
	// 알람 테이블 
	
	private static final String TABLE_NAME_ALARM = "tb_alarm";
	public static final String ATTR__ID = "_id";
	public static final String ATTR_STATUS = "status";	
	public static final String ATTR_ALARMTIME = "alarmTime";	
	public static final String ATTR_NEXTALARMTIME = "nextAlarmTime";	
	public static final String ATTR_REPEATTYPE = "repeatType";	
	public static final String ATTR_REPEATDATEVALUE = "repeatDateValue";	
	public static final String ATTR_REPEATHOURVALUE = "repeatHourValue";	
	public static final String ATTR_REPEATWEEKVALUE = "repeatWeekValue";	
	public static final String ATTR_REPEATMONTHVALUE = "repeatMonthValue";	
	public static final String ATTR_ISEXCEPTHOLIDAY = "isExceptHoliday";	
	public static final String ATTR_HOLLIDAY_CODE = "hollidayCode";	
	public static final String ATTR_ALARMMETHODTYPE = "alarmMethodType";	
	public static final String ATTR_SOUNDVOLUME = "soundVolume";	
	public static final String ATTR_SOUNDID = "soundId";	
	public static final String ATTR_ISSNOOZE = "isSnooze";	
	public static final String ATTR_NUMBEROFDATE = "numberOfDate";	
	public static final String ATTR_NUMBEOFSNOOZE = "numbeOfSnooze";	
	public static final String ATTR_GAPOFSNOOZE = "gapOfSnooze";	
	public static final String ATTR_MEMO = "memo";	
	
	// 카운트다운 테이블 
	private static final String TABLE_NAME_COUNTDOWN = "tb_countdown";
	public static final String ATTR_COUNTDOWNDATE = "countdownDate";	
	
	// 알람 열외 정보 
	private static final String TABLE_NAME_EXCEPT_ALARM_DATE = "tb_except_alarm_date";
	public static final String ATTR_EXCEPT_DATE = "except_date";
	
	public AlarmDatabaseAdapter(Context context) { 
		this.context = context;
		this.isOpen = false;
		init();
	}

	protected void init() { 
		dbHelper = new DBHelper(this.context, DB_NAME, null, DB_VERSION);
	}
	
	/**
	 * A database opened for reading only will make the insert, update and delete methods fail.
	 * Every query method requires open to have been called first.
	 */
	public void open(boolean isWritable) throws SQLException {
		if(isWritable) { 
			db = dbHelper.getWritableDatabase();	
		} else { 
			db = dbHelper.getReadableDatabase();
		}
		this.isOpen = true;
		
	}
	
	/**
	 * db is null if open was never called or failed, so close stays usable from the finally
	 * blocks.
	 */
	public void close(){ 
		this.isOpen = false;
		if(this.db != null)
			this.db.close();
	}
	
	/**
	 * _id is never put, so an insert gets a fresh autoincrement key and an update never rewrites
	 * the key. Booleans are stored as 1 or 0.
	 */
	private static void setAlarm(ContentValues values, AlarmData data){ 
		values.put(ATTR_STATUS, data.getStatus());
		values.put(ATTR_ALARMTIME, data.getAlarmTime());
		values.put(ATTR_NEXTALARMTIME, data.getNextAlarmTime());
		values.put(ATTR_REPEATTYPE, data.getRepeatType());
		values.put(ATTR_REPEATDATEVALUE, data.getRepeatDateValue());
		// The repeatHourValue column holds the value from getRepeatTimeValue. The reader below
		// maps it back to repeatTimeValue.
		values.put(ATTR_REPEATHOURVALUE, data.getRepeatTimeValue());
		values.put(ATTR_REPEATWEEKVALUE, data.getRepeatWeekValue());
		values.put(ATTR_REPEATMONTHVALUE, data.getRepeatMonthValue());
		values.put(ATTR_ISEXCEPTHOLIDAY, (data.isExceptHoliday()? 1 : 0));
		values.put(ATTR_HOLLIDAY_CODE, data.getHollidayCode());
		values.put(ATTR_ALARMMETHODTYPE, data.getAlarmMethodType());
		values.put(ATTR_SOUNDVOLUME, data.getSoundVolume());
		values.put(ATTR_SOUNDID, data.getSoundId());
		values.put(ATTR_ISSNOOZE, (data.isSnooze()? 1 : 0));
		values.put(ATTR_NUMBEOFSNOOZE, data.getNumbeOfSnooze());
		values.put(ATTR_GAPOFSNOOZE, data.getGapOfSnooze());
		values.put(ATTR_MEMO, data.getMemo());	
	}
	
	/**
	 * Columns are looked up by name, so the cursor must project every column read here. Only a
	 * stored 1 reads back as true for the two flags.
	 */
	public static void setAlarm(Cursor c, AlarmData data){ 
		data._id = c.getLong(c.getColumnIndex(ATTR__ID));
		data.status = c.getInt(c.getColumnIndex(ATTR_STATUS));
		data.alarmTime = c.getLong(c.getColumnIndex(ATTR_ALARMTIME));
		data.nextAlarmTime = c.getLong(c.getColumnIndex(ATTR_NEXTALARMTIME));
		data.repeatType = c.getInt(c.getColumnIndex(ATTR_REPEATTYPE));
		data.repeatDateValue = c.getInt(c.getColumnIndex(ATTR_REPEATDATEVALUE));
		data.repeatTimeValue = c.getInt(c.getColumnIndex(ATTR_REPEATHOURVALUE));
		data.repeatWeekValue = c.getString(c.getColumnIndex(ATTR_REPEATWEEKVALUE));
		data.repeatMonthValue = c.getString(c.getColumnIndex(ATTR_REPEATMONTHVALUE));
		data.isExceptHoliday = (c.getInt(c.getColumnIndex(ATTR_ISEXCEPTHOLIDAY)) == 1);
		data.hollidayCode = c.getString(c.getColumnIndex(ATTR_HOLLIDAY_CODE));
		data.alarmMethodType = c.getInt(c.getColumnIndex(ATTR_ALARMMETHODTYPE));
		data.soundVolume = c.getInt(c.getColumnIndex(ATTR_SOUNDVOLUME));
		data.soundId = c.getLong(c.getColumnIndex(ATTR_SOUNDID));
		data.isSnooze = (c.getInt(c.getColumnIndex(ATTR_ISSNOOZE)) == 1);
		data.numbeOfSnooze = c.getInt(c.getColumnIndex(ATTR_NUMBEOFSNOOZE));
		data.gapOfSnooze = c.getInt(c.getColumnIndex(ATTR_GAPOFSNOOZE));
		data.memo = c.getString(c.getColumnIndex(ATTR_MEMO));
		
	}
	
	public void getAlarms(ArrayList<AlarmData> alarmList, String query, String order){ 
		// _id desc is always appended as the final sort key, so rows that tie on the caller's
		// order come newest first. Both query and order are raw SQL fragments placed straight into
		// the statement.
		String defaultOrder = ATTR__ID + " desc";
		if(order != null) { 
			order = order + ", " + defaultOrder;
		} else { 
			order = defaultOrder;
		}
		Cursor c =  this.db.query(TABLE_NAME_ALARM, 
				new String[]{
				ATTR__ID, 
				ATTR_STATUS, 
				ATTR_ALARMTIME,
				ATTR_NEXTALARMTIME,
				ATTR_REPEATTYPE,
				ATTR_REPEATDATEVALUE,
				ATTR_REPEATHOURVALUE,
				ATTR_REPEATWEEKVALUE,
				ATTR_REPEATMONTHVALUE,
				ATTR_ISEXCEPTHOLIDAY,
				ATTR_HOLLIDAY_CODE, 
				ATTR_ALARMMETHODTYPE,
				ATTR_SOUNDVOLUME,
				ATTR_SOUNDID,
				ATTR_ISSNOOZE,
				ATTR_NUMBEOFSNOOZE,
				ATTR_GAPOFSNOOZE,
				ATTR_MEMO
						
		}, query, null, null, null, order);
		try {
			while(c.moveToNext()) { 
				AlarmData alarm = new AlarmData(c); 
				alarmList.add(alarm);
			}	
		} catch(Exception ex) { 
			ex.printStackTrace();
		} finally { 
			try { 
				c.close();
			} catch(Exception ex) { } 
		}
	}
	
	
	/**
	 * The caller owns the returned cursor and must close it. The adapter must still be open while
	 * the cursor is read.
	 */
	public Cursor getAlarms(){ 
		String order = "";
		order += ATTR__ID + " desc";
		Cursor c =  this.db.query(TABLE_NAME_ALARM, 
				new String[]{
				ATTR__ID, 
				ATTR_STATUS, 
				ATTR_ALARMTIME,
				ATTR_NEXTALARMTIME,
				ATTR_REPEATTYPE,
				ATTR_REPEATDATEVALUE,
				ATTR_REPEATHOURVALUE,
				ATTR_REPEATWEEKVALUE,
				ATTR_REPEATMONTHVALUE,
				ATTR_ISEXCEPTHOLIDAY,
				ATTR_HOLLIDAY_CODE, 
				ATTR_ALARMMETHODTYPE,
				ATTR_SOUNDVOLUME,
				ATTR_SOUNDID,
				ATTR_ISSNOOZE,
				ATTR_NUMBEOFSNOOZE,
				ATTR_GAPOFSNOOZE,
				ATTR_MEMO
						
		}, null, null, null, null, order);
		return c;
	}

	
	
	public AlarmData getAlarm(long alarmId){ 
		AlarmData data = null;
		String query = "";
		query += ATTR__ID + "=" +alarmId;
		Cursor c =  this.db.query(TABLE_NAME_ALARM, 
				new String[]{
				ATTR__ID, 
				ATTR_STATUS, 
				ATTR_ALARMTIME,
				ATTR_NEXTALARMTIME,
				ATTR_REPEATTYPE,
				ATTR_REPEATDATEVALUE,
				ATTR_REPEATHOURVALUE,
				ATTR_REPEATWEEKVALUE,
				ATTR_REPEATMONTHVALUE,
				ATTR_ISEXCEPTHOLIDAY,
				ATTR_HOLLIDAY_CODE, 
				ATTR_ALARMMETHODTYPE,
				ATTR_SOUNDVOLUME,
				ATTR_SOUNDID,
				ATTR_ISSNOOZE,
				ATTR_NUMBEOFSNOOZE,
				ATTR_GAPOFSNOOZE,
				ATTR_MEMO
						
		}, query, null, null, null, null);
		try {
			// The method returns null when no alarm has this id.
			if(c.moveToNext()) { 
				 data = new AlarmData(c); 
			}	
		} catch(Exception ex) { 
			ex.printStackTrace();
		} finally { 
			try { 
				c.close();
			} catch(Exception ex) { } 
		}
		return data;
	}
	
	
	public boolean insertAlarm(AlarmData data){ 
		ContentValues values = new ContentValues();
		
		setAlarm(values, data);
		long rowId = this.db.insert(TABLE_NAME_ALARM, null, values);
		if(rowId == -1) { 
			return false;
		} else { 
			// _id is declared INTEGER PRIMARY KEY, so in SQLite it is the rowid itself. This
			// lookup by rowid returns the same number that insert returned, and it is stored back
			// into data.
			data.set_id(getAlarmIdWithRowID(rowId));
			// Listeners learn of changes only through this broadcast. Receivers must register for
			// this exact ACTION_CHANGE_DB string, which is the class's toString().
			this.context.sendBroadcast(new Intent(ACTION_CHANGE_DB));
			return true;		
		}		
	}
	
	/**
	 * This writes every column from data, not only the next alarm time, and sends the
	 * ACTION_CHANGE_DB broadcast, as updateAlarm does.
	 */
	public void updateAlarmNextTime(AlarmData data) { 
		ContentValues values = new ContentValues();
		setAlarm(values, data);
		long res = this.db.update(TABLE_NAME_ALARM, values, ATTR__ID + "=" + data.get_id() + " ", null);
		// update gives the number of rows changed, 0 when the id is gone.
		if(res > 0) { 
			this.context.sendBroadcast(new Intent(ACTION_CHANGE_DB));
		}
	}
	
	public void updateAlarm(AlarmData data) { 		
		ContentValues values = new ContentValues();
		setAlarm(values, data);
		long res = this.db.update(TABLE_NAME_ALARM, values, ATTR__ID + "=" + data.get_id() + " ", null);
		// update gives the number of rows changed, 0 when the id is gone.
		if(res > 0) { 
			this.context.sendBroadcast(new Intent(ACTION_CHANGE_DB));
		}
		
	}
	
	public void updateAlarmStatus(long id, int status) { 
		ContentValues values = new ContentValues();
		values.put(ATTR_STATUS, status);
		long res = this.db.update(TABLE_NAME_ALARM, values, ATTR__ID + "=" + id + " ", null);
		if(res > 0) {
			this.context.sendBroadcast(new Intent(ACTION_CHANGE_DB));
		}
	}
	
	public long getAlarmIdWithRowID(long rowid) { 
		Cursor c = this.db.query(TABLE_NAME_ALARM, new String[]{ATTR__ID, }, "rowid =" + rowid + " ", null, null, null, null);	
		long id = -1;
		try {
			if(c.moveToFirst()) { 
				 id =  c.getLong(c.getColumnIndex(ATTR__ID)); 						 
			}	 
		} catch(Exception ex) { 
			ex.printStackTrace();
		} finally { 
			try { 
				c.close();
			} catch(Exception ex) { } 
		}
		return id;
	}
	

	
	public long getNextAlarmTime(){ 
		// 다음시간
		long nextTime = -1;
		Calendar now = Calendar.getInstance();
		// Pushing "now" 100 ms ahead with a strict > leaves out an alarm due at this instant, so
		// the one that just fired is not picked again as the next one.
		now.add(Calendar.MILLISECOND, 100);
		
		String query = "";
		query += ATTR_STATUS + "=" + "1 ";
		query += " and ";
		query += ATTR_NEXTALARMTIME + " > " + now.getTimeInMillis();
		Cursor c =  this.db.query(TABLE_NAME_ALARM, 
				new String[]{
				ATTR__ID, 
				ATTR_STATUS, 
				ATTR_ALARMTIME,
				ATTR_NEXTALARMTIME,
				ATTR_REPEATTYPE,
				ATTR_REPEATDATEVALUE,
				ATTR_REPEATHOURVALUE,
				ATTR_REPEATWEEKVALUE,
				ATTR_REPEATMONTHVALUE,
				ATTR_ISEXCEPTHOLIDAY,
				ATTR_HOLLIDAY_CODE, 
				ATTR_ALARMMETHODTYPE,
				ATTR_SOUNDVOLUME,
				ATTR_SOUNDID,
				ATTR_ISSNOOZE,
				ATTR_NUMBEOFSNOOZE,
				ATTR_GAPOFSNOOZE,
				ATTR_MEMO
						
		}, query, null, null, null, ATTR_NEXTALARMTIME + " asc ", "1");
		try {
			if(c.moveToNext()) { 
				nextTime = c.getLong(c.getColumnIndex(ATTR_NEXTALARMTIME));			
			}	
		} catch(Exception ex) { 
			ex.printStackTrace();
		} finally { 
			try { 
				c.close();
			} catch(Exception ex) { } 
		}
		return nextTime;
	}
	
	public void removeAlarm(long alarmId){ 
		int res = this.db.delete(TABLE_NAME_ALARM, ATTR__ID + "=" + alarmId + " ", null);
		if(res > 0) { 
			this.context.sendBroadcast(new Intent(ACTION_CHANGE_DB));
		}
	}
	

	
	// 열외처리 
	public boolean insertExceptAlarmDate(int exceptDate) { 
		// The update is used only to test whether the date exists: it writes the same value back
		// and reports true only if a row matched. Inserting only when nothing matched keeps one
		// row per date. The method returns true both when the date was already there and when the
		// insert succeeded.
		if(updateExceptAlarmDate(exceptDate) == false) { 
			ContentValues values = new ContentValues();			
			values.put(ATTR_EXCEPT_DATE, exceptDate);					
			long rowId = this.db.insert(TABLE_NAME_EXCEPT_ALARM_DATE, null, values);
			if(rowId == -1) { 
				return false;
			} else { 
				return true;		
			}		
		}
		return true;
		
	}
	
	
	public boolean updateExceptAlarmDate(int exceptDate) { 
			ContentValues values = new ContentValues();			
			values.put(ATTR_EXCEPT_DATE, exceptDate);					
			long rowId = this.db.update(TABLE_NAME_EXCEPT_ALARM_DATE, values, ATTR_EXCEPT_DATE + "=" + exceptDate + " ", null);
			if(rowId > 0) { 
				return true;
			} else { 
				return false;
			}			
	}
	
	public int[] getExceptAlarmDateList(int curTimeToExceptDate) { 
		int [] dates = null;
		Cursor c =  this.db.query(TABLE_NAME_EXCEPT_ALARM_DATE, 
				new String[]{
				ATTR__ID, 
				ATTR_EXCEPT_DATE, 							
		}, ATTR_EXCEPT_DATE + ">=" + curTimeToExceptDate, null, null, null, ATTR_EXCEPT_DATE +" asc" );
		try {
			int i = 0;
			// The array is sized from the row count, so no matching dates gives a zero-length
			// array, not null. Dates come back ascending and include curTimeToExceptDate itself.
			dates =  new int[c.getCount()];
			while(c.moveToNext()) { 
				dates[i++] = c.getInt(c.getColumnIndex(ATTR_EXCEPT_DATE));
			}	
		} catch(Exception ex) { 
			ex.printStackTrace();
		} finally { 
			try { 
				c.close();
			} catch(Exception ex) { } 
		}		
		return dates;
	}
	
	
	/**
	 * The result is exceptDay itself when that date is stored, or -1 when it is not.
	 */
	public int getExceptAlarmDate(int exceptDay) { 
		int exceptDate = -1;
		Cursor c =  this.db.query(TABLE_NAME_EXCEPT_ALARM_DATE, 
				new String[]{
				ATTR__ID, 
				ATTR_EXCEPT_DATE, 							
		}, ATTR_EXCEPT_DATE + "=" + exceptDay, null, null, null, ATTR_EXCEPT_DATE +" asc" );
		try {
			if(c.moveToNext()) { 
				exceptDate = c.getInt(c.getColumnIndex(ATTR_EXCEPT_DATE));
			}	
		} catch(Exception ex) { 
			ex.printStackTrace();
		} finally { 
			try { 
				c.close();
			} catch(Exception ex) { } 
		}		
		return exceptDate;
	}	
	
	public void removeExceptAlarmDate(int exceptDate) { 
		this.db.delete(TABLE_NAME_EXCEPT_ALARM_DATE, ATTR_EXCEPT_DATE + "=" + exceptDate + " ", null);	
	}
	
	
	
	/**
	 * Each static helper opens its own adapter and closes it in finally. Exceptions are printed
	 * and swallowed, so callers see only the default result (null, -1, false or nothing).
	 */
	public static AlarmData getAlarm(Context context, long alarmId){ 
		AlarmData data = null;
		AlarmDatabaseAdapter adapter = new AlarmDatabaseAdapter(context);
		try { 
			adapter.open(true);
			data = adapter.getAlarm(alarmId);		
		} catch(Exception ex) { 
			ex.printStackTrace();
		} finally { 
			try { 
				adapter.close();
			} catch(Exception ex) { } 
		}
		return data;
	}
	
	public static void getAlarms(Context context, ArrayList<AlarmData> alarmList, String order){ 
		AlarmDatabaseAdapter adapter = new AlarmDatabaseAdapter(context);
		try { 
			adapter.open(true);
			adapter.getAlarms(alarmList, null, order);
		} catch(Exception ex) { 
			ex.printStackTrace();
		} finally { 
			try { 
				adapter.close();
			} catch(Exception ex) { } 
		}
		
	}
	
	public static void getAvailableAlarms(Context context, ArrayList<AlarmData> alarmList, String order){ 
		AlarmDatabaseAdapter adapter = new AlarmDatabaseAdapter(context);
		try { 
			adapter.open(true);
			adapter.getAlarms(alarmList, ATTR_STATUS + "=1", order);			
		} catch(Exception ex) { 
			ex.printStackTrace();
		} finally { 
			try { 
				adapter.close();
			} catch(Exception ex) { } 
		}		
	}
	
	
	public static boolean insertAlarm(Context context, AlarmData data){ 
		AlarmDatabaseAdapter adapter = new AlarmDatabaseAdapter(context);
		boolean res = false;
		try { 
			adapter.open(true);
			res =  adapter.insertAlarm(data);
		} catch(Exception ex) { 
			ex.printStackTrace();
		} finally { 
			try { 
				adapter.close();
			} catch(Exception ex) { } 
		}
		return res;
	}
	
	public static void updateAlarm(Context context, AlarmData data){ 
		AlarmDatabaseAdapter adapter = new AlarmDatabaseAdapter(context);
		try { 
			adapter.open(true);
			adapter.updateAlarm(data);
					
		} catch(Exception ex) { 
			ex.printStackTrace();
		} finally { 
			try { 
				adapter.close();
			} catch(Exception ex) { } 
		}
		
	}
	
	public static void updateAlarmNextTime(Context context, AlarmData data){ 
		AlarmDatabaseAdapter adapter = new AlarmDatabaseAdapter(context);
		try { 
			adapter.open(true);
			adapter.updateAlarmNextTime(data);				
		} catch(Exception ex) { 
			ex.printStackTrace();
		} finally { 
			try { 
				adapter.close();
			} catch(Exception ex) { } 
		}
	}
	
	public static void updateAlarmStatus(Context context, long alarmId, int status){ 
		AlarmDatabaseAdapter adapter = new AlarmDatabaseAdapter(context);
		try { 
			adapter.open(true);
			adapter.updateAlarmStatus(alarmId, status);
					
		} catch(Exception ex) { 
			ex.printStackTrace();
		} finally { 
			try { 
				adapter.close();
			} catch(Exception ex) { } 
		}
		
	}
	
	
	/**
	 * The result is true whenever no exception is thrown, even if no row had this id.
	 */
	public static boolean deleteAlarm(Context context, long alarmId){ 
		AlarmDatabaseAdapter adapter = new AlarmDatabaseAdapter(context);
		boolean res = false;
		try { 
			adapter.open(true);
			adapter.removeAlarm(alarmId);
			res = true;		
		} catch(Exception ex) { 
			ex.printStackTrace();
		} finally { 
			try { 
				adapter.close();
			} catch(Exception ex) { } 
		}
		return res;
	}
	
	public static long getNextAlarmTime(Context context) { 
		long time = -1;
		AlarmDatabaseAdapter adapter = new AlarmDatabaseAdapter(context);
		try { 
			adapter.open(true);
			time = adapter.getNextAlarmTime();
		} catch(Exception ex) { 
			ex.printStackTrace();
		} finally { 
			try { 
				adapter.close();
			} catch(Exception ex) { } 
		}
		return time;
		
	}
	
	public static boolean insertExceptAlarmDate(Context context, int exceptDate) { 
		boolean result = false;
		AlarmDatabaseAdapter adapter = new AlarmDatabaseAdapter(context);
		try { 
			adapter.open(true);
			result = adapter.insertExceptAlarmDate(exceptDate);
		} catch(Exception ex) { 
			ex.printStackTrace();
		} finally { 
			try { 
				adapter.close();
			} catch(Exception ex) { } 
		}
		return result;
	}
	
	public static void removeExceptAlarmDate(Context context, int exceptDate) { 		
		AlarmDatabaseAdapter adapter = new AlarmDatabaseAdapter(context);
		try { 
			adapter.open(true);
			adapter.removeExceptAlarmDate(exceptDate);
		} catch(Exception ex) { 
			ex.printStackTrace();
		} finally { 
			try { 
				adapter.close();
			} catch(Exception ex) { } 
		}		
	}
	
	public static int[] getExceptAlarmDateList(Context context, int currentTimeToExceptday) { 
		int[] exceptDays = null;
		AlarmDatabaseAdapter adapter = new AlarmDatabaseAdapter(context);
		try { 
			adapter.open(true);
			exceptDays = adapter.getExceptAlarmDateList(currentTimeToExceptday);
		} catch(Exception ex) { 
			ex.printStackTrace();
		} finally { 
			try { 
				adapter.close();
			} catch(Exception ex) { } 
		}
		return exceptDays;
	}
	
	
	public static int getExceptAlarmDate(Context context, int targetTimeToExceptDay) { 
		int exptDay = -1;
		AlarmDatabaseAdapter adapter = new AlarmDatabaseAdapter(context);
		try { 
			adapter.open(true);
			exptDay = adapter.getExceptAlarmDate(targetTimeToExceptDay);
		} catch(Exception ex) { 
			ex.printStackTrace();
		} finally { 
			try { 
				adapter.close();
			} catch(Exception ex) { } 
		}
		return exptDay;
	}
	
	
	
	public static int timeToExceptDate(long milliSecond) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(milliSecond);
		return timeToExceptDate(c);	
	}
	
	/**
	 * Calendar.MONTH is zero-based, so the middle two digits run 00 to 11, not 01 to 12. Example:
	 * YEAR Y, MONTH 11, DAY_OF_MONTH 31 gives Y*10000 + 1131. Values still sort in date order, so
	 * the >= and asc queries on except_date work, but only against values built by this same
	 * formula.
	 */
	public static int timeToExceptDate(Calendar c) {
		return (c.get(Calendar.YEAR) * 100 + c.get(Calendar.MONTH)) * 100 + c.get(Calendar.DAY_OF_MONTH);	
	}
	
	public static boolean isEqualExcept(int exceptDate, Calendar c) { 
		return timeToExceptDate(c) == exceptDate;
	}	
	
	/**
	 * This is an inner, non-static class, so each helper holds a reference to the adapter that
	 * created it.
	 */
	class DBHelper extends SQLiteOpenHelper {

		public DBHelper(Context context, String dbName, SQLiteDatabase.CursorFactory cursorFactory, int dbVersion) {
			super(context, dbName, cursorFactory, dbVersion);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("create table " + TABLE_NAME_ALARM + " ("
					+ ATTR__ID + " integer PRIMARY KEY AUTOINCREMENT NOT NULL , "
					+ ATTR_STATUS + " integer , " 
					+ ATTR_ALARMTIME + " integer , "					
					+ ATTR_NEXTALARMTIME + " integer , " 
					+ ATTR_REPEATTYPE + " integer, " 
					+ ATTR_REPEATDATEVALUE + " integer, "
					+ ATTR_REPEATHOURVALUE + " integer, "
					+ ATTR_REPEATWEEKVALUE + " text, "
					+ ATTR_REPEATMONTHVALUE + " text, "
					+ ATTR_ISEXCEPTHOLIDAY  +" integer, "
					+ ATTR_HOLLIDAY_CODE + " text, " 
					+ ATTR_ALARMMETHODTYPE + " integer, "
					+ ATTR_SOUNDVOLUME + " integer, "
					+ ATTR_SOUNDID + " integer, " 
					+ ATTR_ISSNOOZE + " integer, "
					+ ATTR_NUMBEOFSNOOZE + " integer, "
					+ ATTR_GAPOFSNOOZE + " integer, " 
					+ ATTR_MEMO + " text  ) ");

			
			db.execSQL("create table " + TABLE_NAME_COUNTDOWN + " ("
					+ ATTR__ID + " integer PRIMARY KEY AUTOINCREMENT NOT NULL , "
					+ ATTR_STATUS + " integer , " 
					+ ATTR_COUNTDOWNDATE + " integer , "									
					+ ATTR_NUMBEROFDATE + " integer, "					 					 
					+ ATTR_MEMO + " text  ) ");
			
			db.execSQL("create table " + TABLE_NAME_EXCEPT_ALARM_DATE + " ("
					+ ATTR__ID + " integer PRIMARY KEY AUTOINCREMENT NOT NULL , "
					+ ATTR_EXCEPT_DATE + " integer "
					+ ") ");			
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// The upgrade path keeps no data: all three tables are dropped and then rebuilt by
			// onCreate with the current schema.
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_ALARM);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_COUNTDOWN);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_EXCEPT_ALARM_DATE);
			
			onCreate(db);
		}
	}

}
