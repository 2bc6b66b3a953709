/*
 * Edits a month-based repeat setting on a calendar and returns it to the caller.
 * startAlarmMonthActivity passes the alarm's current value in the intent, and onCreate hands it to
 * CalendarMonthController. The controller calls back here when the month changes or its day and
 * week flags change, and the header and summary text are refreshed then. Saving returns the
 * controller's string form and a display string under RESULT_OK. Back finishes without setting a
 * result.
 */
package pe.kr.junyoung.alarm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.Calendar;

import pe.kr.junyoung.alarm.db.AlarmData;
import pe.kr.junyoung.alarm.db.MonthData;
import pe.kr.junyoung.alarm.ui.CalendarController;
import pe.kr.junyoung.alarm.ui.CalendarDayItem;
import pe.kr.junyoung.alarm.ui.CalendarMonthController;
import pe.kr.junyoung.alarm.util.DateUtil;

public class AlarmMonthActivity extends Activity implements CalendarMonthController.OnExceptListener,
		CalendarController.OnChangeCalendarListener {
	public static final String INTENT_PARAM_REPEAT_MONTH = "repeatMonth";
	public static final String INTENT_PARAM_REPEAT_MONTH_DISPLAY_STRING = "dispString";
	
	CalendarMonthController calendarMonthController;
	ViewFlipper flipperDate;
	TextView txtDate01, txtDate02;
	TextView[] txtvWeekList;
	TextView txtvDayList;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alarm_repeat_month);
		
		flipperDate =  (ViewFlipper)findViewById(R.id.flipperDate); 
		txtDate01 = (TextView)findViewById(R.id.txtDate01);
		txtDate02 = (TextView)findViewById(R.id.txtDate02);
		txtvDayList = (TextView)findViewById(R.id.txtvDayList); 
		// Six week rows, one TextView each; onExceptWeek indexes this array by week row, so
		// weekList may have at most six rows.
		int[] weekIDs = new int[]{
			R.id.txtvWeek01, R.id.txtvWeek02, R.id.txtvWeek03, R.id.txtvWeek04, R.id.txtvWeek05, R.id.txtvWeek06, 
		};
		txtvWeekList = new TextView[weekIDs.length];
		
		for(int i = 0; i < txtvWeekList.length; i++) {
			txtvWeekList[i] = (TextView)findViewById(weekIDs[i]);
		}
		
		LinearLayout container = (LinearLayout)findViewById(R.id.containerCalendar);
		// Stays null when there is no intent or no extra, and the controller then gets null as its
		// starting value.
		String initString = null; 
		Intent intent = getIntent();
		if( intent != null ) {
			initString = intent.getStringExtra(INTENT_PARAM_REPEAT_MONTH);
		}
		
		calendarMonthController = new CalendarMonthController(this, container, initString);
		calendarMonthController.enabledSelectedDay(false);
		calendarMonthController.setDate(Calendar.getInstance().getTime());
		calendarMonthController.setOnChangeCalendarListener(this);
		calendarMonthController.setOnExceptListener(this);
		
		View view = findViewById(R.id.btnNext); 
		view.setOnClickListener(onClickCalendarControll);
		
		view = findViewById(R.id.btnPrev); 
		view.setOnClickListener(onClickCalendarControll);
		
		// Writes the first month header into whichever flipper child is showing; later month
		// changes go through setMonth(controller, isNext).
		setMonth();
	}
	
	View.OnClickListener onClickCalendarControll = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			switch(v.getId()) {
			case R.id.btnPrev : 
				calendarMonthController.prevMonth();
				break; 
			case R.id.btnNext : 
				calendarMonthController.nextMonth();
				break; 
			}
		} 
	};
	
	
	public void onClickButton(View v) {
		
		switch(v.getId()) {
		case R.id.btnSave: 
			Intent intent = new Intent(); 
			// The controller's string form goes out under the same key that carried the starting
			// value in, with a readable summary from MonthData beside it.
			intent.putExtra(INTENT_PARAM_REPEAT_MONTH, calendarMonthController.monthDataToString());
			intent.putExtra(INTENT_PARAM_REPEAT_MONTH_DISPLAY_STRING, getDisplayString());
			setResult(RESULT_OK, intent);
			finish(); 
			break; 
		case R.id.btnBack: 
			finish(); 
			break; 
		}
	}

	private String getDisplayString() {
		return MonthData.getDisplayString(this, calendarMonthController.getMonthData());
	}
	
	@Override
	public void onExceptDay(CalendarMonthController controller, boolean[] dayList) {
		String dayListString = ""; 
		for(int i = 0; i < dayList.length; i++) {
			if( dayList[i] == false) {
				if( dayListString.length() > 0) {
					dayListString += ", ";
				}
				dayListString += (i+1);
			}
		}
		
		txtvDayList.setText(dayListString);
		
	}

	@Override
	public void onExceptWeek(CalendarMonthController controller, boolean[][] weekList) {
		String[] dayString = getResources().getStringArray(R.array.calendar_week);
		String[] numToString = getResources().getStringArray(R.array.number_to_string);
		
		for(int i = 0; i < weekList.length; i++ ) {
			String weekListStrings = ""; 
			for(int j = 0; j < weekList[i].length; j++) {
				if( weekList[i][j] == false) {
					if( weekListStrings.length() > 0) {
						weekListStrings += ", ";
					}
					weekListStrings += dayString[j];
				}
			}
			
			if( weekListStrings.length() > 0) {
				txtvWeekList[i].setText(getResources().getString(R.string.month_week_string, numToString[i], weekListStrings));
				txtvWeekList[i].setVisibility(View.VISIBLE);
			}
			else {
				txtvWeekList[i].setText("");
				txtvWeekList[i].setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onChangeCalendar(CalendarController controller, boolean isNext) {
		setMonth(controller, isNext);
	}

	

	@Override
	public void onSelectedDate(CalendarDayItem dayItem) {
	}

	
	/**
	 * Writes into the child now on screen: child 0 through txtDate01, any other through txtDate02.
	 */
	public void setMonth() {
		if( flipperDate.getDisplayedChild() == 0) {
			txtDate01.setText(DateUtil.dateToString(calendarMonthController.getCurrentDate().getTime(), getResources().getString(R.string.alarm_date_format01)));
		}
		else {
			txtDate02.setText(DateUtil.dateToString(calendarMonthController.getCurrentDate().getTime(), getResources().getString(R.string.alarm_date_format01)));
		}
	}
	
	
	/**
	 * Writes the new month into the child that is not showing, then flips to it; isNext does not
	 * change the direction, because showNext runs either way.
	 */
	protected void setMonth(CalendarController controller, boolean isNext) {
		if( flipperDate.getDisplayedChild() == 0) {
			txtDate02.setText(DateUtil.dateToString(calendarMonthController.getCurrentDate().getTime(), getResources().getString(R.string.alarm_date_format01)));
		}
		else {
			txtDate01.setText(DateUtil.dateToString(calendarMonthController.getCurrentDate().getTime(), getResources().getString(R.string.alarm_date_format01)));
		}
		
		flipperDate.showNext();
	}
	
	public static void startAlarmMonthActivity(Activity activity, AlarmData alarm) {
		Intent intent = new Intent(activity, AlarmMonthActivity.class); 
		if( alarm != null ) {
			intent.putExtra(AlarmMonthActivity.INTENT_PARAM_REPEAT_MONTH, alarm.getRepeatMonthValue());
		}
		// The class hash code is the request code, so the result has to be matched against the
		// same expression.
		activity.startActivityForResult(intent, AlarmMonthActivity.class.hashCode());
	}
}
