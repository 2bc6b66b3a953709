/*
 * Hosts a WeekController in a themed dialog and reports the chosen days only when Set is pressed.
 * The controller gets no listener, so toggling days has no outside effect until btnSet reads
 * getSelectedWeekString and passes it on. Cancel closes the dialog without any callback.
 */
package pe.kr.junyoung.alarm.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import pe.kr.junyoung.alarm.R;

public class WeekDialog extends Dialog {

	public WeekDialog(Context context, String setting, WeekController.OnChangeWeekListener listener, String selectedWeekString) {
		super(context, R.style.Theme_AlarmDialog);
		this.listener = listener;
		this.selectedWeekString = selectedWeekString;
	}

	String selectedWeekString;

	WeekController weekController;
	WeekController.OnChangeWeekListener listener;

	int curYear;
	int curMonth;
	int curDay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.week_dialog); 

		LinearLayout container = (LinearLayout)findViewById(R.id.containerWeek);
		// The controller is built here because the container exists only after setContentView.
		weekController = new WeekController(getContext(), container, null, selectedWeekString);

		Button btnSet = (Button)findViewById(R.id.btnSet);
		btnSet.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(listener != null) { listener.onChangeWeek(weekController.getSelectedWeekString()); }
				dismiss();
			}
		});

		Button btnCancel = (Button)findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}	  
}
