package pe.kr.junyoung.alarm.db;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.SparseArray;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds one country's holidays, read from a JSON asset. Fixed-date basic entries are found by a
 * month*100+day key. Lunar or period basic entries get dates worked out per year. Every parsed
 * entry also goes into dataList.
 */
public class CountryHolliday {
	/**
	 * 홀리데이 데이터
	 */
	protected ArrayList<HollidayData> dataList = new ArrayList<HollidayData>();
	/**
	 * 매년 같은 날짜에 반복되는 홀리데이 데이터 <br />
	 * 월 * 100 + 일을 키값으로 한다. 월은 0부터 시작하므로 2월 3일의 경우 1*100 + 3 = 103 이 키값이 된다.
	 */
	private SparseArray<ArrayList<HollidayData>> repeatHollidayDataList = new SparseArray<ArrayList<HollidayData>>();
	/**
	 * 홀리데이 년도 데이터
	 */
	private SparseArray<Integer> hasYearHolliday = new SparseArray<Integer>();
	
	/**
	 * 음력 혹은 기간지정과 같이 매년 날짜 계산이 되어야 하는 홀리데이 데이터
	 */
	private ArrayList<HollidayData> calcHollidayDataList = new ArrayList<HollidayData>();
	public String isoCountry;
	public String displayCountry;
	
	public CountryHolliday() {

	}

	/**
	 * 홀리데이 데이터가 있는지 검사한다.
	 * @return 홀리데이가 존재하는지 여부
	 */
	public boolean hasHolliday() {
		// Counts every parsed entry, including types that isHolliday and getHollidayData never
		// look at.
		return dataList.size() > 0;
	}
	
	/**
	 * 연도별 홀리데이 데이터를 추가한다.
	 * @param year 연도
	 */
	public void addCurrentYear(int year) {
		int tmpYear;
		final int tmpStartYear = year - 1;
		final int tmpEndYear = year + 1;
		
		// Covers the year before, the given year and the year after, three years in all. For
		// example, 2014 gives 2013, 2014 and 2015. Years already recorded are skipped, so each
		// year is worked out once.
		for(int i = 0; i < tmpEndYear - tmpStartYear + 1; i++) {
			tmpYear = tmpStartYear + i;
			if(hasYearHolliday.get(tmpYear) == null) {
				hasYearHolliday.put(tmpYear, tmpYear);
				// Only lunar or period basic entries need per-year dates. Fixed-date entries are
				// matched by key alone.
				for(HollidayData tmpHday : calcHollidayDataList) {
					tmpHday.setCurrentYear(tmpYear);
				}
			}
		}
	}
	
	/**
	 * 해당 일자가 홀리데이인지 체크한다.
	 * @param timeInMillis 시간 데이터 millisecond
	 * @param month 월
	 * @param day 일
	 * @return 홀리데이 여부
	 */
	public boolean isHolliday(long timeInMillis, int month, int day) {
		boolean isHolliday = false;
		// Month is zero-based, as Calendar.MONTH returns it, so March 5 gives 2*100+5 = 205. The
		// key must be built the same way as in addRepeatHollidayData.
		int key = month * 100 + day;
		ArrayList<HollidayData> listData = repeatHollidayDataList.get(key);
		if(listData != null) {
			HollidayData hollidayData;
			for(int i = 0; i < listData.size(); i++) {
				hollidayData = listData.get(i);
				// Entries with isHolliday false can share the key but do not count. The first
				// entry that is a holiday ends the search.
				if(hollidayData.isHolliday) {
					isHolliday = true;
					Log.i("AlarmData", "hollidayData:" + hollidayData.toString());
					break;
				}
			}
		}
		// Ranged entries only match years already passed to addCurrentYear. For any other year
		// their dateList has nothing to match.
		if(!isHolliday) {
			for(HollidayData tmp : calcHollidayDataList) {
				if(tmp.isHolliday && tmp.hasTime(timeInMillis)) {
					isHolliday = true;
					break;
				}
			}
		}
		return isHolliday;
	}
	/**
	 * 해당 일자의 홀리데이 데이터를 추출한다.
	 * @param timeInMillis 시간 데이터 millisecond
	 * @return 홀리데이 리스트
	 */
	public ArrayList<HollidayData> getHollidayData(long timeInMillis) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(timeInMillis);
		return getHollidayData(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
	}

	/**
	 * 해당 일자의 홀리데이 데이터를 추출한다.
	 * @param year 년
	 * @param month 월
	 * @param day 일
	 * @return 홀리데이 리스트
	 */
	public ArrayList<HollidayData> getHollidayData(int year, int month, int day) {
		// Never returns null. It also returns entries whose isHolliday is false. Fixed-date
		// matches come first, then ranged ones.
		ArrayList<HollidayData> result = new ArrayList<HollidayData>();
		int key = month * 100 + day;
		ArrayList<HollidayData> listData = repeatHollidayDataList.get(key);
		if(listData != null) {
			result.addAll(listData);
		}
		for(HollidayData tmpHday : calcHollidayDataList) {
			if(tmpHday.hasTime(year, month, day)) {
				result.add(tmpHday);
			}
		}
		return result;
	}

	/**
	 * 매년 같은 날짜에 반복되는 홀리데이 데이터를 저장한다.
	 * @param data 홀리데이 데이터
	 */
	protected void addRepeatHollidayData(final HollidayData data) {
		int key = data.month * 100 + data.day;
		ArrayList<HollidayData> listData = repeatHollidayDataList.get(key);
		if(listData == null) {
			listData = new ArrayList<HollidayData>();
			repeatHollidayDataList.put(key, listData);
		}
		listData.add(data);
	}

	/**
	 * 국가코드를 가져온다.<br/>
	 * 네트워크 국가코드가 없는 경우 기본 Locale의 국가코드를 사용한다.
	 * @param context Context
	 */
	private static String getCountryISOCode(Context context) {
		TelephonyManager manager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String countryCode = manager.getNetworkCountryIso();
		// A null or blank network country falls back to the default locale's country.
		if(countryCode == null || countryCode.trim().length() < 1) {
			countryCode = Locale.getDefault().getCountry();
		}
		if(countryCode != null) {
			// Lowercased to build the asset name, for example "KR" becomes "kr.holliday".
			return countryCode.toLowerCase();
		} else {
			return countryCode;
		}
	}

	/**
	 * 홀리데이 파일이 있는지 확인한다
	 * 
	 * @param context Context
	 */
	public static boolean hasHollidayFile(Context context) {
		// Any failure to open the asset, including there being no file for the country, gives
		// false.
		boolean result = true;
		InputStream is;
		try {
			is = context.getResources().getAssets()
					.open(getCountryISOCode(context) + ".holliday");
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}
	
	/**
	 * 국가별 홀리데이 리스트를 가져온다.
	 * 
	 * @param context Context
	 */
	public static CountryHolliday readFromJson(Context context) {
		InputStream is;
		CountryHolliday countryHolliday = null;
		try {
			is = context.getResources().getAssets()
					.open(getCountryISOCode(context) + ".holliday");
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();

			// Decoded with the platform default charset.
			String jsonString = new String(buffer);
			countryHolliday = parseHolliDay(jsonString);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Null when the asset cannot be opened or read.
		return countryHolliday;
	}

	/**
	 * @param jsonStr json 형태의 문자열
	 */
	private static CountryHolliday parseHolliDay(String jsonStr) {

		JSONObject jsonObj;
		CountryHolliday countryHolliday = null;
		try {
			jsonObj = new JSONObject(jsonStr);

			countryHolliday = new CountryHolliday();
			countryHolliday.isoCountry = jsonObj.getString("iso_country");
			countryHolliday.displayCountry = jsonObj.getString("display_country");
			JSONArray hollidayList = jsonObj.getJSONArray("holliday_list");
			for (int j = 0; j < hollidayList.length(); j++) {
				JSONObject holliday = (JSONObject) hollidayList.get(j);
				HollidayData hollidayData = new HollidayData();
				// These five keys are required. A missing one throws, and parsing stops at that
				// entry.
				hollidayData.type = holliday.getInt("type");
				hollidayData.isHolliday = holliday.getBoolean("isHolliday");
				hollidayData.isLuna = holliday.getBoolean("isLuna");
				hollidayData.isPeriod = holliday.getBoolean("isPeriod");
				hollidayData.title = holliday.getString("title");
				if(holliday.has("weekOfMonth")) {
					hollidayData.weekOfMonth = holliday.getInt("weekOfMonth");
				}
				if(holliday.has("dayOfWeek")) {
					hollidayData.dayOfWeek = holliday.getInt("dayOfWeek");
				}
				if(holliday.has("year")) {
					hollidayData.year = holliday.getInt("year");
				}
				if(holliday.has("month")) {
					// The file gives months 1 to 12. They are stored zero-based to match Calendar,
					// so 3 becomes 2.
					hollidayData.month = holliday.getInt("month") - 1;
				}
				if(holliday.has("day")) {
					hollidayData.day = holliday.getInt("day");
				}
				if(holliday.has("beforeDay")) {
					hollidayData.beforeDay = holliday.getInt("beforeDay");
				}
				if(holliday.has("afterDay")) {
					hollidayData.afterDay = holliday.getInt("afterDay");
				}
				// Only TYPE_BASIC entries feed the two lookups. Other types are kept in dataList
				// alone.
				if(hollidayData.type == HollidayData.TYPE_BASIC) {
					if(hollidayData.isLuna || hollidayData.isPeriod) {
						countryHolliday.calcHollidayDataList.add(hollidayData);
					} else {
						countryHolliday.addRepeatHollidayData(hollidayData);
					}
				}
				countryHolliday.dataList.add(hollidayData);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Null only if the text is not a JSON object. A later error returns the object with the
		// entries read before it.
		return countryHolliday;
	}
}
