/*
 * Robolectric tests of alarms going off. A test saves an alarm, schedules it through AlarmData,
 * then fires the scheduled PendingIntent. TestApp.idle() lets the receiver run before the service
 * it started is built and run until it stops itself. Each scheduled alarm carries "numbeOfSnooze"
 * in its intent: 0 marks the regular alarm, and higher values mark snoozes. The tests check the
 * alarm screen that was started, the status stored in the database and what is left scheduled.
 */
package pe.kr.junyoung.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Service;
import android.content.Intent;
import android.widget.ListView;

import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import pe.kr.junyoung.alarm.db.AlarmData;
import pe.kr.junyoung.alarm.db.AlarmDatabaseAdapter;

/** An alarm firing through AlarmManager, its snoozes, days off, and the alarms after a boot. */
@RunWith(RobolectricTestRunner.class)
public class AlarmFiringTest {

	/**
	 * A weekly alarm with no week value set, allowing three snoozes when snooze is on, saved with
	 * the given status.
	 */
	static AlarmData saved(boolean snooze, int status) {
		AlarmData alarm = new AlarmData();
		alarm.setRepeatType(AlarmData.REPEAT_TYPE_WEEK);
		alarm.setSnooze(snooze);
		alarm.setNumbeOfSnooze(3);
		alarm.setStatus(status);
		AlarmDatabaseAdapter.insertAlarm(TestApp.context(), alarm);
		return alarm;
	}

	/** The alarm goes off: its PendingIntent is sent, and the service it starts runs to its end. */
	private static void fire(ScheduledAlarm scheduled) throws Exception {
		// Order matters: idle lets the broadcast reach its receiver before the started service is
		// looked up.
		scheduled.operation.send();
		TestApp.idle();
		runStartedService();
	}

	private static void runStartedService() throws Exception {
		Intent intent = shadowOf(TestApp.context()).getNextStartedService();
		// The service class comes from the started intent's component, and startCommand uses flags
		// 0 and start id 1; the helper returns once the service has called stopSelf.
		final Service service = Robolectric.buildService(Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class), intent)
				.create().startCommand(0, 1).get();
		TestApp.waitUntil(() -> shadowOf(service).isStoppedBySelf());
	}

	private static int snoozeCount(ScheduledAlarm scheduled) {
		// Reads the snooze count carried by the alarm's intent, or -1 when it has none.
		return shadowOf(scheduled.operation).getSavedIntent().getIntExtra("numbeOfSnooze", -1);
	}

	private static ScheduledAlarm scheduledWithSnoozeCount(int count) {
		// Scans the pending alarms without removing them and returns the first with that count, or
		// null when none has it.
		for (ScheduledAlarm scheduled : shadowOf(TestApp.alarmManager()).getScheduledAlarms()) {
			if (snoozeCount(scheduled) == count) return scheduled;
		}
		return null;
	}

	@Test
	public void firingReschedulesSetsTheSnoozeAndOpensTheAlarmScreen() throws Exception {
		AlarmData alarm = saved(true, AlarmData.STATUS_ON);
		AlarmData.setAlarm(TestApp.context(), TestApp.alarmManager(), alarm);
		fire(shadowOf(TestApp.alarmManager()).getNextScheduledAlarm());

		Intent screen = shadowOf(TestApp.context()).getNextStartedActivity();
		assertEquals(AlarmScreenActivity.class.getName(), screen.getComponent().getClassName());
		assertEquals(alarm.get_id(), screen.getLongExtra("_id", -1));
		assertEquals(0, screen.getIntExtra("numbeOfSnooze", -1));
		AlarmData fired = AlarmDatabaseAdapter.getAlarm(TestApp.context(), alarm.get_id());
		// Firing the regular alarm leaves it in snooze status, with its next regular time in the
		// future.
		assertEquals(AlarmData.STATUS_SNOOZE, fired.getStatus());
		assertTrue(fired.getNextAlarmTime() > System.currentTimeMillis());

		List<ScheduledAlarm> scheduled = shadowOf(TestApp.alarmManager()).getScheduledAlarms();
		assertEquals(2, scheduled.size());
		assertEquals(fired.getNextAlarmTime(), scheduledWithSnoozeCount(0).triggerAtTime);
		long snoozeAt = scheduledWithSnoozeCount(1).triggerAtTime - System.currentTimeMillis();
		// Two alarms remain: the regular one at the stored next time, and snooze 1 more than 4 and
		// at most 5 minutes from now, which allows for time passing since it was scheduled.
		assertTrue(snoozeAt > 4 * 60 * 1000 && snoozeAt <= 5 * 60 * 1000);

		// The snooze fires: the next snooze is counted up.
		fire(scheduledWithSnoozeCount(1));
		// Firing snooze 1 opens the screen with count 1 and schedules snooze 2 as RTC_WAKEUP.
		assertEquals(1, shadowOf(TestApp.context()).getNextStartedActivity().getIntExtra("numbeOfSnooze", -1));
		assertEquals(AlarmManager.RTC_WAKEUP, scheduledWithSnoozeCount(2).type);
	}

	@Test
	public void theLastSnoozeTurnsTheAlarmBackOn() throws Exception {
		AlarmData alarm = saved(true, AlarmData.STATUS_SNOOZE);
		AlarmData.setSnoozeAlarm(TestApp.context(), TestApp.alarmManager(), alarm, 2);
		fire(shadowOf(TestApp.alarmManager()).getNextScheduledAlarm());

		// The snooze set from count 2 arrives as 3, the alarm's last of three, so the alarm goes
		// back on and nothing more is scheduled.
		assertEquals(3, shadowOf(TestApp.context()).getNextStartedActivity().getIntExtra("numbeOfSnooze", -1));
		assertEquals(AlarmData.STATUS_ON, AlarmDatabaseAdapter.getAlarm(TestApp.context(), alarm.get_id()).getStatus());
		assertEquals(0, shadowOf(TestApp.alarmManager()).getScheduledAlarms().size());
	}

	@Test
	public void onADayOffTheAlarmIsRescheduledWithoutAScreenOrSnooze() throws Exception {
		// Today is stored as a day off before the alarm is set.
		AlarmDatabaseAdapter.insertExceptAlarmDate(TestApp.context(), AlarmDatabaseAdapter.timeToExceptDate(Calendar.getInstance()));
		AlarmData alarm = saved(true, AlarmData.STATUS_ON);
		AlarmData.setAlarm(TestApp.context(), TestApp.alarmManager(), alarm);
		fire(shadowOf(TestApp.alarmManager()).getNextScheduledAlarm());

		assertNull(shadowOf(TestApp.context()).getNextStartedActivity());
		assertEquals(AlarmData.STATUS_ON, AlarmDatabaseAdapter.getAlarm(TestApp.context(), alarm.get_id()).getStatus());
		assertEquals(1, shadowOf(TestApp.alarmManager()).getScheduledAlarms().size());
		// On a day off, the firing opens no screen, keeps the status on, and leaves only the
		// regular alarm, count 0, with no snooze.
		assertEquals(0, snoozeCount(shadowOf(TestApp.alarmManager()).getNextScheduledAlarm()));
	}

	@Test
	public void anAlarmThatIsGoneOrOffOpensNothing() throws Exception {
		AlarmData off = saved(false, AlarmData.STATUS_OFF);
		AlarmData.setAlarm(TestApp.context(), TestApp.alarmManager(), off);
		AlarmData gone = saved(false, AlarmData.STATUS_ON);
		AlarmData.setAlarm(TestApp.context(), TestApp.alarmManager(), gone);
		AlarmDatabaseAdapter.deleteAlarm(TestApp.context(), gone.get_id());

		// getNextScheduledAlarm removes each alarm as it is taken, so these two calls fire the off
		// alarm and the deleted one; neither opens a screen or schedules anything.
		fire(shadowOf(TestApp.alarmManager()).getNextScheduledAlarm());
		fire(shadowOf(TestApp.alarmManager()).getNextScheduledAlarm());
		assertNull(shadowOf(TestApp.context()).getNextStartedActivity());
		assertEquals(0, shadowOf(TestApp.alarmManager()).getScheduledAlarms().size());
	}

	/** Daily at 09:00 from Christmas 2099, a holiday in assets/kr.holliday, skipping holidays. */
	private static AlarmData christmasSkippingHolidays() {
		AlarmData christmas = new AlarmData();
		christmas.setRepeatType(AlarmData.REPEAT_TYPE_HOUR);
		christmas.setAlarmTime(9, 0);
		christmas.setRepeatDateValue(2099, Calendar.DECEMBER, 25);
		christmas.setExceptHoliday(true);
		AlarmDatabaseAdapter.insertAlarm(TestApp.context(), christmas);
		return christmas;
	}

	@Test
	public void theNextTimeWorkedOutAfterRingingSkipsHolidays() throws Exception {
		TestApp.setCountry("kr");
		AlarmData christmas = christmasSkippingHolidays();
		AlarmData.setAlarm(TestApp.context(), TestApp.alarmManager(), christmas);
		fire(shadowOf(TestApp.alarmManager()).getNextScheduledAlarm());

		long dayAfterChristmas = TestApp.date(2099, Calendar.DECEMBER, 26, 9, 0).getTimeInMillis();
		// The stored next time and the scheduled trigger both move to 26 December, 09:00.
		assertEquals(dayAfterChristmas, AlarmDatabaseAdapter.getAlarm(TestApp.context(), christmas.get_id()).getNextAlarmTime());
		assertEquals(dayAfterChristmas, shadowOf(TestApp.alarmManager()).getNextScheduledAlarm().triggerAtTime);
	}

	@Test
	public void theOpenListShowsWhatTheServiceWrote() throws Exception {
		AlarmData alarm = saved(true, AlarmData.STATUS_ON);
		AlarmData.setAlarm(TestApp.context(), TestApp.alarmManager(), alarm);
		// The list is opened before the firing and is not reopened afterwards.
		ListView list = AlarmListFragmentTest.showList(TestApp.launch());
		assertEquals(R.drawable.btn_status_on, AlarmListFragmentTest.statusIcon(list.getChildAt(0)));

		fire(shadowOf(TestApp.alarmManager()).getNextScheduledAlarm());
		TestApp.idle();
		// After the service writes the snooze status and TestApp.idle() runs, the same row shows
		// the snooze icon.
		assertEquals(R.drawable.btn_status_snooze, AlarmListFragmentTest.statusIcon(list.getChildAt(0)));
	}

	@Test
	public void afterABootEveryEnabledAlarmIsWorkedOutAgainAndRegistered() throws Exception {
		TestApp.setCountry("kr");
		AlarmData weekly = saved(false, AlarmData.STATUS_ON);
		// A next time of 1000 ms after the epoch is long past, so a boot must work it out again.
		weekly.setNextAlarmTime(1000);
		AlarmDatabaseAdapter.updateAlarm(TestApp.context(), weekly);
		AlarmData christmas = christmasSkippingHolidays();
		saved(false, AlarmData.STATUS_OFF);

		TestApp.context().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		TestApp.idle();
		runStartedService();

		// Only the two enabled alarms are scheduled; the alarm saved OFF is left out.
		assertEquals(2, shadowOf(TestApp.alarmManager()).getScheduledAlarms().size());
		long nextWeekly = AlarmDatabaseAdapter.getAlarm(TestApp.context(), weekly.get_id()).getNextAlarmTime();
		assertTrue(nextWeekly > System.currentTimeMillis());
		long dayAfterChristmas = TestApp.date(2099, Calendar.DECEMBER, 26, 9, 0).getTimeInMillis();
		assertEquals(dayAfterChristmas, AlarmDatabaseAdapter.getAlarm(TestApp.context(), christmas.get_id()).getNextAlarmTime());
		// The two getNextScheduledAlarm calls take the weekly alarm first and the Christmas alarm
		// second, each removed as it is read.
		assertEquals(nextWeekly, shadowOf(TestApp.alarmManager()).getNextScheduledAlarm().triggerAtTime);
		assertEquals(dayAfterChristmas, shadowOf(TestApp.alarmManager()).getNextScheduledAlarm().triggerAtTime);
	}
}
