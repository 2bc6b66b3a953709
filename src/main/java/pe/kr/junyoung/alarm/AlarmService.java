package pe.kr.junyoung.alarm;

import android.app.AlarmManager;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import java.util.Calendar;

import pe.kr.junyoung.alarm.db.AlarmData;
import pe.kr.junyoung.alarm.db.AlarmDatabaseAdapter;
import pe.kr.junyoung.alarm.db.CountryHolliday;
import pe.kr.junyoung.alarm.util.FileLogger;

/**
 * Each start command handles one alarm on a worker thread: it reschedules the alarm and opens the
 * alarm screen.
 */
public class AlarmService extends Service {
	public static final String TAG = "AlarmService"; 
	
	/**
	 * Counts running alarm jobs. The service stops itself when the count drops back to zero.
	 */
	int refCount;
	boolean isFirst;
	
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case 1 :
				refCount--; 
				if( refCount == 0 ) {
					stopSelf(); 
				}
				break; 
			}
		}
		
	};
	
	
	@Override
	public void onCreate() {
		refCount = 0;
		isFirst = true;
		super.onCreate();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		isFirst = false;
		// A sticky restart brings no intent: with no alarm id the run finds nothing and releases.
		if( intent == null ) intent = new Intent();
		long id = intent.getLongExtra("_id", -1);
		int curSnoozeCount = intent.getIntExtra("numbeOfSnooze", 0);
		int alarmCount = intent.getIntExtra(Intent.EXTRA_ALARM_COUNT, 0);
		
		// Counted on the main thread, where its release also runs, before its thread starts.
		refCount++;
		Thread thread = new Thread(new AlarmRunnable(id, curSnoozeCount, alarmCount));
		thread.start();
		
		return super.onStartCommand(intent, flags, startId);
	}
	
	class AlarmRunnable implements Runnable {
		long id;
		int curSnoozeCount; 
		int alarmCount; 
		
		AlarmRunnable(long id, int curSnoozeCount, int alarmCount) {
			this.id = id;
			this.curSnoozeCount = curSnoozeCount;
			this.alarmCount = alarmCount;
		}

		@Override
		public void run() {
			FileLogger.log(TAG, "AlarmRunnable ------------------------------------------------------ id:" + id + ", snoozeCount:" + curSnoozeCount + ", alarmCount:" + alarmCount);
			
			AlarmData alarmData = AlarmDatabaseAdapter.getAlarm(AlarmService.this, id);
			if(alarmData != null ) {
				// 상태 1: 알람 켜짐, 4: 스누즈
				if( alarmData.getStatus() == AlarmData.STATUS_ON || alarmData.getStatus() == AlarmData.STATUS_SNOOZE ) {
					// 중단된 알람이 아닌경우에만 다시 재설정 
				
					// 예외일인지 확인한다. 
					int isExceptDay = AlarmDatabaseAdapter.getExceptAlarmDate(AlarmService.this
							, AlarmDatabaseAdapter.timeToExceptDate(Calendar.getInstance()));
					
					AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
					
					if(alarmData.getStatus() == AlarmData.STATUS_ON ) {
						// 다음 알람 시간을 계산한다. 
						CountryHolliday countryInfo = CountryHolliday.readFromJson(AlarmService.this);
						if( countryInfo != null ) {
							countryInfo.addCurrentYear(Calendar.getInstance().get(Calendar.YEAR));
						}
						alarmData.setCountryHolliday(countryInfo);
						alarmData.calcNextAlarmTime();
						if( isExceptDay < 0 ) {
							if( alarmData.isSnooze() ) {
								// 스누즈 활성화인 경우 스누즈 단계로 설정한다. 
								alarmData.setStatus(AlarmData.STATUS_SNOOZE);
							}
						}
						AlarmDatabaseAdapter.updateAlarmNextTime(AlarmService.this, alarmData);
						AlarmData.cancelSnooze(AlarmService.this, am, alarmData);
						AlarmData.setAlarm(AlarmService.this, am, alarmData);
					}
					
					if( alarmData.getStatus() == AlarmData.STATUS_SNOOZE ) {
						// A snooze is set while curSnoozeCount is below the configured number.
						// With 3 snoozes, counts 0 to 2 schedule another, and 3 sets the status
						// back to on.
						if( isExceptDay < 0 && curSnoozeCount < alarmData.getNumbeOfSnooze() ) {
							AlarmData.setSnoozeAlarm(AlarmService.this, am, alarmData, curSnoozeCount);
						}
						else {
							// 스누즈 설정이지만 더이상 예약할 스누즈가 없는 경우
							alarmData.setStatus(AlarmData.STATUS_ON);
							AlarmDatabaseAdapter.updateAlarmNextTime(AlarmService.this, alarmData);
						}
					}
					
					if( isExceptDay < 0 ) {
						AlarmScreenActivity.startActivity(AlarmService.this, alarmData, curSnoozeCount);
					}
				}
			}
			
			// The decrement runs one second later on the main thread. A start arriving in that
			// window raises the count again and keeps the service running.
			handler.sendEmptyMessageDelayed(1, 1000);
		}
		
	}

}
