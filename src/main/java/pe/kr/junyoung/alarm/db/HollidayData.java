package pe.kr.junyoung.alarm.db;

import android.util.SparseArray;

import java.util.Calendar;

/**
 * 공휴일 정보<br />
 * 해당 정보는 JSON 형태로 assets에서 읽어온다.
 */
public class HollidayData {
	/**
	 * 매년 반복되는 휴일 - 그레고리력<br/>
	 * 이 데이터는 년도는 들어가지 않음<br />
	 * month, day, isLuna 데이터가 필요함
	 */
	public static final int TYPE_BASIC = 1;
	/**
	 * 1회성 이벤트 - 그레고리력<br/>
	 * 이 데이터는 년도 데이터 들어가야 함<br />
	 * year, month, day, isLuna 데이터가 필요함
	 */
	public static final int TYPE_ONCE = 2;
	
	/**
	 * 매년 반복되는 휴일 - 해당 월의 n번째 주 요일<br/>
	 * 이 데이터는 년도는 들어가지 않음<br />
	 * month, weekOfMonth, dayOfWeek 데이터가 필요함<br/>
	 * beforeDay : day 날짜 이전 n일까지<br/>
	 * afterDay : day 날짜 이후 n일까지<br/>
	 */
	public static final int TYPE_SINCE = 3;

	/**
	 * 휴일 타입 TYPE_BASIC, TYPE_ONCE, TYPE_SINCE
	 */
	protected int type = TYPE_BASIC;
	/**
	 * 음력 여부
	 */
	boolean isLuna;
	
	/**
	 * 기간 유무 연휴를 나타낸다.<br /> 
	 * beforeDay와 afterDay를 같이 사용한다.
	 */
	protected boolean isPeriod;
	
	/**
	 * 휴일 유무
	 */
	protected boolean isHolliday = false;
	/**
	 * 휴일 제목
	 */
	protected String title;
	/**
	 * 년도 (그레고리력), 1회성은 필수 입력 사항<br/>
	 * <br /> 예 2014
	 */
	protected int year;
	/**
	 * 월 (그레고리력), 1회성은 필수 입력 사항<br/>
	 * <br /> 0: 1월, 6: 7월, 11: 12월
	 */
	protected int month;

	/**
	 * 일(그레고리력 혹은 음력) - 1 ~ 31
	 */
	protected int day;
	/**
	 * 월의 몇번째 주인지 결정한다.
	 */
	protected int weekOfMonth;
	
	/**
	 * 요일 번호 (그레고리력) Day of the week (MONDAY, TUESDAY, ...)
	 * <br /> 1: SUNDAY, 2: MONDAY, 3: TUESDAY, 4: WEDNESDAY, 5: THURSDAY, 6:
	 * FRIDAY, 7: SATURDAY
	 */
	protected int dayOfWeek;
	/**
	 * 해당 날짜 이전 휴일
	 * <br />day로 부터 -beforeDay까지
	 */
	protected int beforeDay;
	/**
	 * 해당 날짜 이후 휴일
	 * <br/>day로 부터 afterDay까지
	 */
	protected int afterDay;
	
	/**
	 * The worked-out range for each year, keyed by the year given to setCurrentYear.
	 */
	SparseArray<AlarmDate> dateList = new SparseArray<AlarmDate>();

	public HollidayData() {
		
	}

	/**
	 * 년도별 날짜를 계산하여 넣는다.
	 * @param curYear 계산할 연도
	 */
	public void setCurrentYear(int curYear) {
		// Each year is handled once. The year is recorded even when no date was set for it, so it
		// is not retried.
		if(dateList.get(curYear) == null) {
			AlarmDate alarmDate = new AlarmDate();
			switch (type) {
			case TYPE_BASIC:
				//기본 타입은 현재 년도만
				alarmDate.setDate(curYear, month, day, isLuna);
				Calendar holliCal = Calendar.getInstance();
				holliCal.set(alarmDate.solarYear, alarmDate.solarMonth, alarmDate.solarDay, 0, 0, 0);
				putAlarmDate(holliCal, alarmDate);
				break;
			case TYPE_ONCE:
				// A lunar one-off is kept for years within 2 of its own year. A solar one-off is
				// kept only for its own year. The date is always built from year, not curYear.
				if((Math.abs(curYear - year) < 3 && isLuna)
						|| (curYear == year)) {
					//1회성 음력은 앞뒤 2년까지 데이터를 가지고 있어야 한다.
					alarmDate.setDate(year, month, day, isLuna);
					holliCal = Calendar.getInstance();
					holliCal.set(alarmDate.solarYear, alarmDate.solarMonth, alarmDate.solarDay, 0, 0, 0);
					putAlarmDate(holliCal, alarmDate);
				}
				break;
			case TYPE_SINCE:
				// dayOfWeek uses Calendar numbering, where 1 is Sunday. How weeks are counted
				// follows the calendar's first-day-of-week setting.
				Calendar cal = Calendar.getInstance();
				cal.set(Calendar.YEAR, curYear);
				cal.set(Calendar.MONTH, month);
				cal.set(Calendar.WEEK_OF_MONTH, weekOfMonth);
				cal.set(Calendar.DAY_OF_WEEK, dayOfWeek);
				// Always solar, so isLuna is ignored for this type.
				alarmDate.setDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), false);
				putAlarmDate(cal, alarmDate);
				break;
			default:
				break;
			}
			
			dateList.put(curYear, alarmDate);
		}
	}
	
	private void putAlarmDate(Calendar holliCal, AlarmDate alarmDate) {
		// Every holiday starts at midnight: Calendar.getInstance() keeps the current time of day,
		// which would move the start past it.
		holliCal.set(Calendar.HOUR_OF_DAY, 0);
		holliCal.set(Calendar.MINUTE, 0);
		holliCal.set(Calendar.SECOND, 0);
		holliCal.set(Calendar.MILLISECOND, 0);
		if(isPeriod) {
			// A period runs from midnight beforeDay days earlier to 23:59:59 afterDay days later.
			// For example, the 10th with 1 and 2 spans the 9th at 00:00:00 to the 12th at
			// 23:59:59.
			holliCal.add(Calendar.DAY_OF_MONTH, -beforeDay);
			alarmDate.startTimeInMillis = holliCal.getTimeInMillis();
			// Goes back to the holiday day itself before adding afterDay, so the earlier shift
			// does not carry over.
			holliCal.set(alarmDate.solarYear, alarmDate.solarMonth, alarmDate.solarDay, 23, 59, 59);
			holliCal.add(Calendar.DAY_OF_MONTH, afterDay);
			alarmDate.endTimeInMillis = holliCal.getTimeInMillis();
		} else {
			alarmDate.startTimeInMillis = holliCal.getTimeInMillis();
			holliCal.set(alarmDate.solarYear, alarmDate.solarMonth, alarmDate.solarDay, 23, 59, 59);
			alarmDate.endTimeInMillis = holliCal.getTimeInMillis();
		}
	}
	public boolean hasTime(int year, int month, int day) {
		Calendar curCal = Calendar.getInstance();
		// Only the date is set. The time of day stays that of the current moment.
		curCal.set(year, month, day);
		
		return hasTime(curCal.getTimeInMillis());
	}
	/**
	 * 알람 시간이 설정된 인터벌 시간에 포함되는지 체크한다.
	 * @param timeInMillis 알람 시간
	 * @return 알람 시간이 설정된 인터벌 시간에 포함 여부
	 */
	public boolean hasTime(long timeInMillis) {
		boolean hasTime = false;

		for(int i = 0; i < dateList.size(); i++) {
			AlarmDate alarmDate = dateList.get(dateList.keyAt(i));
			
			// The start is inclusive and the end exclusive.
			if(alarmDate.startTimeInMillis <= timeInMillis 
					&& alarmDate.endTimeInMillis > timeInMillis) {
				hasTime = true;
				break;
			}
		}
		return hasTime;
	}
	
	/**
	 * 유저에게 보여줄 제목 리턴
	 * @param year 연도
	 * @param month 월
	 * @param day 일
	 * @return 기간 휴일은 해당 날짜에만 제목, 그 외 날짜는 빈 문자열
	 */
	public String getTitle(int year, int month, int day) {
		String retString = "";
		// A period holiday shows its title only on its main day, not on the days around it.
		if(isPeriod) {
			AlarmDate alarmDate = dateList.get(year);
			if(alarmDate != null 
					&& alarmDate.solarYear == year
					&& alarmDate.solarMonth == month
					&& alarmDate.solarDay == day) {
				retString = title;
			}
		} else {
			retString = title;
		}
		return retString;
	}
	
	/**
	 * 휴일 유무 리턴
	 * @return 휴일 유무
	 */
	public boolean isHolliday() {
		return isHolliday;
	}

	/**
	 * 휴일 제목 리턴
	 * @return 휴일 제목
	 */
	public String getTitle() {
		return title;
	}
	
	@Override
	public String toString() {
		StringBuilder strBuilder = new StringBuilder();
		strBuilder.append("[");
		strBuilder.append(title);
		strBuilder.append("-");
		strBuilder.append(year);
		strBuilder.append("/");
		strBuilder.append(month);
		strBuilder.append("/");
		strBuilder.append(day);
		strBuilder.append("]");
		return strBuilder.toString();
	}
}
