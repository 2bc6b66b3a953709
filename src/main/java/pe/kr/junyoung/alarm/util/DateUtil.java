/*
 * Formats a Date, or epoch milliseconds wrapped in a Date, with a SimpleDateFormat pattern,
 * building a new formatter on every call so none is shared.
 */
package pe.kr.junyoung.alarm.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 날짜를 SimpleDateFormat 패턴의 문자열로 바꾼다.
 */
public class DateUtil {

	public static String dateToString(Date date, String pattern) {
		return new SimpleDateFormat(pattern).format(date);
	}

	public static String dateToString(long timeInMillis, String pattern) {
		return dateToString(new Date(timeInMillis), pattern);
	}
}
