/*
 * Shows and edits a single alarm: onCreate either loads a stored alarm by id or builds a new one
 * for a given or current date, then binds each field of curAlarm to its view. Every dialog,
 * listener and sub-screen result writes straight into the shared curAlarm, and the setAlarmRepeat*
 * methods redraw the repeat area to match. Sub-screens report back through onActivityResult, which
 * tells them apart by comparing each screen class's hashCode. The handler runs delayed work: it
 * resizes and shows or hides the overlays that cover the holiday and sound areas, and it stops the
 * sound preview. Saving runs in SaveAlarm, which stores the alarm and registers it with
 * AlarmManager before the screen closes.
 */
package pe.kr.junyoung.alarm;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.util.Calendar;

import pe.kr.junyoung.alarm.db.AlarmData;
import pe.kr.junyoung.alarm.db.AlarmDatabaseAdapter;
import pe.kr.junyoung.alarm.db.CountryHolliday;
import pe.kr.junyoung.alarm.db.MusicData;
import pe.kr.junyoung.alarm.ui.SnoozeDialog;
import pe.kr.junyoung.alarm.ui.WeekController;
import pe.kr.junyoung.alarm.ui.WeekDialog;

/**
 * 알람 단위 화면
 */
public class AlarmDetailActivity extends Activity {

	/**
	 * Extra key for a stored alarm's id. A missing extra, -1, or an id with no row all lead to a
	 * new alarm.
	 */
	public static final String INTENT_PARAM_ALARM_ID = "alarmId";
	/**
	 * Extra key for a time in milliseconds that gives the start date of a new alarm. Values of
	 * zero or less fall back to now.
	 */
	public static final String INTENT_PARAM_INIT_DATE = "initDate";

	/**
	 * Starts true in onCreate and turns false only when getAlarm returns a row.
	 */
	boolean isNewAlarm;

	/**
	 * 알람 데이타
	 */
	AlarmData curAlarm;

	/**
	 * Holds the detail view of the current repeat type. Each change of type clears it and fills it
	 * again.
	 */
	ViewGroup containerAlarmRepeatDetail;

	/**
	 * 알람시간 설정 TextView
	 */
	TextView txtvAlarmTime;

	/**
	 * 알람반복타입 설정 TextView
	 */
	TextView txtvAlarmRepeat;

	/**
	 * 알람정보 입력 EditText
	 */
	EditText editAlarmName;

	/**
	 * Made visible only when the holiday data read from JSON has holidays; otherwise it is GONE.
	 */
	View enableHollidayContainer;
	/**
	 * Overlay over the holiday area. The handler shows it and makes it clickable for date repeats,
	 * and hides it for hour, week and month repeats.
	 */
	View containerDisabledHolliday;
	TextView txtvCountry;
	CountryHolliday countryHolliday;
	/**
	 * Built only when the week detail view is created, inside setAlarmRepeatWeek.
	 */
	WeekController weekController;

	/**
	 * 알람방법 설정 TextView
	 */
	TextView txtvAlarmMethodType;
	/**
	 * Overlay over the sound settings. It is shown and made clickable when the alarm method does
	 * not include sound.
	 */
	View containerDisabledSound;

	/**
	 * 알람스누즈 설정 TextView
	 */
	TextView txtvSnooze;

	/**
	 * 알람음 설정 TextView
	 */
	TextView txtvSound;

	/**
	 * Controls STREAM_ALARM. The stream is raised to its maximum in onResume, set by the slider
	 * while dragging, and restored in onPause.
	 */
	AudioManager audioManager;

	/**
	 * 볼륨 설정 SeekBar
	 */
	SeekBar seekBarVolume;

	// 원래 알람 볼륨과 알람 볼륨 MAX값
	int originalVolume;
	/**
	 * Read once in onCreate and used to map the slider scale onto the stream's own scale.
	 */
	int maxStreamVolume;

	/**
	 * At most one toast is kept. Each new toast cancels the one before it.
	 */
	Toast curToast;

	/**
	 * Non-null only while a preview is playing. It is cleared by releaseMediaPlay, which runs when
	 * the handler's 5 s timeout fires, in onPause, or before a new preview starts.
	 */
	MediaPlayer curMediaPlayer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		// Taken before onResume raises the stream to its maximum, so onPause can put back the
		// user's own volume.
		originalVolume = audioManager.getStreamVolume(AudioManager.STREAM_ALARM);

		setContentView(R.layout.alarm_detail);

		isNewAlarm = true;
		long initDate = -1;

		Intent intent = getIntent();
		if (intent != null) {
			long alarmId = intent.getLongExtra(INTENT_PARAM_ALARM_ID, -1);
			if (alarmId != -1) {
				AlarmData alarm = AlarmDatabaseAdapter.getAlarm(AlarmDetailActivity.this, alarmId);
				if (alarm != null) {
					isNewAlarm = false;
					curAlarm = alarm;
				}
			}
			// Read even when an alarm id was given, but it is used only when a new alarm is built.
			initDate = intent.getLongExtra(INTENT_PARAM_INIT_DATE, -1);
		}

		if (isNewAlarm) {
			curAlarm = new AlarmData();
			Calendar cal = Calendar.getInstance();
			if (initDate > 0) {
				// For example, an initDate of the 10th of some month makes that day the repeat
				// date; otherwise today's date is used.
				cal.setTimeInMillis(initDate);
			}
			// Calendar.MONTH is zero-based, so January is passed as 0.
			curAlarm.setRepeatDateValue(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE));
			curAlarm.setMemo(AlarmData.getDefaultMemo(this));
		}

		containerAlarmRepeatDetail = (ViewGroup) findViewById(R.id.containerAlarmRepeatDetail);
		containerDisabledHolliday = findViewById(R.id.containerDisabledHolliday);

		txtvAlarmTime = (TextView) findViewById(R.id.txtvAlarmTime);
		txtvAlarmTime.setText(AlarmData.alarmTimeToString(curAlarm.getAlarmTime()));

		txtvAlarmRepeat = (TextView) findViewById(R.id.txtvAlarmRepeat);

		txtvAlarmMethodType = (TextView) findViewById(R.id.txtvAlarmMethodType);
		containerDisabledSound = findViewById(R.id.containerDisabledSound);
		// Posts a delayed message that uses containerDisabledSound, so that view must be looked up
		// first, as it is on the line above.
		setAlarmMethod();

		editAlarmName = (EditText) findViewById(R.id.editAlarmName);
		editAlarmName.setText(curAlarm.getMemo());
		// Puts the cursor after the memo text.
		editAlarmName.setSelection(editAlarmName.getText().length());

		enableHollidayContainer = findViewById(R.id.enableHollidayContainer);
		txtvCountry = (TextView) findViewById(R.id.txtvCountry);

		countryHolliday = CountryHolliday.readFromJson(this);
		if (countryHolliday != null && countryHolliday.hasHolliday()) {

			countryHolliday.addCurrentYear(Calendar.getInstance().get(Calendar.YEAR));

			enableHollidayContainer.setVisibility(View.VISIBLE);
			txtvCountry.setText(countryHolliday.displayCountry);
			// The holiday data is attached to the alarm only when holidays exist. Without it, the
			// toggle below is never set up.
			curAlarm.setCountryHolliday(countryHolliday);

			ToggleButton toggleBtnHoliday = (ToggleButton) findViewById(R.id.toggleBtnHoliday);
			toggleBtnHoliday.setChecked(curAlarm.isExceptHoliday());
			toggleBtnHoliday.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					curAlarm.setExceptHoliday(isChecked);
					if (isChecked) {
						showToast(R.string.toast_except_nation_on);
					} else {
						showToast(R.string.toast_except_nation_off);
					}
				}
			});

		} else {
			enableHollidayContainer.setVisibility(View.GONE);
		}

		txtvSound = (TextView) findViewById(R.id.txtvSound);
		// An unknown sound id falls back to the default ringtone and is stored as -1.
		setMusicData(MusicData.getMusicDataFromID(this, curAlarm.getSoundId()));

		seekBarVolume = (SeekBar) findViewById(R.id.seekBarVolume);
		maxStreamVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM);

		// The slider works in AlarmData units and not in stream units; onProgressChanged converts
		// between them.
		seekBarVolume.setMax(AlarmData.MAX_SOUND_VOLUME);
		seekBarVolume.setProgress(curAlarm.getSoundVolume());
		seekBarVolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// Starts a preview on the first touch only, so dragging again during playback does
				// not restart it.
				if (curMediaPlayer == null) {
					playSound();
				}
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Changes made in code, such as setProgress above, neither save the value nor
				// change the stream volume.
				if (fromUser) {
					curAlarm.setSoundVolume(progress);
					// Math.ceil keeps any non-zero progress at volume 1 or more. For example, with
					// a scale of 100 and a stream maximum of 7, a progress of 50 gives ceil(3.5) =
					// 4.
					int volume = (int) Math.ceil((progress / (float) AlarmData.MAX_SOUND_VOLUME)
							* maxStreamVolume);
					audioManager.setStreamVolume(AudioManager.STREAM_ALARM, volume, 0);
					// Removing the pending stop before posting a new one means the preview stops 5
					// s after the last change, not the first.
					handler.removeMessages(R.id.seekBarVolume);
					handler.sendEmptyMessageDelayed(R.id.seekBarVolume, 5000);
				}
			}
		});

		txtvSnooze = (TextView) findViewById(R.id.txtvSnooze);
		txtvSnooze.setText(getResources().getString(R.string.alarm_snooze,
				curAlarm.getGapOfSnooze(),
				curAlarm.getNumbeOfSnooze()));

		ToggleButton toggleBtnSnooze = (ToggleButton) findViewById(R.id.toggleBtnSnooze);
		toggleBtnSnooze.setChecked(curAlarm.isSnooze());
		toggleBtnSnooze.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				curAlarm.setSnooze(isChecked);
				if (isChecked) {
					showToast(R.string.toast_snooze_on);
				} else {
					showToast(R.string.toast_snooze_off);
				}
			}
		});

		// Any type other than hour, week or month, including date, shows the date repeat. Passing
		// true forces the detail view to be built, since none exists yet.
		switch (curAlarm.getRepeatType()) {
			case AlarmData.REPEAT_TYPE_HOUR:
				setAlarmRepeatTime(true);
				break;

			case AlarmData.REPEAT_TYPE_WEEK:
				setAlarmRepeatWeek(true);
				break;

			case AlarmData.REPEAT_TYPE_MONTH:
				setAlarmRepeatMonth(true);
				break;

			default:
				setAlarmRepeatDate(true);
				break;
		}
	}

	/**
	 * Shows a long toast from a string resource and cancels any toast already showing.
	 */
	private void showToast(int resId) {
		if (curToast != null) {
			curToast.cancel();
		}
		curToast = Toast.makeText(AlarmDetailActivity.this, resId, Toast.LENGTH_LONG);
		curToast.show();
	}

	/**
	 * The current toast is cancelled before the empty check, so a null or empty string only clears
	 * the screen.
	 */
	private void showToast(String str) {
		if (curToast != null) {
			curToast.cancel();
		}
		if (str == null || str.length() < 1) {
			return;
		}
		curToast = Toast.makeText(AlarmDetailActivity.this, str, Toast.LENGTH_LONG);
		curToast.show();
	}

	@Override
	protected void onResume() {
		// Keeps the alarm stream at its maximum while this screen is in front. The value saved
		// earlier is restored in onPause.
		audioManager.setStreamVolume(AudioManager.STREAM_ALARM, audioManager
				.getStreamMaxVolume(AudioManager.STREAM_ALARM), 0);
		super.onResume();
	}

	@Override
	protected void onPause() {
		// Hides the toast, puts back the volume captured in onCreate, and stops any preview so
		// nothing keeps playing after the screen leaves.
		if (curToast != null) {
			curToast.cancel();
			curToast = null;
		}
		audioManager.setStreamVolume(AudioManager.STREAM_ALARM, originalVolume, 0);
		releaseMediaPlay();
		super.onPause();
	}

	/**
	 * Plays the alarm's sound on a loop through the alarm stream. A negative id plays the default
	 * ringtone; any other id is looked up in external media first and then in internal media.
	 */
	private void playSound() {
		releaseMediaPlay();

		Uri playableUri;
		if (curAlarm.getSoundId() < 0) {
			playableUri = MusicData.getDefaultRingtoneUri(this);
		} else {
			playableUri = Uri.withAppendedPath(
					MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, curAlarm.getSoundId() + "");
			// When the id is not available in external storage, the same id is tried in internal
			// media.
			if (AlarmData.isAvailableSoundData(this, playableUri) == false) {
				playableUri = Uri.withAppendedPath(
						MediaStore.Audio.Media.INTERNAL_CONTENT_URI, curAlarm.getSoundId() + "");
			}
		}

		try {
			curMediaPlayer = new MediaPlayer();
			curMediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
			curMediaPlayer.setDataSource(this, playableUri);
			// Looping keeps the preview playing until the handler's timeout or onPause stops it.
			curMediaPlayer.setLooping(true);
			curMediaPlayer.prepare();
			curMediaPlayer.start();

			// Without this timeout, a preview started by a touch with no drag afterwards would
			// keep playing.
			handler.sendEmptyMessageDelayed(R.id.seekBarVolume, 5000);

		} catch (Exception e) {
			// Any setup failure leaves curMediaPlayer null, so the next touch on the slider tries
			// again.
			releaseMediaPlay();
		}
	}

	/**
	 * Stops the player if it is playing, releases it, and clears the field. Calling it with no
	 * player does nothing.
	 */
	private synchronized void releaseMediaPlay() {
		if (curMediaPlayer != null) {
			if (curMediaPlayer.isPlaying()) {
				curMediaPlayer.stop();
			}
			curMediaPlayer.release();
			curMediaPlayer = null;
		}
	}

	/**
	 * Back closes the screen without saving. Save stores the alarm in the background.
	 */
	public void onClickButton(View v) {
		switch (v.getId()) {
			case R.id.btnBack:
				finish();
				break;

			case R.id.btnSave: {
				new SaveAlarm().execute();
				break;
			}

		}
	}

	/**
	 * Shows a progress dialog on the UI thread, does the database and alarm work in
	 * doInBackground, then dismisses the dialog and closes the screen.
	 */
	class SaveAlarm extends AsyncTask<Void, Void, Void> {

		ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(AlarmDetailActivity.this, "", "Please wait...",
					true);
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// The memo is taken from the text field at save time; typing never updates curAlarm.
			curAlarm.setMemo(editAlarmName.getText().toString());
			AlarmManager am = (AlarmManager) AlarmDetailActivity.this
					.getSystemService(Context.ALARM_SERVICE);

			// ALARM_ID_NONE marks an alarm never stored, so it is inserted. Otherwise the existing
			// row is updated.
			if (curAlarm.get_id() == AlarmData.ALARM_ID_NONE) {
				AlarmDatabaseAdapter.insertAlarm(AlarmDetailActivity.this, curAlarm);
			} else {
				AlarmDatabaseAdapter.updateAlarm(AlarmDetailActivity.this, curAlarm);
			}

			// 알람 등록
			if (AlarmData.setAlarm(AlarmDetailActivity.this, am, curAlarm)) {
				// Only when setAlarm returns true is the status set to STATUS_ON and the row saved
				// a second time.
				curAlarm.setStatus(AlarmData.STATUS_ON);
				AlarmDatabaseAdapter.updateAlarm(AlarmDetailActivity.this, curAlarm);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			// Closes the screen whether or not the alarm was registered.
			finish();
		}
	}

	/**
	 * Each tappable row opens the editor for its own setting.
	 */
	public void onClickContainer(View v) {
		switch (v.getId()) {
			case R.id.containerTime:
				showTimePickerDialog();
				break;

			case R.id.containerAlarmRepeat: {
				showRepeatDialog();
			}
				break;

			case R.id.containerAlarmMethod:
				showAlarmMethodDialog();
				break;

			case R.id.containerAlarmSound:
				// The chosen sound comes back in onActivityResult.
				MusicSelectorActivity.startMusicSelectorActivity(this, curAlarm.getSoundId());
				break;

			case R.id.containerSnooze:
				showSnoozeDialog();
				break;

		}
	}

	/**
	 * Only opens the editor for the chosen type. The repeat type itself changes when that editor
	 * reports back, through onActivityResult or the week listener. Any other value does nothing.
	 */
	private void onSelectedRepeat(int type) {
		switch (type) {
			case AlarmData.REPEAT_TYPE_DATE:
				showDatePickerDialog();
				break;

			case AlarmData.REPEAT_TYPE_HOUR:
				showNumberPickerDialog();
				break;

			case AlarmData.REPEAT_TYPE_WEEK:
				showWeekController();
				break;

			case AlarmData.REPEAT_TYPE_MONTH:
				AlarmMonthActivity.startAlarmMonthActivity(this, curAlarm);
				break;

			default:
				break;
		}
	}

	/**
	 * When musicData is null, the default ringtone's title is shown and the id is stored as -1. If
	 * there is no default ringtone either, the title is left empty.
	 */
	private void setMusicData(MusicData musicData) {
		String title = "";
		if (musicData != null) {
			curAlarm.setSoundId(musicData.id);
		} else {
			musicData = MusicData.getDefaultRingtone(this);
			curAlarm.setSoundId(-1L);
		}

		if (musicData != null) {
			title = musicData.title;
		}
		txtvSound.setText(title);
	}

	/**
	 * Opens the picker at the alarm's current hour and minute in 12-hour mode. After a time is
	 * set, a toast shows the time left until the alarm.
	 */
	private void showTimePickerDialog() {
		new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				curAlarm.setAlarmTime(hourOfDay, minute);
				txtvAlarmTime.setText(AlarmData.alarmTimeToString(curAlarm.getAlarmTime()));
				showToast(AlarmData.getAlarmRemainedTimeToString(AlarmDetailActivity.this, curAlarm));
			}
		}, AlarmData.getAlarmHourInDay(curAlarm.getAlarmTime()), AlarmData
				.getAlarmMinutes(curAlarm.getAlarmTime()), false)
				.show();
	}

	private void showRepeatDialog() {
		new AlertDialog.Builder(this)
				.setTitle(R.string.title_dialog_alarm_repeat)
				.setItems(R.array.alarm_repeat_type, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int selectedIndex) {
						// List positions start at 0 and repeat types are passed as position + 1;
						// for example, the second item becomes type 2.
						onSelectedRepeat(selectedIndex + 1);
					}
				}).show();
	}

	/**
	 * Rebuilds the detail view only when forced or when the type is changing. Otherwise it only
	 * updates the date text. Tapping the detail area reopens the date screen.
	 */
	private void setAlarmRepeatDate(boolean isNew) {
		if (isNew || curAlarm.getRepeatType() != AlarmData.REPEAT_TYPE_DATE) {
			String[] strs = getResources().getStringArray(R.array.alarm_repeat_type);
			curAlarm.setRepeatType(AlarmData.REPEAT_TYPE_DATE);

			txtvAlarmRepeat.setText(strs[0]);
			// Clearing first keeps one detail view in the container, so txtvTitle below resolves
			// to the new one.
			containerAlarmRepeatDetail.removeAllViewsInLayout();

			View detailView = getLayoutInflater().inflate(R.layout.alarm_repeat_detail_text, null);
			containerAlarmRepeatDetail.addView(detailView);
			containerAlarmRepeatDetail.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showDatePickerDialog();
				}
			});
		}

		TextView tv = (TextView) containerAlarmRepeatDetail
				.findViewById(R.id.txtvTitle);
		tv.setText(AlarmData.alarmDateToString(
				curAlarm.getRepeatDateValue(),
				getResources().getString(R.string.alarm_date_format)));

		// The overlay is changed later, not directly, because the handler copies the parent's
		// height, which is known only once layout has run.
		handler.sendMessageDelayed(handler.obtainMessage(
				R.id.containerDisabledHolliday, View.VISIBLE, 0), 300);

		showToast(AlarmData.getAlarmRemainedTimeToString(this, curAlarm));
	}

	/**
	 * Opens AlarmDayActivity in date mode (true). The result comes back in onActivityResult.
	 */
	private void showDatePickerDialog() {
		AlarmDayActivity.startAlarmDayActivity(this, curAlarm, true);
	}

	/**
	 * Same pattern as setAlarmRepeatDate, but the text shows the hour value together with the
	 * start date, and the holiday overlay is hidden.
	 */
	private void setAlarmRepeatTime(boolean isNew) {
		if (isNew || curAlarm.getRepeatType() != AlarmData.REPEAT_TYPE_HOUR) {
			String[] strs = getResources().getStringArray(R.array.alarm_repeat_type);
			curAlarm.setRepeatType(AlarmData.REPEAT_TYPE_HOUR);

			txtvAlarmRepeat.setText(strs[1]);
			containerAlarmRepeatDetail.removeAllViewsInLayout();

			View detailView = getLayoutInflater().inflate(R.layout.alarm_repeat_detail_text, null);
			containerAlarmRepeatDetail.addView(detailView);
			containerAlarmRepeatDetail.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showNumberPickerDialog();
				}
			});
		}

		TextView tv = (TextView) containerAlarmRepeatDetail
				.findViewById(R.id.txtvTitle);
		String str = getResources().getString(R.string.alarm_repeat_hour,
				curAlarm.getRepeatTimeValue(),
				AlarmData.alarmDateToString(
						curAlarm.getRepeatDateValue(),
						getResources().getString(R.string.alarm_date_format)));

		tv.setText(str);

		handler.sendMessageDelayed(handler.obtainMessage(
				R.id.containerDisabledHolliday, View.GONE, 0), 300);

		showToast(AlarmData.getAlarmRemainedTimeToString(this, curAlarm));
	}

	/**
	 * Opens AlarmDayActivity in hour mode (false).
	 */
	private void showNumberPickerDialog() {
		AlarmDayActivity.startAlarmDayActivity(this, curAlarm, false);
	}

	/**
	 * Unlike the other types, the WeekController builds its day controls straight into the
	 * container. Its listener stores the new days and refreshes through this method with false.
	 */
	private void setAlarmRepeatWeek(boolean isNew) {
		if (isNew || curAlarm.getRepeatType() != AlarmData.REPEAT_TYPE_WEEK) {
			String[] strs = getResources().getStringArray(R.array.alarm_repeat_type);
			curAlarm.setRepeatType(AlarmData.REPEAT_TYPE_WEEK);

			txtvAlarmRepeat.setText(strs[2]);
			containerAlarmRepeatDetail.removeAllViewsInLayout();

			weekController = new WeekController(this, (LinearLayout) containerAlarmRepeatDetail,
					new WeekController.OnChangeWeekListener() {
						@Override
						public void onChangeWeek(String selectedWeekString) {
							curAlarm.setRepeatWeekValue(selectedWeekString);
							setAlarmRepeatWeek(false);
						}
					}, null);
		}
		// weekController is created only in the branch above. A call with false while the type is
		// already week relies on it having been built earlier.
		weekController.setDayOfWeek(curAlarm.getRepeatWeekValue());
		// The container keeps the click listener set by an earlier type. Making it unclickable
		// stops that listener from opening the wrong editor.
		containerAlarmRepeatDetail.setClickable(false);

		handler.sendMessageDelayed(handler.obtainMessage(
				R.id.containerDisabledHolliday, View.GONE, 0), 300);

		showToast(AlarmData.getAlarmRemainedTimeToString(this, curAlarm));
	}

	/**
	 * Shows the week dialog with the current days. A change stores the days and calls
	 * setAlarmRepeatWeek(false), which builds the week view first if the type was not week yet.
	 */
	private void showWeekController() {
		new WeekDialog(AlarmDetailActivity.this, null, new WeekController.OnChangeWeekListener() {

			@Override
			public void onChangeWeek(String selectedWeekString) {
				curAlarm.setRepeatWeekValue(selectedWeekString);
				setAlarmRepeatWeek(false);
			}
		}, curAlarm.getRepeatWeekValue()).show();
	}

	/**
	 * The text is filled only when a month value exists. Up to 100 lines are allowed so a long
	 * list of dates is not cut off.
	 */
	private void setAlarmRepeatMonth(boolean isNew) {
		if (isNew || curAlarm.getRepeatType() != AlarmData.REPEAT_TYPE_MONTH) {
			String[] strs = getResources().getStringArray(R.array.alarm_repeat_type);
			curAlarm.setRepeatType(AlarmData.REPEAT_TYPE_MONTH);

			txtvAlarmRepeat.setText(strs[3]);
			containerAlarmRepeatDetail.removeAllViewsInLayout();

			View detailView = getLayoutInflater().inflate(R.layout.alarm_repeat_detail_text, null);
			containerAlarmRepeatDetail.addView(detailView);
			containerAlarmRepeatDetail.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AlarmMonthActivity.startAlarmMonthActivity(AlarmDetailActivity.this, curAlarm);
				}
			});
		}

		TextView tv = (TextView) containerAlarmRepeatDetail
				.findViewById(R.id.txtvTitle);
		if (curAlarm.getRepeatMonthValue() != null) {
			tv.setMaxLines(100);
			tv.setText(curAlarm.getRepeatMonthDisplayString(this));
		}

		handler.sendMessageDelayed(handler.obtainMessage(
				R.id.containerDisabledHolliday, View.GONE, 0), 300);

		showToast(AlarmData.getAlarmRemainedTimeToString(this, curAlarm));
	}

	/**
	 * Sets the shown label and the alarm's holiday code from the same selected index, so both
	 * arrays must stay in the same order.
	 */
	private void showHollidayNationDialog() {
		new AlertDialog.Builder(this).setTitle(R.string.title_dialog_holliday_nation)
				.setItems(R.array.holliday_nation_label, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int selectedIndex) {
						String[] nationCodes = getResources().getStringArray(
								R.array.holliday_nation_code);
						String[] nationLabels = getResources().getStringArray(
								R.array.holliday_nation_label);
						txtvCountry.setText(nationLabels[selectedIndex]);
						curAlarm.setHollidayCode(nationCodes[selectedIndex]);
					}
				}).show();
	}

	private void setAlarmMethod() {
		int type = curAlarm.getAlarmMethodType();
		// The method type must be 1–3 (sound, vibration or both), since it indexes alarm_method_type
		// at type - 1. The sound bit enables the sound area; vibration alone covers it.
		txtvAlarmMethodType.setText(getResources().getStringArray(R.array.alarm_method_type)[type - 1]);

		// 소리 알람이 포함되면 소리 설정 영역을 활성화
		if ((type & AlarmData.ALARM_METHOD_TYPE_SOUND) == AlarmData.ALARM_METHOD_TYPE_SOUND) {
			handler.sendMessageDelayed(handler.obtainMessage(
					R.id.containerDisabledSound, View.GONE, 0), 300);
		} else {
			// Vibration only: the overlay is shown over the sound area.
			handler.sendMessageDelayed(handler.obtainMessage(
					R.id.containerDisabledSound, View.VISIBLE, 0), 300);
		}
	}

	/**
	 * Positions 0, 1 and 2 map to sound, vibration, and both. Any other position leaves the type
	 * unchanged, but the view is still refreshed.
	 */
	private void showAlarmMethodDialog() {
		new AlertDialog.Builder(this).setTitle(R.string.title_dialog_alarm_method)
				.setItems(R.array.alarm_method_type, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int selectedIndex) {
						switch (selectedIndex) {
							case 0:
								curAlarm.setAlarmMethodType(AlarmData.ALARM_METHOD_TYPE_SOUND);
								break;

							case 1:
								curAlarm.setAlarmMethodType(AlarmData.ALARM_METHOD_TYPE_VIBRATION);
								break;

							case 2:
								curAlarm.setAlarmMethodType(AlarmData.ALARM_METHOD_TYPE_SOUND
										| AlarmData.ALARM_METHOD_TYPE_VIBRATION);
								break;
						}
						setAlarmMethod();
					}
				}).show();
	}

	private void showSnoozeDialog() {
		// Passes 1 and 60 around the current snooze gap, and 1 and 10 around the current count.
		// The chosen values are stored and shown at once.
		new SnoozeDialog(AlarmDetailActivity.this, 1, 60, curAlarm.getGapOfSnooze(), 1, 10,
				curAlarm.getNumbeOfSnooze(),

				new SnoozeDialog.OnSnoozeSetListener() {

					@Override
					public void onSnoozeSet(int minute, int count) {
						curAlarm.setGapOfSnooze(minute);
						curAlarm.setNumbeOfSnooze(count);
						txtvSnooze.setText(getResources().getString(R.string.alarm_snooze,
								minute,
								count));
					}
				}).show();
	}

	/**
	 * Results other than RESULT_OK are ignored. Each request code is matched against the hashCode
	 * of a sub-screen class.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			if (requestCode == MusicSelectorActivity.class.hashCode()) {
				long id = data.getLongExtra(MusicSelectorActivity.INTENT_PARAM_SELECTED_MUSIC_ID, -1);
				setMusicData(MusicData.getMusicDataFromID(this, id));

			} else if (requestCode == AlarmMonthActivity.class.hashCode()) {
				// The month value and its display text are stored together, then
				// setAlarmRepeatMonth(false) switches to or refreshes the month view.
				String repeatMonthString = data.getStringExtra(AlarmMonthActivity.INTENT_PARAM_REPEAT_MONTH);
				String repeatMonthDispString = data.getStringExtra(AlarmMonthActivity.INTENT_PARAM_REPEAT_MONTH_DISPLAY_STRING);
				curAlarm.setRepeatMonthValue(repeatMonthString);
				curAlarm.setRepeatMonthDisplayString(repeatMonthDispString);
				setAlarmRepeatMonth(false);

			} else if (requestCode == AlarmDayActivity.class.hashCode()) {
				// A missing flag counts as a date repeat. Negative or zero values for day and hour,
				// and a negative time, are treated as absent and leave the alarm unchanged; a time
				// of 0 is midnight.
				boolean isDay = data.getBooleanExtra(AlarmDayActivity.INTENT_PARAM_IS_REPEAT_DAY, true);

				int day = data.getIntExtra(AlarmDayActivity.INTENT_PARAM_REPEAT_DAY, -1);
				if (day > 0) curAlarm.setRepeatDateValue(day);

				long alarmTime = data.getLongExtra(AlarmDayActivity.INTENT_PARAM_ALARM_TIME, -1);
				if (alarmTime >= 0) {
					curAlarm.setAlarmTime(alarmTime);
					txtvAlarmTime
							.setText(AlarmData.alarmTimeToString(curAlarm.getAlarmTime()));
				}
				if (isDay) {
					setAlarmRepeatDate(false);
				} else {
					// Used only for hour repeats. Zero or a missing value keeps the current hour
					// value.
					int time = data.getIntExtra(AlarmDayActivity.INTENT_PARAM_REPEAT_TIME, -1);
					if (time > 0) curAlarm.setRepeatTimeValue(time);
					setAlarmRepeatTime(false);
				}

			}
		}
	}

	/**
	 * A null alarm opens the screen for a new alarm dated today.
	 */
	public static void startAlarmDetailActivity(Context context, AlarmData alarm) {
		Intent intent = new Intent(context, AlarmDetailActivity.class);
		if (alarm != null) {
			intent.putExtra(INTENT_PARAM_ALARM_ID, alarm.get_id());
		}
		context.startActivity(intent);
	}

	/**
	 * initDate only matters when no stored alarm is found for the id.
	 */
	public static void startAlarmDetailActivity(Context context, AlarmData alarm, long initDate) {
		Intent intent = new Intent(context, AlarmDetailActivity.class);
		if (alarm != null) {
			intent.putExtra(INTENT_PARAM_ALARM_ID, alarm.get_id());
		}
		intent.putExtra(INTENT_PARAM_INIT_DATE, initDate);
		context.startActivity(intent);
	}

	/**
	 * Opens the screen for the given id. An unknown id opens a new alarm instead.
	 */
	public static void startAlarmDetailActivity(Context context, long id) {
		Intent intent = new Intent(context, AlarmDetailActivity.class);
		intent.putExtra(INTENT_PARAM_ALARM_ID, id);
		context.startActivity(intent);
	}

	/**
	 * Message what is a view id. For the two overlays, arg1 carries the visibility to apply.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case R.id.seekBarVolume:
					releaseMediaPlay();
					break;

				case R.id.containerDisabledHolliday: {
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) containerDisabledHolliday
							.getLayoutParams();
					View view = (View) containerDisabledHolliday.getParent();
					// Copies the parent's current height so the overlay covers the whole area it
					// blocks.
					params.height = view.getHeight();
					containerDisabledHolliday.setLayoutParams(params);
					containerDisabledHolliday.setVisibility(msg.arg1);
					// A visible overlay is made clickable so it takes taps meant for the controls
					// beneath it. A hidden one is not.
					if (msg.arg1 == View.VISIBLE) {
						containerDisabledHolliday.setClickable(true);
					} else {
						containerDisabledHolliday.setClickable(false);
					}
				}
					break;

				case R.id.containerDisabledSound: {
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) containerDisabledSound
							.getLayoutParams();
					View view = (View) containerDisabledSound.getParent();
					// Same sizing as the holiday overlay, applied to the sound area.
					params.height = view.getHeight();
					containerDisabledSound.setLayoutParams(params);
					containerDisabledSound.setVisibility(msg.arg1);
					if (msg.arg1 == View.VISIBLE) {
						containerDisabledSound.setClickable(true);
					} else {
						containerDisabledSound.setClickable(false);
					}
				}
					break;

				default:
					break;
			}
		}
	};

}
