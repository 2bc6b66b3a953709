/*
 * Builds one calendar row of seven day cells and fills it with consecutive dates. The constructor
 * inflates the row once and creates every CalendarDayItem, giving the end columns Sunday and
 * Saturday colours. setDate then relabels the same cells for a given week, moving the passed
 * Calendar forward one day per cell. It also records whether the week runs into another month, and
 * getMonthDayItem uses that flag to pick out the cells of one month.
 */
package pe.kr.junyoung.alarm.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Calendar;

import pe.kr.junyoung.alarm.R;
import pe.kr.junyoung.alarm.db.CountryHolliday;

public class CalendarWeekItem
{
	// main layout
	protected LinearLayout mainView;
	// 주별 일자 아이템
	protected CalendarDayItem[] dayItems = new CalendarDayItem[7];
	// 해당 주의 년, 월, 주차
	protected int year;
	protected int month;
	/**
	 * Set by setDate to the Calendar month of the columns that come after a month change within
	 * the week.
	 */
	protected int nextMonth; // 초과된 날자의 정보를 가지고 있다.
	// 이 월과 상관없는 달력 정보를 가지고 있는지 여부
	protected boolean hasNextMonthDayItem;
	// 해당 달의 주차
	protected int weekOfMonth;
	protected Context context;
	// controller
	CalendarController calendarController;

	public CalendarWeekItem(Context context, CalendarController calendarController, View.OnClickListener dayClickListener)
	{
		this.context = context;
		this.calendarController = calendarController;
		init(dayClickListener);
	}

	/**
	 * 요일 들어가는 한주의 주간 달력.
	 */
	private void init(View.OnClickListener dayClickListener)
	{
		// Column 0 takes the Sunday colours and column 6 the Saturday colours, and every cell gets
		// the Sunday colours as its second colour set.
		ColorStateList dayColor = context.getResources().getColorStateList(R.color.x_calendar_day);
		ColorStateList sundayColor = context.getResources().getColorStateList(R.color.x_calendar_sunday);
		ColorStateList saturdayColor = context.getResources().getColorStateList(R.color.x_calendar_saturday);

		LayoutInflater li = LayoutInflater.from(context);
		mainView = (LinearLayout) li.inflate(R.layout.calendar_week_item, null);
		LinearLayout containerDay = (LinearLayout) mainView.findViewById(R.id.containerDay);

		LinearLayout.LayoutParams params;
		for (int i = 0; i < dayItems.length; i++) {
			dayItems[i] = new CalendarDayItem(context, calendarController, this, i, dayClickListener);
			if (i == 0) {
				dayItems[i].setTextColor(sundayColor, sundayColor);
			} else if (i == 6) {
				dayItems[i].setTextColor(saturdayColor, sundayColor);
			} else {
				dayItems[i].setTextColor(dayColor, sundayColor);
			}
			// Zero width with weight 1 splits the row evenly among the seven cells, and a divider
			// line is inflated after every cell except the last, giving six dividers.
			params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
			params.weight = 1;
			containerDay.addView(dayItems[i].mainView, params);
			if (i < dayItems.length - 1) {
				li.inflate(R.layout.calendar_vline, containerDay, true);
			}
		}
	}

	public CalendarDayItem setDate(Calendar c, CountryHolliday countryHolliday,
			CalendarController.OnChangeCalendarListener changeCalendarListener, int month, int todayYear,
			int todayMonth, int todayDay, int currYear, int currMonth, int currDay)
	{
		// The Calendar must point at the first day of the week. The loop moves it forward seven
		// days, so the caller's object ends on the day after this row.
		this.year = c.get(Calendar.YEAR);
		this.month = c.get(Calendar.MONTH);
		this.weekOfMonth = c.get(Calendar.WEEK_OF_MONTH);
		int tempMonth = this.month;
		CalendarDayItem currDayItem = null;
		for (int i = 0; i < dayItems.length; i++) {
			// The check runs before each cell is filled and uses the month of the day that cell
			// will show. For a week starting January 29, tempMonth is 0 for the first three cells
			// and becomes 1 at i=3 (Calendar months are zero-based), so nextMonth is 1 and
			// hasNextMonthDayItem is true.
			if (this.month != tempMonth) {
				this.nextMonth = tempMonth;
				this.hasNextMonthDayItem = true;
			}
			// The third argument tells the cell whether its day lies in the displayed month. If
			// several cells return true the last one wins, and the result is null when none does.
			if (dayItems[i].setDate(c, countryHolliday, month == tempMonth, todayYear, todayMonth, todayDay, currYear,
					currMonth, currDay)) {
				currDayItem = dayItems[i];
			}
			c.add(Calendar.DAY_OF_MONTH, 1);
			tempMonth = c.get(Calendar.MONTH);
		}
		return currDayItem;
	}

	public void setCurrent(int currentMonth)
	{
		for (int i = 0; i < dayItems.length; i++) {
			dayItems[i].setCurrent(currentMonth);
		}
	}

	public void getMonthDayItem(ArrayList<CalendarDayItem> list, int month)
	{
		// With no month change the whole row belongs to this.month, so all seven cells are added
		// without checking each one. Otherwise only cells whose own month equals the argument are
		// appended, in column order.
		if (!hasNextMonthDayItem && this.month == month) {
			for (CalendarDayItem calendarDayItem : dayItems) {
				list.add(calendarDayItem);
			}
			return;
		}

		for (CalendarDayItem calendarDayItem : dayItems) {
			if (calendarDayItem.month == month) {
				list.add(calendarDayItem);
			}
		}
	}

	public void setWeek(int week)
	{
		this.weekOfMonth = week;
	}

	public LinearLayout getMainView()
	{
		return mainView;
	}

	public void setMainView(LinearLayout mainView)
	{
		this.mainView = mainView;
	}

	public int getWeekOfMonth()
	{
		return weekOfMonth;
	}

	public void setWeekOfMonth(int weekOfMonth)
	{
		this.weekOfMonth = weekOfMonth;
	}

	public CalendarDayItem getDayItem(int index)
	{
		return dayItems[index];
	}

	@Override
	public String toString()
	{
		// Gives year/month-week,flag with the zero-based month, so a row starting in January
		// prints month 0.
		StringBuilder builder = new StringBuilder();
		builder.append(year);
		builder.append("/");
		builder.append(month);
		builder.append("-");
		builder.append(weekOfMonth);
		builder.append(",");
		builder.append(hasNextMonthDayItem);

		return builder.toString();
	}
}
