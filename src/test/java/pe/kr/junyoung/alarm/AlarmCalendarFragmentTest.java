/*
 * Robolectric tests of the month calendar inside MainActivity. Each test sets the holiday country
 * and saves alarms before TestApp.launch(), since the fragment reads them when it shows a month.
 * The calendar controller is then moved to a date, and the tests read the day cells and day items
 * that TestApp finds by date. Clicks on cells, buttons and raw touch events drive the fragment,
 * and the tests read its state back from views and from AlarmDatabaseAdapter.
 */
package pe.kr.junyoung.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.ArrayList;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pe.kr.junyoung.alarm.db.AlarmData;
import pe.kr.junyoung.alarm.db.AlarmDatabaseAdapter;
import pe.kr.junyoung.alarm.ui.CalendarDayItem;

/** The month calendar: holidays, lunar date, alarms per day, days off, month moves. */
@RunWith(RobolectricTestRunner.class)
public class AlarmCalendarFragmentTest {
	/**
	 * Day numbers of every holiday must have exactly this text color; the tests compare it as an
	 * int and never as a range.
	 */
	static final int HOLIDAY_RED = 0xFFD32F2F;

	private AlarmCalendarFragment calendar(MainActivity activity) {
		// The cast holds only while MainActivity shows the calendar fragment in
		// R.id.alarmContainer.
		return (AlarmCalendarFragment) activity.getSupportFragmentManager().findFragmentById(R.id.alarmContainer);
	}

	private void show(MainActivity activity, int year, int month, int day) {
		// setDate receives a Date at midnight, and TestApp.idle() runs before any cell of the new
		// month is read.
		calendar(activity).calendarController.setDate(TestApp.date(year, month, day, 0, 0).getTime());
		TestApp.idle();
	}

	private int dayColor(MainActivity activity, int year, int month, int day) {
		// Reads the current text color of the txtvDay label inside the cell for that date.
		View cell = TestApp.dayCell(activity.getWindow().getDecorView(), year, month, day);
		return ((TextView) cell.findViewById(R.id.txtvDay)).getCurrentTextColor();
	}

	private String text(MainActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void koreanHolidaysAndLunarDateOfTheSelectedDay() throws Exception {
		TestApp.setCountry("kr");
		MainActivity activity = TestApp.launch();
		View root = activity.getWindow().getDecorView();

		// The holiday run spans three red days, 24 to 26, but only the 25th carries the name; the
		// 24th has an empty description and the 23rd is not red.
		show(activity, 2026, Calendar.SEPTEMBER, 1);
		assertEquals("Chuseok", TestApp.dayItem(root, 2026, Calendar.SEPTEMBER, 25).getDesc());
		assertEquals("", TestApp.dayItem(root, 2026, Calendar.SEPTEMBER, 24).getDesc());
		for (int day = 24; day <= 26; day++) assertEquals(HOLIDAY_RED, dayColor(activity, 2026, Calendar.SEPTEMBER, day));
		assertNotEquals(HOLIDAY_RED, dayColor(activity, 2026, Calendar.SEPTEMBER, 23));

		// A clicked cell fills the header with its date as yyyy.MM.dd, its lunar month.day in
		// parentheses, and its holiday name.
		TestApp.dayCell(root, 2026, Calendar.SEPTEMBER, 25).performClick();
		assertEquals("2026.09.25", text(activity, R.id.txtDate));
		assertEquals("(08.15)", text(activity, R.id.txtDateLunar));
		assertEquals("Chuseok", text(activity, R.id.txtDateDesc));

		show(activity, 2026, Calendar.FEBRUARY, 1);
		// The same three-day pattern holds for Seollal: 16 to 18 are red, and the 19th is not.
		assertEquals("Seollal", TestApp.dayItem(root, 2026, Calendar.FEBRUARY, 17).getDesc());
		for (int day = 16; day <= 18; day++) assertEquals(HOLIDAY_RED, dayColor(activity, 2026, Calendar.FEBRUARY, day));
		assertNotEquals(HOLIDAY_RED, dayColor(activity, 2026, Calendar.FEBRUARY, 19));
	}

	/**
	 * Inserts the alarm and returns the same object, whose get_id() the tests compare with ids
	 * read back from the calendar.
	 */
	private static AlarmData saved(int repeatType, String weekValue, int dateValue, boolean exceptHoliday) {
		AlarmData alarm = new AlarmData();
		alarm.setRepeatType(repeatType);
		alarm.setRepeatWeekValue(weekValue);
		alarm.setRepeatDateValue(dateValue);
		alarm.setExceptHoliday(exceptHoliday);
		AlarmDatabaseAdapter.insertAlarm(TestApp.context(), alarm);
		return alarm;
	}

	@SuppressWarnings("unchecked")
	@Test
	public void alarmsAreShownOnTheirDaysAndListedForTheSelectedDay() throws Exception {
		TestApp.setCountry("kr");
		// The date value packs year, 0-based month and day as (year*100+month)*100+day, so 14
		// December 2026 is (202600+11)*100+14 = 20261114.
		AlarmData once = saved(AlarmData.REPEAT_TYPE_DATE, null, (2026 * 100 + Calendar.DECEMBER) * 100 + 14, false);
		// Week values are "|"-joined Calendar.DAY_OF_WEEK numbers, so "2" is Monday and
		// "1|2|3|4|5|6|7" is every day; only the daily alarm skips holidays.
		AlarmData mondays = saved(AlarmData.REPEAT_TYPE_WEEK, "2", 0, false);
		AlarmData daily = saved(AlarmData.REPEAT_TYPE_WEEK, "1|2|3|4|5|6|7", 0, true);
		MainActivity activity = TestApp.launch();
		View root = activity.getWindow().getDecorView();
		show(activity, 2026, Calendar.DECEMBER, 1);

		// On Monday the 14th all three alarms match, so the cell shows the special icon and the
		// count "3".
		View monday14 = TestApp.dayCell(root, 2026, Calendar.DECEMBER, 14);
		ImageView icon = (ImageView) monday14.findViewById(R.id.imgvIcon);
		assertEquals(View.VISIBLE, icon.getVisibility());
		assertEquals(R.drawable.alarm_icon_special, shadowOf(icon.getDrawable()).getCreatedFromResId());
		assertEquals("3", ((TextView) monday14.findViewById(R.id.txtvIconDesc)).getText().toString());

		// The 21st matches only the Monday and daily alarms, so it gets the plain icon and its
		// count label still shows.
		View monday21 = TestApp.dayCell(root, 2026, Calendar.DECEMBER, 21);
		icon = (ImageView) monday21.findViewById(R.id.imgvIcon);
		assertEquals(R.drawable.alarm_icon, shadowOf(icon.getDrawable()).getCreatedFromResId());
		assertEquals(View.VISIBLE, monday21.findViewById(R.id.txtvIconDesc).getVisibility());

		// Christmas is a holiday: the alarm that skips holidays is left off.
		ArrayList<AlarmData> christmas = (ArrayList<AlarmData>) TestApp.dayItem(root, 2026, Calendar.DECEMBER, 25).getUserData();
		// Christmas, 25 December 2026, is a Friday, so only the daily alarm could match; it skips
		// holidays, which leaves the list empty and the icon GONE.
		assertEquals(0, christmas.size());
		assertEquals(View.GONE, TestApp.dayCell(root, 2026, Calendar.DECEMBER, 25).findViewById(R.id.imgvIcon).getVisibility());
		ArrayList<AlarmData> thursday = (ArrayList<AlarmData>) TestApp.dayItem(root, 2026, Calendar.DECEMBER, 24).getUserData();
		// The day before Christmas is an ordinary Thursday, where the daily alarm is the first and
		// only entry.
		assertEquals(daily.get_id(), thursday.get(0).get_id());

		monday14.performClick();
		ListView list = (ListView) root.findViewById(R.id.listview);
		// Clicking the 14th lists its three alarms; their order is not fixed by the test, so the
		// ids are checked as a set.
		assertEquals(3, list.getAdapter().getCount());
		ArrayList<Long> ids = new ArrayList<Long>();
		for (int i = 0; i < 3; i++) ids.add(list.getAdapter().getItemId(i));
		assertTrue(ids.contains(once.get_id()) && ids.contains(mondays.get_id()) && ids.contains(daily.get_id()));
	}

	@Test
	public void dayOffIsStoredAndShownAndRemovedAgain() throws Exception {
		MainActivity activity = TestApp.launch();
		View root = activity.getWindow().getDecorView();
		show(activity, 2026, Calendar.DECEMBER, 1);
		View cell = TestApp.dayCell(root, 2026, Calendar.DECEMBER, 9);
		cell.performClick();
		// timeToExceptDate turns the day into an int key; getExceptAlarmDate returns that key
		// while it is stored and -1 once it is removed.
		int exceptDate = AlarmDatabaseAdapter.timeToExceptDate(TestApp.date(2026, Calendar.DECEMBER, 9, 0, 0));

		View toggle = activity.findViewById(R.id.toggleBtnDaySwitch);
		// The toggle is read through the same cell view before and after each press, so that cell
		// must update in place: its except icon appears and its item reports isExcept.
		toggle.performClick();
		assertEquals(exceptDate, AlarmDatabaseAdapter.getExceptAlarmDate(TestApp.context(), exceptDate));
		assertEquals(View.VISIBLE, cell.findViewById(R.id.imgvExceptIcon).getVisibility());
		assertTrue(TestApp.dayItem(root, 2026, Calendar.DECEMBER, 9).isExcept());

		toggle.performClick();
		assertEquals(-1, AlarmDatabaseAdapter.getExceptAlarmDate(TestApp.context(), exceptDate));
		assertEquals(View.GONE, cell.findViewById(R.id.imgvExceptIcon).getVisibility());
		assertFalse(TestApp.dayItem(root, 2026, Calendar.DECEMBER, 9).isExcept());
	}

	@Test
	public void aDayOffStaysStoredAndMarkedAfterMovingMonthsAndBack() throws Exception {
		final MainActivity activity = TestApp.launch();
		View root = activity.getWindow().getDecorView();
		show(activity, 2026, Calendar.DECEMBER, 1);
		TestApp.dayCell(root, 2026, Calendar.DECEMBER, 19).performClick();
		activity.findViewById(R.id.toggleBtnDaySwitch).performClick();
		int exceptDate = AlarmDatabaseAdapter.timeToExceptDate(TestApp.date(2026, Calendar.DECEMBER, 19, 0, 0));

		final AlarmCalendarFragment fragment = calendar(activity);
		// Next, Next to February, then Prev, Prev back to December.
		for (final int[] move : new int[][] {{R.id.btnNext, 1}, {R.id.btnNext, 2}, {R.id.btnPrev, 1}, {R.id.btnPrev, 12}}) {
			activity.findViewById(move[0]).performClick();
			// The next click waits until getCurrentMonth reports the expected month.
			TestApp.waitUntil(() -> fragment.calendarController.getCurrentMonth() == move[1]);
		}
		// After the round trip, the stored day off, the item flag and the cell icon all still
		// match.
		assertEquals(exceptDate, AlarmDatabaseAdapter.getExceptAlarmDate(TestApp.context(), exceptDate));
		assertTrue(TestApp.dayItem(root, 2026, Calendar.DECEMBER, 19).isExcept());
		assertEquals(View.VISIBLE, TestApp.dayCell(root, 2026, Calendar.DECEMBER, 19).findViewById(R.id.imgvExceptIcon).getVisibility());
	}

	private String shownTitle(MainActivity activity) {
		// The month title is the text of whichever child the flipperDate ViewFlipper currently
		// shows.
		return ((TextView) ((ViewFlipper) activity.findViewById(R.id.flipperDate)).getCurrentView()).getText().toString();
	}

	@Test
	public void prevAndNextButtonsAndAVerticalSwipeMoveAMonth() throws Exception {
		final MainActivity activity = TestApp.launch();
		show(activity, 2026, Calendar.MARCH, 10);
		final AlarmCalendarFragment fragment = calendar(activity);

		activity.findViewById(R.id.btnNext).performClick();
		TestApp.waitUntil(() -> fragment.calendarController.getCurrentMonth() == 4);
		assertEquals("April 2026", shownTitle(activity));

		activity.findViewById(R.id.btnPrev).performClick();
		TestApp.waitUntil(() -> fragment.calendarController.getCurrentMonth() == 3);
		activity.findViewById(R.id.btnPrev).performClick();
		TestApp.waitUntil(() -> fragment.calendarController.getCurrentMonth() == 2);
		assertEquals("February 2026", shownTitle(activity));

		// An upward fling over the days shows the next month.
		TestApp.swipe(activity.findViewById(R.id.containerCalendar), 100, 250, 100, 60);
		TestApp.waitUntil(() -> fragment.calendarController.getCurrentMonth() == 3);
		assertEquals("March 2026", shownTitle(activity));
	}

	private static int dimming(View root, int year, int month, int day) {
		// A cell's dimming is the color of the ColorDrawable behind its disableView;
		// INVISIBLE_COLOR marks a day outside the shown month.
		return ((ColorDrawable) TestApp.dayCell(root, year, month, day).findViewById(R.id.disableView).getBackground()).getColor();
	}

	@Test
	public void aDragAfterOtherMonthsWereShownFadesOnlyTheShownMonthsDays() throws Exception {
		MainActivity activity = TestApp.launch();
		View root = activity.getWindow().getDecorView();
		show(activity, 2026, Calendar.AUGUST, 1);
		// August is shown before February, so the grid has held another month's days before the
		// drag; in February's grid, 2 March is dimmed.
		show(activity, 2026, Calendar.FEBRUARY, 1);
		assertEquals(CalendarDayItem.INVISIBLE_COLOR, dimming(root, 2026, Calendar.MARCH, 2));

		// A slow drag down, toward January: January's days brighten, March's stay dimmed.
		View days = activity.findViewById(R.id.containerCalendar);
		long t = SystemClock.uptimeMillis();
		// Three moves 500 ms apart, 15 px each, take the finger from y 150 to 195 without lifting;
		// the drag brightens January's 20th while March's 2nd stays at INVISIBLE_COLOR.
		days.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 150, 0));
		for (int i = 1; i <= 3; i++) {
			days.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 500, MotionEvent.ACTION_MOVE, 100, 150 + i * 15, 0));
		}
		assertNotEquals(CalendarDayItem.INVISIBLE_COLOR, dimming(root, 2026, Calendar.JANUARY, 20));
		assertEquals(CalendarDayItem.INVISIBLE_COLOR, dimming(root, 2026, Calendar.MARCH, 2));
	}
}
