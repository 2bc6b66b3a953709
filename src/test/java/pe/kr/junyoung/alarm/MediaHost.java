/*
 * Stands in for the media content provider. install builds an in-memory SQLite database with one
 * audio table per volume and registers this class under MediaStore.AUTHORITY. addAudio fills rows,
 * and query answers a content URI from the table named by its first path segment. Each added row,
 * and the default alarm sound through addSound, is registered with the shadow media player as a
 * 60-second clip, so the app can play what it lists. The database is static, so install must run
 * before addAudio or query, and each install starts again with empty tables.
 */
package pe.kr.junyoung.alarm;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The host's part: Android's media provider (audio of the "external" and "internal" volumes,
 * kept in an in-memory table each) and the media that its player can play.
 */
public class MediaHost extends ContentProvider {
	/**
	 * Shared by the static helpers and the provider instance Robolectric creates; null until
	 * install runs.
	 */
	private static SQLiteDatabase db;

	/** Registers the provider and empties both volumes. */
	static void install() {
		// create(null) gives an in-memory database that is dropped on the next install.
		db = SQLiteDatabase.create(null);
		for (String volume : new String[] { "external", "internal" }) {
			db.execSQL("create table " + volume + " (_id integer primary key, title text, title_key text, artist text,"
					+ " _data text, is_music integer, is_ringtone integer, is_alarm integer, is_notification integer)");
		}
		Robolectric.setupContentProvider(MediaHost.class, MediaStore.AUTHORITY);
	}

	/** Adds an audio row and makes it playable; returns its id. */
	static long addAudio(String volume, String title, String artist, boolean isMusic) {
		ContentValues values = new ContentValues();
		values.put("title", title);
		values.put("title_key", title);
		values.put("artist", artist);
		// A made-up file path built from volume and title; external and "Song A" give
		// "/external/Song A.ogg".
		values.put("_data", "/" + volume + "/" + title + ".ogg");
		values.put("is_music", isMusic ? 1 : 0);
		// A music row is never a ringtone or alarm, and a non-music row is both; the selector test
		// relies on this to split the ringtone tab from the music tab.
		values.put("is_ringtone", isMusic ? 0 : 1);
		values.put("is_alarm", isMusic ? 0 : 1);
		values.put("is_notification", 0);
		long id = db.insert(volume, null, values);
		addSound(Uri.withAppendedPath(MediaStore.Audio.Media.getContentUri(volume), "" + id));
		return id;
	}

	static Uri defaultAlarmUri() {
		return RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
	}

	static void addSound(Uri uri) {
		// Registers the URI with the media player shadow as 60000 ms long with no preparation
		// delay, so the app can prepare and play it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(TestApp.context(), uri), new ShadowMediaPlayer.MediaInfo(60000, 0));
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// content://media/<volume>/audio/media[/<id>]
		String volume = uri.getPathSegments().get(0);
		// A numeric last segment marks an item URI. Its id is ANDed onto any caller selection,
		// which is wrapped in parentheses so an OR inside it cannot widen the match.
		String last = uri.getLastPathSegment();
		if (last.matches("\\d+")) {
			selection = (selection == null ? "" : "(" + selection + ") and ") + "_id = " + last;
		}
		// The volume segment is used as the table name, so only "external" and "internal" can be
		// queried; there is no grouping.
		return db.query(volume, projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// The provider is read-only: insert, delete and update through the resolver all throw.
		throw new UnsupportedOperationException();
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}
}
