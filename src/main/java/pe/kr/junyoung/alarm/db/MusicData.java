package pe.kr.junyoung.alarm.db;

import android.content.Context;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Summary of one media store audio item. An id of -1 means no item.
 */
public class MusicData {
	/**
	 * 선택 여부
	 */
	public boolean isChecked = false;
	/**
	 * ID
	 */
	public long id = -1;
	/**
	 * 뮤직 title
	 */
	public String title;
	/**
	 * 뮤직 artist
	 */
	public String artist;
	
	public MusicData() {
	}

	/**
	 * 문자열을 만든다.
	 * {ID , TITLE , ARTIST}
	 */
	@Override
	public String toString() {
		// A null title or artist appears as "null".
		return id + "," + title + "," + artist;
	}
	
	/**
	 * 디폴트 rintone URI 리턴
	 * @param context Context
	 * @return Ringtone Uri
	 */
	public static Uri getDefaultRingtoneUri(Context context) {
		return RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
	}
	
	/**
	 * 디폴트 rintone 데이터를 가져온다.
	 * @param context Context
	 * @return Default Ringtone MusicData
	 */
	public static MusicData getDefaultRingtone(Context context) {
		Uri ringtone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);

		Ringtone rt = RingtoneManager.getRingtone(context, ringtone);
        MusicData musicData = new MusicData();
        // getRingtone can return null. The title then stays null, and id stays -1 in both cases.
        if(rt != null) {
        	musicData.title = rt.getTitle(context);
        }
        return musicData;
	}
	
	/**
	 * 디폴트 rintone 위치 데이터를 가져온다.
	 * @param context Context
	 * @return 위치 데이터 (항상 null)
	 */
	public static String getPathDefaultRingtone(Context context) {
		Uri ringtone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
		Cursor cursor = context.getContentResolver().query(ringtone, new String[]{MediaStore.Audio.Media._ID}, null, null, null);
		long id = -1;
		if(cursor.moveToFirst()) {
			id = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
		}
		cursor.close();
		String contentPath = null;
		getMusicDataFromID(context, id);
		return contentPath;
	}
	
	/**
	 * 파라메터에 들어온 음악 ID에 대한 정보값을 가져온다.
	 * @param context Context
	 * @param musicId 음악 id
	 * @return 음악 정보, 없으면 null
	 */
	public static MusicData getMusicDataFromID(Context context, long musicId) {
		MusicData musicData = null;
		// Negative ids, such as the default -1, skip the lookup and return null.
		if(musicId >= 0) {
			String selection = MediaStore.Audio.Media._ID + " = " + musicId;
			//외부 경로 검색
			String[] projection = new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.TITLE};
			Cursor cursor = context.getContentResolver()
					.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
							, projection, selection, null, null);
			// Only the first row is read, since _ID is the table's key.
			if(cursor.moveToFirst()) {
				musicData = new MusicData();
				musicData.id = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
				musicData.title = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
				musicData.artist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
			}
			cursor.close();
			//내부 경로 검색
			if(musicData == null) {
				projection = new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE};
				cursor = context.getContentResolver()
						.query(MediaStore.Audio.Media.INTERNAL_CONTENT_URI
								, projection, selection, null, null);
				if(cursor.moveToFirst()) {
					musicData = new MusicData();
					musicData.id = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
					musicData.title = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
				}
				cursor.close();
			}
		}
		return musicData;
	}
	/**
	 * 음악 id로 음악 패쓰를 구한다.
	 * @param context Context
	 * @param musicId 음악 id
	 * @return 음악 패쓰
	 */
	public static String getPathFromID(Context context, long musicId) {
		// Searches external and then internal storage, like getMusicDataFromID. It also falls back
		// when the external row exists but its DATA is null.
		String musicPath = null;
		if(musicId >= 0) {
			String selection = MediaStore.Audio.Media._ID + " = " + musicId;
			//외부 경로 검색
			String[] projection = new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA};
			Cursor cursor = context.getContentResolver()
					.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
							, projection, selection, null, null);
			if(cursor.moveToFirst()) {
				musicPath = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
			}
			cursor.close();
			//내부 경로 검색
			if(musicPath == null) {
				projection = new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA};
				cursor = context.getContentResolver()
						.query(MediaStore.Audio.Media.INTERNAL_CONTENT_URI
								, projection, selection, null, null);
				if(cursor.moveToFirst()) {
					musicPath = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
				}
				cursor.close();
			}
		}
		// Null when neither table gives a path.
		return musicPath;
	}
}
