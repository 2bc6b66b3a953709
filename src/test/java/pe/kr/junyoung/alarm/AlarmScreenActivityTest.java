/*
 * Opens the alarm screen directly, with an intent holding the alarm id and a snooze count, for an
 * alarm that is snoozing and has one snooze scheduled. The tests check the shown date and memo,
 * the raised alarm volume, the sound and the vibration. They then drive the two slide locks by
 * swipes and check the stored status and the scheduled alarms. The last test covers leaving the
 * screen and its five-minute close. Looper time is advanced with TestApp.later so delayed work in
 * the screen runs.
 */
package pe.kr.junyoung.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import pe.kr.junyoung.alarm.db.AlarmData;
import pe.kr.junyoung.alarm.db.AlarmDatabaseAdapter;
import pe.kr.junyoung.alarm.ui.LockView;
import pe.kr.junyoung.alarm.util.DateUtil;

/** The alarm screen: what it shows and plays, its two slide locks, its time-out and return. */
@RunWith(RobolectricTestRunner.class)
public class AlarmScreenActivityTest {

	/**
	 * Starts from AlarmFiringTest.saved, sets a memo, alarm method 3 and volume 50, writes them
	 * back, then schedules its snooze so exactly one alarm is scheduled.
	 */
	private static AlarmData snoozing() {
		AlarmData alarm = AlarmFiringTest.saved(true, AlarmData.STATUS_SNOOZE);
		alarm.setMemo("Wake up");
		alarm.setAlarmMethodType(3);
		alarm.setSoundVolume(50);
		AlarmDatabaseAdapter.updateAlarm(TestApp.context(), alarm);
		AlarmData.setSnoozeAlarm(TestApp.context(), TestApp.alarmManager(), alarm, 0);
		return alarm;
	}

	private static ActivityController<AlarmScreenActivity> open(AlarmData alarm, int snoozeCount) {
		Intent intent = new Intent(TestApp.context(), AlarmScreenActivity.class)
				.putExtra("_id", alarm.get_id()).putExtra("numbeOfSnooze", snoozeCount);
		// setup takes the activity through create to resume; the idle lets posted work run before
		// the tests look at the screen.
		ActivityController<AlarmScreenActivity> controller = Robolectric.buildActivity(AlarmScreenActivity.class, intent).setup();
		TestApp.idle();
		return controller;
	}

	@Test
	public void showsPlaysAndTheLeftLockStopsTheAlarmAndItsSnoozes() throws Exception {
		AlarmData alarm = snoozing();
		MediaHost.addSound(MediaHost.defaultAlarmUri());
		AudioManager audio = (AudioManager) TestApp.context().getSystemService(Context.AUDIO_SERVICE);
		// The alarm stream starts at 1, so the test can see it raised while the screen shows and
		// set back to exactly 1 after destroy.
		audio.setStreamVolume(AudioManager.STREAM_ALARM, 1, 0);
		ActivityController<AlarmScreenActivity> controller = open(alarm, 0);
		AlarmScreenActivity screen = controller.get();

		assertEquals(DateUtil.dateToString(Calendar.getInstance().getTime(), "yyyy.MM.dd EEEE"),
				((TextView) screen.findViewById(R.id.txtvDate)).getText().toString());
		assertEquals("Wake up", ((TextView) screen.findViewById(R.id.tvTitle)).getText().toString());
		// Volume 50 is read as a percent of the stream's maximum, rounded up; a maximum of 7 would
		// give ceil(3.5) = 4.
		assertEquals((int) Math.ceil(0.5 * audio.getStreamMaxVolume(AudioManager.STREAM_ALARM)), audio.getStreamVolume(AudioManager.STREAM_ALARM));
		TestApp.later(250);
		assertTrue(screen.curMediaPlayer.isPlaying());
		assertTrue(shadowOf((Vibrator) screen.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());

		ViewGroup lock = (ViewGroup) screen.findViewById(R.id.lockViewLeft);
		// With snoozes left the left lock has four children; with a snooze count of 3 (last test)
		// it has two.
		assertEquals(4, lock.getChildCount());
		screen.onBackPressed();
		assertFalse(screen.isFinishing());

		// Swiping the left lock rightward from x 10 to 310 stops the alarm for good: the status
		// returns to ON and the scheduled snooze is cancelled.
		TestApp.swipe(lock, 10, 10, 310, 10);
		TestApp.later(150);
		assertTrue(screen.isFinishing());
		assertEquals(AlarmData.STATUS_ON, AlarmDatabaseAdapter.getAlarm(screen, alarm.get_id()).getStatus());
		assertEquals(0, shadowOf(TestApp.alarmManager()).getScheduledAlarms().size());

		// Tearing the screen down must restore the alarm volume to 1, set the player to null and
		// stop vibration.
		controller.pause().stop().destroy();
		assertEquals(1, audio.getStreamVolume(AudioManager.STREAM_ALARM));
		assertNull(screen.curMediaPlayer);
		assertFalse(shadowOf((Vibrator) screen.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
	}

	@Test
	public void theRightLockOnlyClosesSoTheSnoozeStays() {
		AlarmData alarm = snoozing();
		AlarmScreenActivity screen = open(alarm, 0).get();

		// A leftward swipe from 300 to 0 works the other lock: the screen closes, but the SNOOZE
		// status and its scheduled alarm stay.
		TestApp.swipe(screen.findViewById(R.id.lockViewLeft), 300, 10, 0, 10);
		TestApp.later(150);
		assertTrue(screen.isFinishing());
		assertEquals(AlarmData.STATUS_SNOOZE, AlarmDatabaseAdapter.getAlarm(screen, alarm.get_id()).getStatus());
		assertEquals(1, shadowOf(TestApp.alarmManager()).getScheduledAlarms().size());
	}

	@Test
	public void aResetBringsTheHandleHomeEvenWhileItIsHiding() {
		LockView lock = (LockView) open(snoozing(), 0).get().findViewById(R.id.lockViewLeft);
		View left = lock.getChildAt(2);
		int home = ((ViewGroup.MarginLayoutParams) left.getLayoutParams()).leftMargin;
		// hide(true) starts the child at index 2 moving; reset follows at once, and after 2 s of
		// looper time its left margin must be back at its starting value.
		lock.hide(true);
		lock.reset();
		TestApp.later(2000);
		assertEquals(home, ((ViewGroup.MarginLayoutParams) left.getLayoutParams()).leftMargin);
	}

	@Test
	public void withoutSnoozesLeftItComesBackWhenLeftAndClosesAfterFiveMinutes() {
		AlarmData alarm = snoozing();
		// A snooze count of 3 leaves no snoozes, so only two lock children are shown.
		ActivityController<AlarmScreenActivity> controller = open(alarm, 3);
		AlarmScreenActivity screen = controller.get();
		assertEquals(2, ((ViewGroup) screen.findViewById(R.id.lockViewLeft)).getChildCount());

		// Leaving the screen makes it start itself again, as a new task, within 250 ms; it stays
		// open at four minutes and has finished by five.
		controller.userLeaving();
		TestApp.later(250);
		Intent back = shadowOf(screen).getNextStartedActivity();
		assertEquals(AlarmScreenActivity.class.getName(), back.getComponent().getClassName());
		assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

		TestApp.later(4 * 60 * 1000);
		assertFalse(screen.isFinishing());
		TestApp.later(60 * 1000);
		assertTrue(screen.isFinishing());
	}
}
