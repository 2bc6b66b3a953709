/*
 * Recomputes and re-registers every available alarm with AlarmManager. Each start command raises a
 * counter and runs one worker thread that loads the alarms, attaches the current year's holiday
 * data, recalculates each next time, saves it and schedules it. When a worker ends, it posts a
 * delayed message to the main-thread handler. The handler lowers the counter and stops the service
 * only once every started run has ended.
 */
package pe.kr.junyoung.alarm;

import android.app.AlarmManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import pe.kr.junyoung.alarm.db.AlarmData;
import pe.kr.junyoung.alarm.db.AlarmDatabaseAdapter;
import pe.kr.junyoung.alarm.db.CountryHolliday;
import pe.kr.junyoung.alarm.util.FileLogger;

/**
 * 알람 Init 서비스 (기기안에 있는 알람들의 다음 알람 시간을 다시 계산하여 등록)
 * */
public class AlarmInitService extends Service {
	int refCount;

	@Override
	public void onCreate() {
		refCount = 0;
		super.onCreate();
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The database work and alarm scheduling run off the main thread. The run is counted here,
		// on the main thread where its release also runs, before its thread starts.
		refCount ++;
		Thread	thread	= new Thread(new AlarmInitRunnable());
		thread.start();
		return super.onStartCommand(intent, flags, startId);
	}
	
	class AlarmInitRunnable implements Runnable {
		public void run() {
			
			ArrayList<AlarmData> alarmList = new ArrayList<AlarmData>();
			AlarmDatabaseAdapter.getAvailableAlarms(AlarmInitService.this, alarmList, null);
			
			AlarmManager am = (AlarmManager)AlarmInitService.this.getSystemService( Context.ALARM_SERVICE );
			
			// Holiday data is read once per run and shared by all alarms; it may be null, in which
			// case each alarm receives null.
			CountryHolliday countryInfo = CountryHolliday.readFromJson(AlarmInitService.this);
			if( countryInfo != null ){
				Calendar cal = Calendar.getInstance();
				countryInfo.addCurrentYear( cal.get( Calendar.YEAR ) );
			}
			
			for( int i = 0; i < alarmList.size(); i ++ ){
				AlarmData ad = alarmList.get( i );
				
				ad.setCountryHolliday( countryInfo );
				ad.calcNextAlarmTime();
				AlarmDatabaseAdapter.updateAlarmNextTime(AlarmInitService.this, ad);
				
				AlarmData.setAlarm(AlarmInitService.this, am, ad);
				
				FileLogger.log( "AlarmInitService", ad.get_id() + " : " + new Date(ad.getNextAlarmTime()) );
			}
			// Posts one second after the work ends; the handler's decrement balances the increment
			// made in onStartCommand.
			handler.sendEmptyMessageDelayed( 1, 1000 );
		}
	}
	
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch( msg.what ){
			case 1:
				refCount --;
				if( refCount == 0 ){
					stopSelf();
				}
				break;
			}
		}
	};
}
