/*
 * Stores one alarm's settings and computes when it fires next, then schedules, snoozes, cancels
 * and deletes it through AlarmManager. The time of day is kept as milliseconds from midnight, and
 * the start date as one integer year*10000 + zero-based month*100 + day; the static helpers split
 * both back into parts. Setters that touch the time, repeat settings or holiday flag recompute
 * nextAlarmTime through calcNextAlarmTime, so the holiday table should be attached first. setAlarm
 * and setSnoozeAlarm register broadcasts to AlarmBroadcastReceiver under the id and the negated
 * id, which cancelAlarm and cancelSnooze rebuild to remove them.
 */
package pe.kr.junyoung.alarm.db;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;

import java.util.Calendar;
import java.util.Date;

import pe.kr.junyoung.alarm.AlarmBroadcastReceiver;
import pe.kr.junyoung.alarm.R;
import pe.kr.junyoung.alarm.ui.WeekController;
import pe.kr.junyoung.alarm.util.DateUtil;
import pe.kr.junyoung.alarm.util.FileLogger;

public class AlarmData {

	public static final String TAG = "AlarmData";

	public static final int STATUS_ON = 1;
	public static final int STATUS_PAUSE = 2;
	public static final int STATUS_OFF = 3;
	public static final int STATUS_SNOOZE = 4;

	/**
	 * Method types are bit flags, so sound and vibration together are 1 | 2 = 3.
	 */
	public static final int ALARM_METHOD_TYPE_SOUND = 1;
	public static final int ALARM_METHOD_TYPE_VIBRATION = 1 << 1;

	public static final int MAX_SOUND_VOLUME = 100;

	public static final int REPEAT_TYPE_NONE = 0;
	public static final int REPEAT_TYPE_DATE = 1;
	public static final int REPEAT_TYPE_HOUR = 2;
	public static final int REPEAT_TYPE_WEEK = 3;
	public static final int REPEAT_TYPE_MONTH = 4;

	protected long _id;
	/**
	 * Milliseconds since midnight, not an absolute time: 07:30 is (7*60+30)*60*1000 = 27,000,000.
	 */
	protected long alarmTime;
	/**
	 * Absolute epoch milliseconds of the next firing; calcNextAlarmTime sets it to -1 when no
	 * future time is found.
	 */
	protected long nextAlarmTime;

	protected int status;

	protected int repeatType;
	/**
	 * Encoded date: year*10000 + Calendar.MONTH (zero-based)*100 + day, so month index 11 and day
	 * 31 end in 1131.
	 */
	protected int repeatDateValue;
	protected int repeatTimeValue;
	protected String repeatWeekValue;
	protected String repeatMonthValue;
	protected String repeatMonthDisplayString;
	/**
	 * Parsed form of repeatMonthValue, kept in step by setRepeatMonthValue and the Cursor
	 * constructor and read by isAlarm.
	 */
	MonthData monthData;
	/**
	 * Parsed form of repeatWeekValue, indexed by DAY_OF_WEEK - 1.
	 */
	protected boolean[] dayOfWeek;

	protected boolean isExceptHoliday;
	protected String hollidayCode;

	protected int alarmMethodType;

	protected int soundVolume;
	protected long soundId;

	protected boolean isSnooze;
	protected int numbeOfSnooze;
	protected int gapOfSnooze;

	protected String memo;

	/**
	 * Holiday table consulted only when isExceptHoliday is set; while it is null, holidays are not
	 * skipped.
	 */
	CountryHolliday countryHolliday;

	/**
	 * Does not recompute nextAlarmTime, so it must be called before a setter that does for
	 * holidays to take effect.
	 */
	public void setCountryHolliday(CountryHolliday countryHolliday) {
		this.countryHolliday = countryHolliday;
	}

	static public final int ALARM_ID_NONE = -1;

	/**
	 * Builds a one-shot alarm for one minute from now, with daily-hour, all-weekday and snooze
	 * defaults ready if the repeat type is changed later.
	 */
	public AlarmData() {
		this._id = ALARM_ID_NONE;
		this.status = STATUS_ON;

		Calendar cal = Calendar.getInstance();
		// 최초 생성시에는 1분 뒤로 지정
		cal.add(Calendar.SECOND, 60);
		// Seconds are dropped: at 10:59:30 the shifted time is 11:00:30, giving 660 minutes, or
		// 39,600,000 ms.
		this.alarmTime = ((cal.get(Calendar.HOUR_OF_DAY) * 60) + cal
				.get(Calendar.MINUTE)) * 60 * 1000;

		this.repeatType = REPEAT_TYPE_DATE;
		this.repeatTimeValue = 24;
		// The repeat type is still a date here, so this only sets the weekdays.
		this.setRepeatWeekValue("1|2|3|4|5|6|7");
		// Uses the shifted calendar, so an alarm made in the last minute before midnight gets the
		// next day's date; as the type is DATE this call also computes nextAlarmTime.
		this.setRepeatDateValue(cal.get(Calendar.YEAR),
				cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));

		this.alarmMethodType = ALARM_METHOD_TYPE_SOUND;

		this.soundId = -1;
		this.soundVolume = MAX_SOUND_VOLUME;

		this.isExceptHoliday = false;

		isSnooze = false;
		numbeOfSnooze = 4;
		gapOfSnooze = 5;
	}

	/**
	 * The parsed weekday and month structures are not columns, so they are rebuilt from the string
	 * values after the adapter fills the fields.
	 */
	public AlarmData(Cursor cursor) {
		AlarmDatabaseAdapter.setAlarm(cursor, this);
		this.dayOfWeek = WeekController.parseDayOfWeek(this.repeatWeekValue);
		this.monthData = MonthData.parseMonthString(this.repeatMonthValue);
	}

	public long get_id() {
		return _id;
	}

	public void set_id(long _id) {
		this._id = _id;
	}

	public long getAlarmTime() {
		return alarmTime;
	}

	/**
	 * Unlike the hour/minute overload, this stores the raw value without recomputing
	 * nextAlarmTime.
	 */
	public void setAlarmTime(long alarmTime) {
		this.alarmTime = alarmTime;
	}

	public void setAlarmTime(int hour, int min) {
		this.alarmTime = ((hour * 60) + min) * 60 * 1000;
		calcNextAlarmTime();
	}

	public long getNextAlarmTime() {
		return nextAlarmTime;
	}

	public void setNextAlarmTime(long nextAlarmTime) {
		this.nextAlarmTime = nextAlarmTime;
	}

	/**
	 * Tells whether the alarm's schedule includes the calendar day of cal, ignoring the time of
	 * day.
	 */
	public boolean isAlarm(Calendar cal) {
		boolean res = false;

		switch (this.repeatType) {
		case REPEAT_TYPE_DATE: {
			// Encodes cal's date the same way as repeatDateValue so both compare as plain
			// integers.
			long tmpAlarmTime = (cal.get(Calendar.YEAR) * 100 + cal
					.get(Calendar.MONTH)) * 100 + cal.get(Calendar.DAY_OF_MONTH);
			if (this.repeatDateValue == tmpAlarmTime) {
				res = true;
			}
		}
			break;
		case REPEAT_TYPE_HOUR: {
			Calendar alarmCal = Calendar.getInstance();

			// Anchor of the hourly repeat: the start date at the alarm's hour and minute.
			alarmCal.set(getAlarmYear(this.repeatDateValue),
					getAlarmMonth(this.repeatDateValue),
					getAlarmDay(this.repeatDateValue),
					getAlarmHourInDay(this.alarmTime),
					getAlarmMinutes(this.alarmTime), 0);

			Calendar tmpCal = Calendar.getInstance();
			tmpCal.setTimeInMillis(cal.getTimeInMillis());
			// HOUR is the 12-hour field, so tmpCal keeps cal's day and half-day; for a morning cal
			// it lands on midnight.
			tmpCal.set(Calendar.HOUR, 0);
			tmpCal.set(Calendar.MINUTE, 0);
			tmpCal.set(Calendar.SECOND, 0);

			// Repeats fall on tmpCal's day if the anchor day matches, or if the repeat just before
			// or just after tmpCal does.
			if (isEqualDate(tmpCal, alarmCal)) {
				res = true;
			} else if (tmpCal.getTimeInMillis() > alarmCal.getTimeInMillis()) {
				long repeatTimeInMillis = this.repeatTimeValue * 3600L * 1000;
				// With anchor at day 1 08:00 and a 36-hour repeat, checking day 3 from midnight
				// gives 40 h / 36 h, floored to 1, so alarmCal moves to day 2 20:00.
				int x = (int) Math
						.floor(((float) (tmpCal.getTimeInMillis()
								- alarmCal.getTimeInMillis()) / repeatTimeInMillis));

				long nextAlarmTime = (alarmCal.getTimeInMillis() + (x * repeatTimeInMillis));

				alarmCal.setTimeInMillis(nextAlarmTime);
				if (isEqualDate(tmpCal, alarmCal)) {
					res = true;
				} else {
					// The gap is now measured from the moved alarmCal: 4 h / 36 h rounds up to 1,
					// giving day 4 08:00, so day 3 yields false.
					x = (int) Math
							.ceil(((float) (tmpCal.getTimeInMillis() - alarmCal
									.getTimeInMillis()) / repeatTimeInMillis));

					nextAlarmTime = (alarmCal.getTimeInMillis() + (x * repeatTimeInMillis));
					alarmCal.setTimeInMillis(nextAlarmTime);
					if (isEqualDate(tmpCal, alarmCal)) {
						res = true;
					}
				}
			}
		}
			break;
		case REPEAT_TYPE_WEEK:
			int curDayOfWeek;
			if (this.repeatWeekValue != null
					&& this.repeatWeekValue.length() > 0) {
				curDayOfWeek = cal.get(Calendar.DAY_OF_WEEK);

				// dayOfWeek comes from repeatWeekValue through setRepeatWeekValue or the Cursor
				// constructor, so both must be set together.
				if (dayOfWeek[curDayOfWeek - 1]) {
					res = true;
				}
			}
			break;
		case REPEAT_TYPE_MONTH:
			if (this.repeatMonthValue != null
					&& this.repeatMonthValue.length() > 0) {
				// Because & binds tighter than &&, this is (isExcept & dayList) && (isExcept &
				// weekList): true only when isExcept holds and both the day-of-month and the
				// week-and-weekday entries are set.
				if (monthData.isExcept
						& monthData.dayList[cal.get(Calendar.DAY_OF_MONTH) - 1]
						&& monthData.isExcept
						& monthData.weekList[cal.get(Calendar.WEEK_OF_MONTH) - 1][cal
								.get(Calendar.DAY_OF_WEEK) - 1]) {
					res = true;
				}
			}
			break;
		}

		return res;
	}

	/**
	 * Recomputes nextAlarmTime from the repeat settings, looping forward past holidays when
	 * holiday skipping is on; the result stays -1 if the type is unknown or no time qualifies.
	 */
	public void calcNextAlarmTime() {
		FileLogger.log(TAG, "================================== " + this._id);

		this.nextAlarmTime = -1;

		Calendar alarmCal = Calendar.getInstance();
		Calendar curCal = Calendar.getInstance();

		// The half-second lead means an alarm due within the next 500 ms counts as already past.
		curCal.add(Calendar.MILLISECOND, 500);

		switch (this.repeatType) {
		case REPEAT_TYPE_DATE:
			alarmCal.set(getAlarmYear(this.repeatDateValue),
					getAlarmMonth(this.repeatDateValue),
					getAlarmDay(this.repeatDateValue),
					getAlarmHourInDay(this.alarmTime),
					getAlarmMinutes(this.alarmTime), 0);
			alarmCal.set(Calendar.MILLISECOND, 0);
			// A one-shot alarm only gets a time if it is strictly later than now; otherwise
			// nextAlarmTime stays -1.
			if (alarmCal.getTimeInMillis() > curCal.getTimeInMillis()) {
				this.nextAlarmTime = alarmCal.getTimeInMillis();
			}
			break;
		case REPEAT_TYPE_HOUR: {

			boolean isValid = false;
			// Each pass rebuilds the anchor and steps forward from curCal; a holiday pushes curCal
			// just past the rejected time so the next pass lands one interval later.
			while (!isValid) {
				alarmCal.set(getAlarmYear(this.repeatDateValue),
						getAlarmMonth(this.repeatDateValue),
						getAlarmDay(this.repeatDateValue),
						getAlarmHourInDay(this.alarmTime),
						getAlarmMinutes(this.alarmTime), 0);
				alarmCal.set(Calendar.MILLISECOND, 0);

				int x = 0;
				long repeatTimeInMillis = this.repeatTimeValue * 3600L * 1000;
				// An exact match moves to the next repeat, and a future anchor keeps x at 0 so the
				// anchor itself is returned.
				if (curCal.getTimeInMillis() == alarmCal.getTimeInMillis()) {
					x = 1;
				} else if (curCal.getTimeInMillis() > alarmCal
						.getTimeInMillis()) {
					// Anchor 08:00, 24-hour repeat, now 25 hours later: 25 / 24 rounds up to 2, so
					// the result is the anchor plus 48 hours.
					x = (int) Math
							.ceil(((float) (curCal.getTimeInMillis() - alarmCal
									.getTimeInMillis()) / repeatTimeInMillis));
				}

				long tmpNextAlarmTime = (alarmCal.getTimeInMillis() + (x * repeatTimeInMillis));

				alarmCal.setTimeInMillis(tmpNextAlarmTime);

				if (isExceptHoliday && this.countryHolliday != null) {
					isValid = true;
					if (this.countryHolliday.isHolliday(tmpNextAlarmTime,
							alarmCal.get(Calendar.MONTH),
							alarmCal.get(Calendar.DAY_OF_MONTH))) {
						isValid = false;
					}
				} else {
					isValid = true;
				}
				if (isValid) {
					this.nextAlarmTime = tmpNextAlarmTime;
					break;
				} else {
					// Adding 100,000 ms (100 s) puts curCal after the holiday time, so the ceiling
					// step moves on by at least one interval.
					curCal.setTimeInMillis(tmpNextAlarmTime + 100000);
				}
			}
		}
			break;
		case REPEAT_TYPE_WEEK:

			if (this.repeatWeekValue != null
					&& this.repeatWeekValue.length() > 0) {
				int curDayOfWeek;

				boolean isValid = false;
				long tmpNextAlarmTime = 0;

				// Parsed locally rather than read from the field, so the result follows
				// repeatWeekValue even if the field was not rebuilt.
				boolean[] dayOfWeek = WeekController
						.parseDayOfWeek(this.repeatWeekValue);

				while (!isValid) {
					curDayOfWeek = curCal.get(Calendar.DAY_OF_WEEK);

					// alarmCal starts today at the alarm time; on later passes it keeps the day
					// reached before and only its time fields are reset.
					alarmCal.set(Calendar.HOUR_OF_DAY,
							getAlarmHourInDay(this.alarmTime));
					alarmCal.set(Calendar.MINUTE,
							getAlarmMinutes(this.alarmTime));
					alarmCal.set(Calendar.SECOND, 0);
					alarmCal.set(Calendar.MILLISECOND, 0);

					// Scans today and the seven days after it, so today's weekday whose time has
					// passed is found again next week. dayOfWeek is indexed by DAY_OF_WEEK - 1, so
					// Sunday is index 0 and the index wraps back to Sunday after Saturday.
					for (int i = 0; i <= dayOfWeek.length; i++) {
						if (dayOfWeek[curDayOfWeek - 1]
								&& curCal.getTimeInMillis() < alarmCal
										.getTimeInMillis()) {
							tmpNextAlarmTime = alarmCal.getTimeInMillis();
							break;
						} else {
							alarmCal.add(Calendar.DATE, 1);
							curDayOfWeek++;

							if (curDayOfWeek > dayOfWeek.length) {
								curDayOfWeek = Calendar.SUNDAY;
							}
						}
					}

					// If the scan found no day, tmpNextAlarmTime is still 0 and that is what gets
					// stored.
					if (isExceptHoliday && this.countryHolliday != null) {
						isValid = true;
						if (this.countryHolliday.isHolliday(tmpNextAlarmTime,
								alarmCal.get(Calendar.MONTH),
								alarmCal.get(Calendar.DAY_OF_MONTH))) {
							isValid = false;
						}
					} else {
						isValid = true;
					}
					if (isValid) {
						this.nextAlarmTime = tmpNextAlarmTime;
						break;
					} else {
						// Moving curCal 100 s past the rejected time fails the strict less-than
						// test on that day, so the scan continues from the next day.
						curCal.setTimeInMillis(tmpNextAlarmTime + 100000);
					}

				}
			}
			break;
		case REPEAT_TYPE_MONTH:
			if (this.repeatMonthValue != null
					&& this.repeatMonthValue.length() > 0) {
				boolean isValid = false;
				long tmpNextAlarmTime = 0;
				MonthData monthData = MonthData
						.parseMonthString(this.repeatMonthValue);

				while (!isValid) {

					alarmCal.set(Calendar.HOUR_OF_DAY,
							getAlarmHourInDay(this.alarmTime));
					alarmCal.set(Calendar.MINUTE,
							getAlarmMinutes(this.alarmTime));
					alarmCal.set(Calendar.SECOND, 0);
					alarmCal.set(Calendar.MILLISECOND, 0);

					// When today's alarm time is not still ahead, the scan starts tomorrow.
					if (curCal.getTimeInMillis() >= alarmCal.getTimeInMillis()) {
						alarmCal.add(Calendar.DAY_OF_MONTH, 1);
					}
					// Scans up to 365 days ahead; if none matches, tmpNextAlarmTime stays 0, or
					// keeps the previous pass's value after a holiday.
					for (int i = 0; i < 365; i++) {
						int day = alarmCal.get(Calendar.DAY_OF_MONTH);
						int dayOfWeek = alarmCal.get(Calendar.DAY_OF_WEEK);
						int weekOfMonth = alarmCal.get(Calendar.WEEK_OF_MONTH);

						// Same test as isAlarm: isExcept must be set and both the day-of-month
						// entry and the week-of-month/weekday entry must be true.
						if (monthData.isExcept
								& monthData.dayList[day - 1]
								&& monthData.isExcept
								& monthData.weekList[weekOfMonth - 1][dayOfWeek - 1]) {
							tmpNextAlarmTime = alarmCal.getTimeInMillis();
							break;
						}
						alarmCal.add(Calendar.DAY_OF_MONTH, 1);
					}

					if (isExceptHoliday && this.countryHolliday != null) {
						isValid = true;
						// The month and day come from alarmCal, which after a break is the matched
						// day, while the first argument is its epoch time.
						if (this.countryHolliday.isHolliday(tmpNextAlarmTime,
								alarmCal.get(Calendar.MONTH),
								alarmCal.get(Calendar.DAY_OF_MONTH))) {
							isValid = false;
						}
					} else {
						isValid = true;
					}
					if (isValid) {
						this.nextAlarmTime = tmpNextAlarmTime;
						break;
					} else {
						curCal.setTimeInMillis(tmpNextAlarmTime + 100000);
					}
				}
			}
			break;
		}

		FileLogger.log(TAG, "Alarm Repeat Type:" + this.repeatType + ","
				+ this.nextAlarmTime + ", " + curCal.getTimeInMillis());
		if (this.nextAlarmTime > 0) {
			FileLogger.log(TAG, "nextAlarmTime:" + new Date(this.nextAlarmTime));
		}
		FileLogger.log(TAG, "end ================================== "
				+ this._id);
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getRepeatType() {
		return repeatType;
	}

	public void setRepeatType(int repeatType) {
		// Recomputes at once, so the fields the new type reads should be set before changing the
		// type.
		this.repeatType = repeatType;
		calcNextAlarmTime();
	}

	public int getRepeatDateValue() {
		return repeatDateValue;
	}

	public void setRepeatDateValue(int value) {
		// Only the date and hourly types read the date, so the others skip the recomputation.
		this.repeatDateValue = value;

		if (this.repeatType == REPEAT_TYPE_DATE
				|| this.repeatType == REPEAT_TYPE_HOUR) {
			calcNextAlarmTime();
		}
	}

	public void setRepeatDateValue(int year, int month, int day) {
		// month is the zero-based Calendar.MONTH value, the same form getAlarmMonth returns.
		setRepeatDateValue((year * 100 + month) * 100 + day);
	}

	public int getRepeatTimeValue() {
		return repeatTimeValue;
	}

	public void setRepeatTimeValue(int value) {
		this.repeatTimeValue = value;

		if (this.repeatType == REPEAT_TYPE_DATE
				|| this.repeatType == REPEAT_TYPE_HOUR) {
			calcNextAlarmTime();
		}
	}

	public String getRepeatWeekValue() {
		return repeatWeekValue;
	}

	public void setRepeatWeekValue(String value) {
		this.repeatWeekValue = value;
		// dayOfWeek is refreshed for every type so isAlarm stays consistent if the type later
		// becomes WEEK.
		this.dayOfWeek = WeekController.parseDayOfWeek(value);

		if (this.repeatType == REPEAT_TYPE_WEEK) {
			calcNextAlarmTime();
		}
	}

	public String getRepeatMonthValue() {
		return repeatMonthValue;
	}

	public void setRepeatMonthValue(String value) {
		this.repeatMonthValue = value;
		this.monthData = MonthData.parseMonthString(value);

		if (this.repeatType == REPEAT_TYPE_MONTH) {
			calcNextAlarmTime();
		}
	}

	/**
	 * Builds and caches the display text on first use when the cache is empty or blank; a later
	 * setRepeatMonthValue does not clear it, so setRepeatMonthDisplayString has to.
	 */
	public String getRepeatMonthDisplayString(Context context) {

		if (this.repeatMonthDisplayString == null
				|| this.repeatMonthDisplayString.trim().length() < 1) {
			if (this.repeatMonthValue != null
					&& this.repeatMonthValue.length() > 0) {
				MonthData tmpMonthData = MonthData
						.parseMonthString(this.repeatMonthValue);
				this.repeatMonthDisplayString = MonthData.getDisplayString(
						context, tmpMonthData);
			}
		}

		return repeatMonthDisplayString;
	}

	public void setRepeatMonthDisplayString(String repeatMonthDisplayString) {
		this.repeatMonthDisplayString = repeatMonthDisplayString;
	}

	public boolean isExceptHoliday() {
		return isExceptHoliday;
	}

	public void setExceptHoliday(boolean isExceptHoliday) {
		this.isExceptHoliday = isExceptHoliday;
		calcNextAlarmTime();
	}

	public String getHollidayCode() {
		return hollidayCode;
	}

	public void setHollidayCode(String hollidayCode) {
		this.hollidayCode = hollidayCode;
	}

	public int getAlarmMethodType() {
		return alarmMethodType;
	}

	public void setAlarmMethodType(int alarmMethodType) {
		this.alarmMethodType = alarmMethodType;
	}

	public int getSoundVolume() {
		return soundVolume;
	}

	public void setSoundVolume(int soundVolume) {
		this.soundVolume = soundVolume;
	}

	public long getSoundId() {
		return soundId;
	}

	public void setSoundId(long soundId) {
		this.soundId = soundId;
	}

	public boolean isSnooze() {
		return isSnooze;
	}

	public void setSnooze(boolean isSnooze) {
		this.isSnooze = isSnooze;
	}

	public int getNumbeOfSnooze() {
		return numbeOfSnooze;
	}

	public void setNumbeOfSnooze(int numbeOfSnooze) {
		this.numbeOfSnooze = numbeOfSnooze;
	}

	public int getGapOfSnooze() {
		return gapOfSnooze;
	}

	public void setGapOfSnooze(int gapOfSnooze) {
		this.gapOfSnooze = gapOfSnooze;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	/**
	 * Returns the default memo text followed by a running number kept in the ALARM preferences:
	 * the first call returns the text plus 1 and stores 2.
	 */
	static public String getDefaultMemo(Context context) {
		SharedPreferences pref_alarm = context.getSharedPreferences("ALARM",
				Context.MODE_PRIVATE);

		SharedPreferences.Editor editor;

		int index = pref_alarm.getInt("INDEX", 1);
		editor = pref_alarm.edit();

		// Resets the counter before index + 1 would overflow, so after the largest value the text
		// gets 0 and 1 is stored.
		if (index >= Integer.MAX_VALUE) {
			index = 0;
		}
		editor.putInt("INDEX", index + 1);
		// commit writes synchronously, so the next call already reads the incremented counter.
		editor.commit();

		return context.getResources().getString(R.string.default_alarm_memo)
				+ index;
	}

	/**
	 * Treats a sound URI as usable when a query for its DATA column returns at least one row; any
	 * exception during the query yields false, and the cursor is closed either way.
	 */
	public static boolean isAvailableSoundData(Context context, Uri soundUri) {
		boolean res = false;
		ContentResolver cr = context.getContentResolver();
		String[] projection = new String[] { MediaStore.Images.ImageColumns.DATA };

		Cursor cur = null;

		try {
			cur = cr.query(soundUri, projection, null, null, null);
			if (cur != null && cur.getCount() > 0) {
				res = true;
			}
		} catch (Exception e) {
		} finally {
			if (cur != null) {
				cur.close();
			}
		}

		return res;
	}

	/**
	 * Replaces any pending main alarm for this id, registers the new one only if nextAlarmTime is
	 * in the future, and returns whether it did.
	 */
	public static boolean setAlarm(Context context, AlarmManager am,
			AlarmData alarmData) {

		boolean isSet = false;

		Calendar curCal = Calendar.getInstance();
		long alarmTime = alarmData.getNextAlarmTime();

		Intent intent = new Intent(context, AlarmBroadcastReceiver.class);
		intent.putExtra("_id", alarmData.get_id());
		// A zero count marks a regular firing rather than a snooze.
		intent.putExtra("numbeOfSnooze", 0);

		// The id as request code identifies this alarm's broadcast; ids above the int range would
		// be truncated and could collide.
		PendingIntent sender = PendingIntent.getBroadcast(context,
				(int) alarmData.get_id(), intent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		// Cancel alarms
		am.cancel(sender);
		if (alarmTime > curCal.getTimeInMillis()) {
			isSet = true;
			am.set(AlarmManager.RTC_WAKEUP, alarmTime, sender);
			FileLogger.log(TAG,
					alarmData.get_id() + " [" + new Date(alarmTime) + "]");
		}

		// Runs even when nothing was set, so the lock screen reflects the stored alarms after a
		// cancel too.
		updateAlarmAtLockScreen(context);
		return isSet;
	}

	/**
	 * Cancels the main and snooze broadcasts before deleting the row, so no pending broadcast
	 * refers to a removed id.
	 */
	public static void removeAlarm(Context context, AlarmManager am,
			AlarmData alarmData) {
		if (alarmData != null) {
			cancelAlarm(context, am, alarmData);
			cancelSnooze(context, am, alarmData);
			AlarmDatabaseAdapter.deleteAlarm(context, alarmData.get_id());
		}
	}

	public static void removeAlarm(Context context, AlarmManager am,
			long _id) {
		AlarmData alarmData = AlarmDatabaseAdapter.getAlarm(context, _id);
		if (alarmData != null) {
			removeAlarm(context, am, alarmData);
		}
	}
	
	/**
	 * Publishes the earliest stored alarm to the system next-alarm setting and broadcasts
	 * ALARM_CHANGED, or clears the setting when the adapter returns no positive time.
	 */
	public static void updateAlarmAtLockScreen(Context context) {
		long nextAlarmTime = AlarmDatabaseAdapter.getNextAlarmTime(context);

		if (nextAlarmTime > 0) {
			FileLogger.log(TAG,
					"set lock screen and icon at time - " + new Date(nextAlarmTime));
			Settings.System.putString(context.getContentResolver(),
					Settings.System.NEXT_ALARM_FORMATTED, DateUtil
							.dateToString(
									nextAlarmTime,
									context.getResources().getString(
											R.string.date_format_next_alarm)));

			Intent alarmChanged = new Intent(
					"android.intent.action.ALARM_CHANGED");
			alarmChanged.putExtra("alarmSet", true);
			context.sendBroadcast(alarmChanged);

		} else {
			FileLogger.log(TAG, "clear lock screen and icon");
			Settings.System.putString(context.getContentResolver(),
					Settings.System.NEXT_ALARM_FORMATTED, "");

			Intent alarmChanged = new Intent(
					"android.intent.action.ALARM_CHANGED");
			alarmChanged.putExtra("alarmSet", false);
			context.sendBroadcast(alarmChanged);
		}
	}

	/**
	 * Schedules the next snooze gapOfSnooze minutes from now with the count raised by one; it does
	 * not compare the count with numbeOfSnooze.
	 */
	public static void setSnoozeAlarm(Context context, AlarmManager am,
			AlarmData alarmData, int curSnoozCount) {

		Calendar curCal = Calendar.getInstance();

		curCal.add(Calendar.MINUTE, alarmData.getGapOfSnooze());
		// Only seconds are cleared: at 07:00:45 with a 5-minute gap the time becomes 07:05:00 plus
		// the current milliseconds.
		curCal.set(Calendar.SECOND, 0);

		long alarmTime = curCal.getTimeInMillis();

		Intent intent = new Intent(context, AlarmBroadcastReceiver.class);
		intent.putExtra("_id", alarmData.get_id());
		intent.putExtra("numbeOfSnooze", curSnoozCount + 1);

		// The negated id keeps the snooze separate from the main alarm, so either can be cancelled
		// without touching the other.
		PendingIntent sender = PendingIntent.getBroadcast(context,
				(int) -alarmData.get_id(), intent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		// Cancel alarms
		am.cancel(sender);

		// Tell the AlarmManager to wakeup at the appropriate time
		am.set(AlarmManager.RTC_WAKEUP, alarmTime, sender);
		FileLogger.log(TAG,
				(-alarmData.get_id())
						+ " [" + new Date(alarmTime) + "]" + "["
						+ (curSnoozCount + 1) + "/"
						+ alarmData.getNumbeOfSnooze() + ", "
						+ alarmData.getGapOfSnooze() + "]");
	}

	/**
	 * The intent carries no extras; AlarmManager still finds the alarm because PendingIntent
	 * matching ignores extras and compares the component and request code.
	 */
	public static void cancelAlarm(Context context, AlarmManager am,
			AlarmData alarmData) {
		// pendingintent를 생성합니다.
		Intent intent = new Intent(context, AlarmBroadcastReceiver.class);

		// 알람매니져에등록할때사용했던intent와넘버링이동일해야취소가됩니다.
		PendingIntent sender = PendingIntent.getBroadcast(context,
				(int) alarmData.get_id(), intent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		am.cancel(sender);
		FileLogger.log(TAG, "" + (alarmData.get_id()));
	}

	public static void cancelSnooze(Context context, AlarmManager am,
			AlarmData alarmData) {
		// pendingintent를 생성합니다.
		Intent intent = new Intent(context, AlarmBroadcastReceiver.class);

		// 알람매니져에등록할때사용했던intent와넘버링이동일해야취소가됩니다.
		PendingIntent sender = PendingIntent.getBroadcast(context,
				(int) alarmData.get_id() * -1, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		am.cancel(sender);
		FileLogger.log(TAG, "" + (-alarmData.get_id()));
	}

	public static boolean isPM(long alarmTime) {
		// Hours 12 to 23 count as PM, so noon is PM.
		return (getAlarmHourInDay(alarmTime) >= 12);
	}

	/**
	 * 27,000,000 / 3,600,000 = 7.5, floored to hour 7.
	 */
	public static int getAlarmHourInDay(long alarmTime) {
		return (int) Math.floor(alarmTime / 3600000f);
	}

	/**
	 * Twelve-hour value: 13:00 gives 1, and both midnight and noon give 0.
	 */
	public static int getAlarmHour(long alarmTime) {
		return (int) (Math.floor(alarmTime / 3600000f) % 12);
	}

	/**
	 * 27,000,000 / 60,000 = 450 minutes, and 450 % 60 = 30.
	 */
	public static int getAlarmMinutes(long alarmTime) {
		return (int) (Math.floor(alarmTime / 60000.0f) % 60);
	}

	/**
	 * Puts the stored hour and minute on today's calendar and formats it as AM/PM marker plus
	 * 12-hour time.
	 */
	public static String alarmTimeToString(long alarmTime) {
		Calendar cal = Calendar.getInstance();

		cal.set(Calendar.HOUR_OF_DAY, getAlarmHourInDay(alarmTime));
		cal.set(Calendar.MINUTE, getAlarmMinutes(alarmTime));
		return DateUtil.dateToString(cal.getTime(), "a hh:mm");
	}

	/**
	 * Fields not set here, such as the time, keep the current values from Calendar.getInstance.
	 */
	public static String alarmDateToString(int dateValue, String format) {
		Calendar cal = Calendar.getInstance();

		cal.set(Calendar.YEAR, getAlarmYear(dateValue));
		cal.set(Calendar.MONTH, getAlarmMonth(dateValue));
		cal.set(Calendar.DAY_OF_MONTH, getAlarmDay(dateValue));

		return DateUtil.dateToString(cal.getTime(), format);
	}

	public static int getAlarmYear(int date) {
		return date / 10000;
	}

	public static int getAlarmMonth(int date) {
		// Strips the year part and divides by 100, so a value ending in 1131 gives month index 11.
		return (date - (date / 10000 * 10000)) / 100;
	}

	/**
	 * Keeps the last two digits, the day of month.
	 */
	public static int getAlarmDay(int date) {
		return date - (date / 100 * 100);
	}

	/**
	 * Builds the remaining-time text from the memo and up to three non-zero parts; returns null
	 * when no next time is set and an empty string when the time is not in the future.
	 */
	public static String getAlarmRemainedTimeToString(Context context,
			AlarmData alarmData) {
		String result = "";

		long sec;
		long min;
		long hour;
		long day;
		String[] remaindStrings = new String[3];

		remaindStrings[0] = "";
		remaindStrings[1] = "";
		remaindStrings[2] = "";

		FileLogger.log(TAG, "------------------------------------ :"
				+ alarmData._id + ", nextAlarmTime:" + alarmData.nextAlarmTime);
		if (alarmData.nextAlarmTime < 0) {
			result = null;
		} else {
			Calendar curCal = Calendar.getInstance();

			long gap = alarmData.nextAlarmTime - curCal.getTimeInMillis();

			if (gap > 0) {

				// Rounds up to whole minutes, so 90,500 ms left becomes 120,000 ms and reads as 2
				// minutes.
				gap = (long) (Math.ceil(gap / 60000f) * 60000);

				sec = (long) (((gap / 1000f) % 60));
				min = (long) (((gap / 60000f) % 60));
				hour = (long) (((gap / 3600000f) % 24));
				day = (long) (gap / 86400000f);

				FileLogger.log(TAG, "getAlarmRemainedTimeToString - gap:" + gap);

				// Counts the filled parts, which are packed from the front so the chosen format
				// gets them in day, hour, minute order.
				int set = 0;

				if (day > 0) {
					remaindStrings[set] = context.getResources().getString(
							R.string.remained_day, day);
					set++;
				}

				if (hour > 0) {
					remaindStrings[set] = context.getResources().getString(
							R.string.remained_hour, hour);
					set++;
				}

				if (min > 0) {
					remaindStrings[set] = context.getResources().getString(
							R.string.remained_min, min);
					set++;
				}

				// A positive gap is at least one minute after rounding, so at least one part is
				// filled; exactly one day gives only the day part.
				switch (set) {
				case 1:
					result = context.getResources().getString(
							R.string.remained_01_string, alarmData.getMemo(),
							remaindStrings[0]);
					break;
				case 2:
					result = context.getResources().getString(
							R.string.remained_02_string, alarmData.getMemo(),
							remaindStrings[0], remaindStrings[1]);
					break;
				case 3:
					result = context.getResources().getString(
							R.string.remained_03_string, alarmData.getMemo(),
							remaindStrings[0], remaindStrings[1],
							remaindStrings[2]);
					break;
				}
			}
			FileLogger.log(TAG,
					"nextAlarmTime:" + alarmData.nextAlarmTime
							+ ", current Time:" + curCal.getTimeInMillis());
			FileLogger.log(TAG, "result:" + result);
			FileLogger.log(TAG, "end  ------------------------------------ :"
					+ alarmData._id);
		}
		return result;
	}

	/**
	 * Compares year, month and day of month only, ignoring the time of day.
	 */
	public boolean isEqualDate(Calendar cal01, Calendar cal02) {

		if (cal01.get(Calendar.YEAR) == cal02.get(Calendar.YEAR)
				&& cal01.get(Calendar.MONTH) == cal02.get(Calendar.MONTH)
				&& cal01.get(Calendar.DAY_OF_MONTH) == cal02
						.get(Calendar.DAY_OF_MONTH)) {
			return true;
		}
		return false;
	}
}
