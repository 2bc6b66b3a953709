package pe.kr.junyoung.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as the launcher does. `mvn test -Dtest=MainActivityTest` is the app's start
 * command: it prints what the first screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/** Starts the activity that the launcher intent of this package resolves to. */
	static MainActivity launch() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
		String name = context.getPackageManager().queryIntentActivities(intent, 0).get(0).activityInfo.name;
		intent.setClassName(context, name);
		MainActivity activity = (MainActivity) Robolectric.buildActivity(Class.forName(name).asSubclass(MainActivity.class), intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	static void collectTexts(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.append(((TextView) view).getText()).append(' ');
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectTexts(((ViewGroup) view).getChildAt(i), out);
		}
	}

	private Fragment shown(MainActivity activity) {
		return activity.getSupportFragmentManager().findFragmentById(R.id.alarmContainer);
	}

	@Test
	public void launcherOpensCalendarAndChangeButtonSwitchesToListAndBack() throws Exception {
		MainActivity activity = launch();
		StringBuilder screen = new StringBuilder();
		collectTexts(activity.getWindow().getDecorView(), screen);
		System.out.println("MainActivity shows: " + screen);

		assertTrue(shown(activity) instanceof AlarmCalendarFragment);
		String month = new SimpleDateFormat("MMMM yyyy").format(Calendar.getInstance().getTime());
		assertEquals(month, ((TextView) activity.findViewById(R.id.txtDate01)).getText().toString());
		String today = String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
		assertTrue(screen.toString().contains(" " + today + " "));

		activity.findViewById(R.id.btnChange).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shown(activity) instanceof AlarmListFragment);
		assertTrue(activity.findViewById(R.id.listview).isShown());

		activity.findViewById(R.id.btnChange).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shown(activity) instanceof AlarmCalendarFragment);
	}
}
