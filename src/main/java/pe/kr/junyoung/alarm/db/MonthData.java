/*
 * Holds a month selection as an isExcept flag plus two boolean grids: 31 day slots, and 6 week
 * rows by 7 weekday columns. In both grids false marks a chosen slot and true an unchosen one.
 * monthDataToString and parseMonthString convert between the object and a pipe-separated text
 * form. getDisplayString turns the same grids into localized lines. A fresh or cleared object has
 * isExcept true and nothing chosen.
 */
package pe.kr.junyoung.alarm.db;

import android.content.Context;

import pe.kr.junyoung.alarm.R;

public class MonthData {
	/**
	 * 제외 여부
	 */
	public boolean isExcept = true;
	/**
	 * false 이면 설정 됨<br />
	 * true 이면 설정 안됨
	 */
	public boolean dayList[] = new boolean[31];
	/**
	 * 0번째 주 ~ 5번째주<br />
	 * 0 요일 ~ 6 요일<br />
	 * false 이면 설정 됨<br />
	 * true 이면 설정 안됨
	 */
	public boolean weekList[][] = new boolean[6][7];
	
	/**
	 * 초기화시 월 리스트를 초기화한다.
	 */
	public MonthData() {
		clearList();
	}
	
	/**
	 * 제외 여부, 일, 주 리스트를 초기화한다.
	 */
	public void clearList() {
		isExcept = true;
		for(int i = 0; i < dayList.length; i++) {
			dayList[i] = true;
		}
		for(int i = 0; i < weekList.length; i++) {
			for(int j = 0; j < weekList[i].length; j++) {
				weekList[i][j] = true;
			}
		}
	}
	
	@Override
	public String toString() {
		return MonthData.monthDataToString(this);
	}
	
	/**
	 * 제외/포함, 일, 주 정보 문자열을 입력받아 MonthData를 생성한다
	 * @param monthString "제외1포함" + | + "일" + | + "주"
	 * @return 생성된 MonthData
	 */
	public static MonthData parseMonthString(String monthString) {
		MonthData monthData = new MonthData();
		monthData.clearList();
		if(monthString != null) {
			// An empty input still yields one element, so "" ends with isExcept false, while null
			// keeps the cleared default of true.
			String[] list = monthString.split("\\|");
			if(list != null) {
				if(list.length > 0) {
					// Only a first field of 1 (after trimming) selects exclusion; any other value,
					// including 0, selects inclusion.
					if("1".equalsIgnoreCase(list[0].trim())) {
						monthData.isExcept = true;
					} else {
						monthData.isExcept = false;
					}
					
				}
				if(list.length > 1) {
					String[] dayListString = list[1].split("\\,");
					for(int i = 0; i < dayListString.length; i++) {
						// Each entry is a 0-based slot index. Non-numbers, entries with spaces and
						// indices outside 0..30 throw and are silently skipped.
						try {
							monthData.dayList[Integer.valueOf(dayListString[i])] = false;
						} catch (Exception e) {
						}
					}
				}
				if(list.length > 2) {
					// The i-th dash-separated group fills week row i with weekday columns. In
					// "-2----", split drops the trailing empty groups and the empty first group
					// fails to parse, so only row 1, column 2 is chosen.
					String[] weekListString = list[2].split("\\-");
					for(int i = 0; i < weekListString.length; i++) {
						String[] weekString = weekListString[i].split(",");
						for(int j = 0; j < weekString.length; j++) {
							try {
								monthData.weekList[i][Integer.valueOf(weekString[j])] = false;
							} catch (Exception e) {
							}
						}
					}
				}
			}
		}
		return monthData;
	}

	/**
	 * 제외 여부 + "|" + 일 정보 + "|" + 주 정보
	 * @return 제외 여부 + "|" + 일 정보 + "|" + 주 정보
	 */
	public static String monthDataToString(MonthData monthData) {
		String retString = "";
		if(monthData.isExcept) {
			retString += "1";
		} else {
			retString += "0";
		}
		retString += "|";
		String tmpString = "";
		for(int i = 0; i < monthData.dayList.length; i++) {
			if(!monthData.dayList[i]) {
				if(tmpString.length() > 0) {
					tmpString += ",";
				}
				tmpString += i;
			}
		}
		retString += tmpString;
		retString += "|";
		int i = 0;
		String weekResultString = "";
		// All 6 rows are written, even empty ones, so the week field always has 5 dashes. For
		// example, isExcept true with day slots 0 and 14 and row 1 column 2 chosen gives
		// 1|0,14|-2----.
		for(; i < monthData.weekList.length; i++) {
			tmpString = "";
			for(int j = 0; j < monthData.weekList[i].length; j++) {
				if(!monthData.weekList[i][j]) {
					if(tmpString.length() > 0) {
						tmpString += ",";
					}
					tmpString += j;
				}
			}
			if(i > 0) {
				weekResultString += "-";
			}
			weekResultString += tmpString;
		}
		retString += weekResultString;
		return retString;
	}

	public static String getDisplayString(Context context, MonthData monthData) {
		String displayString = "";
		
		String tmpString = "";
		for(int i = 0; i < monthData.dayList.length; i++) {
			if(!monthData.dayList[i]) {
				if(tmpString.length() > 0) {
					tmpString += ", ";
				}
				// Days are shown 1-based, so slot 0 appears as 1.
				tmpString += i + 1;
			}
		}
		String weekResultString = "";
		// Column j indexes calendar_week and row i indexes number_to_string, so these arrays need
		// at least 7 and 6 entries.
		String[] dayString = context.getResources().getStringArray(R.array.calendar_week);
		String[] numToString = context.getResources().getStringArray(R.array.number_to_string);
		for(int i = 0; i < monthData.weekList.length; i++) {
			String weekListStrings = "";
			for(int j = 0; j < monthData.weekList[i].length; j++) {
				if(!monthData.weekList[i][j]) {
					if(weekListStrings.length() > 0) {
						weekListStrings += ", ";
					}
					weekListStrings += dayString[j];
				}
			}
			if(weekListStrings.length() > 0) {
				if(weekResultString.length() > 0) {
					weekResultString += "\r\n";
				}
				weekResultString += 
						context.getResources().getString(R.string.month_week_string
								, numToString[i], weekListStrings);
			}
		}
		// Sections are added only when they have content and are joined with \r\n, so nothing
		// chosen gives an empty string; isExcept is never shown.
		if(tmpString.length() > 0) {
			displayString += context.getResources().getString(R.string.title_month_day);
			displayString += "\r\n";
			displayString += tmpString;
		}
		if(weekResultString.length() > 0) {
			if(displayString.length() > 0) {
				displayString += "\r\n";
			}
			displayString += context.getResources().getString(R.string.title_month_week);
			displayString += "\r\n";
			displayString += weekResultString;
		}

		return displayString;
	}
}
