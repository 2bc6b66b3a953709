/*
 * Static helpers the tests share: the Application and its system services, starting MainActivity
 * as the launcher would, stepping the main looper, making swipes, and searching the view tree for
 * texts and calendar cells. Tests call idle or later after an action so posted and delayed work
 * runs before they check the screen.
 */
package pe.kr.junyoung.alarm;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.Calendar;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import pe.kr.junyoung.alarm.ui.CalendarDayItem;

/** Test helpers: the launcher start, the main looper, and looking things up on screen. */
public class TestApp {

	static Application context() {
		return RuntimeEnvironment.getApplication();
	}

	/** The network country that CountryHolliday reads first. */
	static void setCountry(String iso) {
		shadowOf((TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso(iso);
	}

	/** Starts the activity that the launcher intent of this package resolves to. */
	static MainActivity launch() throws Exception {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context().getPackageName());
		// Takes the first activity matching the launcher intent of this package;
		// queryIntentActivities returns an empty list when none matches, so get(0) throws.
		String name = context().getPackageManager().queryIntentActivities(intent, 0).get(0).activityInfo.name;
		intent.setClassName(context(), name);
		// asSubclass throws unless the resolved class is MainActivity or extends it; setup takes
		// it through create to resume.
		MainActivity activity = (MainActivity) Robolectric.buildActivity(Class.forName(name).asSubclass(MainActivity.class), intent).setup().get();
		idle();
		return activity;
	}

	static AlarmManager alarmManager() {
		return (AlarmManager) context().getSystemService(Context.ALARM_SERVICE);
	}

	/** Runs the main looper for that much (looper) time. */
	static void later(int millis) {
		// Advances the looper's clock by millis, so work posted with a delay of up to that much
		// runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Runs the main looper until the condition holds: the app's own animations time themselves
	 * by the wall clock, so the looper is stepped while real time passes.
	 */
	static void waitUntil(Callable<Boolean> condition) throws Exception {
		// Gives up after five seconds of real time. Each round advances the looper by 20 ms and
		// sleeps 5 ms, so the wall clock moves on as well.
		long end = System.currentTimeMillis() + 5000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(5);
		}
	}

	/** A finger moved over the view from one point to another in 50 ms. */
	static void swipe(View view, float fromX, float fromY, float toX, float toY) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
		// Four moves at quarter steps, 10 ms apart; from x 300 to 50 they pass 237.5, 175, 112.5
		// and 50, so the last move already sits at the up point.
		for (int i = 1; i <= 4; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE,
					fromX + (toX - fromX) * i / 4, fromY + (toY - fromY) * i / 4, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, toX, toY, 0));
	}

	/** Every visible text below the view, in order, each followed by a space. */
	static String texts(View view) {
		StringBuilder out = new StringBuilder();
		collectTexts(view, out);
		return out.toString();
	}

	private static void collectTexts(View view, StringBuilder out) {
		// A view that is invisible or gone is skipped together with all its children.
		if (view.getVisibility() != View.VISIBLE) return;
		// Empty texts add nothing, so no stray spaces appear.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.append(((TextView) view).getText()).append(' ');
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectTexts(((ViewGroup) view).getChildAt(i), out);
		}
	}

	/** The calendar cell of that date (month 0-based), found by the CalendarDayItem tag. */
	public static View dayCell(View root, int year, int month, int day) {
		// Depth-first search that returns the first view whose CalendarDayItem tag falls on that
		// day in the default time zone, or null when none does.
		if (root.getTag() instanceof CalendarDayItem) {
			Calendar cal = Calendar.getInstance();
			cal.setTime(((CalendarDayItem) root.getTag()).getDate());
			if (cal.get(Calendar.YEAR) == year && cal.get(Calendar.MONTH) == month && cal.get(Calendar.DAY_OF_MONTH) == day) return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = dayCell(((ViewGroup) root).getChildAt(i), year, month, day);
				if (found != null) return found;
			}
		}
		return null;
	}

	static CalendarDayItem dayItem(View root, int year, int month, int day) {
		// Throws a NullPointerException when no cell shows that date.
		return (CalendarDayItem) dayCell(root, year, month, day).getTag();
	}

	public static Calendar date(int year, int month, int day, int hour, int minute) {
		Calendar cal = Calendar.getInstance();
		// clear removes the current time first, so with seconds set to 0 the milliseconds stay 0
		// too and equal dates compare equal.
		cal.clear();
		cal.set(year, month, day, hour, minute, 0);
		return cal;
	}
}
