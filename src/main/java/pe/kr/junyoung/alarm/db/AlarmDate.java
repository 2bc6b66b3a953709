/*
 * Holds one day as a solar date together with its Korean lunar month and day, and converts between
 * them through ICU's DangiCalendar using 0-based months. setDate either fills the solar fields
 * from a lunar date in the given solar year, or stores the solar date as given. In the second case
 * the lunar fields stay unchanged until solarToLunar is called, and getLunarDateExceptYear formats
 * whatever they then hold.
 */
package pe.kr.junyoung.alarm.db;

import com.ibm.icu.util.DangiCalendar;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 양력 날짜와 그 음력(한국 음력, DangiCalendar) 날짜, 휴일 기간의 시작/끝 시간.
 * 월은 Calendar 처럼 0부터 시작한다.
 */
public class AlarmDate {
	public int solarYear;
	public int solarMonth;
	public int solarDay;

	public int lunarMonth;
	public int lunarDay;

	public long startTimeInMillis;
	public long endTimeInMillis;

	public AlarmDate() {
	}

	public AlarmDate(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		setSolar(cal);
	}

	/**
	 * @param month 0부터 시작하는 월
	 * @param isLuna true 이면 음력 날짜로 보고 양력 필드에 그 양력 날짜를 넣는다.
	 */
	public void setDate(int year, int month, int day, boolean isLuna) {
		if (isLuna) {
			lunarMonth = month;
			lunarDay = day;
			// 양력 6월 1일은 항상 같은 해의 음력 설 이후이므로, 그 날의 음력 연도(ERA, YEAR)를 둔 채 월과 일만 바꾼다.
			DangiCalendar dangi = new DangiCalendar();
			dangi.setTimeInMillis(noon(year, Calendar.JUNE, 1).getTimeInMillis());
			dangi.set(DangiCalendar.MONTH, month);
			// IS_LEAP_MONTH 0 selects the ordinary month with this number, never its leap month.
			dangi.set(DangiCalendar.IS_LEAP_MONTH, 0);
			dangi.set(DangiCalendar.DAY_OF_MONTH, day);
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(dangi.getTimeInMillis());
			setSolar(cal);
		} else {
			solarYear = year;
			solarMonth = month;
			solarDay = day;
		}
	}

	/**
	 * 양력 필드의 음력 날짜를 구한다.
	 */
	public void solarToLunar() {
		DangiCalendar dangi = new DangiCalendar();
		dangi.setTimeInMillis(noon(solarYear, solarMonth, solarDay).getTimeInMillis());
		// IS_LEAP_MONTH is not read, so a day in a leap month gets the same lunarMonth as the
		// ordinary month with that number.
		lunarMonth = dangi.get(DangiCalendar.MONTH);
		lunarDay = dangi.get(DangiCalendar.DAY_OF_MONTH);
	}

	/**
	 * @return 연도 없는 음력 월.일, 예 "08.15"
	 */
	public String getLunarDateExceptYear() {
		// Month is stored 0-based, so lunarMonth 7 and lunarDay 15 print as "08.15".
		return String.format(Locale.US, "%02d.%02d", lunarMonth + 1, lunarDay);
	}

	private void setSolar(Calendar cal) {
		solarYear = cal.get(Calendar.YEAR);
		solarMonth = cal.get(Calendar.MONTH);
		solarDay = cal.get(Calendar.DAY_OF_MONTH);
	}

	private static Calendar noon(int year, int month, int day) {
		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.set(year, month, day, 12, 0, 0);
		return cal;
	}
}
