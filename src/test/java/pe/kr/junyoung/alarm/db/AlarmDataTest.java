/*
 * Checks how AlarmData works out its next ring time for each repeat type, how isAlarm matches a
 * day against the week and month values, and how MonthData turns into its stored string and back.
 * Each test builds an alarm through the alarm helper, sets the repeat values, and reads
 * getNextAlarmTime, which gives epoch milliseconds or -1. Tests that need holidays switch the
 * default locale to Korea, and restoreLocale puts the saved locale back after every test.
 */
package pe.kr.junyoung.alarm.db;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pe.kr.junyoung.alarm.TestApp;

/** The next-time rules of each repeat type, and the month rule's stored form. */
@RunWith(RobolectricTestRunner.class)
public class AlarmDataTest {
	/**
	 * Read when JUnit creates the test instance, before any test changes the default locale, so
	 * restoreLocale has the original to put back.
	 */
	private final Locale locale = Locale.getDefault();

	@After
	public void restoreLocale() {
		Locale.setDefault(locale);
	}

	/**
	 * Sets only the repeat type and the time of day, and leaves the date, interval and weekday
	 * values to each test.
	 */
	private static AlarmData alarm(int repeatType, int hour, int minute) {
		AlarmData alarm = new AlarmData();
		alarm.setRepeatType(repeatType);
		alarm.setAlarmTime(hour, minute);
		return alarm;
	}

	@Test
	public void everyNHoursSkipsNationalHolidaysWhenAsked() {
		Locale.setDefault(Locale.KOREA);
		// With the Korean locale, readFromJson yields Korean holiday data, and addCurrentYear
		// works out the holiday periods around 2099 so that December 25 counts.
		CountryHolliday korea = CountryHolliday.readFromJson(RuntimeEnvironment.getApplication());
		korea.addCurrentYear(2099);
		AlarmData alarm = alarm(AlarmData.REPEAT_TYPE_HOUR, 9, 0);
		// A 24-hour interval, so each ring falls at 09:00 on the following day.
		alarm.setRepeatTimeValue(24);
		alarm.setRepeatDateValue(2099, Calendar.DECEMBER, 24);
		alarm.setCountryHolliday(korea);
		// The start lies ahead of now, so the first ring is the start itself.
		assertEquals(TestApp.date(2099, Calendar.DECEMBER, 24, 9, 0).getTimeInMillis(), alarm.getNextAlarmTime());

		// Starting on Christmas: the next time is the day after, unless holidays are not skipped.
		alarm.setRepeatDateValue(2099, Calendar.DECEMBER, 25);
		// December 25 is a holiday in this data, so one 24-hour step moves the ring on to December
		// 26.
		alarm.setExceptHoliday(true);
		assertEquals(TestApp.date(2099, Calendar.DECEMBER, 26, 9, 0).getTimeInMillis(), alarm.getNextAlarmTime());
		alarm.setExceptHoliday(false);
		assertEquals(TestApp.date(2099, Calendar.DECEMBER, 25, 9, 0).getTimeInMillis(), alarm.getNextAlarmTime());
	}

	@Test
	public void oneDateRingsOnlyWhileItIsAhead() {
		AlarmData alarm = alarm(AlarmData.REPEAT_TYPE_DATE, 7, 30);
		alarm.setRepeatDateValue(2099, Calendar.MARCH, 3);
		assertEquals(TestApp.date(2099, Calendar.MARCH, 3, 7, 30).getTimeInMillis(), alarm.getNextAlarmTime());
		alarm.setRepeatDateValue(2020, Calendar.MARCH, 3);
		// A one-time date that has already passed has no next ring and gives -1.
		assertEquals(-1, alarm.getNextAlarmTime());
	}

	@Test
	public void everyNHoursCountsWholeIntervalsFromTheStart() {
		Calendar start = TestApp.date(2020, Calendar.JANUARY, 1, 9, 0);
		// 600 hours is 25 days, and 24 * 365 is 8760 hours, one non-leap year.
		for (int hours : new int[] { 600, 24 * 365 }) {
			AlarmData alarm = alarm(AlarmData.REPEAT_TYPE_HOUR, 9, 0);
			alarm.setRepeatDateValue(2020, Calendar.JANUARY, 1);
			alarm.setRepeatTimeValue(hours);
			long next = alarm.getNextAlarmTime();
			// The L keeps the product in long: 8760 * 3600 * 1000 is 31,536,000,000, which would
			// overflow int.
			long interval = hours * 3600L * 1000;
			assertTrue(hours + "h", next > System.currentTimeMillis());
			// The ring before next must not lie in the future, so next is the first ring after
			// now; the 500 ms allows for the clock moving on between the call and this check.
			assertTrue(hours + "h", next - interval <= System.currentTimeMillis() + 500);
			// A zero remainder means next lies a whole number of intervals after 2020-01-01 09:00.
			assertEquals(hours + "h", 0, (next - start.getTimeInMillis()) % interval);
		}
	}

	@Test
	public void weekdaysRingOnTheNextChosenDayEvenAWeekAhead() {
		Calendar today = Calendar.getInstance();
		Calendar midnight = TestApp.date(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH), 0, 0);
		int weekday = today.get(Calendar.DAY_OF_WEEK);

		// Only today's weekday, at 00:00 which has passed: the same weekday next week.
		AlarmData alarm = alarm(AlarmData.REPEAT_TYPE_WEEK, 0, 0);
		// The week value is Calendar.DAY_OF_WEEK numbers, 1 for Sunday to 7 for Saturday, joined
		// by |.
		alarm.setRepeatWeekValue("" + weekday);
		Calendar expected = (Calendar) midnight.clone();
		expected.add(Calendar.DATE, 7);
		assertEquals(expected.getTimeInMillis(), alarm.getNextAlarmTime());

		// Today's and tomorrow's weekdays: tomorrow.
		alarm.setRepeatWeekValue(weekday + "|" + (weekday % 7 + 1));
		expected = (Calendar) midnight.clone();
		expected.add(Calendar.DATE, 1);
		// weekday % 7 + 1 is tomorrow's weekday, wrapping Saturday to Sunday (7 % 7 + 1 = 1);
		// today's 00:00 has passed, so tomorrow's comes first.
		assertEquals(expected.getTimeInMillis(), alarm.getNextAlarmTime());
	}

	@Test
	public void monthlyRingsOnTheFirstDayThatNoRuleLeavesOut() {
		MonthData onlyTheFirst = new MonthData();
		// dayList index i stands for day i + 1, so clearing indices 1 to 30 leaves only the 1st.
		for (int i = 1; i < 31; i++) onlyTheFirst.dayList[i] = false;
		AlarmData alarm = alarm(AlarmData.REPEAT_TYPE_MONTH, 0, 0);
		alarm.setRepeatMonthValue(onlyTheFirst.toString());
		Calendar expected = Calendar.getInstance();
		expected = TestApp.date(expected.get(Calendar.YEAR), expected.get(Calendar.MONTH), 1, 0, 0);
		// 00:00 on this month's 1st has passed even when today is the 1st, so the ring falls on
		// the 1st of next month.
		expected.add(Calendar.MONTH, 1);
		assertEquals(expected.getTimeInMillis(), alarm.getNextAlarmTime());

		// Every Sunday of every week left out.
		MonthData noSundays = new MonthData();
		// Column 0 of each weekList row is Sunday, and six rows cover every week a month can
		// touch.
		for (int week = 0; week < 6; week++) noSundays.weekList[week][0] = false;
		alarm.setRepeatMonthValue(noSundays.toString());
		Calendar next = Calendar.getInstance();
		next.setTimeInMillis(alarm.getNextAlarmTime());
		assertNotEquals(Calendar.SUNDAY, next.get(Calendar.DAY_OF_WEEK));
		// With only Sundays left out and today's 00:00 passed, the ring is tomorrow, or the day
		// after when tomorrow is a Sunday: at most 48 hours away.
		assertTrue(alarm.getNextAlarmTime() - System.currentTimeMillis() <= 2 * 24 * 3600 * 1000L);
	}

	@Test
	public void anAlarmMadeHereMatchesTheDaysOfItsCurrentWeekAndMonthValues() {
		// December 14, 2026 is a Monday.
		Calendar monday = TestApp.date(2026, Calendar.DECEMBER, 14, 0, 0);
		Calendar tuesday = TestApp.date(2026, Calendar.DECEMBER, 15, 0, 0);
		AlarmData weekly = alarm(AlarmData.REPEAT_TYPE_WEEK, 7, 0);
		// An alarm with no week value set still matches a Monday.
		assertTrue(weekly.isAlarm(monday));
		weekly.setRepeatWeekValue("" + Calendar.TUESDAY);
		assertFalse(weekly.isAlarm(monday));
		assertTrue(weekly.isAlarm(tuesday));

		MonthData onlyTheFirst = new MonthData();
		for (int i = 1; i < 31; i++) onlyTheFirst.dayList[i] = false;
		AlarmData monthly = alarm(AlarmData.REPEAT_TYPE_MONTH, 7, 0);
		monthly.setRepeatMonthValue(onlyTheFirst.toString());
		// Only day 1 is left in, so December 1 matches and the 15th does not.
		assertTrue(monthly.isAlarm(TestApp.date(2026, Calendar.DECEMBER, 1, 0, 0)));
		assertFalse(monthly.isAlarm(tuesday));
	}

	@Test
	public void monthDataSurvivesItsStringForm() {
		MonthData data = new MonthData();
		data.dayList[0] = false;
		data.dayList[14] = false;
		data.weekList[1][1] = false;
		data.weekList[1][2] = false;
		data.weekList[5][6] = false;
		String stored = data.toString();
		// The string lists what is cleared. The first field is isExcept. Next come day indices 0
		// and 14, which are days 1 and 15. Last come six week groups split by -, here week 1
		// columns 1 and 2 and week 5 column 6.
		assertEquals("1|0,14|-1,2----6", stored);

		MonthData parsed = MonthData.parseMonthString(stored);
		assertEquals(data.isExcept, parsed.isExcept);
		assertArrayEquals(data.dayList, parsed.dayList);
		for (int week = 0; week < 6; week++) assertArrayEquals(data.weekList[week], parsed.weekList[week]);
		// A 0 in the first field gives isExcept false, and empty lists parse without error.
		assertEquals(false, MonthData.parseMonthString("0||").isExcept);
	}
}
