/*
 * Full-screen alarm shown over the lock screen. It loads the alarm by the id in its intent and
 * sets the alarm stream volume from that alarm's setting. A Handler then drives the run: play
 * starts 200 ms after creation with sound, vibration or both, as set by the method bits. A finish
 * message closes the screen after five minutes unless an unlock on the LockView closes it first.
 * Back does nothing, and leaving the screen schedules a relaunch to the front. onDestroy removes
 * pending finish and play messages, restores the saved volume, and releases the player and the
 * vibrator.
 */
package pe.kr.junyoung.alarm;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.Calendar;

import pe.kr.junyoung.alarm.db.AlarmData;
import pe.kr.junyoung.alarm.db.AlarmDatabaseAdapter;
import pe.kr.junyoung.alarm.db.MusicData;
import pe.kr.junyoung.alarm.ui.LockView;
import pe.kr.junyoung.alarm.util.DateUtil;
import pe.kr.junyoung.alarm.util.FileLogger;

public class AlarmScreenActivity extends Activity {
	public static final String TAG = "AlarmScreenActivity";
	
	private AdView adView;
	
	public static final int ACTION_FINISH = 0; 
	public static final int ACTION_PLAY_ALARM = 1;
	public static final int ACTION_BRING_TO_FRONT = 2;
	
	AlarmData curAlarm;
	
	/**
	 * Finish clears the pending finish and play messages before closing, so a queued play message
	 * cannot start sound on a finishing screen.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case ACTION_FINISH : 
				FileLogger.log(TAG, "" + ACTION_FINISH);
				removeMessages(ACTION_FINISH); 
				removeMessages(ACTION_PLAY_ALARM); 
				finish(); 
				break; 
			case ACTION_PLAY_ALARM : 
				int alarmType = curAlarm.getAlarmMethodType();
				FileLogger.log(TAG, ""+ACTION_PLAY_ALARM + ":" + alarmType);
				// 비트 1: 소리, 비트 2: 진동
				if( (alarmType & AlarmData.ALARM_METHOD_TYPE_SOUND) == AlarmData.ALARM_METHOD_TYPE_SOUND) {
					playSound();
				}
				if( (alarmType & AlarmData.ALARM_METHOD_TYPE_VIBRATION) == AlarmData.ALARM_METHOD_TYPE_VIBRATION) {
					playVibration();
				}
				break;
			case ACTION_BRING_TO_FRONT : 
				bringFrontActivity(getApplicationContext());
				break;
			}
		}
		
	};
	
	MediaPlayer curMediaPlayer; 
	Vibrator vibrator; 
	int originalVolume; 


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Added before the content view is set so the screen turns on, stays on, and shows over
		// the keyguard when the alarm fires while locked.
		getWindow().addFlags(
				LayoutParams.FLAG_DISMISS_KEYGUARD | LayoutParams.FLAG_SHOW_WHEN_LOCKED
						| LayoutParams.FLAG_TURN_SCREEN_ON | LayoutParams.FLAG_KEEP_SCREEN_ON);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.alarm_screen);
		
		ImageView imgvWall = (ImageView)findViewById(R.id.imgvWall);
		imgvWall.setImageDrawable(WallpaperManager.getInstance(this).getDrawable());
		
		Intent intent = getIntent();
		long id = -1; 
		int snoozeCount = -1;
		if( intent != null ) {
			// Keys match those written by startActivity below; a missing id or snooze count stays
			// -1.
			id = intent.getLongExtra("_id", -1);
			snoozeCount = intent.getIntExtra("numbeOfSnooze", snoozeCount);
			curAlarm = AlarmDatabaseAdapter.getAlarm(this, id);
		}
		
		// Falls back to a new AlarmData when there is no intent or no alarm is returned, so later
		// calls on curAlarm have an object.
		if( curAlarm == null ) {
			curAlarm = new AlarmData();
		}
		
		FileLogger.log(TAG, "onCreate " + curAlarm.get_id()); 
		
		TextView txtvDate = (TextView)findViewById(R.id.txtvDate);
		txtvDate.setText(DateUtil.dateToString(Calendar.getInstance().getTime(), getResources().getString(R.string.alarm_date_format01)));
		
		TextView tvTitle = (TextView)findViewById(R.id.tvTitle);
		tvTitle.setText(""+curAlarm.getMemo());
		
		AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		originalVolume = audioManager.getStreamVolume(AudioManager.STREAM_ALARM);
		int maxStreamVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM);
		float alarmVolume = curAlarm.getSoundVolume(); 
		// Scales the alarm's volume to the stream's range and rounds up. A setting at half of
		// MAX_SOUND_VOLUME, on a stream whose maximum is 7, gives 3.5, which is set as 4. The
		// previous level stays in originalVolume for onDestroy.
		int volume = (int)Math.ceil(alarmVolume / AlarmData.MAX_SOUND_VOLUME * maxStreamVolume);
		audioManager.setStreamVolume(AudioManager.STREAM_ALARM, volume, 0);
		
		
		LockView lockView = (LockView)findViewById(R.id.lockViewLeft);
		// The left lock is always set up; the right one is added only while snoozes remain,
		// meaning the count from the intent is below the alarm's configured number.
		lockView.setContentView(R.layout.lockview_left, R.drawable.unlock_target_red, true);
		
		// Five minutes in milliseconds, 300000, after which the finish message closes the screen.
		long runningTime = 5 * 60 * 1000;
		if( curAlarm.isSnooze() && snoozeCount < curAlarm.getNumbeOfSnooze() ) {
			lockView.setContentView(R.layout.lockview_right, R.drawable.unlock_target_green, false);
		}
		
		handler.sendEmptyMessageDelayed(ACTION_PLAY_ALARM, 200);
		handler.sendEmptyMessageDelayed(ACTION_FINISH, runningTime);
		
		lockView.setOnChangeLockListener(new LockView.OnChangeLockListener() {
			
			@Override
			public void onChangeLock(boolean isLock, boolean isLeft) {
				if( !isLock ) {
					// Unlocking left on a snooze alarm cancels the remaining snoozes and resets
					// the status to on. Unlocking right only closes the screen, leaving scheduled
					// snoozes in place.
					if( isLeft && curAlarm.isSnooze()) {
						AlarmData.cancelSnooze(AlarmScreenActivity.this, (AlarmManager) getSystemService(ALARM_SERVICE), curAlarm);
						// 상태 1: 알람 켜짐
						AlarmDatabaseAdapter.updateAlarmStatus(AlarmScreenActivity.this, curAlarm.get_id(), AlarmData.STATUS_ON);
					}
					
					// Closes through the handler, so the pending timeout and play messages are
					// dropped with it.
					handler.sendEmptyMessageDelayed(ACTION_FINISH, 100);
				}
			}
		});
		
		
		try {
			// 애드몹 
			adView = (AdView) findViewById(R.id.adView);
			AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
			adView.loadAd(adRequest);
		} catch(Exception e) {
			FileLogger.log(TAG, "" + e.getMessage());
			e.printStackTrace();
		}
		
	}

	
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
	}



	@Override
	protected void onNewIntent(Intent intent) {
		FileLogger.log(TAG, "onNewIntent");
		super.onNewIntent(intent);
	}



	@Override
	protected void onUserLeaveHint() {
		FileLogger.log(TAG, "onUserLeaveHint");
		
		super.onUserLeaveHint();
		
		// Leaving the screen, as with the home key, relaunches it 200 ms later through
		// bringFrontActivity.
		handler.sendEmptyMessageDelayed(ACTION_BRING_TO_FRONT, 200);
	}


	@Override
	public void onPause() {
		//adMob
		if( adView != null ) {
			adView.pause();
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// adMob
		if( adView != null ) {
			adView.resume();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_HOME) {
			Log.i("test", "test HOME KEY");
		}
		// Returns false for every key without calling the superclass, so this method handles none
		// of them.
		return false;
	}

	@Override
	public void onBackPressed() {
		// do nothing!
	}

	@Override
	protected void onDestroy() {
		// Removes pending finish and play messages so neither runs after the activity is gone,
		// then restores the stream volume saved in onCreate.
		handler.removeMessages(ACTION_FINISH);
		handler.removeMessages(ACTION_PLAY_ALARM);
		
		AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		audioManager.setStreamVolume(AudioManager.STREAM_ALARM, originalVolume, 0);
		
		releaseMediaPlay(); 
		releaseVibrator();
		
		//adMob
		if( adView != null ) {
			adView.destroy();
		}
		
		super.onDestroy();
	}



	/**
	 * Stops only a playing player, then releases it and clears the field, so a second call does
	 * nothing.
	 */
	private void releaseMediaPlay() {
		if( curMediaPlayer != null ) {
			if( curMediaPlayer.isPlaying() ) {
				curMediaPlayer.stop();
			}
			curMediaPlayer.release();
			curMediaPlayer = null;
		}
	}



	private void releaseVibrator() {
		try {
			if( vibrator != null ) {
				vibrator.cancel();
			}
		} catch (Exception e) {}
	}
	
	/**
	 * The pattern's first entry, 0, is the delay before the first pulse. Repeat index 0 loops the
	 * whole pattern until releaseVibrator cancels it.
	 */
	private void playVibration() {
		vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
		int dot = 200, 
				dash = 500, 
				shortGap = 200, 
				mediumGap = 500, 
				longGap = 1000 ; 
		long[] pattern = new long[]{
			0,
			dot, shortGap, dash, shortGap, dash, mediumGap, 
			dot, shortGap, dash, mediumGap, dash, shortGap, dot, shortGap, dash, mediumGap,
			dot, longGap, 
			dot, shortGap, dot, shortGap, dash, mediumGap, 
			dot, shortGap, dash, shortGap, dash, shortGap,  dot, longGap
		};
		
		vibrator.vibrate(pattern, 0);
	}

	private void playSound() {
		releaseMediaPlay();
		Uri playableUri = null;
		// Sources are tried in order. A negative sound id means the default ringtone. Otherwise
		// the id is tried under external media, then internal media, then the default ringtone if
		// neither is available.
		if( curAlarm.getSoundId() < 0 ) {
			playableUri = MusicData.getDefaultRingtoneUri(this); 
		}
		else {
			playableUri = Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, ""+curAlarm.getSoundId());
			if( !AlarmData.isAvailableSoundData(this, playableUri)) {
				playableUri = Uri.withAppendedPath(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, ""+curAlarm.getSoundId());
			}
			
			if( !AlarmData.isAvailableSoundData(this, playableUri)) {
				playableUri = MusicData.getDefaultRingtoneUri(this);
			}
		}
		
		if( playableUri != null ) {
			try {
				curMediaPlayer = new MediaPlayer();
				curMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					
					@Override
					public void onPrepared(MediaPlayer mp) {
						mp.start();
					}
				});
				curMediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
				curMediaPlayer.setDataSource(this, playableUri);
				// Looping keeps the sound going until releaseMediaPlay, and playback starts from
				// the prepared listener. Any failure during setup releases the player and leaves
				// no sound.
				curMediaPlayer.setLooping(true);
				curMediaPlayer.prepare();
			} catch(Exception e) {
				releaseMediaPlay();
			}
		}
	}
	
	

	private void bringFrontActivity(Context context) {
		Intent newIntent = new Intent(context, AlarmScreenActivity.class);
		newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK 
				| Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT
				);
		
		context.startActivity(newIntent);
	}

	/**
	 * Starts the screen from a possibly non-activity context, so NEW_TASK is set. With null
	 * alarmData no id is put, and onCreate reads -1.
	 */
	public static final void startActivity(Context context, AlarmData alarmData, int snoozeCount) {
		Intent newIntent = new Intent(context, AlarmScreenActivity.class);
		if( alarmData != null ) {
			newIntent.putExtra("_id", alarmData.get_id());
		}
		
		newIntent.putExtra("numbeOfSnooze", snoozeCount);
		newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(newIntent);
	}
}
