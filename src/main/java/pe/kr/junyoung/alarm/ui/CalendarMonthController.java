/*
 * Calendar for a monthly repeating alarm. MonthData is parsed from the given string and holds
 * dayList, indexed by day of month, and weekList, indexed by week of month and weekday. A cell
 * shows the icon only when both flags are set. When an OnExceptListener is set, tapping a cell
 * opens a four-item dialog. It can toggle that day, toggle that weekday in that week, or set or
 * clear that weekday in every week. Each change redraws the icons of the shown cells that match
 * and reports the arrays to the listener. monthDataToString turns the state back into a string.
 */
package pe.kr.junyoung.alarm.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;

import java.util.Calendar;

import pe.kr.junyoung.alarm.R;
import pe.kr.junyoung.alarm.db.MonthData;

/**
 * 매달을 특정한 날짜나 요일로 알람을 등록할 수 있도록 월데이터에 따라 업데이트 되는 캘린더
 *
 */
public class CalendarMonthController extends CalendarController {
	
	public interface OnExceptListener {
		public void onExceptDay(CalendarMonthController controller, boolean[] dayList);
		public void onExceptWeek(CalendarMonthController controller, boolean[][] weekList);
	}
	
	OnExceptListener exceptListener;
	/**
	 * The getters and listener callbacks pass out these arrays themselves, so the receivers see
	 * and can change live state.
	 */
	MonthData monthData;
	
	public CalendarMonthController(Context context, LinearLayout parent, String monthString) {
		super(context, parent);
		this.monthData = MonthData.parseMonthString(monthString);
	}
	
	/**
	 * The listener is called at once with both arrays, so it starts from the parsed state.
	 */
	public void setOnExceptListener(OnExceptListener onExceptListener) {
		this.exceptListener = onExceptListener;
		if (this.exceptListener != null) {
			this.exceptListener.onExceptDay(this, monthData.dayList);
			this.exceptListener.onExceptWeek(this, monthData.weekList);
		}
	}
	
	public MonthData getMonthData() {
		return monthData;
	}
	
	@Override 
	protected void onUpdateCalendarDayItem(Calendar cal, CalendarDayItem dayItem) {
		// The icon shows only when both the day-of-month flag and the flag for this weekday in
		// this week are set.
		if ( monthData.dayList[dayItem.dayIndex] && monthData.weekList[weekIndex(dayItem)][dayItem.dayOfWeek]) {
			dayItem.imgvIcon.setVisibility(View.VISIBLE);
		}
		else {
			dayItem.imgvIcon.setVisibility(View.GONE);
		}
	}
	
	/**
	 * The 0-based week of month of the cell's own date, as AlarmData reads it. A row's weekOfMonth
	 * is that of its first cell, which in a month's first row is a day of the month before.
	 */
	private int weekIndex(CalendarDayItem dayItem) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(dayItem.getDate());
		// WEEK_OF_MONTH starts at 1, so the first week gives 0.
		return cal.get(Calendar.WEEK_OF_MONTH) - 1;
	}
	
	/**
	 * date is a 0-based day index. Any shown cell with that index is redrawn, including a
	 * neighbouring month's cell with the same day number, such as the next month's 1st in the last
	 * row when date is 0.
	 */
	private void setDay(int date) {
		monthData.dayList[date] = !monthData.dayList[date];
		for (CalendarWeekItem weekItem : usedWeekItem) {
			for (int i = 0; i < weekItem.dayItems.length; i++) {
				if (weekItem.dayItems[i].dayIndex == date) {
					if (monthData.dayList[weekItem.dayItems[i].dayIndex] && monthData.weekList[weekIndex(weekItem.dayItems[i])][weekItem.dayItems[i].dayOfWeek]) {
						weekItem.dayItems[i].imgvIcon.setVisibility(View.VISIBLE);
					}
					else {
						weekItem.dayItems[i].imgvIcon.setVisibility(View.GONE);
					}
				}
			}
		}
		if (exceptListener != null) {
			exceptListener.onExceptDay(this, monthData.dayList);
		}
	}
	
	/**
	 * Toggles one week-and-weekday flag, then redraws the cells whose own week index and weekday
	 * match.
	 */
	private void setDayOfWeek(int indexWeekForList, int dayOfWeek) {
		monthData.weekList[indexWeekForList][dayOfWeek] = !monthData.weekList[indexWeekForList][dayOfWeek];
		for (CalendarWeekItem weekItem : usedWeekItem) {
			for (int i = 0; i < weekItem.dayItems.length; i++) {
				if (weekIndex(weekItem.dayItems[i]) == indexWeekForList && weekItem.dayItems[i].dayOfWeek == dayOfWeek) {
					if (monthData.dayList[weekItem.dayItems[i].dayIndex] && monthData.weekList[weekIndex(weekItem.dayItems[i])][weekItem.dayItems[i].dayOfWeek]) {
						weekItem.dayItems[i].imgvIcon.setVisibility(View.VISIBLE);
					}
					else {
						weekItem.dayItems[i].imgvIcon.setVisibility(View.GONE);
					}
				}

			}
		}
		if (exceptListener != null) {
			exceptListener.onExceptWeek(this, monthData.weekList);
		}
	}
	
	/**
	 * Sets rather than toggles the flag in every week. dayList is left alone, so icons appear only
	 * where the day flags are also set.
	 */
	private void setAllDayOfWeek(int dayOfWeek, boolean isOn) {
		for (int i = 0; i < monthData.weekList.length; i++) {
			monthData.weekList[i][dayOfWeek] = isOn;
		}
		for (CalendarWeekItem weekItem : usedWeekItem) {
			for (int i = 0; i < weekItem.dayItems.length; i++) {
				if (weekItem.dayItems[i].dayOfWeek == dayOfWeek) {
					if (monthData.dayList[weekItem.dayItems[i].dayIndex] && monthData.weekList[weekIndex(weekItem.dayItems[i])][weekItem.dayItems[i].dayOfWeek]) {
						weekItem.dayItems[i].imgvIcon.setVisibility(View.VISIBLE);
					}
					else {
						weekItem.dayItems[i].imgvIcon.setVisibility(View.GONE);
					}
				}
			}
		}
		if (exceptListener != null) {
			exceptListener.onExceptWeek(this, monthData.weekList);
		}
	}
	
	private void showRepeatDialog(String[] dayList, final int day, final int indexWeekForList, final int dayOfWeek) {
		new AlertDialog.Builder(context).setTitle(R.string.title_dialog_month_day_selector).setItems(dayList, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which follows the order of strList in onClickDate: 0 toggles the day, 1 toggles
				// this week's weekday, 2 sets all weeks on and 3 sets all weeks off.
				switch (which) {
				case 0:
					setDay(day);
					break;
				case 1:
					setDayOfWeek(indexWeekForList, dayOfWeek);
					break;
				case 2:
					setAllDayOfWeek(dayOfWeek, true);
					break;
				case 3:
					setAllDayOfWeek(dayOfWeek, false);
					break;
				}
			}
		}).show();
	}
	
	@Override
	protected void onClickDate(CalendarDayItem dayItem) {
		// Indexed by weekIndex, so the array needs an entry for every week index a month can
		// produce.
		String[] numToString = context.getResources().getStringArray(R.array.number_to_string); 
		String[] weekStrs = context.getResources().getStringArray(R.array.calendar_week);
		String[] strList = new String[4];
		strList[0] = context.getResources().getString(R.string.month_selector_day, dayItem.dayIndex+1);
		// The wording follows the current state: a day already set is offered with the "off"
		// wording.
		if (monthData.dayList[dayItem.dayIndex])
			strList[0] = context.getResources().getString(R.string.month_selector_off, strList[0]);
		else
			strList[0] = context.getResources().getString(R.string.month_selector_on, strList[0]);
		
		strList[1] = context.getResources().getString(R.string.month_selector_week, weekStrs[dayItem.dayOfWeek], numToString[weekIndex(dayItem)]);
		if (monthData.weekList[weekIndex(dayItem)][dayItem.dayOfWeek])
			strList[1] = context.getResources().getString(R.string.month_selector_off, strList[1]);
		else
			strList[1] = context.getResources().getString(R.string.month_selector_on, strList[1]);
		
		strList[2] = context.getResources().getString(R.string.month_selector_allweek, weekStrs[dayItem.dayOfWeek]);
		strList[3] = context.getResources().getString(R.string.month_selector_off, strList[2]);
		strList[2] = context.getResources().getString(R.string.month_selector_on, strList[2]);
		
		// With no except listener set, a tap builds the labels but shows nothing.
		if (exceptListener != null) {
			showRepeatDialog(strList, dayItem.dayIndex, weekIndex(dayItem), dayItem.dayOfWeek);
		}
				
	}
	
	public boolean[] getDayCheckList() {
		return monthData.dayList;
	}
	
	public boolean[][] getWeekCheckList() {
		return monthData.weekList;
	}
	
	public String monthDataToString() {
		return monthData.toString();
	}

}
