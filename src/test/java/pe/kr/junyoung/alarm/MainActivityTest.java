/*
 * Checks the main screen as started by the launcher intent: the calendar fragment sits in
 * alarmContainer first, showing the current month title and today's day number, and the change
 * button switches between calendar and list. The second test recreates the activity while the list
 * shows and checks that the container holds exactly one child after the restart and after
 * switching back.
 */
package pe.kr.junyoung.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app as the launcher does. `mvn test -Dtest=MainActivityTest` is the app's start
 * command: it prints what the first screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Returns the fragment now attached to the container, which is how both tests tell calendar
	 * from list.
	 */
	private Fragment shown(MainActivity activity) {
		return activity.getSupportFragmentManager().findFragmentById(R.id.alarmContainer);
	}

	@Test
	public void launcherOpensCalendarAndChangeButtonSwitchesToListAndBack() throws Exception {
		MainActivity activity = TestApp.launch();
		String screen = TestApp.texts(activity.getWindow().getDecorView());
		System.out.println("MainActivity shows: " + screen);

		assertTrue(shown(activity) instanceof AlarmCalendarFragment);
		// The title is compared with today's month and year in the JVM's default locale.
		String month = new SimpleDateFormat("MMMM yyyy").format(Calendar.getInstance().getTime());
		assertEquals(month, ((TextView) activity.findViewById(R.id.txtDate01)).getText().toString());
		// texts puts a space after each text, so the day is matched with spaces on both sides;
		// otherwise 3 could match inside 13 or 23.
		assertTrue(screen.contains(" " + Calendar.getInstance().get(Calendar.DAY_OF_MONTH) + " "));

		activity.findViewById(R.id.btnChange).performClick();
		TestApp.idle();
		assertTrue(shown(activity) instanceof AlarmListFragment);
		assertTrue(activity.findViewById(R.id.listview).isShown());

		activity.findViewById(R.id.btnChange).performClick();
		TestApp.idle();
		assertTrue(shown(activity) instanceof AlarmCalendarFragment);
	}

	@Test
	public void aRestartKeepsTheShownViewWithoutAddingASecond() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		controller.get().findViewById(R.id.btnChange).performClick();
		TestApp.idle();
		// recreate saves and restores the activity; the list must come back, and a second view
		// added beside the restored one would raise the child count to 2.
		controller.recreate();
		TestApp.idle();
		MainActivity activity = controller.get();
		ViewGroup container = (ViewGroup) activity.findViewById(R.id.alarmContainer);
		assertEquals(1, container.getChildCount());
		assertTrue(shown(activity) instanceof AlarmListFragment);

		activity.findViewById(R.id.btnChange).performClick();
		TestApp.idle();
		assertTrue(shown(activity) instanceof AlarmCalendarFragment);
		assertEquals(1, container.getChildCount());
	}
}
