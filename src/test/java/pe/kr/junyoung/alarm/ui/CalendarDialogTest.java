/*
 * Checks CalendarDialog, built from an activity, a starting year, a 0-based month, a day and a
 * listener. The header shows the month and year, tapping a day cell updates the selected-date
 * text, and btnSet reports that date and closes the dialog.
 */
package pe.kr.junyoung.alarm.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.widget.TextView;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import pe.kr.junyoung.alarm.R;
import pe.kr.junyoung.alarm.TestApp;

/** The date picker dialog (a control that nothing in the app opens yet). */
@RunWith(RobolectricTestRunner.class)
public class CalendarDialogTest {

	@Test
	public void aTappedDayIsReportedBySet() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// An array holds the reported date because the anonymous listener cannot assign local
		// variables.
		final int[] reported = new int[3];
		CalendarDialog dialog = new CalendarDialog(activity, 2026, Calendar.DECEMBER, 16, new CalendarDialog.OnDateSetListener() {
			@Override
			public void onDateSet(int year, int month, int day) {
				reported[0] = year;
				reported[1] = month;
				reported[2] = day;
			}
		});
		dialog.show();
		assertEquals("December 2026", ((TextView) dialog.findViewById(R.id.txtDate)).getText().toString());

		// TestApp.dayCell finds the view for December 24 inside the dialog's window.
		TestApp.dayCell(dialog.getWindow().getDecorView(), 2026, Calendar.DECEMBER, 24).performClick();
		assertEquals("2026.12.24 (Thu)", ((TextView) dialog.findViewById(R.id.txtvSelectedDate)).getText().toString());
		dialog.findViewById(R.id.btnSet).performClick();
		// The month comes back 0-based, so Calendar.DECEMBER is 11.
		assertArrayEquals(new int[] { 2026, Calendar.DECEMBER, 24 }, reported);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void theDateItOpensOnIsShownBeforeATap() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// A null listener is enough for building and showing the dialog.
		CalendarDialog dialog = new CalendarDialog(activity, 2026, Calendar.DECEMBER, 16, null);
		dialog.show();
		assertEquals("2026.12.16 (Wed)", ((TextView) dialog.findViewById(R.id.txtvSelectedDate)).getText().toString());
	}
}
