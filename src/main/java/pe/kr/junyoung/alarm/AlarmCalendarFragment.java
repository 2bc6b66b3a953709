/*
 * Shows alarms on a month calendar and lists the alarms of the selected day below it. onCreate
 * loads every alarm into alarmList and registers a receiver for database changes; onCreateView
 * hands that same list to a CalendarAlarmController. The controller calls back here when a day is
 * selected, when except days or weeks change, and when the month changes. Toggling the day switch
 * stores or removes an except date for the selected day, and a database broadcast reloads
 * alarmList in place and asks the controller to refresh its day items.
 */
package pe.kr.junyoung.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.widget.ViewFlipper;

import java.util.ArrayList;
import java.util.Calendar;

import pe.kr.junyoung.alarm.db.AlarmData;
import pe.kr.junyoung.alarm.db.AlarmDatabaseAdapter;
import pe.kr.junyoung.alarm.db.AlarmDate;
import pe.kr.junyoung.alarm.ui.CalendarAlarmController;
import pe.kr.junyoung.alarm.ui.CalendarController;
import pe.kr.junyoung.alarm.ui.CalendarDayItem;
import pe.kr.junyoung.alarm.ui.CalendarMonthController;
import pe.kr.junyoung.alarm.util.DateUtil;

/**
 * 캘린더 형태로 알람 목록을 보여주는 Fragment
 * 
 */
public class AlarmCalendarFragment extends AbstractAlarmListFragment implements CalendarMonthController.OnExceptListener, CalendarController.OnChangeCalendarListener{
	/**
	 * Registered in onCreate and unregistered in onDestroy, both through getActivity(), so the two
	 * calls must stay paired.
	 */
	AlarmDBReceiver receiver;
	
	/**
	 * The adapter is given this list object, and onSelectedDate clears and refills it in place, so
	 * the adapter sees new data without another setListData call.
	 */
	ArrayList<AlarmData> curAdapterList;
	ToggleButton tbExceptDay;
	
	AlarmDataAdapter adapter;
	
	/**
	 * Holds txtDate01 and txtDate02; one shows the current month while the hidden one receives the
	 * next month's text before the flip.
	 */
	ViewFlipper flipperDate;
	//년월 텍스트 
	TextView txtDate01;
	TextView txtDate02;
	TextView txtDate;
	//날자의 보조 설명
	TextView txtDateDesc;
	//음력 텍스트
	TextView txtDateLunar;
	//휴가일 목록 표시
	TextView txtvDayList;
	/**
	 * One row per week index in onExceptWeek; it has six entries, so weekList must not have more
	 * than six rows.
	 */
	TextView[] txtvWeekList;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//Alarm의 변경사항을 받기 환경설정의 변경사항등을 반영시키기 위해서 만듬
		receiver = new AlarmDBReceiver();
		// The receiver can fire before onCreateView has built calendarController, which is why
		// AlarmDBReceiver checks it for null.
		getActivity().registerReceiver(receiver, new IntentFilter(AlarmDatabaseAdapter.ACTION_CHANGE_DB));

		// alarmList is created before getAlarmData and before onCreateView passes it to the
		// controller; later reloads clear and refill this same object, so the controller keeps
		// seeing current data.
		alarmList = new ArrayList<AlarmData>();
		curAdapterList = new ArrayList<AlarmData>();
		
		getAlarmData();
		
		setHasOptionsMenu(true);	
	}

	@Override
	public void onAddAlarm() {
		//선택 Mode해제
		adapter.hideDelete(false);
	}
	
	@Override
	public void onDestroy() {
		getActivity().unregisterReceiver(receiver);
		
		super.onDestroy();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.alarm_menu, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		if(item.getItemId() == R.id.deleteAlarm){
			// The delete item puts the adapter into delete mode; onAddAlarm and a back press
			// through the adapter are the paths that leave it.
			adapter.showDelete(true);			
		}else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		//리스트를 만들고 화면을 Setting한다.
		View mainView = getLayoutInflater(savedInstanceState).inflate(R.layout.alarm_calendar, null);
		tbExceptDay = (ToggleButton) mainView.findViewById(R.id.toggleBtnDaySwitch);
		// CompoundButton calls this only when the checked state actually changes, including the
		// setChecked call made in onSelectedDate.
		tbExceptDay.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				setDayAlarm(isChecked);
			}
		});
		
		//어댑터 만들기
		adapter = new AlarmDataAdapter(getActivity());
		adapter.setListData(curAdapterList);
		//listview얻기
		ListView listview = (ListView) mainView.findViewById(R.id.listview);
		listview.setAdapter(adapter);
		
		flipperDate = (ViewFlipper) mainView.findViewById(R.id.flipperDate);
		txtDate01 = (TextView) mainView.findViewById(R.id.txtDate01);
		txtDate02 = (TextView) mainView.findViewById(R.id.txtDate02);
				
		txtDate = (TextView) mainView.findViewById(R.id.txtDate);
		txtDateLunar = (TextView) mainView.findViewById(R.id.txtDateLunar);
		txtDateDesc = (TextView) mainView.findViewById(R.id.txtDateDesc);
		txtvDayList = (TextView) mainView.findViewById(R.id.txtvDayList);
		
		int weekIDs[] = {
				R.id.txtvWeek01,R.id.txtvWeek02,R.id.txtvWeek03,
				R.id.txtvWeek04,R.id.txtvWeek05,R.id.txtvWeek06
		};		
		
		txtvWeekList = new TextView[weekIDs.length];
		for (int i = 0; i < txtvWeekList.length; i++) {
			txtvWeekList[i] = (TextView) mainView.findViewById(weekIDs[i]);
		}
		
		LinearLayout containerCalendar = (LinearLayout) mainView.findViewById(R.id.containerCalendar);
		calendarController = new CalendarAlarmController(getActivity(), containerCalendar, alarmList);
		calendarController.setOnChangeCalendarListener(this);
		// The calendar opens on the current date.
		calendarController.setDate( Calendar.getInstance().getTime() );
		
		//이전, 다음 날짜로 이동하는 컨트롤 등록
		View view = mainView.findViewById(R.id.btnNext);
		view.setOnClickListener(onClickCalendarControll);
		view = mainView.findViewById(R.id.btnPrev);
		view.setOnClickListener(onClickCalendarControll);
		
		//년월 표시
		setMonth();
		
		// The month label is filled before returning, through the no-argument setMonth, which
		// writes into the child already showing.
		return mainView;
	}
	
	/**
	 * 선택된 날짜의 알람 사용 여부(휴가일)를 설정하고 저장
	 */
	public void setDayAlarm(boolean isChecked){
		// Nothing is saved when no day is selected.
		CalendarDayItem dayItem = calendarController.getSelectedCalendarDayItem(); 
		if(dayItem == null || calendarController.getSelectedDate() == null){
			return;
		}
		// Checked means alarms ring on that day, so the except flag is the inverse of isChecked.
		calendarController.setExceptDay(dayItem, !isChecked);
		
		//저장하기
		if(isChecked){
			// A checked switch removes the day's except date; an unchecked one inserts it, both
			// keyed by timeToExceptDate of the selected date.
			AlarmDatabaseAdapter.removeExceptAlarmDate(getActivity(), AlarmDatabaseAdapter.timeToExceptDate(calendarController.getSelectedDate()));
		}
		else{
			AlarmDatabaseAdapter.insertExceptAlarmDate(getActivity(), AlarmDatabaseAdapter.timeToExceptDate( calendarController.getSelectedDate() ));
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	
	public boolean onBackPressed(){
		// The adapter's result is returned so the caller can tell whether the back press was
		// consumed.
		return adapter.doBackPressed();
	}
	
	
	CalendarAlarmController calendarController;
	
	View.OnClickListener onClickCalendarControll = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.btnPrev:
				calendarController.prevMonth();
				break;
			case R.id.btnNext:
				calendarController.nextMonth();
				break;
			}
		}
	};
	
	  // UI 부분에 대한 이벤트 처리
	  public void onClickButton(View v) {
	    switch(v.getId()) {
	    }
	  }
	  
	  public long getSelectedDate(){
		  // Falls back to the current time when no date is selected.
		  return calendarController.getSelectedDate() != null ? calendarController.getSelectedDate().getTimeInMillis() : Calendar.getInstance().getTimeInMillis();
	  }

	  /**
	   * 휴가일등의 정보가 변경되었을때 반영
	   */
	@Override
	public void onExceptDay(CalendarMonthController controller, boolean[] dayList) {
		// Builds a 1-based list of the entries that are false; for example [true, false, true,
		// false] gives "2, 4".
		String dayListString = "";
		for (int i = 0; i < dayList.length; i++) {
			if(dayList[i] == false){
				if(dayListString.length() > 0) dayListString += ", ";
				dayListString += i+1;
			}
		}
		txtvDayList.setText(dayListString);		
	}

	/**
	 * 주단위 정보 변경사항을 반영
	 */
	@Override
	public void onExceptWeek(CalendarMonthController controller, boolean[][] weekList) {
		// dayString is indexed by the day column j and numToString by the week row i.
		String dayString[] = getResources().getStringArray(R.array.calendar_week);
		String numToString[] = getResources().getStringArray(R.array.number_to_string);
		
		for (int i = 0; i < weekList.length; i++) {
			String weekListStrings = "";
			for (int j = 0; j < weekList[i].length; j++) {
				if(weekList[i][j] == false){
					if(weekListStrings.length() > 0) weekListStrings += ", ";
					weekListStrings += dayString[j];
				}
			}
			// A week with no except day has its row cleared and hidden with GONE, so it takes no
			// space.
			if(weekListStrings.length() > 0){
				txtvWeekList[i].setText( getResources().getString(R.string.month_week_string, numToString[i],  weekListStrings) );
				txtvWeekList[i].setVisibility(View.VISIBLE);
			}
			else{
				txtvWeekList[i].setText( "" );
				txtvWeekList[i].setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Calendar의 달이 변경될 경우 처리 담당
	 */
	@Override
	public void onChangeCalendar(CalendarController controller, boolean forward) {
		setMonth(controller, forward);
	}
	
	public void setMonth(){
		// Writes into the visible child without flipping; it is used for the first label.
		if(flipperDate.getDisplayedChild() == 0){
			txtDate01.setText( DateUtil.dateToString(calendarController.getCurrentDate().getTime(), getResources().getString(R.string.alarm_date_format02)) );
		}
		else{
			txtDate02.setText( DateUtil.dateToString(calendarController.getCurrentDate().getTime(), getResources().getString(R.string.alarm_date_format02)) );
		}
	}
	
	protected void setMonth(CalendarController controller, boolean forward){
		// Writes the new month into the hidden child and then flips to it. For example, with child
		// 0 showing, the text goes into txtDate02 and showNext makes it visible.
		if(flipperDate.getDisplayedChild() == 0){
			txtDate02.setText( DateUtil.dateToString(calendarController.getCurrentDate().getTime(), getResources().getString(R.string.alarm_date_format02)) );
		}
		else{
			txtDate01.setText( DateUtil.dateToString(calendarController.getCurrentDate().getTime(), getResources().getString(R.string.alarm_date_format02)) );
		}
		flipperDate.showNext();
	}

	@Override
	public void onSelectedDate(CalendarDayItem dayItem) {
		//돌아가면서 데이터 세팅
		curAdapterList.clear();
		// The day's user data is cast to a list of alarms; when it is null, the list stays empty.
		if(dayItem.getUserData() != null) curAdapterList.addAll((ArrayList<AlarmData>)dayItem.getUserData() );
		//데이터 셋 변경을 알림
		adapter.notifyDataSetInvalidated();
		
		txtDate.setText( DateUtil.dateToString(dayItem.getDate(), "yyyy.MM.dd") );
		AlarmDate alarmDate = new AlarmDate(dayItem.getDate());
		alarmDate.solarToLunar();
		txtDateLunar.setText( "(" + alarmDate.getLunarDateExceptYear() + ")");
		// The switch is checked when the day is not an except day; this can trigger setDayAlarm
		// through the listener.
		tbExceptDay.setChecked(dayItem.isExcept() == false);
		
		String desc = dayItem.getDesc();
		// A null description clears the text and unselects the view.
		if(desc != null){
			txtDateDesc.setSelected(true);
			txtDateDesc.setText(dayItem.getDesc());
		}
		else{
			txtDateDesc.setSelected(false);
			txtDateDesc.setText("");
		}
	}

	ArrayList<AlarmData> alarmList;
	
	private void getAlarmData() {
		//TODO Async으로 바꿀방법을 찾져보자!!
		alarmList.clear();
		// Reads every alarm sorted by alarmTime ascending, on the calling thread.
		AlarmDatabaseAdapter.getAlarms(getActivity(), alarmList, "alarmTime asc");
	}

	/**
	 * Alarm DB의 변경을 감시하는 receiver
	 */
	class AlarmDBReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// Reloads alarmList first, so the controller's refresh reads the new data.
			getAlarmData();
			if(calendarController != null){
				calendarController.requestUpdateDayItem();
			}
		}
	}
}
