/*
 * Builds a row of toggleable day views from the week_item layout and attaches it to a given
 * parent. The selection is kept as 1-based day numbers joined by '|', such as '1|3|7' for the
 * first, third and seventh day views. Each click rebuilds that string from the views' selected
 * states and hands it to the listener. setDayOfWeek pushes a string back onto the views. The
 * static helpers turn such a string into a seven-entry boolean array or a comma-joined label.
 */
package pe.kr.junyoung.alarm.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import pe.kr.junyoung.alarm.R;

public class WeekController {

	public static interface OnChangeWeekListener {
		public void onChangeWeek(String dayOfWeek);
	}

	Context context;
	ArrayList<View> dayList;
	OnChangeWeekListener listener;

	/**
	 * The string is rebuilt from scratch in view order on every click, so days are always listed
	 * ascending with no duplicates: views 2 and 5 selected give '2|5'. With nothing selected it
	 * becomes empty, not null.
	 */
	View.OnClickListener dayClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			v.setSelected(!v.isSelected());

			selectedWeekString = "";

			for(int i=0; i < dayList.size(); i++) {
				View tmp = dayList.get(i);
				if(tmp.isSelected()) {
					if(selectedWeekString.length() > 0) { selectedWeekString += "|"; }
					selectedWeekString += i+1;
				}
			}

			if(listener != null) { listener.onChangeWeek(selectedWeekString); }
		}
	};

	String selectedWeekString;

	/**
	 * initView reads selectedWeekString to preselect days, so the field must be set before this
	 * call.
	 */
	public WeekController(Context context, LinearLayout parent, OnChangeWeekListener listener, String defaultSelected) {
		this.context = context;
		this.listener = listener;
		this.selectedWeekString = defaultSelected;
		initView(parent);
	}

	public void setListener(OnChangeWeekListener listener) {
		this.listener = listener;
	}

	@SuppressWarnings("deprecation")
	private void initView(LinearLayout parent) {

		LinearLayout mainView = new LinearLayout(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		mainView.setLayoutParams(params);
		mainView.setOrientation(LinearLayout.VERTICAL);
		parent.addView(mainView, params);

		LayoutInflater li = LayoutInflater.from(context);

		dayList = new ArrayList<View>();

		// An entry that fails to parse, or that maps outside 1-7, throws and is skipped by the
		// catch, so that day stays unselected; '1|3' marks indexes 0 and 2.
		boolean[] selected = new boolean[7];

		if(selectedWeekString != null) {
			String[] tmpSelected = selectedWeekString.split("|");
			if(tmpSelected != null) {
				for(int i=0; i < tmpSelected.length; i++) {
					try {
						int selectedIndex = Integer.parseInt(tmpSelected[i]) - 1;
						selected[selectedIndex] = true;
					}
					catch(Exception e) { ; }
				}
			}
		}

		ViewGroup weekItem = (ViewGroup)li.inflate(R.layout.week_item, null);
		ViewGroup weekContainer = (ViewGroup)weekItem.findViewById(R.id.containerDay);

		// Only RelativeLayout children count as days, so dayIndex, not j, indexes the selection
		// array, and other children are passed over.
		int dayIndex = 0;
		for(int j=0; j < weekContainer.getChildCount(); j++) {
			View tmpView = weekContainer.getChildAt(j);

			if(tmpView instanceof RelativeLayout) {
				ViewGroup dayContainer = (ViewGroup)tmpView;

				dayContainer.setOnClickListener(dayClickListener);
				if(dayIndex < selected.length) { dayContainer.setSelected(selected[dayIndex]); }

				dayList.add(dayContainer);

				dayIndex++;
			}
		}

		mainView.addView(weekItem);
	}

	public String getSelectedWeekString() { return selectedWeekString; }

	/**
	 * This does not notify the listener, and views past the seventh keep their current state.
	 */
	public void setDayOfWeek(String dayOfWeekString) {

		this.selectedWeekString = dayOfWeekString;

		boolean[] selected = parseDayOfWeek(selectedWeekString);

		for(int i=0; i < dayList.size();i++) {
			View tmp = dayList.get(i);
			if(i < selected.length) { tmp.setSelected(selected[i]); }
			else { break; }
		}
	}

	/**
	 * Returns a fresh array, and a null string yields all false.
	 */
	public static boolean[] parseDayOfWeek(String dayOfWeekString) {

		boolean[] dayOfWeek = new boolean[7];

		if(dayOfWeekString != null) {
			String[] tmpSelected = dayOfWeekString.split("|");
			if(tmpSelected != null) {
				for(int i=0; i < tmpSelected.length; i++) {
					try {
						int selectedIndex = Integer.parseInt(tmpSelected[i]) - 1;
						dayOfWeek[selectedIndex] = true;
					}
					catch(Exception e) { ; }
				}
			}
		}

		return dayOfWeek;
	}

	/**
	 * Day names come out in the order of the string, not sorted, and a number outside weekString's
	 * range is skipped. The joined names fill the argument of alarm_repeat_week, and null input
	 * leaves that argument empty.
	 */
	public static String getReadableSelectedWeekString(Context context, String[] weekString, String dayOfWeekString) {

		String result = "";

		if(dayOfWeekString != null) {
			String[] tmpSelected = dayOfWeekString.split("|");
			if(tmpSelected != null) {
				for(int i=0; i < tmpSelected.length; i++) {
					try {
						int selectedIndex = Integer.parseInt(tmpSelected[i]) - 1;
						if(result.length() > 0) { result += ","; }
						result += weekString[selectedIndex];
					}
					catch(Exception e) { ; }
				}
			}
		}

		return context.getString(R.string.alarm_repeat_week, result);
	}
}
