package pe.kr.junyoung.alarm;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

import pe.kr.junyoung.alarm.db.AlarmData;
import pe.kr.junyoung.alarm.db.AlarmDatabaseAdapter;

/**
 * Alarm이 실행된 경우 broadcast를 받는 수신자이며 alarm이 실행된 경우 작업을 수행한다.
 * 
 */
public class AlarmBroadcastReceiver extends BroadcastReceiver{
	public static final String TAG = "AlarmBroadcastReceiver";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// A null intent is dropped. Otherwise every extra is copied onto the service intent, so
		// AlarmService receives the same values this broadcast carried. After a boot,
		// AlarmInitService registers every enabled alarm again.
		if(intent != null){
			Intent startServiceIntent = new Intent(context, Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())
					? AlarmInitService.class : AlarmService.class);
			startServiceIntent.putExtras(intent);
			context.startService(startServiceIntent);
		}
	}
	
	/**
	 * 다음에 설정할 Alarm이 있는지 알아본다. 
	 * alarm의 상태(알람중....)를 변경하고, 알람 화면을 띄운다.
	 * Alarm의 상태에 따라서 snooze 알람을 세팅한다. 단 휴가일 경우 무시한다.
	 * 
	 * @param context
	 * @param i 알람을 받을 Intent
	 * @return	AlarmData
	 */
	private AlarmData calcNextAlarm(Context context, Intent i, int[] outSnoozeCount){
		// A missing id gives -1. A missing snooze count gives 0, so a first firing counts as no
		// snoozes used yet.
		long alarmID = i.getLongExtra("_id", -1);
		int curSnoozeCount = i.getIntExtra("numbeOfSnooze", 0);
		
		//근본적으로 현재 실핼되는 알람이 어디인지 알아야한다.
		//기존은 alarmManager에 시간순으로 정렬되어 알람이 실행되었으나 snooze로 인해서 별도 관리가 필요함
		AlarmData alarm = AlarmDatabaseAdapter.getAlarm(context, alarmID);
		//TODO Alram이 없어졌는데 처리는?
		if (alarm == null || (alarm.getStatus() != AlarmData.STATUS_ON && alarm.getStatus() != AlarmData.STATUS_SNOOZE)) {
			// If the alarm is gone or it is neither on nor snoozing, this returns without
			// rescheduling or showing the screen. The result may be null.
			return alarm;
		}

		// A negative result means today is not an except date. Every vacation check below depends
		// on that sign.
		int inExceptDate = AlarmDatabaseAdapter.getExceptAlarmDate(context, AlarmDatabaseAdapter.timeToExceptDate(Calendar.getInstance()));
		
		
		//Alram매니저 얻기
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		//인터벌 알람인 경우 다음 알람을 세팅한다.
		if (alarm.getStatus() == AlarmData.STATUS_ON) {
			//다음 알람을 계산한다. 만약 휴가를 시정했다면 알람을 재 시작하면서 휴가 설정이 되어있는 날은 취소 되었을 것이다.
			alarm.calcNextAlarmTime();
			
			//휴가가 아니고 Snooze 설정이 되어있으면 Snooze 상태로 전환
			if (inExceptDate < 0 && alarm.isSnooze()) {
				// The status changes before the save, so the snooze block below runs in this
				// same call and sets the first snooze.
				alarm.setStatus(AlarmData.STATUS_SNOOZE);
			}
			
			//업데이트
			AlarmDatabaseAdapter.updateAlarmNextTime(context, alarm);

			//이전거 Snooze가 걸려있다면 취소
			AlarmData.cancelSnooze(context, alarmManager, alarm);
			
			//다음 알람을 세팅한다.
			AlarmData.setAlarm(context, alarmManager, alarm);
		}
		
		//스누즈중이라면 다시 스누즈를 세팅한다. 단 휴가일 경우 무시한다.
		if (alarm.getStatus() == AlarmData.STATUS_SNOOZE) {
			//스누즈 처리
			if(inExceptDate < 0 && curSnoozeCount < alarm.getNumbeOfSnooze()){
				//스누즈 타이머 설정
				AlarmData.setSnoozeAlarm(context, alarmManager, alarm, curSnoozeCount);
			}
			else {
				//스누즈를 처리 했거나, 휴가인 경우 다음 알람을 설정한다.
				alarm.setStatus(AlarmData.STATUS_ON);
				// Once curSnoozeCount reaches getNumbeOfSnooze(), or on an except date, the status
				// falls back to on and is saved.
				AlarmDatabaseAdapter.updateAlarmNextTime(context, alarm);
			}
		}
		
		//휴가가 아닌 경우에만 처리
		if(inExceptDate < 0){
			//화면 띄우자...
			AlarmScreenActivity.startActivity(context, alarm, curSnoozeCount);
		}
		
		return alarm;
	}
}
