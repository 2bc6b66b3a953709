/*
 * A dialog for picking a date. It builds a CalendarController in its container, starting from the
 * date passed to the constructor. Two TextViews in a ViewFlipper carry the month heading: each
 * month change writes the hidden one and flips, so the new heading slides in. The Prev and Next
 * buttons call the controller. Set reports the controller's selected date to OnDateSetListener and
 * dismisses, and Cancel only dismisses.
 */
package pe.kr.junyoung.alarm.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.Calendar;

import pe.kr.junyoung.alarm.R;
import pe.kr.junyoung.alarm.util.DateUtil;

public class CalendarDialog extends Dialog implements CalendarController.OnChangeCalendarListener {
	CalendarController calendarController;
	/**
	 * These only seed the calendar in onCreate. curMonth goes to Calendar.MONTH, so it is 0-based.
	 */
	int curYear, curMonth, curDay;
	
	ViewFlipper flipperDate;
	TextView txtDate, txtDate01;
	TextView txtvSelectedDate;

	public interface OnDateSetListener {
		public void onDateSet(int year, int month, int day);
	}
	
	OnDateSetListener listener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.calendar_dialog);
		flipperDate = (ViewFlipper)findViewById(R.id.flipperDate);
		txtDate = (TextView) findViewById(R.id.txtDate);
		txtDate01 = (TextView) findViewById(R.id.txtDate01);
		txtvSelectedDate = (TextView) findViewById(R.id.txtvSelectedDate);
		LinearLayout container = (LinearLayout)findViewById(R.id.containerCalendar);
		
		// Starts from now and keeps the current time of day. The three set calls are resolved
		// together at getTime, so today's day cannot roll the new month over partway.
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.YEAR, curYear);
		calendar.set(Calendar.MONTH, curMonth);
		calendar.set(Calendar.DATE, curDay);
		
		calendarController = new CalendarController(getContext(), container);
		// Registered before setDate, so any callback the controller makes while the date is set
		// reaches this dialog.
		calendarController.setOnChangeCalendarListener(this);
		calendarController.setDate(calendar.getTime());
		
		View view = findViewById(R.id.btnNext);
		view.setOnClickListener(onClickCalendarControll);
		
		
		view = findViewById(R.id.btnPrev);
		view.setOnClickListener(onClickCalendarControll);

		Button btnSet = (Button)findViewById(R.id.btnSet);
		btnSet.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
				// With no listener the dialog still dismisses. The month reported is Calendar's
				// 0-based value.
				if (listener != null) {
					Calendar cal = calendarController.getSelectedDate();
					listener.onDateSet(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE));
				}
				dismiss();
			}
		});
		
		Button btnCancel = (Button)findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		// Fills whichever heading child is visible now, without animation.
		setMonth();
	}
	
	View.OnClickListener onClickCalendarControll = new View.OnClickListener() {		
		
		@Override
		public void onClick(View v) {
			// One listener serves both buttons, and any other id is ignored.
			switch (v.getId()) {
			case R.id.btnPrev:
				calendarController.prevMonth();
				break;
			case R.id.btnNext:
				calendarController.nextMonth();
				break;
			}
			
		}
	};
	
	public CalendarDialog(Context context, int year, int month, int day, OnDateSetListener listener) {
		super(context, R.style.Theme_AlarmDialog);
		this.curYear = year;
		this.curMonth = month;
		this.curDay = day;
		this.listener = listener;
	}
	
	@Override
	public void onChangeCalendar(CalendarController controller, boolean isNext) {
		setMonth(controller, isNext);
	}

	@Override
	public void onSelectedDate(CalendarDayItem dayItem) {

		// Reads the date from the controller rather than from the dayItem passed in.
		txtvSelectedDate.setText(DateUtil.dateToString(calendarController.getSelectedDate().getTime(), getContext().getResources().getString(R.string.alarm_date_format)));
		
	}

	public void setMonth() {
		if (flipperDate.getDisplayedChild() == 0)
			txtDate.setText(DateUtil.dateToString(calendarController.getCurrentDate().getTime(), getContext().getResources().getString(R.string.alarm_date_format02)));
		else
			txtDate01.setText(DateUtil.dateToString(calendarController.getCurrentDate().getTime(), getContext().getResources().getString(R.string.alarm_date_format02)));
	}
	
	/**
	 * Writes the child not on screen, then flips to it. If child 0 is showing, txtDate01 gets the
	 * new month and showNext brings child 1 in. With two children the flips alternate. isNext
	 * slides left, otherwise right.
	 */
	protected void setMonth(CalendarController controller, boolean isNext) {
		if (flipperDate.getDisplayedChild() == 0)
			txtDate01.setText(DateUtil.dateToString(calendarController.getCurrentDate().getTime(), getContext().getResources().getString(R.string.alarm_date_format02)));
		else
			txtDate.setText(DateUtil.dateToString(calendarController.getCurrentDate().getTime(), getContext().getResources().getString(R.string.alarm_date_format02)));
		
		if (isNext) {
			flipperDate.setInAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_left));
			flipperDate.setOutAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_left));
		} else {
			flipperDate.setInAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_right));
			flipperDate.setOutAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_right));
		}
		flipperDate.showNext();
	}
}
