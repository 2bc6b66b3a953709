/*
 * Robolectric tests of AlarmDetailActivity and of the day and month screens and dialogs it opens.
 * Helpers build activities from intents, answer the latest time picker, choose a row of the repeat
 * dialog, and hand a finished screen's result back through receiveResult, which stands in for
 * Android's result delivery. A test edits the alarm through clicks and touch events, then checks
 * the labels and curAlarm. Tests that press Save wait for the activity to finish before reading
 * the saved row, the AlarmManager schedule and the lock-screen setting.
 */
package pe.kr.junyoung.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import pe.kr.junyoung.alarm.db.AlarmData;
import pe.kr.junyoung.alarm.db.AlarmDatabaseAdapter;
import pe.kr.junyoung.alarm.util.DateUtil;

/** The alarm's detail screen and the screens and dialogs it opens. */
@RunWith(RobolectricTestRunner.class)
public class AlarmDetailActivityTest {

	static AlarmDetailActivity open(Intent intent) {
		// setup() runs create, start and resume, so the views are ready once it returns.
		return Robolectric.buildActivity(AlarmDetailActivity.class, intent).setup().get();
	}

	static AlarmDetailActivity openNew(Calendar date) {
		// A new alarm gets its starting date from INTENT_PARAM_INIT_DATE as epoch milliseconds.
		return open(new Intent(TestApp.context(), AlarmDetailActivity.class)
				.putExtra(AlarmDetailActivity.INTENT_PARAM_INIT_DATE, date.getTimeInMillis()));
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static String repeatDetail(AlarmDetailActivity activity) {
		return text(activity, R.id.txtvTitle);
	}

	static void setTime(int hour, int minute) {
		// Casts the most recent dialog, so a TimePickerDialog must be the last dialog opened;
		// pressing the positive button hands the updated hour and minute to the screen.
		TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
		dialog.updateTime(hour, minute);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** Picks a row of the repeat dialog and starts the screen that row leads to. */
	static Intent chooseRepeat(AlarmDetailActivity activity, int row) {
		activity.findViewById(R.id.containerAlarmRepeat).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(row);
		// The intent is only peeked first, so a row that opens a dialog instead of a screen
		// returns null and consumes nothing; otherwise it is taken, and the next call sees only
		// newer starts.
		return shadowOf(activity).peekNextStartedActivityForResult() == null ? null
				: shadowOf(activity).getNextStartedActivityForResult().intent;
	}

	/** Hands the result that a started screen set back to the detail screen. */
	static void returnResult(AlarmDetailActivity detail, Intent request, Activity started) {
		ShadowActivity shadow = shadowOf(started);
		// The started screen must already be finishing, because its result code and data are read
		// from what it set before finishing.
		assertTrue(started.isFinishing());
		shadowOf(detail).receiveResult(request, shadow.getResultCode(), shadow.getResultIntent());
	}

	@Test
	public void addStartsANewAlarmOnTheCalendarsSelectedDate() throws Exception {
		MainActivity main = TestApp.launch();
		AlarmCalendarFragment calendar = (AlarmCalendarFragment) main.getSupportFragmentManager().findFragmentById(R.id.alarmContainer);
		calendar.calendarController.setDate(TestApp.date(2099, Calendar.MARCH, 1, 0, 0).getTime());
		// The calendar is moved to March 2099 and the 3rd is clicked, making it the date that Add
		// passes to the new alarm.
		TestApp.dayCell(main.getWindow().getDecorView(), 2099, Calendar.MARCH, 3).performClick();

		main.findViewById(R.id.btnAdd).performClick();
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(AlarmDetailActivity.class.getName(), started.getComponent().getClassName());
		AlarmDetailActivity detail = open(started);
		assertEquals("Alarm 1", text(detail, R.id.editAlarmName));
		assertEquals("On a date", text(detail, R.id.txtvAlarmRepeat));
		// A new alarm defaults to a one-date repeat on the selected day, shown as yyyy.MM.dd with
		// the weekday.
		assertEquals("2099.03.03 (Tue)", repeatDetail(detail));

		main.findViewById(R.id.btnAdd).performClick();
		// No alarm was saved after the first Add, yet the second new alarm is named "Alarm 2".
		assertEquals("Alarm 2", text(open(shadowOf(main).getNextStartedActivity()), R.id.editAlarmName));
	}

	@Test
	public void editAndSaveSchedulesTheAlarmAndWritesTheLockScreenText() throws Exception {
		TestApp.setCountry("kr");
		AlarmDetailActivity detail = openNew(TestApp.date(2099, Calendar.MARCH, 3, 0, 0));
		// With country "kr" the holiday section shows with the country name; with "us" it is GONE.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.enableHollidayContainer).getVisibility());
		assertEquals("South Korea", text(detail, R.id.txtvCountry));

		detail.findViewById(R.id.containerTime).performClick();
		setTime(7, 45);
		// 7:45 is shown with AM first and a zero-padded hour, and the toast starts with the
		// alarm's name.
		assertEquals("AM 07:45", text(detail, R.id.txtvAlarmTime));
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Alarm 1 rings in "));
		((EditText) detail.findViewById(R.id.editAlarmName)).setText("Wake up");

		// Vibration alone covers the sound section; both uncover it.
		detail.findViewById(R.id.containerAlarmMethod).performClick();
		// Row 1 is vibration only, which covers the sound section; row 2 uncovers it and is stored
		// as method type 3. The label is read only after 400 ms of clock time pass.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		TestApp.later(400);
		assertEquals("Vibration", text(detail, R.id.txtvAlarmMethodType));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.containerDisabledSound).getVisibility());
		detail.findViewById(R.id.containerAlarmMethod).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		TestApp.later(400);
		assertEquals(View.GONE, detail.findViewById(R.id.containerDisabledSound).getVisibility());

		// The volume bar sets the percent and the alarm stream, with a preview that stops itself.
		SeekBar volume = (SeekBar) detail.findViewById(R.id.seekBarVolume);
		SeekBar.OnSeekBarChangeListener bar = shadowOf(volume).getOnSeekBarChangeListener();
		MediaHost.addSound(MediaHost.defaultAlarmUri());
		bar.onStartTrackingTouch(volume);
		// A progress of 40 sets the alarm stream to ceil(0.4 * max); with a max of 7 that is
		// ceil(2.8) = 3. A default alarm sound is given to MediaHost first, so the preview has
		// something to play.
		bar.onProgressChanged(volume, 40, true);
		AudioManager audio = (AudioManager) detail.getSystemService(Context.AUDIO_SERVICE);
		assertEquals((int) Math.ceil(0.4 * audio.getStreamMaxVolume(AudioManager.STREAM_ALARM)), audio.getStreamVolume(AudioManager.STREAM_ALARM));
		assertTrue(detail.curMediaPlayer.isPlaying());
		// 5100 ms later the preview player has been released and curMediaPlayer is null.
		TestApp.later(5100);
		assertNull(detail.curMediaPlayer);

		detail.findViewById(R.id.toggleBtnSnooze).performClick();
		assertEquals("Snooze on", ShadowToast.getTextOfLatestToast());
		detail.findViewById(R.id.containerSnooze).performClick();
		Dialog snooze = ShadowDialog.getLatestDialog();
		((EditText) snooze.findViewById(R.id.editValue)).setText("99");
		// The gap field clamps 99 down to 60 as it is typed.
		assertEquals("60", ((EditText) snooze.findViewById(R.id.editValue)).getText().toString());
		((EditText) snooze.findViewById(R.id.editValue)).setText("10");
		((EditText) snooze.findViewById(R.id.editValue01)).setText("0");
		// The count field lifts 0 up to 1; one press and release of btnUp01 then raises it to 2.
		assertEquals("1", ((EditText) snooze.findViewById(R.id.editValue01)).getText().toString());
		snooze.findViewById(R.id.btnUp01).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		snooze.findViewById(R.id.btnUp01).dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
		snooze.findViewById(R.id.btnSet).performClick();
		// The summary shows the 10-minute gap and the 2 snoozes, which are also stored as
		// gapOfSnooze 10 and numbeOfSnooze 2.
		assertEquals("Every 10 min, 2 times", text(detail, R.id.txtvSnooze));

		detail.findViewById(R.id.toggleBtnHoliday).performClick();
		assertEquals("No alarm on national holidays", ShadowToast.getTextOfLatestToast());

		detail.findViewById(R.id.btnSave).performClick();
		// Saving finishes the screen after the click returns, so the row is read only once
		// isFinishing is true.
		TestApp.waitUntil(detail::isFinishing);
		ArrayList<AlarmData> saved = new ArrayList<AlarmData>();
		AlarmDatabaseAdapter.getAlarms(detail, saved, null);
		assertEquals(1, saved.size());
		AlarmData alarm = saved.get(0);
		assertEquals("Wake up", alarm.getMemo());
		assertEquals(3, alarm.getAlarmMethodType());
		assertEquals(40, alarm.getSoundVolume());
		assertTrue(alarm.isSnooze() && alarm.isExceptHoliday());
		assertEquals(10, alarm.getGapOfSnooze());
		assertEquals(2, alarm.getNumbeOfSnooze());
		// The next time is the chosen date, 3 March 2099, at the chosen 07:45, in the default time
		// zone.
		long next = TestApp.date(2099, Calendar.MARCH, 3, 7, 45).getTimeInMillis();
		assertEquals(next, alarm.getNextAlarmTime());

		ShadowAlarmManager.ScheduledAlarm scheduled = shadowOf(TestApp.alarmManager()).peekNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, scheduled.type);
		assertEquals(next, scheduled.triggerAtTime);
		// The lock-screen text is NEXT_ALARM_FORMATTED, the same instant formatted as "EEE HH:mm".
		assertEquals(DateUtil.dateToString(next, "EEE HH:mm"),
				Settings.System.getString(detail.getContentResolver(), Settings.System.NEXT_ALARM_FORMATTED));

		// Opened again, edited and saved: the same row is updated.
		AlarmDetailActivity again = open(new Intent(TestApp.context(), AlarmDetailActivity.class)
				.putExtra(AlarmDetailActivity.INTENT_PARAM_ALARM_ID, alarm.get_id()));
		assertEquals("Wake up", text(again, R.id.editAlarmName));
		((EditText) again.findViewById(R.id.editAlarmName)).setText("Get up");
		again.findViewById(R.id.btnSave).performClick();
		TestApp.waitUntil(again::isFinishing);
		saved.clear();
		AlarmDatabaseAdapter.getAlarms(detail, saved, null);
		assertEquals(1, saved.size());
		assertEquals("Get up", saved.get(0).getMemo());
	}

	@Test
	public void backClosesWithoutSavingAndNoCountryDataHidesTheHolidaySection() {
		TestApp.setCountry("us");
		AlarmDetailActivity detail = openNew(TestApp.date(2099, Calendar.MARCH, 3, 0, 0));
		assertEquals(View.GONE, detail.findViewById(R.id.enableHollidayContainer).getVisibility());
		detail.findViewById(R.id.btnBack).performClick();
		assertTrue(detail.isFinishing());
		ArrayList<AlarmData> saved = new ArrayList<AlarmData>();
		AlarmDatabaseAdapter.getAlarms(detail, saved, null);
		// Back finishes the screen without writing any row.
		assertEquals(0, saved.size());
	}

	@Test
	public void repeatOnADateOrEveryNHoursComesBackFromTheDayScreen() throws Exception {
		AlarmDetailActivity detail = openNew(TestApp.date(2099, Calendar.MARCH, 3, 0, 0));

		// Row 1, every N hours, opens the day screen with its time section visible; row 0, a
		// single date, hides that section.
		Intent request = chooseRepeat(detail, 1);
		AlarmDayActivity day = Robolectric.buildActivity(AlarmDayActivity.class, request).setup().get();
		assertEquals(View.VISIBLE, day.findViewById(R.id.containerAlarmTime).getVisibility());
		TestApp.dayCell(day.getWindow().getDecorView(), 2099, Calendar.MARCH, 20).performClick();
		assertEquals("2099.03.20 (Fri)", text(day, R.id.txtvRepeatDate));
		day.findViewById(R.id.containerTime).performClick();
		setTime(6, 30);
		day.findViewById(R.id.containerRepeatTime).performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		EditText value = (EditText) picker.findViewById(R.id.editValue);
		value.setText("0");
		// The hour field clamps 0 to 1 and 99999 to 8760, and an empty field leaves the label at
		// the last valid value, "8760 hours".
		assertEquals("1", value.getText().toString());
		value.setText("99999");
		assertEquals("8760", value.getText().toString());
		value.setText("");
		assertEquals("8760 hours", ((TextView) picker.findViewById(R.id.txtvNumber)).getText().toString());
		// A held step button repeats; a touch that the system cancels stops it.
		value.setText("11");
		View up = picker.findViewById(R.id.btnUp);
		up.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		TestApp.later(1000);
		up.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_CANCEL, 1, 1, 0));
		TestApp.later(1000);
		// Across the hold and the second after ACTION_CANCEL, the value moves by exactly one, from
		// 11 to 12, so nothing keeps stepping after the cancel.
		assertEquals("12", value.getText().toString());
		value.setText("12");
		picker.findViewById(R.id.btnSet).performClick();
		assertEquals("12", text(day, R.id.txtvRepeatTime));
		day.findViewById(R.id.btnSave).performClick();
		returnResult(detail, request, day);
		assertEquals("Every N hours", text(detail, R.id.txtvAlarmRepeat));
		// The detail screen takes the hours, the start date and the 06:30 time from the day
		// screen's result.
		assertEquals("Every 12 hours from 2099.03.20 (Fri)", repeatDetail(detail));
		assertEquals("AM 06:30", text(detail, R.id.txtvAlarmTime));

		request = chooseRepeat(detail, 0);
		day = Robolectric.buildActivity(AlarmDayActivity.class, request).setup().get();
		assertEquals(View.GONE, day.findViewById(R.id.containerAlarmTime).getVisibility());
		TestApp.dayCell(day.getWindow().getDecorView(), 2099, Calendar.MARCH, 25).performClick();
		day.findViewById(R.id.btnSave).performClick();
		returnResult(detail, request, day);
		assertEquals("On a date", text(detail, R.id.txtvAlarmRepeat));
		assertEquals("2099.03.25 (Wed)", repeatDetail(detail));
		// Switching to a single date on the 25th keeps the 06:30 time chosen earlier, so the next
		// alarm is 25 March 2099 at 06:30.
		assertEquals(TestApp.date(2099, Calendar.MARCH, 25, 6, 30).getTimeInMillis(), detail.curAlarm.getNextAlarmTime());
	}

	@Test
	public void midnightFromTheDayScreenIsKeptAndShownAgain() throws Exception {
		AlarmDetailActivity detail = openNew(TestApp.date(2099, Calendar.MARCH, 3, 0, 0));
		Intent request = chooseRepeat(detail, 1);
		AlarmDayActivity day = Robolectric.buildActivity(AlarmDayActivity.class, request).setup().get();
		day.findViewById(R.id.containerTime).performClick();
		setTime(0, 0);
		day.findViewById(R.id.btnSave).performClick();
		returnResult(detail, request, day);
		// Midnight comes back as alarm time 0 and shows as "AM 12:00", not as an unset time;
		// reopening the day screen shows the same text.
		assertEquals(0, detail.curAlarm.getAlarmTime());
		assertEquals("AM 12:00", text(detail, R.id.txtvAlarmTime));

		day = Robolectric.buildActivity(AlarmDayActivity.class, chooseRepeat(detail, 1)).setup().get();
		assertEquals("AM 12:00", text(day, R.id.txtvAlarmTime));
	}

	private static ViewGroup days(View root) {
		return (ViewGroup) root.findViewById(R.id.containerDay);
	}

	@Test
	public void weekdaysFromTheDialogAndInline() {
		AlarmDetailActivity detail = openNew(TestApp.date(2099, Calendar.MARCH, 3, 0, 0));
		// The weekday row opens a dialog, not a screen, so no intent is returned.
		assertNull(chooseRepeat(detail, 2));
		Dialog dialog = ShadowDialog.getLatestDialog();
		// A new alarm starts with every day chosen: Sunday, Tuesday, Thursday and Saturday are taken off.
		for (int day : new int[] { 0, 2, 4, 6 }) days(dialog.findViewById(R.id.containerWeek)).getChildAt(day).performClick();
		dialog.findViewById(R.id.btnSet).performClick();
		assertFalse(dialog.isShowing());
		// Every day starts chosen, so unpicking Sunday, Tuesday, Thursday and Saturday leaves
		// Monday, Wednesday and Friday, stored as "2|4|6".
		assertEquals("2|4|6", detail.curAlarm.getRepeatWeekValue());
		assertEquals("On weekdays", text(detail, R.id.txtvAlarmRepeat));

		ViewGroup inline = days(detail.findViewById(R.id.containerAlarmRepeatDetail));
		assertTrue(inline.getChildAt(3).isSelected());
		assertFalse(inline.getChildAt(0).isSelected());
		// Inline child 0 is Sunday and child 3 is Wednesday: adding Sunday and removing Wednesday
		// turns "2|4|6" into "1|2|6".
		inline.getChildAt(0).performClick();
		inline.getChildAt(3).performClick();
		assertEquals("1|2|6", detail.curAlarm.getRepeatWeekValue());
	}

	@Test
	public void monthlyDaysAndWeekSlotsComeBackFromTheMonthScreen() {
		AlarmDetailActivity detail = openNew(TestApp.date(2099, Calendar.MARCH, 3, 0, 0));
		Intent request = chooseRepeat(detail, 3);
		AlarmMonthActivity month = Robolectric.buildActivity(AlarmMonthActivity.class, request).setup().get();
		View root = month.getWindow().getDecorView();
		Calendar now = Calendar.getInstance();
		// The month screen opens on the current month, so the cells are looked up by today's year
		// and month.
		int year = now.get(Calendar.YEAR), m = now.get(Calendar.MONTH);

		TestApp.dayCell(root, year, m, 15).performClick();
		// Dialog row 0 turns the alarm off on the 15th as a day of the month.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("15", text(month, R.id.txtvDayList));

		Calendar eighth = TestApp.date(year, m, 8, 0, 0);
		int week = eighth.get(Calendar.WEEK_OF_MONTH);
		String weekday = month.getResources().getStringArray(R.array.calendar_week)[eighth.get(Calendar.DAY_OF_WEEK) - 1];
		TestApp.dayCell(root, year, m, 8).performClick();
		// Row 1 turns it off on that weekday of the 8th's week; the week's line appears in the
		// txtvWeek row numbered by that week.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		String weekLine = month.getResources().getStringArray(R.array.number_to_string)[week - 1] + " week: " + weekday;
		int[] weekIds = { R.id.txtvWeek01, R.id.txtvWeek02, R.id.txtvWeek03 };
		assertEquals(weekLine, text(month, weekIds[week - 1]));

		month.findViewById(R.id.btnSave).performClick();
		returnResult(detail, request, month);
		StringBuilder weeks = new StringBuilder();
		// Six week slots joined by "-", each holding a 0-based weekday (Sunday 0); e.g. a Tuesday
		// in week 2 gives "-2----". The listed day 15 is stored as 14.
		for (int i = 0; i < 6; i++) weeks.append(i > 0 ? "-" : "").append(i == week - 1 ? "" + (eighth.get(Calendar.DAY_OF_WEEK) - 1) : "");
		assertEquals("1|14|" + weeks, detail.curAlarm.getRepeatMonthValue());
		assertEquals("Monthly", text(detail, R.id.txtvAlarmRepeat));
		assertEquals("Days without alarm\r\n15\r\nWeekdays without alarm\r\n" + weekLine, repeatDetail(detail));
		assertTrue(detail.curAlarm.getNextAlarmTime() > System.currentTimeMillis());
	}

	@Test
	public void aWeekSlotInTheMonthsFirstRowIsThatDaysOwnWeek() {
		AlarmDetailActivity detail = openNew(TestApp.date(2099, Calendar.MARCH, 3, 0, 0));
		Intent request = chooseRepeat(detail, 3);
		AlarmMonthActivity month = Robolectric.buildActivity(AlarmMonthActivity.class, request).setup().get();
		month.calendarMonthController.setDate(TestApp.date(2026, Calendar.DECEMBER, 1, 0, 0).getTime());
		View root = month.getWindow().getDecorView();

		// Tuesday Dec 1 is in the first week; the row also holds Nov 29 and 30.
		TestApp.dayCell(root, 2026, Calendar.DECEMBER, 1).performClick();
		ShadowAlertDialog offer = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		// 1 December 2026 is a Tuesday, so the offer names the Tuesday of week 1.
		assertEquals("Alarm off: Tuesday of the 1st week", offer.getItems()[1].toString());
		offer.clickOnItem(1);
		assertEquals(View.GONE, TestApp.dayCell(root, 2026, Calendar.DECEMBER, 1).findViewById(R.id.imgvIcon).getVisibility());
		// Only 1 December loses its icon; Tuesday the 29th, in a later week, keeps it.
		assertEquals(View.VISIBLE, TestApp.dayCell(root, 2026, Calendar.DECEMBER, 29).findViewById(R.id.imgvIcon).getVisibility());

		month.findViewById(R.id.btnSave).performClick();
		returnResult(detail, request, month);
		// Week slot 1 (index 0), Tuesday: the slot that AlarmData reads for Dec 1.
		assertEquals("1||2-----", detail.curAlarm.getRepeatMonthValue());
	}
}
