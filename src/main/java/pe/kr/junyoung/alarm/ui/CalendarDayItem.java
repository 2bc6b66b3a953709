/*
 * One calendar cell. It inflates its layout once and keeps its views. setDate then fills in the
 * day number, the greyed state, the holiday text and the text colour. Next it hands the cell to
 * the controller's onUpdateCalendarDayItem for subclass decoration, sets the today marker and
 * reports whether the cell holds the selected date. setDate reads the colours stored by
 * setTextColor, so that call must come first. The year, month and dayIndex it stores let
 * requestUpdate rebuild the date later without the original Calendar.
 */
package pe.kr.junyoung.alarm.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import pe.kr.junyoung.alarm.R;
import pe.kr.junyoung.alarm.db.CountryHolliday;
import pe.kr.junyoung.alarm.db.HollidayData;

/**
 * 달력에 날짜 데이터를 설정하고 업데이트하는 객체
 *
 */
public class CalendarDayItem {
	/**
	 * ARGB values. INVISIBLE_COLOR is black at alpha 0x44 (68 of 255), the same value as
	 * MAX_ALPHA, and shades cells outside the current month. VISIBLE_COLOR is fully transparent.
	 */
	public static final int INVISIBLE_COLOR = 0x44000000;
	public static final int VISIBLE_COLOR = 0x0;
	public static final int MAX_ALPHA = 0x44;
	
    protected Context context;
    CalendarController calendarController;
    protected CalendarWeekItem parent;
    protected View mainView;
    protected TextView txtvDay;
    protected TextView txtvDesc;
    protected ImageView imgvIcon;
    protected ImageView imgvExceptIcon;
    protected ImageView imgvTodayIcon;
    protected TextView txtvIconDesc;
    protected View disableView;
    /**
     * Opaque per-cell slot. CalendarAlarmController keeps that day's alarm list here.
     */
    protected Object userData;
    
    protected ColorStateList defaultColor;
    protected ColorStateList hollidayColor;
    protected String desc;
    protected String iconDesc;
    /**
     * month uses Calendar's 0-based months. dayIndex is the day of month minus one, so the 1st
     * gives 0. dayOfWeek is fixed at construction, not set by setDate.
     */
    protected int year, month, dayIndex, dayOfWeek;
    protected Date date;
    
    protected boolean isHolliday = false;
    protected boolean isExceptday = false;
    protected boolean isToday = false;
    protected boolean isShowIcon = false;
    
    public CalendarDayItem(Context context, CalendarController calendarController, CalendarWeekItem parent, int dayOfWeek, View.OnClickListener dayClickListener) {
        this.context = context;
        this.calendarController = calendarController;
        this.parent = parent;
        this.dayOfWeek = dayOfWeek;
        init(dayClickListener);
    }
    
    private void init(View.OnClickListener dayClickListener) {
        mainView = LayoutInflater.from(context).inflate(R.layout.calendar_day_item, null);
        mainView.setOnClickListener(dayClickListener);
    	// The tag lets the shared click listener get from the clicked view back to this item.
    	mainView.setTag(this);
        disableView = mainView.findViewById(R.id.disableView);
        
        txtvDay = (TextView)mainView.findViewById(R.id.txtvDay);
        txtvDesc = (TextView)mainView.findViewById(R.id.txtvDesc);
        imgvTodayIcon = (ImageView)mainView.findViewById(R.id.imgvTodayIcon);
        imgvIcon = (ImageView)mainView.findViewById(R.id.imgvIcon);
        imgvExceptIcon = (ImageView)mainView.findViewById(R.id.imgvExceptIcon);
        txtvIconDesc = (TextView)mainView.findViewById(R.id.txtvIconDesc);
    }
    
    public void setTextColor(ColorStateList defaultColor, ColorStateList hollidayColor) {
    	this.defaultColor = defaultColor;
    	this.hollidayColor = hollidayColor;
    	txtvDay.setTextColor(defaultColor);
    }
    
    public boolean setDate(Calendar c, CountryHolliday countryHolliday, boolean isCurrent, int todayYear, int todayMonth, int todayDay, int selectedYear, int selectedMonth, int selectedDay) {
        int curDate = c.get(Calendar.DATE);
        this.date = c.getTime();
        // These resets keep a reused cell from carrying desc or flags from the date it showed
        // before.
        desc = "";
        
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        dayIndex = curDate - 1;
        
        isExceptday = false;
        isHolliday = false;
        isToday = false;
        
        txtvDay.setText(String.valueOf(curDate));
        
        if (isCurrent)
        	disableView.setBackgroundColor(VISIBLE_COLOR );
        else
        	disableView.setBackgroundColor(INVISIBLE_COLOR);
        // Selection is always cleared here. The caller decides on reselecting from the return
        // value.
        mainView.setSelected(false);
        
        String subDesc = "";
        if (countryHolliday != null) {
	        // Holiday titles are joined with "/" and other titles are appended after them.
	        // Holidays A and B plus a note C give "A/B/C". Only holiday entries set isHolliday and
	        // the holiday colour.
	        ArrayList<HollidayData> list = countryHolliday.getHollidayData(year, month, curDate);
	        for (HollidayData holliDayData : list) {
	            if (holliDayData.isHolliday()) {
	            	isHolliday = true;
	            	if (desc.length() > 0)
	            		desc += "/";
	            	desc += holliDayData.getTitle(year, month, curDate);
	            }
	            else {
	            	if (subDesc.length() > 0)
	            		subDesc += "/";
	            	subDesc += holliDayData.getTitle(year, month, curDate);
	            }
	        }
        }
        if (subDesc.length() > 0) {
        	if (desc.length() > 0)
        		desc += "/" + subDesc;
        	else
        		desc = subDesc;
        }
        
        txtvDesc.setText(desc);
        
        if (isHolliday)
        	txtvDay.setTextColor(hollidayColor);
        else
        	txtvDay.setTextColor(defaultColor);
        
        // Runs after isHolliday is set, so a subclass can read it, and before the today marker is
        // set.
        calendarController.onUpdateCalendarDayItem(c, this);

        boolean isSelected = false;
        // Compared against the caller's values, whose month must also be 0-based.
        if (year == selectedYear && month == selectedMonth && curDate == selectedDay)
        	isSelected = true;
        
        if (year == todayYear && month == todayMonth && curDate == todayDay)
        	isToday = true;
        if (isToday)
        	imgvTodayIcon.setVisibility(View.VISIBLE);
        else
        	imgvTodayIcon.setVisibility(View.INVISIBLE);
        
        return isSelected;
    }
    
    /**
     * Overwrites the caller's Calendar with this cell's date at 00:00:00. Calendar.set with these
     * fields does not clear MILLISECOND.
     */
    protected void requestUpdate(Calendar cal) {
    	cal.set(year, month, dayIndex+1, 0, 0, 0);
    	calendarController.onUpdateCalendarDayItem(cal, this);
    }
    
    public String getDesc() {
    	return desc;
    }
    
    public Date getDate() {
    	return date;
    }
    
    public boolean isExcept() {
    	return isExceptday;
    }
    
    public Object getUserData() {
    	return userData;
    }
    
    public void setUserData(Object data) {
    	userData = data;
    }
    
    public void setCurrent(boolean isCurrent) {
    	if (isCurrent)
    		disableView.setBackgroundColor(VISIBLE_COLOR);
    	else
    		disableView.setBackgroundColor(INVISIBLE_COLOR);
    }
    
    public void setDisableViewColor(int color) {
    	disableView.setBackgroundColor(color);
    }
    
    /**
     * Compares against the stored 0-based month, so the argument must use the same convention.
     */
    public void setCurrent(int month) {
    	setCurrent(month == this.month);
    }
    
    public void setSelected(boolean isSelected) {
    	mainView.setSelected(isSelected);
    }
}
