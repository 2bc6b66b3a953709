/*
 * Shows a dialog for two integers, value and value01, each bounded by its own minimum and maximum,
 * which the constructor stores before onCreate builds the views. Each number has an up button and
 * a down button that step it by one with wrap-around, once on a tap and repeatedly through the
 * shared handler while held. Each number also has an edit field whose typed text is parsed and
 * clamped. All paths refresh one txtvNumber label that formats both numbers together, so changing
 * either number redraws both, and the set button passes value and value01 to onSnoozeSet before
 * dismissing.
 */
package pe.kr.junyoung.alarm.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import pe.kr.junyoung.alarm.R;

/**
 * 스누즈 설정용 다이얼로그
 */
public class SnoozeDialog extends Dialog {

	TextView txtvNumber;
	EditText editValue;
	EditText editValue01;
	int minValue;
	int maxValue;
	/**
	 * First number, paired with editValue, the btnUp and btnDown buttons and the BUTTON_UP and
	 * BUTTON_DOWN codes.
	 */
	int value;
	int minValue01;
	int maxValue01;
	/**
	 * Second number, paired with editValue01, the btnUp01 and btnDown01 buttons and the
	 * BUTTON_UP_01 and BUTTON_DOWN_01 codes.
	 */
	int value01;
	OnSnoozeSetListener listener;
	/**
	 * A single flag shared by all four buttons: each touch-down sets it and the first repeat
	 * clears it, and the release reads it to see whether a tap still owes one step.
	 */
	boolean isNotUsed;

	/**
	 * Message codes for the handler, one per button; they must stay distinct because each release
	 * removes pending messages by code.
	 */
	private static final int BUTTON_UP = 1;
	private static final int BUTTON_DOWN = 2;
	private static final int BUTTON_UP_01 = 3;
	private static final int BUTTON_DOWN_01 = 4;

	/**
	 * Repeat driver for held buttons. Each message steps one field and reposts itself every 300 ms
	 * until the matching touch-up or cancelled touch removes it. Clearing isNotUsed tells the
	 * release branch that a step was already taken.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			isNotUsed = false;
			switch (msg.what) {
			case BUTTON_UP:
				increaseValue();
				handler.sendEmptyMessageDelayed(BUTTON_UP, 300);
				break;
			case BUTTON_DOWN:
				decreaseValue();
				handler.sendEmptyMessageDelayed(BUTTON_DOWN, 300);
				break;
			case BUTTON_UP_01:
				increaseValue01();
				handler.sendEmptyMessageDelayed(BUTTON_UP_01, 300);
				break;
			case BUTTON_DOWN_01:
				decreaseValue01();
				handler.sendEmptyMessageDelayed(BUTTON_DOWN_01, 300);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.snooze_dialog);

		txtvNumber = (TextView) findViewById(R.id.txtvNumber);

		TextView tv = (TextView) findViewById(R.id.txtvMinMax);
		// Shows both ranges in one string, in the order minimum and maximum of value, then minimum
		// and maximum of value01.
		tv.setText(getContext()
				.getResources()
				.getString(R.string.alarm_snooze_limit, minValue, maxValue,
						minValue01, maxValue01));

		Button btnUp = (Button) findViewById(R.id.btnUp);
		btnUp.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					isNotUsed = true;
					// The first repeat waits 1000 ms and later ones come every 300 ms, so a hold
					// of 1.4 s steps at 1.0 and 1.3 s and the release adds nothing.
					handler.sendEmptyMessageDelayed(BUTTON_UP, 1000);
					break;
				case MotionEvent.ACTION_CANCEL:
					// A touch that the system cancels is no tap: it ends as a release that takes no step.
					isNotUsed = false;
				// A quick tap reaches this point with isNotUsed still true and takes its single
				// step; the pending repeats of this pair of buttons are then cleared.
				case MotionEvent.ACTION_UP:
					if (isNotUsed) {
						increaseValue();
					}
					handler.removeMessages(BUTTON_UP);
					handler.removeMessages(BUTTON_DOWN);
					break;
				}
				return false;
			}
		});

		Button btnDown = (Button) findViewById(R.id.btnDown);
		btnDown.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					isNotUsed = true;
					handler.sendEmptyMessageDelayed(BUTTON_DOWN, 1000);
					break;
				case MotionEvent.ACTION_CANCEL:
					// Falls through to ACTION_UP with isNotUsed cleared, so a cancelled touch only
					// stops the repeats.
					isNotUsed = false;
				case MotionEvent.ACTION_UP:
					if (isNotUsed) {
						decreaseValue();
					}
					handler.removeMessages(BUTTON_UP);
					handler.removeMessages(BUTTON_DOWN);
					break;
				}
				return false;
			}
		});

		// 분
		editValue = (EditText) findViewById(R.id.editValue);
		// Called after editValue is found and before its watcher is added, so the starting text
		// does not enter onTextChanged; the label it writes uses value01 as the constructor stored
		// it, not yet clamped.
		setValue();
		editValue.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				try {
					// Text that does not parse, such as an empty field, keeps the last value.
					value = Integer.parseInt(s.toString());
				} catch (Exception e) {
				}

				// Clamping rewrites the field, which calls this watcher again with in-range text
				// and stops there; typing a number above maxValue leaves maxValue in the field.
				if (value < minValue) {
					value = minValue;
					editValue.setText("" + value);
					editValue.setSelection(editValue.getText().length());
				} else if (value > maxValue) {
					value = maxValue;
					editValue.setText("" + value);
					editValue.setSelection(editValue.getText().length());
				}

				txtvNumber.setText(getContext().getResources().getString(
						R.string.alarm_snooze, value, value01));
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		editValue.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {

				String txt = editValue.getText().toString();

				try {
					value = Integer.parseInt(txt);
				} catch (Exception e) {
				}

				// Clamps the parsed number again and rewrites the field and the shared label.
				setValue();

				return false;
			}
		});

		// 분2
		Button btnUp01 = (Button) findViewById(R.id.btnUp01);
		btnUp01.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					isNotUsed = true;
					handler.sendEmptyMessageDelayed(BUTTON_UP_01, 1000);
					break;
				case MotionEvent.ACTION_CANCEL:
					isNotUsed = false;
				case MotionEvent.ACTION_UP:
					if (isNotUsed) {
						increaseValue01();
					}
					// Removes only the codes of the second pair of buttons.
					handler.removeMessages(BUTTON_UP_01);
					handler.removeMessages(BUTTON_DOWN_01);
					break;
				}
				return false;
			}
		});

		Button btnDown01 = (Button) findViewById(R.id.btnDown01);
		btnDown01.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					isNotUsed = true;
					handler.sendEmptyMessageDelayed(BUTTON_DOWN_01, 1000);
					break;
				case MotionEvent.ACTION_CANCEL:
					isNotUsed = false;
				case MotionEvent.ACTION_UP:
					if (isNotUsed) {
						decreaseValue01();
					}
					handler.removeMessages(BUTTON_UP_01);
					handler.removeMessages(BUTTON_DOWN_01);
					break;
				}
				return false;
			}
		});

		editValue01 = (EditText) findViewById(R.id.editValue01);
		// Must follow the lookup of editValue01 and come before its watcher is added; it also
		// clamps value01 and redraws the label with both numbers.
		setValue01();
		editValue01.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				try {
					// Follows the same rule as the first field: text that does not parse keeps
					// value01, and out-of-range text is clamped and written back, which enters
					// this watcher once more with in-range text.
					value01 = Integer.parseInt(s.toString());
				} catch (Exception e) {
				}

				if (value01 < minValue01) {
					value01 = minValue01;
					editValue01.setText("" + value01);
					editValue01.setSelection(editValue01.getText().length());
				} else if (value01 > maxValue01) {
					value01 = maxValue01;
					editValue01.setText("" + value01);
					editValue01.setSelection(editValue01.getText().length());
				}

				txtvNumber.setText(getContext().getResources().getString(
						R.string.alarm_snooze, value, value01));
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		editValue01.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {

				String txt = editValue01.getText().toString();

				try {
					value01 = Integer.parseInt(txt);
				} catch (Exception e) {
				}

				setValue01();

				return false;
			}
		});

		Button btnSet = (Button) findViewById(R.id.btnSet);
		btnSet.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Passes both numbers as they stand; the listener from the constructor must be
				// non-null by this point.
				listener.onSnoozeSet(value, value01);
				dismiss();
			}
		});

		Button btnCancel = (Button) findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
	/**
	 * value 설정
	 */
	private void setValue() {
		if (value < minValue) {
			value = minValue;
		} else if (value > maxValue) {
			value = maxValue;
		}

		editValue.setText("" + value);
		editValue.setSelection(editValue.getText().length());

		txtvNumber.setText(getContext().getResources().getString(
				R.string.alarm_snooze, value, value01));
	}

	private void increaseValue() {
		value++;

		// Stepping past maxValue wraps to minValue: with range 1 to 5, stepping up from 5 shows 1.
		if (value > maxValue) {
			value = minValue;
		}

		editValue.setText("" + value);
		editValue.setSelection(editValue.getText().length());

		txtvNumber.setText(getContext().getResources().getString(
				R.string.alarm_snooze, value, value01));
	}
	/**
	 * value를 1 감소 시킨후 ui에 적용
	 */
	private void decreaseValue() {
		value--;

		if (value < minValue) {
			// Stepping below minValue wraps to maxValue: with range 1 to 5, stepping down from 1
			// shows 5.
			value = maxValue;
		}

		editValue.setText("" + value);
		editValue.setSelection(editValue.getText().length());

		txtvNumber.setText(getContext().getResources().getString(
				R.string.alarm_snooze, value, value01));
	}

	/**
	 * value01 설정
	 */
	private void setValue01() {
		if (value01 < minValue01) {
			value01 = minValue01;
		} else if (value01 > maxValue01) {
			value01 = maxValue01;
		}

		editValue01.setText("" + value01);
		editValue01.setSelection(editValue01.getText().length());

		txtvNumber.setText(getContext().getResources().getString(
				R.string.alarm_snooze, value, value01));
	}
	/**
	 * value01를 1증가 시킨후 ui에 적용
	 */
	private void increaseValue01() {
		value01++;

		if (value01 > maxValue01) {
			// Stepping past maxValue01 wraps to minValue01, the same rule as increaseValue.
			value01 = minValue01;
		}

		editValue01.setText("" + value01);
		editValue01.setSelection(editValue01.getText().length());

		txtvNumber.setText(getContext().getResources().getString(
				R.string.alarm_snooze, value, value01));
	}
	/**
	 * value01를 1 감소 시킨후 ui에 적용
	 */
	private void decreaseValue01() {
		value01--;

		if (value01 < minValue01) {
			// Going below minValue01 wraps to maxValue01. With a range of 1 to 10, stepping down
			// from 1 shows 10.
			value01 = maxValue01;
		}

		editValue01.setText("" + value01);
		editValue01.setSelection(editValue01.getText().length());

		txtvNumber.setText(getContext().getResources().getString(
				R.string.alarm_snooze, value, value01));
	}

	public SnoozeDialog(Context context, 
			int minValue, int maxValue, int value, 
			int minValue01, int maxValue01,
			int value01, 
			OnSnoozeSetListener listener) {
		// The bounds and starting values are only stored here; onCreate reads them when the dialog
		// is created.
		super(context, R.style.Theme_AlarmDialog);

		this.minValue = minValue;
		this.maxValue = maxValue;
		this.value = value;
		this.minValue01 = minValue01;
		this.maxValue01 = maxValue01;
		this.value01 = value01;
		this.listener = listener;
	}

	public interface OnSnoozeSetListener {
		void onSnoozeSet(int minute, int count);
	}

}
