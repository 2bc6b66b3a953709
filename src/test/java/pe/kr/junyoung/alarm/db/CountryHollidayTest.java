/*
 * Checks CountryHolliday, which loads a country's holidays from JSON, choosing the country by
 * network or else by locale, and answers whether a moment falls in a holiday period. Also checks
 * HollidayData week-of-month rules and AlarmDate's conversion between lunar and solar dates.
 * Holiday periods are worked out by addCurrentYear before the queries. Tests switch the default
 * locale, and restoreLocale puts the saved one back.
 */
package pe.kr.junyoung.alarm.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.Calendar;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Holiday data of a country, holiday periods, and the lunar calendar they rest on. */
@RunWith(RobolectricTestRunner.class)
public class CountryHollidayTest {
	private final Locale locale = Locale.getDefault();

	@After
	public void restoreLocale() {
		Locale.setDefault(locale);
	}

	/**
	 * clear() zeroes every field first, so no milliseconds are left over from the current time.
	 */
	private static long at(int year, int month, int day, int hour, int minute, int second) {
		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.set(year, month, day, hour, minute, second);
		return cal.getTimeInMillis();
	}

	/**
	 * isHolliday takes the moment together with its month and day; all three come from one
	 * Calendar, so they agree.
	 */
	private static boolean holiday(CountryHolliday country, long time) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(time);
		return country.isHolliday(time, cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
	}

	@Test
	public void countryComesFromTheNetworkElseTheLocale() {
		Context context = RuntimeEnvironment.getApplication();
		Locale.setDefault(Locale.KOREA);
		CountryHolliday korea = CountryHolliday.readFromJson(context);
		assertEquals("South Korea", korea.displayCountry);
		assertTrue(korea.hasHolliday());

		// Once the network reports US, readFromJson returns null even with the Korean locale, so
		// the network country wins over the locale.
		shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso("US");
		assertNull(CountryHolliday.readFromJson(context));
	}

	@Test
	public void holidayPeriodsRunFromMidnightOfTheFirstDayToTheEndOfTheLast() {
		Locale.setDefault(Locale.KOREA);
		CountryHolliday korea = CountryHolliday.readFromJson(RuntimeEnvironment.getApplication());
		korea.addCurrentYear(2026);

		// Chuseok 2026: lunar 08.15 is September 25, with the day before and after.
		assertFalse(holiday(korea, at(2026, Calendar.SEPTEMBER, 23, 23, 59, 59)));
		// The period opens at 00:00 on September 24 and runs through 23:59 on the 26th: one second
		// before the start fails, and midnight on the 27th fails.
		assertTrue(holiday(korea, at(2026, Calendar.SEPTEMBER, 24, 0, 0, 0)));
		assertTrue(holiday(korea, at(2026, Calendar.SEPTEMBER, 26, 23, 59, 0)));
		assertFalse(holiday(korea, at(2026, Calendar.SEPTEMBER, 27, 0, 0, 0)));
		// Buddha's Birthday, lunar 04.08, a single day: May 24, 2026.
		assertTrue(holiday(korea, at(2026, Calendar.MAY, 24, 0, 0, 0)));
		// A single-day holiday ends at midnight that same night.
		assertFalse(holiday(korea, at(2026, Calendar.MAY, 25, 0, 0, 0)));
		// Fixed solar holidays hold every year.
		assertTrue(holiday(korea, at(2031, Calendar.DECEMBER, 25, 7, 0, 0)));
		assertFalse(holiday(korea, at(2031, Calendar.DECEMBER, 24, 7, 0, 0)));
		// Periods are worked out for the years around the one added.
		assertTrue(holiday(korea, at(2027, Calendar.FEBRUARY, 7, 9, 0, 0)));

		// A weekday of a week of the month starts at midnight too: October 2026's second Monday.
		HollidayData since = new HollidayData();
		// October 1, 2026 is a Thursday, so the week holding the 1st is week 1 and Monday the 5th
		// sits in week 2.
		since.type = HollidayData.TYPE_SINCE;
		since.month = Calendar.OCTOBER;
		since.weekOfMonth = 2;
		since.dayOfWeek = Calendar.MONDAY;
		since.setCurrentYear(2026);
		assertTrue(since.hasTime(at(2026, Calendar.OCTOBER, 5, 0, 0, 0)));
		// This rule covers that one day only.
		assertFalse(since.hasTime(at(2026, Calendar.OCTOBER, 6, 0, 0, 0)));
	}

	@Test
	public void lunarAndSolarDatesConvertBothWays() {
		AlarmDate newYear = new AlarmDate();
		// Months are 0-based here even when lunar: 0 is the first lunar month, and the 7 below is
		// the eighth.
		newYear.setDate(2026, 0, 1, true);
		assertEquals(2026, newYear.solarYear);
		assertEquals(Calendar.FEBRUARY, newYear.solarMonth);
		// Lunar New Year 2026 falls on February 17.
		assertEquals(17, newYear.solarDay);

		AlarmDate chuseok2025 = new AlarmDate();
		chuseok2025.setDate(2025, 7, 15, true);
		assertEquals(Calendar.OCTOBER, chuseok2025.solarMonth);
		assertEquals(6, chuseok2025.solarDay);

		AlarmDate solar = new AlarmDate();
		solar.setDate(2026, Calendar.SEPTEMBER, 25, false);
		solar.solarToLunar();
		// getLunarDateExceptYear prints the month 1-based, as MM.dd.
		assertEquals("08.15", solar.getLunarDateExceptYear());

		AlarmDate beforeNewYear = new AlarmDate(new java.util.Date(at(2026, Calendar.FEBRUARY, 16, 12, 0, 0)));
		beforeNewYear.solarToLunar();
		// February 16, 2026 is the day before Lunar New Year, so it is the last day, the 29th, of
		// the twelfth lunar month.
		assertEquals("12.29", beforeNewYear.getLunarDateExceptYear());
	}
}
