/*
 * Follows the sound choice from the alarm detail screen. The test clicks the sound field, builds
 * MusicSelectorActivity from the intent started for a result, and checks both tabs against media
 * rows added through MediaHost. It then previews and saves a song and hands the result back to the
 * detail screen, which must show it.
 */
package pe.kr.junyoung.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Choosing the alarm sound from the ringtones and alarms or from the music. */
@RunWith(RobolectricTestRunner.class)
public class MusicSelectorActivityTest {

	private static String title(ListView list, int row) {
		return ((TextView) list.getChildAt(row).findViewById(R.id.txtvTitle)).getText().toString();
	}

	@Test
	public void tabsListTheMediaAPreviewPlaysAndSaveReturnsTheChosenSound() {
		// The media provider must be installed before any rows are added and before the selector
		// queries it.
		MediaHost.install();
		MediaHost.addAudio("internal", "Bell", null, false);
		// "Song B" is inserted before "Song A", so A showing first below proves the music list is
		// not in insertion order.
		MediaHost.addAudio("external", "Song B", "Band", true);
		long songA = MediaHost.addAudio("external", "Song A", "Artist", true);
		MediaHost.addAudio("external", "Voice memo", null, false);

		AlarmDetailActivity detail = AlarmDetailActivityTest.openNew(TestApp.date(2099, Calendar.MARCH, 3, 0, 0));
		detail.findViewById(R.id.containerAlarmSound).performClick();
		Intent request = shadowOf(detail).getNextStartedActivityForResult().intent;
		MusicSelectorActivity selector = Robolectric.buildActivity(MusicSelectorActivity.class, request).setup().get();
		TestApp.idle();

		ListView ringtones = (ListView) selector.findViewById(R.id.listview01);
		ListView music = (ListView) selector.findViewById(R.id.listview02);
		assertEquals(View.VISIBLE, ringtones.getVisibility());
		// Ringtones and alarms of both volumes; the music tab has only the music.
		assertEquals(2, ringtones.getAdapter().getCount());
		assertEquals("Bell", title(ringtones, 0));
		assertEquals("Voice memo", title(ringtones, 1));

		selector.findViewById(R.id.btnTab02).performClick();
		TestApp.idle();
		assertEquals(View.GONE, ringtones.getVisibility());
		assertEquals(2, music.getAdapter().getCount());
		assertEquals("Song A", title(music, 0));
		assertEquals("Artist", ((TextView) music.getChildAt(0).findViewById(R.id.txtvArtist)).getText().toString());

		// Clicking the item with id songA starts a preview; the radio button then marks the choice
		// that Save returns as the "music" extra.
		music.performItemClick(music.getChildAt(0), 0, songA);
		assertTrue(selector.curMediaPlayer.isPlaying());
		music.getChildAt(0).findViewById(R.id.radioButton).performClick();
		selector.findViewById(R.id.btnSave).performClick();
		assertTrue(selector.isFinishing());
		assertEquals(songA, shadowOf(selector).getResultIntent().getLongExtra("music", -1));

		// Feeds the selector's result back into the detail screen, which must store the id and
		// show the song's title.
		AlarmDetailActivityTest.returnResult(detail, request, selector);
		assertEquals(songA, detail.curAlarm.getSoundId());
		assertEquals("Song A", AlarmDetailActivityTest.text(detail, R.id.txtvSound));
	}
}
