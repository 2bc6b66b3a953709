/*
 * Lets the user pick an alarm sound from two lists, ringtones and alarm tones in the first tab and
 * media-store music in the second, and previews each tapped row. Both lists use MusicAdapter,
 * whose radio buttons keep curSelectedMusicData as the one checked entry across both lists. Save
 * returns that entry's id, or -1, to the caller. Previews play on the alarm stream, which is
 * raised to maximum while the screen is in front and restored on pause. Each preview is stopped by
 * a timer or by the next tap, with releaseMediaPlay and releaseTask tearing down the player and
 * timer.
 */
package pe.kr.junyoung.alarm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import pe.kr.junyoung.alarm.db.AlarmData;
import pe.kr.junyoung.alarm.db.MusicData;

public class MusicSelectorActivity extends Activity {
	public static final String INTENT_PARAM_SELECTED_MUSIC_ID = "music";
	
	View btnTab01, btnTab02;
	MusicData curSelectedMusicData;
	ListView listview01, listview02;
	MusicAdapter adapter01, adapter02;
	/**
	 * Alarm-stream volume read once in onCreate and written back in onPause, after onResume has
	 * raised the stream to its maximum.
	 */
	int originalVolume;
	AudioManager audioManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		originalVolume = audioManager.getStreamVolume( AudioManager.STREAM_ALARM );
		
		setContentView(R.layout.music_list);

		btnTab01 = findViewById(R.id.btnTab01);
		btnTab02 = findViewById(R.id.btnTab02);

		long musicId = -1;
		Intent intent = getIntent();
		if (intent != null) {
			musicId = intent.getLongExtra(INTENT_PARAM_SELECTED_MUSIC_ID, -1);
		}

		// setMusic runs before setRingTone, so a music row with the passed id takes the selection
		// and setRingTone then checks no row of its own.
		listview02 = (ListView) findViewById(R.id.listview02);
		setMusic(musicId);
		listview01 = (ListView) findViewById(R.id.listview01);
		setRingTone(musicId);

		showTab01();
	}
	
	@Override
	protected void onResume() {
		// Previews use the alarm stream, so it is set to its maximum while this screen is in
		// front; flags 0 shows no volume UI.
		audioManager.setStreamVolume( AudioManager.STREAM_ALARM , audioManager.getStreamMaxVolume( AudioManager.STREAM_ALARM ), 0);
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		audioManager.setStreamVolume( AudioManager.STREAM_ALARM , originalVolume, 0 );
		// Releasing here stops a running preview and its timer once the screen leaves the
		// foreground.
		releaseMediaPlay();
		super.onPause();
	}

	public void onClickButton(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		case R.id.btnSave:
			Intent intent = new Intent();
			// -1 is returned when no row is checked, for instance when the passed id matched none.
			long musicId = -1;
			if (curSelectedMusicData != null) {
				musicId = curSelectedMusicData.id;
			}
			intent.putExtra(INTENT_PARAM_SELECTED_MUSIC_ID, musicId);
			setResult(RESULT_OK, intent);
			finish();
			break;
		}
	}

	public void onClickTab(View v) {
		switch (v.getId()) {
		case R.id.btnTab01:
			showTab01();
			break;
		case R.id.btnTab02:
			showTab02();
			break;
		}
	}

	private void showTab01() {
		btnTab01.setSelected(true);
		btnTab02.setSelected(false);
		listview01.setVisibility(View.VISIBLE);
		listview02.setVisibility(View.GONE);
		// Refreshing on each tab switch redraws the radio buttons, since checking a row clears the
		// old choice's flag but only refreshes the adapter holding the new row.
		adapter01.notifyDataSetChanged();
	}

	private void showTab02() {
		btnTab01.setSelected(false);
		btnTab02.setSelected(true);
		listview01.setVisibility(View.GONE);
		listview02.setVisibility(View.VISIBLE);
		adapter02.notifyDataSetChanged();
	}

	private void setRingTone(long musicId) {
		RingtoneManager manager = new RingtoneManager(this);

		manager.setType(RingtoneManager.TYPE_RINGTONE | RingtoneManager.TYPE_ALARM);
		Cursor alarmsCursor = manager.getCursor();

		ArrayList<MusicData> list = new ArrayList<MusicData>();

		while (alarmsCursor.moveToNext()) {
			MusicData musicData = new MusicData();
			musicData.id = alarmsCursor.getLong( alarmsCursor.getColumnIndex(MediaStore.Audio.Media._ID) );
			musicData.title = alarmsCursor.getString( alarmsCursor.getColumnIndex(MediaStore.Audio.Media.TITLE) );
			
			list.add( musicData );
			
			// Only the first matching row is checked here, and none if setMusic already made a
			// choice.
			if( curSelectedMusicData == null && musicData.id == musicId ){
				musicData.isChecked = true;
				curSelectedMusicData = musicData;
			}
		}

		adapter01 = new MusicAdapter(list);
		listview01.setAdapter(adapter01);

		listview01.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// A tap only previews the row; choosing it happens through the row's radio button.
				MusicData musicData = (MusicData) adapter01.getItem(arg2);
				playSound(musicData);
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			Uri uri = null;

			switch (requestCode) {
			case 0:
				uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	private void setMusic(long musicId) {
		// Only entries flagged as music are listed, sorted by title.
		String selection = MediaStore.Audio.Media.IS_MUSIC + " != 0";
		String[] projection = { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.TITLE, };
		Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, selection, null, MediaStore.Audio.Media.TITLE);
		
		ArrayList<MusicData> list = new ArrayList<MusicData>();
		
		if( cursor != null ){
			while( cursor.moveToNext() ){
				MusicData musicData = new MusicData();
				musicData.id = cursor.getLong( cursor.getColumnIndex(MediaStore.Audio.Media._ID) );
				musicData.title = cursor.getString( cursor.getColumnIndex(MediaStore.Audio.Media.TITLE) );
				musicData.artist = cursor.getString( cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST) );
				list.add( musicData );
				
				if( musicData.id == musicId ){
					musicData.isChecked = true;
					curSelectedMusicData = musicData;
				}
			}
			cursor.close();
		}
		
		adapter02 = new MusicAdapter(list);
		listview02.setAdapter(adapter02);
		
		listview02.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				playSound((MusicData) adapter02.getItem(arg2));
			}
		});

	}

	MediaPlayer curMediaPlayer;
	TimerTask curTimerTask;
	Timer curTimer;

	/**
	 * Synchronized because the preview timer calls this from its own thread, while taps and
	 * onPause call it from the UI thread.
	 */
	private synchronized void releaseMediaPlay() {
		if (curMediaPlayer != null) {
			if (curMediaPlayer.isPlaying()) {
				curMediaPlayer.stop();
			}

			curMediaPlayer.release();
			curMediaPlayer = null;
		}

		releaseTask();
	}

	private synchronized void releaseTask() {
		if (curTimerTask != null) {
			curTimerTask.cancel();
			curTimerTask = null;
		}
		// Ends the timer's thread too; cancelling the task alone leaves it running.
		if (curTimer != null) {
			curTimer.cancel();
			curTimer = null;
		}
	}

	private void playSound(MusicData musicData) {
		// Stopping the earlier preview first keeps at most one player and one timer alive.
		releaseMediaPlay();

		// Rows carry only an id, so the URI is built by appending it to the external media URI,
		// and to the internal one when AlarmData reports the external URI unusable.
		Uri playableUri = Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, musicData.id + "");
		
		if (!AlarmData.isAvailableSoundData(MusicSelectorActivity.this, playableUri)) {
			playableUri = Uri.withAppendedPath(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, musicData.id + "");
		}

		try {
			curMediaPlayer = new MediaPlayer();
			curMediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
			curMediaPlayer.setDataSource(MusicSelectorActivity.this, playableUri);
			curMediaPlayer.setLooping(true);

			curMediaPlayer.prepare();
			curMediaPlayer.start();

			// stop the preview after 20 seconds
			curTimer = new Timer();
			curTimerTask = new TimerTask() {
				@Override
				public void run() {
					releaseMediaPlay();
				}
			};
			curTimer.schedule(curTimerTask, 20000);

			curMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer arg0) {
					// Drops the pending timer when playback ends; the player itself stays until
					// the next release.
					releaseTask();
				}
			});
		} catch (Exception ex) {
			// A failure while setting up or preparing leaves no half-built player or timer behind.
			releaseMediaPlay();
			releaseTask();
		}
	}

	/**
	 * One instance wraps each tab's list; the checked state lives in the MusicData items and in
	 * the activity's curSelectedMusicData.
	 */
	class MusicAdapter extends BaseAdapter {
		ArrayList<MusicData> list;
		boolean isShowArtist;

		public MusicAdapter(ArrayList<MusicData> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return list.get(position).id;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Rows are recycled, so every field below is set again from the current item.
				convertView = getLayoutInflater().inflate(R.layout.music_list_item, null);
			}

			MusicData musicData = list.get(position);

			TextView txtvTitle = (TextView) convertView.findViewById(R.id.txtvTitle);
			txtvTitle.setText(musicData.title);

			TextView txtvArtist = (TextView) convertView.findViewById(R.id.txtvArtist);
			if (musicData.artist == null || musicData.artist.length() < 1) {
				txtvArtist.setVisibility(View.GONE);
			} else {
				txtvArtist.setText(musicData.artist);
				txtvArtist.setVisibility(View.VISIBLE);
			}

			final RadioButton radioButton = (RadioButton) convertView.findViewById(R.id.radioButton);
			// The tag ties the recycled button to this row's item. The listener is removed before
			// setChecked so that restoring a stored state does not run it and change the
			// selection.
			radioButton.setTag(musicData);
			radioButton.setOnCheckedChangeListener(null);
			radioButton.setChecked(musicData.isChecked);

			radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					MusicData musicData = (MusicData) buttonView.getTag();
					musicData.isChecked = isChecked;

					if (isChecked) {
						// Unchecking the previous choice keeps one selection across both lists;
						// the refresh redraws its button if that row is in this list.
						if (curSelectedMusicData != null) {
							curSelectedMusicData.isChecked = false;
							notifyDataSetChanged();
						}
						curSelectedMusicData = musicData;
					} else {
						curSelectedMusicData = null;
					}
				}
			});

			return convertView;
		}

	};

	public static void startMusicSelectorActivity(Activity activity, long musicId) {
		Intent intent = new Intent(activity, MusicSelectorActivity.class);
		intent.putExtra(MusicSelectorActivity.INTENT_PARAM_SELECTED_MUSIC_ID, musicId);
		// The request code is the class's hash code, so the caller's onActivityResult receives the
		// result under that same value.
		activity.startActivityForResult(intent, MusicSelectorActivity.class.hashCode());
	}

}
