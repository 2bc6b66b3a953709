/*
 * Shows a month calendar as a vertical strip of 18 week rows inside a window six rows tall, so the
 * previous and next months lie just above and below and can be dragged into view. setCalendar
 * builds the rows and sorts their day items into lists for the previous, current and next month.
 * Dragging moves the strip by changing its top margin, and a finished drag, a swipe or a click on
 * a neighbouring month starts a Handler animation that moves the margin in 20 ms steps. When a
 * month change finishes, rows are dropped at one end and rebuilt at the other, the day lists
 * rotate, and the margin snaps back so row 6 is again the first visible row. During these moves
 * the days of the outgoing and incoming months get a translucent overlay whose alpha follows the
 * scroll offset, and setCalendar must run before scrolling or reading the current-month getters.
 */
package pe.kr.junyoung.alarm.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import pe.kr.junyoung.alarm.R;
import pe.kr.junyoung.alarm.db.CountryHolliday;

public class CalendarController {

	protected SwipeLinearLayout mainView;
	protected Context context;
	protected LinearLayout visibleMonthView;
	protected LinearLayout weekContainerView;
	/**
	 * Rows currently in the strip, top to bottom; the add and remove helpers keep its order equal
	 * to the child order of weekContainerView, and after setCalendar it holds 18 rows.
	 */
	protected ArrayList<CalendarWeekItem> usedWeekItem;
	/**
	 * Pool that createWeekItem draws from before it builds a new row.
	 */
	protected ArrayList<CalendarWeekItem> unusedWeekItem;
	protected CalendarDayItem currentSelectedDayItem;
	/**
	 * First day of the displayed month; it stays null until the first setCalendar call.
	 */
	protected Calendar currentCalendar;
	/**
	 * Its year, month and day are passed to every row build, and clicks replace it.
	 */
	protected Calendar selectedCalendar;
	protected CountryHolliday countryHolliday;
	protected OnChangeCalendarListener listener;
	LinearLayout.LayoutParams weekContainerLayoutParams;

	/**
	 * Message codes for the animation Handler: PREV_MONTH, NEXT_MONTH and MOVE_TO_CURRENT step an
	 * animation, while the two END_OF codes rebuild the rows once a month change finishes.
	 */
	public static final int PREV_MONTH = 1;
	public static final int NEXT_MONTH = 2;
	public static final int END_OF_PREV_MONTH = 3;
	public static final int END_OF_NEXT_MONTH = 4;
	public static final int MOVE_TO_CURRENT = 5;

	/* anim */
	protected int ANIMATION_SPEED = 500;
	/**
	 * Time the running animation began; each Handler step compares the elapsed ms against
	 * ANIMATION_SPEED, which holds that animation's duration in ms and is recomputed each time an
	 * animation starts.
	 */
	private long startTimeMillisForAnim;
	private float weekHeight;
	/**
	 * Margin that lifts the strip by six rows so row 6 sits at the top of the window; with a
	 * weekHeight of 100 px it is -600.
	 */
	private int topOfCurrentMonth;
	/**
	 * Pixel distances the strip moves down to show the previous month's first row, or up to show
	 * the next month's; both are recomputed along with the start indices whenever rows are
	 * rebuilt.
	 */
	private int topOfPrevMonthGap;
	private int topOfNextMonthGap;
	/**
	 * Row indices where the next and previous months first appear, reset to -1 before each rebuild
	 * searches for them.
	 */
	private int startIndexOfNextMonth;
	private int startIndexOfPrevMonth;
	/**
	 * Offset of the strip from topOfCurrentMonth when an animation starts; a positive value means
	 * it was dragged down toward the previous month.
	 */
	private int startPosition;

	/**
	 * Day items of the three months around the window, used to fade the overlay on the months
	 * moving in and out of view.
	 */
	protected ArrayList<CalendarDayItem> dayListOfPreviousMonth;
	protected ArrayList<CalendarDayItem> dayListOfCurrentMonth;
	protected ArrayList<CalendarDayItem> dayListOfNextMonth;

	/**
	 * Each day view carries its CalendarDayItem as its tag, which the cast relies on.
	 */
	View.OnClickListener dayClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			onClickDate((CalendarDayItem) v.getTag());
		}
	};

	/**
	 * 달 변경 및 날짜 선택 이벤트 리스너
	 */
	public interface OnChangeCalendarListener {
		/**
		 * @param controller
		 * @param isPrev
		 *            이전달로 변경되었는지 여부
		 */
		void onChangeCalendar(CalendarController controller, boolean isPrev);

		/**
		 * @param date
		 *            선택된 일에 대한 결과
		 */
		void onSelectedDate(CalendarDayItem date);
	}

	/**
	 * When false, clicks leave the selection alone and rows are built without the selected date.
	 */
	private boolean isEnableSelectedDay;

	/**
	 * 달력 생성 자
	 */
	public CalendarController(Context context, LinearLayout parent) {
		this.context = context;
		this.isEnableSelectedDay = true;
		// Set before init because setCalendar reads the selected date; the rows themselves are not
		// built until setCalendar is called.
		this.selectedCalendar = Calendar.getInstance();
		init(parent);
	}

	/**
	 * 날짜 변경시 이벤트 설정
	 * 
	 * @param listener
	 */
	public void setOnChangeCalendarListener(OnChangeCalendarListener listener) {
		this.listener = listener;
	}

	/**
	 * Same as setOnChangeCalendarListener.
	 */
	public void setListener(OnChangeCalendarListener listener) {
		this.listener = listener;
	}

	/**
	 * 달력 정보의 현재 필요한 정보를 업데이트
	 */
	public void requestUpdateDayItem() {
		// One current time is shared by every day, so all of them update against the same moment.
		Calendar cal = Calendar.getInstance();
		for (CalendarWeekItem weekItem : usedWeekItem) {
			for (int i = 0; i < weekItem.dayItems.length; i++) {
				weekItem.dayItems[i].requestUpdate(cal);
			}
		}
	}

	/**
	 * 달력의 선택 활성화/비활성화
	 * 
	 * @param isEnable
	 */
	public void enabledSelectedDay(boolean isEnable) {
		this.isEnableSelectedDay = isEnable;
	}

	/**
	 * Loads the row height and holiday data, then builds the views: mainView holds the weekday
	 * header and a window six rows tall, and inside that window sits the row container whose top
	 * margin does all the scrolling.
	 */
	private void init(LinearLayout parent) {
		weekHeight = context.getResources().getDimension(R.dimen.calendar_day_height);
		topOfCurrentMonth = -(((int) weekHeight) * 6);

		usedWeekItem = new ArrayList<>();
		unusedWeekItem = new ArrayList<>();

		dayListOfPreviousMonth = new ArrayList<>();
		dayListOfCurrentMonth = new ArrayList<>();
		dayListOfNextMonth = new ArrayList<>();
		// Holiday data is read once here; setCalendar and the month moves later add each year they
		// show through addCurrentYear.
		countryHolliday = CountryHolliday.readFromJson(context);

		mainView = new SwipeLinearLayout(this.context);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		mainView.setLayoutParams(params);
		mainView.setOrientation(LinearLayout.VERTICAL);
		mainView.setOnSwipeListener(new SwipeLinearLayout.OnSwipeListener() {

			@Override
			public boolean onSwipe(View view, boolean isLeft) {
				// Horizontal swipes are left unhandled.
				return false;
			}

			@Override
			public boolean onSwipeVertical(View view, boolean isTop) {
				if (isTop) {
					prevMonth();
				} else {
					nextMonth();
				}
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceY is the previous minus the current finger position, so dragging down
				// gives a negative value that scrollBy turns into a larger top margin.
				scrollBy(distanceY);
				return true;
			}

			@Override
			public void onEndOfScroll() {
				// A month change happens only past half the gap: with topOfPrevMonthGap 500, a gap
				// of 200 snaps back while 300 goes to the previous month. A gap of exactly 0
				// starts no animation.
				int gap = weekContainerLayoutParams.topMargin - topOfCurrentMonth;
				if (gap > 0) {
					if (Math.abs(gap) < topOfPrevMonthGap / 2) {
						moveToCurrent();
					} else {
						prevMonth();
					}
				} else if (gap < 0) {
					if (Math.abs(gap) < topOfNextMonthGap / 2) {
						moveToCurrent();
					} else {
						nextMonth();
					}
				}
			}
		});

		parent.addView(mainView, params);

		// 요일 표시 해주는 뷰 추가
		View calendarLineWeek = LayoutInflater.from(context).inflate(R.layout.calendar_line_week, null);
		mainView.addView(calendarLineWeek);

		visibleMonthView = new LinearLayout(context);
		// Six rows tall, so six of the container's rows fill it at a time and the rest lie above
		// or below.
		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (weekHeight * 6));
		mainView.addView(visibleMonthView, params);

		weekContainerView = new LinearLayout(context);
		// This one params object is kept and mutated for every margin change; setLayoutParams is
		// called after each change so the new margin is laid out.
		weekContainerLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		weekContainerView.setOrientation(LinearLayout.VERTICAL);
		visibleMonthView.addView(weekContainerView, weekContainerLayoutParams);
	}

	/**
	 * Reuses a pooled row when one exists, otherwise creates one wired to this controller and the
	 * shared click listener; the row is not yet attached to any view.
	 */
	protected CalendarWeekItem createWeekItem() {
		CalendarWeekItem weekItem;
		if (unusedWeekItem.size() > 0) {
			weekItem = unusedWeekItem.remove(0);
		} else {
			weekItem = new CalendarWeekItem(this.context, this, this.dayClickListener);
		}
		return weekItem;
	}

	/**
	 * Appends a row, weekHeight tall, at the bottom of both the view container and usedWeekItem.
	 */
	protected CalendarWeekItem addWeekItem() {
		CalendarWeekItem weekItem = createWeekItem();
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				(int) (weekHeight));
		weekContainerView.addView(weekItem.mainView, params);
		usedWeekItem.add(weekItem);
		return weekItem;
	}

	/**
	 * Inserts the row at the same index in both the container and usedWeekItem so their orders
	 * stay equal.
	 */
	protected CalendarWeekItem addWeekItem(CalendarWeekItem weekItem, int index) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				(int) (weekHeight));
		weekContainerView.addView(weekItem.mainView, index, params);
		usedWeekItem.add(index, weekItem);
		return weekItem;
	}

	/**
	 * Detaches the row at index from both lists; an index past the end returns null and changes
	 * nothing.
	 */
	protected CalendarWeekItem removeWeekItem(int index) {
		CalendarWeekItem weekItem = null;
		if (index < usedWeekItem.size()) {
			weekItem = usedWeekItem.remove(index);
			weekContainerView.removeView(weekItem.mainView);
		}
		return weekItem;
	}

	/**
	 * 현재 년/월로 설정
	 */
	public void setCalendar() {
		Calendar cal = Calendar.getInstance();
		setCalendar(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH));
	}

	/**
	 * 지정한 년/월로 설정
	 * 
	 * @param year
	 * @param month
	 *            0부터 시작하는 월
	 */
	public void setCalendar(int year, int month) {
		// Builds all 18 rows for the given month, 0-based as Calendar uses, and finds where the
		// neighbouring months start; asking for the month already shown returns at once without
		// rebuilding.
		int curYear;
		int curMonth;

		if (currentCalendar != null) {
			curYear = currentCalendar.get(Calendar.YEAR);
			curMonth = currentCalendar.get(Calendar.MONTH);
			if (curYear == year && curMonth == month) {
				return;
			}
		} else {
			currentCalendar = Calendar.getInstance();
		}

		if (countryHolliday != null) {
			// The year's holidays are added before countryHolliday is handed to the rows.
			countryHolliday.addCurrentYear(year);
		}

		curYear = year;
		curMonth = month;

		currentCalendar.set(Calendar.YEAR, curYear);
		currentCalendar.set(Calendar.MONTH, curMonth);
		currentCalendar.set(Calendar.DAY_OF_MONTH, 1);

		Calendar tmpCalendar = Calendar.getInstance();
		int todayYear = tmpCalendar.get(Calendar.YEAR);
		int todayMonth = tmpCalendar.get(Calendar.MONTH);
		int todayDay = tmpCalendar.get(Calendar.DAY_OF_MONTH);
		int selectedYear = selectedCalendar.get(Calendar.YEAR);
		int selectedMonth = selectedCalendar.get(Calendar.MONTH);
		int selectedDay = selectedCalendar.get(Calendar.DAY_OF_MONTH);

		// With selection off, -1 replaces the selected year so no row's year can equal it.
		if (!this.isEnableSelectedDay) {
			selectedYear = -1;
		}

		// Month arithmetic rolls over the year: from January, adding 1 gives 1 and the -2 step
		// gives 11, so prevMonth and nextMonth are plain 0 to 11 month numbers.
		tmpCalendar.setTimeInMillis(currentCalendar.getTimeInMillis());
		tmpCalendar.add(Calendar.MONTH, 1);
		int nextMonth = tmpCalendar.get(Calendar.MONTH);

		tmpCalendar.add(Calendar.MONTH, -2);
		int prevMonth = tmpCalendar.get(Calendar.MONTH);

		// Back to day 1 of the shown month, then to the locale's first day of that week, then six
		// weeks earlier; that date is what the first row receives.
		tmpCalendar.add(Calendar.MONTH, 1);
		tmpCalendar.set(Calendar.DAY_OF_WEEK, tmpCalendar.getFirstDayOfWeek());
		tmpCalendar.add(Calendar.WEEK_OF_MONTH, -6);

		startIndexOfPrevMonth = -1;
		startIndexOfNextMonth = -1;
		// The day lists are filled again below, so a month set after an earlier build keeps none
		// of that build's days.
		dayListOfPreviousMonth.clear();
		dayListOfCurrentMonth.clear();
		dayListOfNextMonth.clear();

		// Existing rows are reused in place and missing ones appended until there are 18.
		for (int i = 0; i < 18; i++) {
			CalendarWeekItem weekItem;
			if ((usedWeekItem.size()) > i) {
				weekItem = usedWeekItem.get(i);
			} else {
				weekItem = addWeekItem();
			}
			CalendarDayItem selectedItem = weekItem.setDate(tmpCalendar, countryHolliday, listener, curMonth,
					todayYear, todayMonth, todayDay, selectedYear, selectedMonth, selectedDay);
			// A non-null result from setDate becomes the selection, which also fires
			// onSelectedDate on the listener during the build.
			if (selectedItem != null) {
				setSelectedDay(selectedItem);
			}

			// The first row holding any prevMonth day marks where the previous month starts, and
			// its gap is the distance from that row down to row 6; index 1 with weekHeight 100
			// gives 500.
			if (startIndexOfPrevMonth < 0 && ((weekItem.hasNextMonthDayItem && weekItem.nextMonth == prevMonth)
					|| (weekItem.month == prevMonth))) {
				startIndexOfPrevMonth = i;
				topOfPrevMonthGap = (int) (weekHeight * (6 - startIndexOfPrevMonth));
			}

			// Only rows after index 9 can mark the next month; the gap runs from row 6 down to
			// that row, so index 11 with weekHeight 100 gives 500.
			if (i > 9
					&& startIndexOfNextMonth < 0
					&& ((weekItem.hasNextMonthDayItem && weekItem.nextMonth == nextMonth) || (weekItem.month == nextMonth))) {

				startIndexOfNextMonth = i;

				topOfNextMonthGap = (int) (weekHeight * (startIndexOfNextMonth - 6));
			}

			// A row spanning two months can feed two lists.
			if (weekItem.month == prevMonth || weekItem.nextMonth == prevMonth) {
				weekItem.getMonthDayItem(dayListOfPreviousMonth, prevMonth);
			}

			if (weekItem.month == curMonth || weekItem.nextMonth == curMonth) {
				weekItem.getMonthDayItem(dayListOfCurrentMonth, curMonth);
			}

			if (weekItem.month == nextMonth || weekItem.nextMonth == nextMonth) {
				weekItem.getMonthDayItem(dayListOfNextMonth, nextMonth);
			}
		}

		// Places row 6 at the top of the window and drops any drag offset.
		weekContainerLayoutParams.topMargin = topOfCurrentMonth;
		weekContainerView.setLayoutParams(weekContainerLayoutParams);
	}

	/**
	 * 날짜 클릭 했을 경우
	 * 
	 * @param dayItem
	 */
	protected void onClickDate(CalendarDayItem dayItem) {
		if (isEnableSelectedDay) {
			if (currentSelectedDayItem != null)
				currentSelectedDayItem.setSelected(false);
			currentSelectedDayItem = dayItem;
			currentSelectedDayItem.setSelected(true);
			selectedCalendar = Calendar.getInstance();
			// dayIndex counts from 0, hence the +1; the time is set to midnight of the clicked
			// day.
			selectedCalendar.set(dayItem.year, dayItem.month, dayItem.dayIndex + 1, 0, 0, 0);
			if (listener != null)
				listener.onSelectedDate(dayItem);
			// Item 7 of each neighbour list tells which month that list holds; clicking a day of
			// that month animates to it. A list shorter than eight items makes get throw, and the
			// catch then leaves the month unchanged.
			try {
				CalendarDayItem prevDayItem = dayListOfPreviousMonth.get(7);
				CalendarDayItem nextDayItem = dayListOfNextMonth.get(7);
				if (dayItem.month == prevDayItem.month) {
					prevMonth();
				} else if (dayItem.month == nextDayItem.month) {
					nextMonth();
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 각각에 D-Day등을 하고 싶다면 이 함수를 Override하세요
	 * 
	 * @param cal
	 * @param dayItem
	 */
	protected void onUpdateCalendarDayItem(Calendar cal, CalendarDayItem dayItem) {
	}

	/**
	 * Sets the day's exception flag and shows its icon only while the flag is true.
	 */
	public void setExceptDay(CalendarDayItem dayItem, boolean isException) {
		dayItem.isExceptday = isException;
		if (isException) {
			dayItem.imgvExceptIcon.setVisibility(View.VISIBLE);
		} else {
			dayItem.imgvExceptIcon.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns the field itself, the same object the month moves change.
	 */
	public Calendar getCurrentDate() {
		return currentCalendar;
	}

	public int getCurrentYear() {
		return currentCalendar.get(Calendar.YEAR);
	}

	/**
	 * 1-based, unlike the 0-based month setCalendar takes.
	 */
	public int getCurrentMonth() {
		return currentCalendar.get(Calendar.MONTH) + 1;
	}

	public int getCurrentDay() {
		return currentCalendar.get(Calendar.DAY_OF_MONTH);
	}

	public Calendar getSelectedDate() {
		return selectedCalendar;
	}

	public CalendarDayItem getSelectedCalendarDayItem() {
		return this.currentSelectedDayItem;
	}

	/**
	 * The selection moves before setCalendar runs; if the date's month is already shown,
	 * setCalendar returns early and the rows are not rebuilt.
	 */
	public void setDate(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		selectedCalendar.setTime(date);
		setCalendar(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH));
	}

	/**
	 * The duration shrinks with the distance to cover: for a 500 px gap and a -200 px offset it is
	 * 500 - 0.6 * 500 = 200 ms, the same share of 500 ms as 200 is of 500.
	 */
	private void moveToCurrent() {
		startPosition = weekContainerLayoutParams.topMargin - topOfCurrentMonth;
		if (startPosition < 0) {
			ANIMATION_SPEED = (int) (500 - Math.abs(((double) (topOfNextMonthGap + startPosition)) / topOfNextMonthGap)
					* 500);
		} else {
			ANIMATION_SPEED = (int) (500 - Math.abs(((double) (topOfPrevMonthGap - startPosition)) / topOfPrevMonthGap)
					* 500);
		}

		startTimeMillisForAnim = System.currentTimeMillis();

		// Cancels a pending month change so only the snap-back runs.
		handler.removeMessages(NEXT_MONTH);
		handler.removeMessages(PREV_MONTH);
		handler.sendEmptyMessage(MOVE_TO_CURRENT);
	}

	/**
	 * The duration is the share of the next gap still to travel times 500 ms: with gap 500 and an
	 * offset of -200 it is 300 ms, and from rest it is the full 500.
	 */
	public void nextMonth() {

		startPosition = weekContainerLayoutParams.topMargin - topOfCurrentMonth;
		ANIMATION_SPEED = (int) (500 * Math.abs(((double) (topOfNextMonthGap + startPosition)) / topOfNextMonthGap));
		startTimeMillisForAnim = System.currentTimeMillis();

		// Clearing every step message first keeps two animations from moving the strip at once.
		handler.removeMessages(NEXT_MONTH);
		handler.removeMessages(PREV_MONTH);
		handler.removeMessages(MOVE_TO_CURRENT);
		handler.sendEmptyMessage(NEXT_MONTH);
	}

	public void prevMonth() {
		// Same as nextMonth toward the previous month: with gap 500 and an offset of 100 the
		// duration is 500 * 400 / 500 = 400 ms.
		startPosition = weekContainerLayoutParams.topMargin - topOfCurrentMonth;
		ANIMATION_SPEED = (int) (500 * Math.abs(((double) (topOfPrevMonthGap - startPosition)) / topOfPrevMonthGap));
		startTimeMillisForAnim = System.currentTimeMillis();

		handler.removeMessages(NEXT_MONTH);
		handler.removeMessages(PREV_MONTH);
		handler.removeMessages(MOVE_TO_CURRENT);
		handler.sendEmptyMessage(PREV_MONTH);
	}

	/**
	 * Unmarks the old selection and marks the new one, notifying the listener; a null dayItem only
	 * clears the selection.
	 */
	protected void setSelectedDay(CalendarDayItem dayItem) {
		if (currentSelectedDayItem != null) {
			currentSelectedDayItem.setSelected(false);
			currentSelectedDayItem = null;
		}
		currentSelectedDayItem = dayItem;
		if (currentSelectedDayItem != null) {
			currentSelectedDayItem.setSelected(true);
			if (listener != null)
				listener.onSelectedDate(this.currentSelectedDayItem);
		}
	}

	/**
	 * 해당 YYYYMMDD에 대한 위치에 뷰를 추가 함
	 * 
	 * @param yearmonthday
	 * @param view
	 */
	public void addViewToDay(int yearmonthday, View view) {
		((ViewGroup) ((ViewGroup) mainView.findViewWithTag(yearmonthday)).getChildAt(1)).addView(view);
	}

	/**
	 * 선택된 날짜의 선택 표시를 해제 함
	 */
	public void clearView() {
		// Only the mark is removed; currentSelectedDayItem and the selected date keep their
		// values.
		if (currentSelectedDayItem != null)
			currentSelectedDayItem.setSelected(false);
	}

	// ========================= Anim Code===========================

	private void endOfPrevious() {
		// Runs once the strip has slid to the previous month: the month steps back, rows shift so
		// the new month's first row sits at index 6, and the listener hears of the change.
		currentCalendar.add(Calendar.MONTH, -1);
		currentCalendar.set(Calendar.DAY_OF_MONTH, 1);

		int curMonth = currentCalendar.get(Calendar.MONTH);
		if (countryHolliday != null) {
			countryHolliday.addCurrentYear(currentCalendar.get(Calendar.YEAR));
		}

		// Rows between the previous month's first row and row 6 are dropped from the bottom;
		// removing at one fixed index takes successive tail rows because the list shrinks each
		// time. With startIndexOfPrevMonth 1, five rows go.
		int removeCount = 6 - startIndexOfPrevMonth;
		int removeIndex = usedWeekItem.size() - removeCount;
		for (int i = 0; i < removeCount; i++) {
			removeWeekItem(removeIndex);
		}

		Calendar tmpCalendar = Calendar.getInstance();
		int todayYear = tmpCalendar.get(Calendar.YEAR);
		int todayMonth = tmpCalendar.get(Calendar.MONTH);
		int todayDay = tmpCalendar.get(Calendar.DAY_OF_MONTH);
		int selectedYear = selectedCalendar.get(Calendar.YEAR);
		int selectedMonth = selectedCalendar.get(Calendar.MONTH);
		int selectedDay = selectedCalendar.get(Calendar.DAY_OF_MONTH);

		if (!this.isEnableSelectedDay) {
			selectedYear = -1;
		}

		// New rows start six weeks before the week of the new month's 1st, and inserting them at
		// indices 0 upward shifts the old row at startIndexOfPrevMonth to index 6.
		tmpCalendar.setTimeInMillis(currentCalendar.getTimeInMillis());
		tmpCalendar.set(Calendar.DAY_OF_WEEK, tmpCalendar.getFirstDayOfWeek());
		tmpCalendar.add(Calendar.WEEK_OF_MONTH, -6);

		for (int i = 0; i < removeCount; i++) {
			CalendarWeekItem weekItem = createWeekItem();

			CalendarDayItem selectedItem = weekItem.setDate(tmpCalendar, countryHolliday, listener, curMonth,
					todayYear, todayMonth, todayDay, selectedYear, selectedMonth, selectedDay);
			if (selectedItem != null) {
				setSelectedDay(selectedItem);
			}
			addWeekItem(weekItem, i);
		}

		tmpCalendar.setTimeInMillis(currentCalendar.getTimeInMillis());
		tmpCalendar.add(Calendar.MONTH, 1);
		int nextMonth = tmpCalendar.get(Calendar.MONTH);

		tmpCalendar.add(Calendar.MONTH, -2);
		int prevMonth = tmpCalendar.get(Calendar.MONTH);

		// Month numbers come from currentCalendar, which has already moved back a month.
		positionToCurrentMonth(true, curMonth, prevMonth, nextMonth);

		if (listener != null) {
			listener.onChangeCalendar(this, true);
		}
	}

	/**
	 * Mirror of endOfPrevious: rows above the next month's first row are dropped from the top, so
	 * with startIndexOfNextMonth 11 five go and row 11 becomes row 6, and as many new rows are
	 * appended below.
	 */
	private void endOfNext() {
		currentCalendar.add(Calendar.MONTH, 1);
		currentCalendar.set(Calendar.DAY_OF_MONTH, 1);
		int curMonth = currentCalendar.get(Calendar.MONTH);
		if (countryHolliday != null) {
			countryHolliday.addCurrentYear(currentCalendar.get(Calendar.YEAR));
		}
		int removedCount = startIndexOfNextMonth - 6;

		for (int i = 0; i < removedCount; i++) {
			removeWeekItem(0);
		}

		Calendar tmpCalendar = Calendar.getInstance();
		int todayYear = tmpCalendar.get(Calendar.YEAR);
		int todayMonth = tmpCalendar.get(Calendar.MONTH);
		int todayDay = tmpCalendar.get(Calendar.DAY_OF_MONTH);
		int selectedYear = selectedCalendar.get(Calendar.YEAR);
		int selectedMonth = selectedCalendar.get(Calendar.MONTH);
		int selectedDay = selectedCalendar.get(Calendar.DAY_OF_MONTH);

		if (!this.isEnableSelectedDay) {
			selectedYear = -1;
		}

		// The new rows continue from the week after the last remaining row, found from its year,
		// month and week of month.
		CalendarWeekItem lastWeekItem = usedWeekItem.get(usedWeekItem.size() - 1);
		tmpCalendar.set(Calendar.YEAR, lastWeekItem.year);
		tmpCalendar.set(Calendar.MONTH, lastWeekItem.month);
		tmpCalendar.set(Calendar.WEEK_OF_MONTH, lastWeekItem.weekOfMonth);

		tmpCalendar.set(Calendar.DAY_OF_WEEK, tmpCalendar.getFirstDayOfWeek());
		tmpCalendar.add(Calendar.WEEK_OF_MONTH, 1);

		for (int i = 0; i < removedCount; i++) {
			CalendarWeekItem weekItem = addWeekItem();
			CalendarDayItem selectedItem = weekItem.setDate(tmpCalendar, countryHolliday, listener, curMonth,
					todayYear, todayMonth, todayDay, selectedYear, selectedMonth, selectedDay);
			if (selectedItem != null) {
				setSelectedDay(selectedItem);
			}
		}

		tmpCalendar.setTimeInMillis(currentCalendar.getTimeInMillis());
		tmpCalendar.add(Calendar.MONTH, 1);
		int nextMonth = tmpCalendar.get(Calendar.MONTH);

		tmpCalendar.add(Calendar.MONTH, -2);
		int prevMonth = tmpCalendar.get(Calendar.MONTH);

		positionToCurrentMonth(false, curMonth, prevMonth, nextMonth);

		if (listener != null) {
			listener.onChangeCalendar(this, false);
		}
	}

	/**
	 * Called after rows move: the day lists shift one place so the incoming month's list becomes
	 * current, only the list left empty is refilled from the rows, and the start indices, gaps and
	 * margin are reset.
	 */
	private void positionToCurrentMonth(boolean isPrev, int month, int prevMonth, int nextMonth) {
		startIndexOfPrevMonth = -1;
		startIndexOfNextMonth = -1;

		if (isPrev) {

			dayListOfNextMonth.clear();
			dayListOfNextMonth.addAll(dayListOfCurrentMonth);
			dayListOfCurrentMonth.clear();
			dayListOfCurrentMonth.addAll(dayListOfPreviousMonth);
			dayListOfPreviousMonth.clear();
		} else {

			dayListOfPreviousMonth.clear();
			dayListOfPreviousMonth.addAll(dayListOfCurrentMonth);
			dayListOfCurrentMonth.clear();
			dayListOfCurrentMonth.addAll(dayListOfNextMonth);
			dayListOfNextMonth.clear();
		}

		for (int i = 0; i < usedWeekItem.size(); i++) {
			CalendarWeekItem weekItem = usedWeekItem.get(i);
			weekItem.setCurrent(month);
			if (startIndexOfPrevMonth < 0 && ((weekItem.hasNextMonthDayItem && weekItem.nextMonth == prevMonth)
					|| (weekItem.month == prevMonth))) {
				startIndexOfPrevMonth = i;
				topOfPrevMonthGap = (int) (weekHeight * (6 - startIndexOfPrevMonth));
			}

			if (i > 9
					&& startIndexOfNextMonth < 0
					&& ((weekItem.hasNextMonthDayItem && weekItem.nextMonth == nextMonth) || (weekItem.month == nextMonth))) {
				startIndexOfNextMonth = i;

				topOfNextMonthGap = (int) (weekHeight * (startIndexOfNextMonth - 6));

			}

			// Moving back, the new previous month lies in the top rows, so only indices below 7
			// are read; moving forward, only rows after index 9 feed the new next-month list.
			if (isPrev) {
				if (i < 7 && (weekItem.month == prevMonth || weekItem.nextMonth == prevMonth)) {
					weekItem.getMonthDayItem(dayListOfPreviousMonth, prevMonth);
				}
			} else {
				if (i > 9 && (weekItem.month == nextMonth || weekItem.nextMonth == nextMonth)) {
					weekItem.getMonthDayItem(dayListOfNextMonth, nextMonth);
				}
			}

		}
		weekContainerLayoutParams.topMargin = topOfCurrentMonth;
		weekContainerView.setLayoutParams(weekContainerLayoutParams);
	}

	/**
	 * Created without a Looper, so it runs on the thread that built the controller, which must
	 * have one. Each step redraws the strip and reposts itself every 20 ms until the elapsed time
	 * passes ANIMATION_SPEED, then places the strip exactly and, for month changes, posts the
	 * matching END_OF code.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			double ratio;
			int topMargin;

			switch (msg.what) {
			case PREV_MONTH:
				// Linear move from the start offset to topOfPrevMonthGap below row 6: with
				// topOfCurrentMonth -600, startPosition 100, gap 500 and ratio 0.5, the margin is
				// -600 + 100 + 200 = -300.
				double gap = (System.currentTimeMillis() - startTimeMillisForAnim);
				if (gap > ANIMATION_SPEED) {
					weekContainerLayoutParams.topMargin = topOfCurrentMonth + topOfPrevMonthGap;
					weekContainerView.setLayoutParams(weekContainerLayoutParams);

					previousAnimationDayItem(1);

					// Rows are rebuilt on a separate message 20 ms later, after the final position
					// is set.
					sendEmptyMessageDelayed(END_OF_PREV_MONTH, 20);
				} else {
					ratio = gap / ANIMATION_SPEED;
					topMargin = (int) (topOfCurrentMonth + startPosition + ((topOfPrevMonthGap - startPosition) * ratio));
					weekContainerLayoutParams.topMargin = topMargin;
					weekContainerView.setLayoutParams(weekContainerLayoutParams);
					previousAnimationDayItem(Math.abs(
							((double) (weekContainerLayoutParams.topMargin - topOfCurrentMonth)) / topOfPrevMonthGap));
					sendEmptyMessageDelayed(PREV_MONTH, 20);
				}
				break;
			case NEXT_MONTH:
				gap = (System.currentTimeMillis() - startTimeMillisForAnim);
				if (gap > ANIMATION_SPEED) {
					weekContainerLayoutParams.topMargin = topOfCurrentMonth - topOfNextMonthGap;
					weekContainerView.setLayoutParams(weekContainerLayoutParams);
					sendEmptyMessageDelayed(END_OF_NEXT_MONTH, 20);
					nextAnimationDayItem(1);
				} else {
					ratio = gap / ANIMATION_SPEED;
					// Moves up to topOfNextMonthGap above row 6; at ratio 1 the margin is
					// topOfCurrentMonth minus the gap.
					topMargin = (int) (topOfCurrentMonth + startPosition - ((topOfNextMonthGap + startPosition) * ratio));
					weekContainerLayoutParams.topMargin = topMargin;
					weekContainerView.setLayoutParams(weekContainerLayoutParams);
					nextAnimationDayItem(Math.abs(
							((double) (weekContainerLayoutParams.topMargin - topOfCurrentMonth)) / topOfNextMonthGap));
					sendEmptyMessageDelayed(NEXT_MONTH, 20);
				}
				break;
			case END_OF_NEXT_MONTH:
				endOfNext();
				break;
			case END_OF_PREV_MONTH:
				endOfPrevious();
				break;

			case MOVE_TO_CURRENT:
				gap = (System.currentTimeMillis() - startTimeMillisForAnim);

				if (gap > ANIMATION_SPEED) {
					weekContainerLayoutParams.topMargin = topOfCurrentMonth;
					weekContainerView.setLayoutParams(weekContainerLayoutParams);

					// The overlay is reset on the side the strip came from: positive offsets faded
					// toward the previous month, others toward the next.
					if (startPosition > 0) {

						previousAnimationDayItem(0);
					} else {

						nextAnimationDayItem(0);
					}

				} else {
					ratio = gap / ANIMATION_SPEED;
					// The offset shrinks linearly to 0: startPosition -200 at ratio 0.25 gives
					// topOfCurrentMonth - 150.
					topMargin = (int) (topOfCurrentMonth + startPosition - (startPosition * ratio));
					weekContainerLayoutParams.topMargin = topMargin;
					weekContainerView.setLayoutParams(weekContainerLayoutParams);

					if (startPosition > 0) {

						previousAnimationDayItem(Math.abs(((double) (weekContainerLayoutParams.topMargin
								- topOfCurrentMonth)) / topOfPrevMonthGap));
					} else {
						nextAnimationDayItem(Math.abs(((double) (weekContainerLayoutParams.topMargin
								- topOfCurrentMonth)) / topOfNextMonthGap));
					}
					sendEmptyMessageDelayed(MOVE_TO_CURRENT, 20);
				}
				break;
			}
		}
	};

	/**
	 * Fades between the previous and current month as the strip moves down; ratio 1 means the
	 * previous month's first row has reached the top. Values above 1 are capped, and every caller
	 * passes a non-negative ratio.
	 */
	private void previousAnimationDayItem(double ratio) {

		if (ratio > 1)
			ratio = 1;
		// Alpha goes in the top byte with zero RGB, ranging from 0 to MAX_ALPHA (0x44). A ratio of 0.5
		// gives 34, i.e. 0x22000000. The other month's days get the reverse value, so as one value
		// rises the other falls.
		int alpha = (int) (CalendarDayItem.MAX_ALPHA * ratio) << 24 & 0xff000000;
		int alphaReverse = (int) (CalendarDayItem.MAX_ALPHA * (1 - ratio)) << 24 & 0xff000000;

		for (CalendarDayItem item : this.dayListOfPreviousMonth) {
			item.setDisableViewColor(alphaReverse);
		}

		for (CalendarDayItem item : this.dayListOfCurrentMonth) {
			item.setDisableViewColor(alpha);
		}
	}

	/**
	 * Same fade toward the next month: the current month's days gain the overlay and the next
	 * month's lose it as ratio rises to 1.
	 */
	private void nextAnimationDayItem(double ratio) {

		if (ratio > 1)
			ratio = 1;
		int alpha = (int) (CalendarDayItem.MAX_ALPHA * ratio) << 24 & 0xff000000;
		int alphaReverse = (int) (CalendarDayItem.MAX_ALPHA * (1 - ratio)) << 24 & 0xff000000;

		for (CalendarDayItem item : this.dayListOfCurrentMonth) {
			item.setDisableViewColor(alpha);
		}

		for (CalendarDayItem item : this.dayListOfNextMonth) {
			item.setDisableViewColor(alphaReverse);
		}
	}

	/**
	 * Moves the strip by the drag distance with no bound, then sets the fade from its distance to
	 * row 6; an offset of 0 takes the next-month branch with ratio 0, which gives the current
	 * month no overlay and the next month the full one.
	 */
	private void scrollBy(float y) {
		int newTopMargin = (int) (weekContainerLayoutParams.topMargin - y);
		weekContainerLayoutParams.topMargin = newTopMargin;
		weekContainerView.setLayoutParams(weekContainerLayoutParams);

		double ratio;
		double gap = newTopMargin - topOfCurrentMonth;

		if (gap > 0) {
			ratio = (Math.abs(gap / topOfPrevMonthGap));

			previousAnimationDayItem(ratio);
		} else {
			ratio = (Math.abs(gap / topOfNextMonthGap));
			nextAnimationDayItem(ratio);
		}
	}

}
