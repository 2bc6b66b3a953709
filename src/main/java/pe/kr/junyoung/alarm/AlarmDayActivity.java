/*
 * Lets the user pick a start day on a month calendar, a repeat interval in hours and, outside
 * day-repeat mode, a time of day, then hands them back to the caller as a result.
 * startAlarmDayActivity packs an alarm's values into extras, and onCreate reads them back to seed
 * the calendar and labels. The Save button returns the edited values under the same keys. The
 * month arrows drive CalendarController, whose change callback writes the new month into the
 * hidden ViewFlipper child before flipping to it.
 */
package pe.kr.junyoung.alarm;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ViewFlipper;

import java.util.Calendar;

import pe.kr.junyoung.alarm.db.AlarmData;
import pe.kr.junyoung.alarm.ui.CalendarController;
import pe.kr.junyoung.alarm.ui.CalendarDayItem;
import pe.kr.junyoung.alarm.ui.NumberPickerDialog;
import pe.kr.junyoung.alarm.util.DateUtil;

public class AlarmDayActivity extends Activity implements CalendarController.OnChangeCalendarListener{

	TextView txtvAlarmTime;
	TextView txtvRepeatTime;
	TextView txtvRepeatDate;
	TextView txtDate01;
	TextView txtDate02;
	ViewFlipper flipperDate;
	
	/**
	 * Milliseconds from midnight, as built in showTimePickerDialog; -1 when the launching intent
	 * carries no time extra, which leaves the time label untouched.
	 */
	long alarmTime;
	int repeatTime;
	/**
	 * True hides the time-of-day row; the flag is passed back unchanged on save.
	 */
	boolean isRepeatDay;
	
	CalendarController calendarController;
	
	/**
	 * Extra keys shared by the launch intent and the result intent, so a caller reads the result
	 * under the same names it sent.
	 */
	public static final String	INTENT_PARAM_ALARM_TIME				= "alarmTime";
	public static final String	INTENT_PARAM_REPEAT_TIME			= "repeatHour";
	public static final String 	INTENT_PARAM_REPEAT_DAY				= "repeatDay";
	public static final String 	INTENT_PARAM_IS_REPEAT_DAY			= "isRepeatDay";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView( R.layout.alarm_repeat_day );
		
		flipperDate = (ViewFlipper)findViewById( R.id.flipperDate );
		txtDate01 = (TextView)findViewById( R.id.txtDate01 );
		txtDate02 = (TextView)findViewById( R.id.txtDate02 );
		txtvAlarmTime = (TextView)findViewById( R.id.txtvAlarmTime );
		txtvRepeatTime = (TextView)findViewById( R.id.txtvRepeatTime );
		txtvRepeatDate = (TextView)findViewById( R.id.txtvRepeatDate );
		
		View containerAlarmTime = findViewById( R.id.containerAlarmTime );
		
		LinearLayout container = (LinearLayout)findViewById( R.id.containerCalendar );
		String selectedDate = null;
		
		Calendar cal = Calendar.getInstance();
		
		Intent intent = getIntent();
		// Defaults used when the intent omits an extra: a 24 hour repeat and day-repeat mode.
		repeatTime = 24;
		isRepeatDay = true;
		if( intent != null ){
			alarmTime = intent.getLongExtra( INTENT_PARAM_ALARM_TIME, -1 );
			isRepeatDay = intent.getBooleanExtra( INTENT_PARAM_IS_REPEAT_DAY, true );
			int tmpDate = intent.getIntExtra( INTENT_PARAM_REPEAT_DAY , -1 );
			// Only positive values count as a chosen day; the number is turned into text so its
			// digits can be split below.
			if( tmpDate > 0 ) selectedDate = "" + tmpDate;
			repeatTime = intent.getIntExtra(INTENT_PARAM_REPEAT_TIME, repeatTime );
		}
		
		if( alarmTime >= 0 ) txtvAlarmTime.setText(AlarmData.alarmTimeToString(alarmTime));
		txtvRepeatTime.setText( ""+repeatTime );
		if( isRepeatDay ){
			containerAlarmTime.setVisibility( View.GONE );
		}else{
			containerAlarmTime.setVisibility( View.VISIBLE );
		}
		
		//yyyyMMdd 형식의 값을 달력에 설정
		if( selectedDate != null && selectedDate.length() > 0 ){
			// Digits 0-3 become the year, 4-5 go straight into the Calendar month field and 6-7
			// into the day, matching how onClickButton encodes the result. If parsing throws, the
			// fields set before the failure keep their new values and the rest stay at today.
			try{
				cal.set( Calendar.YEAR, Integer.valueOf(selectedDate.substring(0, 4)));
				cal.set( Calendar.MONTH, Integer.valueOf(selectedDate.substring(4, 6)));
				cal.set( Calendar.DATE, Integer.valueOf(selectedDate.substring(6, 8)));
			}catch( Exception e ){
			
			}
		}
		
		//Calendar 생성
		calendarController = new CalendarController( this, container );
		calendarController.setOnChangeCalendarListener( this );
		calendarController.setDate( cal.getTime() );
		
		View view = findViewById( R.id.btnNext );
		view.setOnClickListener( onClickCalendarControll );
		view = findViewById( R.id.btnPrev );
		view.setOnClickListener( onClickCalendarControll );
		
		// Writes the starting month into the child the flipper shows first; later months go
		// through the two-argument setMonth.
		setMonth();
	}
	
	public void onClickContainer( View view ){
		switch( view.getId() ){
			case R.id.containerTime:{
				showTimePickerDialog();
				}break;
			case R.id.containerRepeatTime:
				showNumberPickerDialog();
				break;
		}
	}
	
	private void showTimePickerDialog(){
		TimePickerDialog dialog = new TimePickerDialog( this, new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				// Stored as milliseconds from midnight: 7:30 gives (7 * 60 + 30) * 60 * 1000 =
				// 27,000,000.
				alarmTime = ( hourOfDay * 60 + minute ) * 60 * 1000;
				txtvAlarmTime.setText(AlarmData.alarmTimeToString(alarmTime));
			}
		}, AlarmData.getAlarmHourInDay(alarmTime), AlarmData.getAlarmMinutes(alarmTime), false);
		dialog.show();
	}
	
	/**
	 * 숫자 피커 팝업
	 * */
	private static final int MAX_NUMBER_PICKER = 999;
	private static final int MIN_NUMBER_PICKER = 1;
	boolean isUsedNumberPickerHandler;
	private void showNumberPickerDialog(){
		// Passes 1 and 24 * 365 = 8760 together with the current repeatTime; the chosen number
		// replaces repeatTime and its label.
		NumberPickerDialog	npd	= new NumberPickerDialog(this, MIN_NUMBER_PICKER, 24*365 , repeatTime
				, new NumberPickerDialog.OnNumberSetListener() {
			@Override
			public void onNumberSet(int number) {
				repeatTime = number;
				txtvRepeatTime.setText( ""+repeatTime );
			}
		});
		
		npd.show();
	}
	
	
	public void onClickButton( View view ){
		switch( view.getId() ){
			case R.id.btnBack:
				finish();
				break;
			case R.id.btnSave:
				Intent intent = new Intent();
				intent.putExtra( INTENT_PARAM_IS_REPEAT_DAY, isRepeatDay );
				Calendar cal = calendarController.getSelectedDate();
				// Packs the selected day as (year * 100 + month field) * 100 + day, so year Y,
				// month field M and day D give Y*10000 + M*100 + D, the same digit layout onCreate
				// splits apart.
				int resultDate = ((cal.get( Calendar.YEAR ) * 100 + cal.get( Calendar.MONTH )) * 100) + cal.get( Calendar.DATE );
				intent.putExtra( INTENT_PARAM_REPEAT_DAY, resultDate );
				intent.putExtra( INTENT_PARAM_REPEAT_TIME, repeatTime );
				intent.putExtra( INTENT_PARAM_ALARM_TIME, alarmTime );
				setResult(Activity.RESULT_OK, intent );
				finish();
				break;
		}
	}
	
	/************************************************************************************************************************************************************
	 * 달력 change 에 대한 리스너
	 ************************************************************************************************************************************************************/
	View.OnClickListener onClickCalendarControll = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch( v.getId() ){
				case R.id.btnPrev:
					calendarController.prevMonth();
					break;
				case R.id.btnNext:
					calendarController.nextMonth();
					break;
			}
		}
	};
	@Override
	public void onChangeCalendar(CalendarController controller, boolean isNext) {
		setMonth( controller, isNext );
	}
	@Override
	public void onSelectedDate(CalendarDayItem dayItem) {
		String result = DateUtil.dateToString(calendarController.getSelectedDate().getTime(), getResources().getString(R.string.alarm_date_format));
		txtvRepeatDate.setText( result );
	}
	
	
	public void setMonth(){
		// Fills whichever flipper child is visible, so the label changes without a flip.
		if( flipperDate.getDisplayedChild() == 0 ){
			txtDate01.setText( DateUtil.dateToString( calendarController.getCurrentDate().getTime(), getResources().getString(R.string.alarm_date_format02)) );
		}else{
			txtDate02.setText( DateUtil.dateToString( calendarController.getCurrentDate().getTime(), getResources().getString(R.string.alarm_date_format02)) );
		}
	}
	/**
	 * Writes the new month into the child that is not shown, then showNext brings it into view;
	 * doing it the other way round would put the new text on the outgoing child.
	 */
	protected void setMonth(CalendarController controller, boolean isNext){
		if( flipperDate.getDisplayedChild() == 0 ){
			txtDate02.setText( DateUtil.dateToString( calendarController.getCurrentDate().getTime(), getResources().getString(R.string.alarm_date_format02)) );
		}else{
			txtDate01.setText( DateUtil.dateToString( calendarController.getCurrentDate().getTime(), getResources().getString(R.string.alarm_date_format02)) );
		}
		flipperDate.showNext();
	}
	
	
	public static void startAlarmDayActivity( Activity context, AlarmData alarmData, boolean isRepeatDay ){
		Intent intent = new Intent( context, AlarmDayActivity.class );
		intent.putExtra( AlarmDayActivity.INTENT_PARAM_IS_REPEAT_DAY, isRepeatDay );
		if( alarmData != null ){
			intent.putExtra( AlarmDayActivity.INTENT_PARAM_ALARM_TIME, alarmData.getAlarmTime() );
			intent.putExtra( AlarmDayActivity.INTENT_PARAM_REPEAT_DAY, alarmData.getRepeatDateValue() );
			intent.putExtra( AlarmDayActivity.INTENT_PARAM_REPEAT_TIME, alarmData.getRepeatTimeValue() );
		}
		
		// The request code is this class's hash code, so the launching activity must compare
		// against the same value in onActivityResult to pick up the result.
		context.startActivityForResult( intent, AlarmDayActivity.class.hashCode() );
	}
}
