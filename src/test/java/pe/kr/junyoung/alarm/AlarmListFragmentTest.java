/*
 * Drives the alarm list through a launcher start: alarms are written straight to the database with
 * saved, the list is opened with showList, and rows are found by the alarm id held in each row
 * view's tag. The tests compare row texts and switch icons, click the switch and delete buttons,
 * and swipe and tap rows. After each action they check the database, the shadow AlarmManager's
 * scheduled alarms and any started activity. Alarms are saved before launch so the list holds them
 * on its first load; the first test also adds one later to see the list reload.
 */
package pe.kr.junyoung.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import pe.kr.junyoung.alarm.db.AlarmData;
import pe.kr.junyoung.alarm.db.AlarmDatabaseAdapter;
import pe.kr.junyoung.alarm.ui.ListItemLayout;

/** The alarm list: rows, reload, the on/off/snooze switch, delete, and opening a row. */
@RunWith(RobolectricTestRunner.class)
public class AlarmListFragmentTest {

	/**
	 * Builds an alarm with the given repeat type, time and status and inserts it; the tests later
	 * look rows up by get_id of the returned object.
	 */
	static AlarmData saved(int repeatType, int hour, int minute, int status) {
		AlarmData alarm = new AlarmData();
		alarm.setRepeatType(repeatType);
		alarm.setAlarmTime(hour, minute);
		// The memo is made from the hour, so 8 gives "memo 8"; the switch test matches its toast
		// by that text.
		alarm.setMemo("memo " + hour);
		alarm.setStatus(status);
		AlarmDatabaseAdapter.insertAlarm(TestApp.context(), alarm);
		return alarm;
	}

	/**
	 * Clicks the change button, which swaps the calendar for the list, then idles the main looper
	 * so the fragment change and the list load finish before the ListView is looked up.
	 */
	static ListView showList(MainActivity activity) {
		activity.findViewById(R.id.btnChange).performClick();
		TestApp.idle();
		return (ListView) activity.findViewById(R.id.listview);
	}

	/**
	 * Scans only the ListView's current child views, not the adapter. The cast unboxes the tag, so
	 * == compares long values rather than references. Returns null when no child shows the id,
	 * which the delete test uses to prove a row is gone.
	 */
	private static ListItemLayout row(ListView list, long id) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (((Long) list.getChildAt(i).getTag()) == id) return (ListItemLayout) list.getChildAt(i);
		}
		return null;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Reads which drawable resource the switch button's image was created from, through the
	 * Robolectric drawable shadow, so the on, off and snooze icons can be told apart by resource
	 * id.
	 */
	static int statusIcon(View row) {
		return shadowOf(((ImageButton) row.findViewById(R.id.btnSwitch)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void rowsAreOrderedByTimeWithTheirTextsAndReloadOnChange() throws Exception {
		// Four alarms at 9:15, 7:30, 21:00 and 6:05; the list must order them by time of day, so
		// the 6:05 date alarm comes first and the 21:00 monthly alarm last.
		AlarmData hours = saved(AlarmData.REPEAT_TYPE_HOUR, 9, 15, AlarmData.STATUS_SNOOZE);
		// The repeat values are set after the insert, so updateAlarm must write them back or the
		// database would not hold them.
		hours.setRepeatTimeValue(6);
		hours.setRepeatDateValue(2099, Calendar.JANUARY, 1);
		AlarmDatabaseAdapter.updateAlarm(TestApp.context(), hours);
		AlarmData week = saved(AlarmData.REPEAT_TYPE_WEEK, 7, 30, AlarmData.STATUS_ON);
		week.setRepeatWeekValue("2|4");
		AlarmDatabaseAdapter.updateAlarm(TestApp.context(), week);
		AlarmData month = saved(AlarmData.REPEAT_TYPE_MONTH, 21, 0, AlarmData.STATUS_OFF);
		AlarmData date = saved(AlarmData.REPEAT_TYPE_DATE, 6, 5, AlarmData.STATUS_ON);
		date.setRepeatDateValue(2099, Calendar.MARCH, 3);
		AlarmDatabaseAdapter.updateAlarm(TestApp.context(), date);

		MainActivity activity = TestApp.launch();
		ListView list = showList(activity);
		assertEquals(4, list.getChildCount());
		View first = list.getChildAt(0);
		assertEquals("memo 6", text(first, R.id.txtvMemo));
		assertEquals("2099.03.03 (Tue)", text(first, R.id.txtvRepeatType));
		// Times show on a 12-hour clock with AM or PM and two digits each; 21:00 becomes "PM
		// 09:00" below.
		assertEquals("AM 06:05", text(first, R.id.txtvTime));
		assertEquals(R.drawable.btn_status_on, statusIcon(first));
		assertEquals("Every Mon,Wed", text(list.getChildAt(1), R.id.txtvRepeatType));
		assertEquals("Every 6 hours from 2099.01.01 (Thu)", text(list.getChildAt(2), R.id.txtvRepeatType));
		assertEquals(R.drawable.btn_status_snooze, statusIcon(list.getChildAt(2)));
		assertEquals("Monthly", text(list.getChildAt(3), R.id.txtvRepeatType));
		assertEquals("PM 09:00", text(list.getChildAt(3), R.id.txtvTime));
		assertEquals(R.drawable.btn_status_off, statusIcon(list.getChildAt(3)));

		// This insert goes straight to the database while the list is showing; after idling, the
		// adapter must hold five items, which proves the list reloads on a change. The 5:00 alarm
		// is the earliest, so it becomes item 0.
		AlarmData added = saved(AlarmData.REPEAT_TYPE_DATE, 5, 0, AlarmData.STATUS_ON);
		TestApp.idle();
		assertEquals(5, list.getAdapter().getCount());
		assertEquals(added.get_id(), list.getAdapter().getItemId(0));
	}

	@Test
	public void switchTurnsAnAlarmOffOnAndOutOfSnooze() throws Exception {
		AlarmData alarm = saved(AlarmData.REPEAT_TYPE_WEEK, 8, 0, AlarmData.STATUS_ON);
		AlarmData snoozed = saved(AlarmData.REPEAT_TYPE_WEEK, 9, 0, AlarmData.STATUS_SNOOZE);
		AlarmManager am = TestApp.alarmManager();
		// Both alarms are scheduled before launch, giving two shadow entries; each switch click is
		// then judged by how that count changes.
		AlarmData.setAlarm(TestApp.context(), am, alarm);
		AlarmData.setSnoozeAlarm(TestApp.context(), am, snoozed, 0);
		assertEquals(2, shadowOf(TestApp.alarmManager()).getScheduledAlarms().size());
		MainActivity activity = TestApp.launch();
		ListView list = showList(activity);

		// Clicking an ON alarm turns it OFF in the database, swaps its icon and cancels its
		// scheduled alarm, leaving only the snooze.
		row(list, alarm.get_id()).findViewById(R.id.btnSwitch).performClick();
		assertEquals(AlarmData.STATUS_OFF, AlarmDatabaseAdapter.getAlarm(activity, alarm.get_id()).getStatus());
		assertEquals(R.drawable.btn_status_off, statusIcon(row(list, alarm.get_id())));
		assertEquals(1, shadowOf(TestApp.alarmManager()).getScheduledAlarms().size());

		// A second click turns the now-off alarm on again: the database must hold a next alarm
		// time in the future, a second RTC_WAKEUP alarm is scheduled, and a toast starting with
		// its memo appears.
		row(list, alarm.get_id()).findViewById(R.id.btnSwitch).performClick();
		AlarmData on = AlarmDatabaseAdapter.getAlarm(activity, alarm.get_id());
		assertEquals(AlarmData.STATUS_ON, on.getStatus());
		assertTrue(on.getNextAlarmTime() > System.currentTimeMillis());
		assertEquals(2, shadowOf(TestApp.alarmManager()).getScheduledAlarms().size());
		ShadowAlarmManager.ScheduledAlarm next = shadowOf(TestApp.alarmManager()).peekNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, next.type);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("memo 8 rings in "));

		// The switch on a snoozed alarm returns it to ON and removes its snooze, so the count
		// drops to one; nothing new is scheduled for it.
		row(list, snoozed.get_id()).findViewById(R.id.btnSwitch).performClick();
		assertEquals(AlarmData.STATUS_ON, AlarmDatabaseAdapter.getAlarm(activity, snoozed.get_id()).getStatus());
		assertEquals(1, shadowOf(TestApp.alarmManager()).getScheduledAlarms().size());
	}

	/**
	 * The delete button's left margin tells how far it is open: below 0 while hidden and 0 when
	 * fully shown.
	 */
	private static int deleteMargin(View row) {
		return ((LinearLayout.LayoutParams) row.findViewById(R.id.btnDelete).getLayoutParams()).leftMargin;
	}

	@Test
	public void deleteModeFromTheMenuASwipeForOneRowAndBackClosesThem() throws Exception {
		AlarmData first = saved(AlarmData.REPEAT_TYPE_WEEK, 8, 0, AlarmData.STATUS_ON);
		AlarmData second = saved(AlarmData.REPEAT_TYPE_WEEK, 9, 0, AlarmData.STATUS_ON);
		AlarmData.setAlarm(TestApp.context(), TestApp.alarmManager(), first);
		final MainActivity activity = TestApp.launch();
		final ListView list = showList(activity);
		// The hidden margin is taken from the first layout rather than fixed, so later checks only
		// need the margin to come back to the same value.
		final int hidden = deleteMargin(row(list, first.get_id()));
		assertTrue(hidden < 0);

		// The delete menu item opens every row at once. The app's animation runs on wall-clock
		// time, so waitUntil steps the looper until both margins reach 0.
		assertTrue(shadowOf(activity).clickMenuItem(R.id.deleteAlarm));
		TestApp.waitUntil(() -> deleteMargin(row(list, first.get_id())) == 0 && deleteMargin(row(list, second.get_id())) == 0);
		// Back closes delete mode instead of leaving the screen, so isFinishing stays false.
		activity.onBackPressed();
		TestApp.waitUntil(() -> deleteMargin(row(list, first.get_id())) == hidden && deleteMargin(row(list, second.get_id())) == hidden);
		assertFalse(activity.isFinishing());

		// A leftward swipe from x 300 to 50 opens only the row it was made on; the other row keeps
		// the hidden margin.
		TestApp.swipe(row(list, second.get_id()), 300, 20, 50, 20);
		TestApp.waitUntil(() -> deleteMargin(row(list, second.get_id())) == 0);
		assertEquals(hidden, deleteMargin(row(list, first.get_id())));
		activity.onBackPressed();
		TestApp.waitUntil(() -> deleteMargin(row(list, second.get_id())) == hidden);
		assertFalse(activity.isFinishing());

		// Deleting the opened row must remove it from the database and the list and cancel its
		// alarm. The count falls to 0 because only the first alarm was scheduled. The second row
		// stays.
		TestApp.swipe(row(list, first.get_id()), 300, 20, 50, 20);
		TestApp.waitUntil(() -> deleteMargin(row(list, first.get_id())) == 0);
		row(list, first.get_id()).findViewById(R.id.btnDelete).performClick();
		TestApp.idle();
		assertNull(AlarmDatabaseAdapter.getAlarm(activity, first.get_id()));
		assertEquals(0, shadowOf(TestApp.alarmManager()).getScheduledAlarms().size());
		assertNull(row(list, first.get_id()));
		assertNotNull(row(list, second.get_id()));
	}

	@Test
	public void tappingARowOpensThatAlarm() throws Exception {
		AlarmData alarm = saved(AlarmData.REPEAT_TYPE_WEEK, 8, 0, AlarmData.STATUS_ON);
		MainActivity activity = TestApp.launch();
		ListView list = showList(activity);
		View row = row(list, alarm.get_id());
		// A down and an up at the same point 50 ms apart, with no move in between, is a tap rather
		// than a swipe. It must start AlarmDetailActivity with the alarm's id; -1 is only the
		// fallback if the extra is missing.
		long t = SystemClock.uptimeMillis();
		row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
		row.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 20, 0));

		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(AlarmDetailActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(alarm.get_id(), started.getLongExtra(AlarmDetailActivity.INTENT_PARAM_ALARM_ID, -1));
	}
}
