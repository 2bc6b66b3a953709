/*
 * Shows a dialog for choosing one integer between minValue and maxValue, which the constructor
 * stores before onCreate builds the views. The up and down buttons step the value by one and wrap
 * around at the ends: a tap steps once, and a hold keeps stepping through the shared handler. The
 * edit field parses typed text and clamps it into range. Every path writes the same value field
 * and refreshes both the edit field and the txtvNumber label, and the set button hands value to
 * the listener before dismissing.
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
 * 숫자 선택 다이얼로그
 */
public class NumberPickerDialog extends Dialog {

	TextView txtvNumber;
	EditText editValue;
	int minValue;
	int maxValue;
	/**
	 * Current choice, shared by the buttons, the handler, the text watcher and the set button; the
	 * constructor stores it as given, and it is first clamped when onCreate calls setValue.
	 */
	int value;
	OnNumberSetListener listener;
	/**
	 * Set on each touch-down and cleared by the first repeat; the release reads it to see whether
	 * a plain tap still owes one step.
	 */
	boolean isNotUsed;

	/**
	 * Repeat driver for held buttons. What 0 steps down and what 1 steps up; each message reposts
	 * itself every 300 ms until a touch-up or a cancelled touch removes it. Clearing isNotUsed
	 * marks that a repeat already stepped, so the release adds no extra step.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			isNotUsed = false;
			switch (msg.what) {
			case 0:
				decreaseValue();
				handler.sendEmptyMessageDelayed(0, 300);
				break;
			case 1:
				increaseValue();
				handler.sendEmptyMessageDelayed(1, 300);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.number_picker_dialog);

		txtvNumber = (TextView) findViewById(R.id.txtvNumber);

		TextView tv = (TextView) findViewById(R.id.txtvMinMax);
		tv.setText(getContext().getResources().getString(
				R.string.alarm_repeat_hour_limit, minValue, maxValue));

		Button btnUp = (Button) findViewById(R.id.btnUp);
		btnUp.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					isNotUsed = true;
					// The first repeat waits 1000 ms so that a quick tap stays a single step;
					// holding for 1.7 s steps at 1.0, 1.3 and 1.6 s, three steps in all, and the
					// release adds none.
					handler.sendEmptyMessageDelayed(1, 1000);
					break;
				case MotionEvent.ACTION_CANCEL:
					// A touch that the system cancels is no tap: it ends as a release that takes no step.
					isNotUsed = false;
				// A tap released before the first repeat leaves isNotUsed true and takes its one
				// step here; both message codes are then cleared so that no repeat outlives the
				// touch.
				case MotionEvent.ACTION_UP:
					if (isNotUsed) {
						increaseValue();
					}
					handler.removeMessages(1);
					handler.removeMessages(0);
					break;
				}
				// Returning false leaves the event to the button's own touch handling.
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
					handler.sendEmptyMessageDelayed(0, 1000);
					break;
				// Falls through to ACTION_UP with isNotUsed cleared, so a cancelled touch only
				// stops the repeats.
				case MotionEvent.ACTION_CANCEL:
					isNotUsed = false;
				case MotionEvent.ACTION_UP:
					if (isNotUsed) {
						decreaseValue();
					}
					handler.removeMessages(1);
					handler.removeMessages(0);
					break;
				}
				return false;
			}
		});


		editValue = (EditText) findViewById(R.id.editValue);
		// Runs after editValue is found, because it writes to it, and before the watcher is added,
		// so the starting text does not pass through onTextChanged.
		setValue();
		editValue.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				try {
					// Text that does not parse, such as an empty field, leaves value at its last
					// number.
					value = Integer.parseInt(s.toString());
				} catch (Exception e) {
				}

				// Out-of-range input is replaced in the field, and that setText calls this watcher
				// again with the clamped text, which is in range and ends the loop; with range 1
				// to 24, typing 30 rewrites the field to 24.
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
						R.string.alarm_repeat_hour01, value));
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

				setValue();

				return false;
			}
		});

		Button btnSet = (Button) findViewById(R.id.btnSet);
		btnSet.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Passes the value as it stands; the listener given to the constructor must be
				// non-null by this point.
				listener.onNumberSet(value);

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
				R.string.alarm_repeat_hour01, value, ""));
	}
	/**
	 * value를 1증가 시킨후 ui에 적용
	 */
	private void increaseValue() {
		value++;

		// Stepping past maxValue wraps to minValue: with range 1 to 5, stepping up from 5 shows 1.
		if (value > maxValue) {
			value = minValue;
		}

		editValue.setText("" + value);
		editValue.setSelection(editValue.getText().length());

		txtvNumber.setText(getContext().getResources().getString(
				R.string.alarm_repeat_hour01, value, ""));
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
				R.string.alarm_repeat_hour01, value, ""));
	}

	/**
	 * 숫자 선택 다이얼로그
	 * @param context
	 * @param minValue 최소 값
	 * @param maxValue 최대 값
	 * @param value 시작 값
	 * @param listener 리스너
	 */
	public NumberPickerDialog(Context context, int minValue, int maxValue, int value,
			OnNumberSetListener listener) {
		super(context, R.style.Theme_AlarmDialog);

		this.minValue = minValue;
		this.maxValue = maxValue;
		this.value = value;
		this.listener = listener;
	}

	public interface OnNumberSetListener {
		void onNumberSet(int value);
	}
}
