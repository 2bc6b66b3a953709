/*
 * Decorates each calendar cell with the alarms from a shared list that fire on that day. The
 * cell's setDate and requestUpdate call back into onUpdateCalendarDayItem. The callback rebuilds a
 * per-cell alarm list kept in the cell's userData. It drops holiday-excepted alarms on holiday
 * cells, marks the cell's day-off state from the database, and sets the icon and count. Last, it
 * hands the controller's current selected cell back to setSelectedDay.
 */
package pe.kr.junyoung.alarm.ui;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Calendar;

import pe.kr.junyoung.alarm.R;
import pe.kr.junyoung.alarm.db.AlarmData;
import pe.kr.junyoung.alarm.db.AlarmDatabaseAdapter;

/**
 * 특정날짜에 알람 등록을 할 수 있는 캘린더
 *
 */
public class CalendarAlarmController extends CalendarController {
	/**
	 * Held by reference, not copied. If it is null, the update returns at once and leaves the
	 * cell's icon, count and day-off mark as they were.
	 */
	ArrayList<AlarmData> alarmList;
    
    public CalendarAlarmController(Context context, LinearLayout parent, ArrayList<AlarmData> alarmList) {
		super(context, parent);
		this.alarmList = alarmList;
	}
    
    @Override
    public void setListener(OnChangeCalendarListener listener) {
    	this.listener = listener;
    }
    
    @SuppressWarnings("unchecked")
	@Override 
	protected void onUpdateCalendarDayItem(Calendar cal, CalendarDayItem dayItem) {
    	if (alarmList == null)
    		return;
    	
    	ArrayList<AlarmData> dayAlarmList;
    	// The list is created once per cell and then reused, so userData stays the same object
    	// across months. The clear below drops the previous date's alarms.
    	if (dayItem.userData == null) {
    		dayAlarmList = new ArrayList<AlarmData>();
    		dayItem.userData = dayAlarmList;
    	}
    	else
    		dayAlarmList = (ArrayList<AlarmData>)dayItem.userData;
    	dayAlarmList.clear();
    	boolean isOn = false;
    	boolean isDateAlarm = false;
    	
    	for (AlarmData alarmData : alarmList) {
    		// On a holiday cell these alarms are skipped entirely, so they are neither listed nor
    		// counted.
    		if (alarmData.isExceptHoliday() && dayItem.isHolliday)
    			continue;
    		
			if (alarmData.isAlarm(cal)) {
				dayAlarmList.add(alarmData);
    			// An alarm that is off is still listed and counted, but on its own it does not
    			// show the icon.
    			if (alarmData.getStatus() != AlarmData.STATUS_OFF)
    				isOn = true;
				// This is set whether or not the alarm is on. An off date alarm next to an on
				// repeating alarm still picks the special icon.
				if (alarmData.getRepeatType() == AlarmData.REPEAT_TYPE_DATE)
					isDateAlarm = true;
    		}
    	}
    	// Each cell looks its own day up in the stored days off, however and whenever it is built.
    	setExceptDay(dayItem, AlarmDatabaseAdapter.getExceptAlarmDate(context, AlarmDatabaseAdapter.timeToExceptDate(cal)) >= 0);
    	if (isOn) {
    		if (isDateAlarm)
    			dayItem.imgvIcon.setImageResource(R.drawable.alarm_icon_special);
    		else
    			dayItem.imgvIcon.setImageResource(R.drawable.alarm_icon);
    		dayItem.imgvIcon.setVisibility(View.VISIBLE);
    	}
    	else
    		dayItem.imgvIcon.setVisibility(View.GONE);
    	
    	// The count shows only for two or more alarms. Three matching alarms give "3", while a
    	// single alarm shows the icon alone.
    	if (dayAlarmList.size() > 1) {
    		dayItem.txtvIconDesc.setText(""+dayAlarmList.size());
    		dayItem.txtvIconDesc.setVisibility(View.VISIBLE);
    	}
    	else {
    		dayItem.txtvIconDesc.setVisibility(View.GONE);
    	}
    	setSelectedDay(currentSelectedDayItem);
	}
}
