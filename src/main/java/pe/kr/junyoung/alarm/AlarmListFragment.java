/*
 * Shows the stored alarms in a list and keeps it in step with the database. onCreateView fills one
 * list instance, gives it to the adapter, and registers a receiver for the database-change
 * broadcast. Each broadcast reloads that same list. onDestroyView unregisters the receiver
 * registered there. The delete menu item calls the adapter's showDelete, and back presses are
 * answered by the adapter's doBackPressed.
 */
package pe.kr.junyoung.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;

import pe.kr.junyoung.alarm.db.AlarmCursorLoader;
import pe.kr.junyoung.alarm.db.AlarmData;
import pe.kr.junyoung.alarm.db.AlarmDatabaseAdapter;

public class AlarmListFragment extends AbstractAlarmListFragment {
	
	ArrayList<AlarmData> alarmDataList; 
	AlarmDataAdapter adapter;
	AlarmCursorLoader cursorLoader;
	AlarmDataReceiver receiver; 

	@Override
	public void onAddAlarm() {
		adapter.hideDelete(false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View mainView = inflater.inflate(R.layout.alarm_list, null);
		ListView listview = (ListView) mainView.findViewById(R.id.listview);
		
		// The adapter keeps this list instance, so reloads must refill it in place rather than
		// assign a new list.
		alarmDataList = new ArrayList<AlarmData>();
		adapter = new AlarmDataAdapter(getActivity());
		adapter.setListData(alarmDataList);
		listview.setAdapter(adapter);
		
		receiver = new AlarmDataReceiver();
		// Every registration here is paired with the unregister call in onDestroyView.
		getActivity().registerReceiver(receiver, new IntentFilter(AlarmDatabaseAdapter.ACTION_CHANGE_DB));
		
		getAlarmData();
		
		setHasOptionsMenu(true);
		return mainView;
	}
	
	@Override
	public void onDestroyView() {
		getActivity().unregisterReceiver(receiver);
		super.onDestroyView();
	}


	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.alarm_menu, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isInvoke = true; 
		
		switch(item.getItemId()) {
		case R.id.deleteAlarm :
			adapter.showDelete(true);
			break; 
		default :
			// Items other than delete fall through to the superclass, and its result is returned.
			isInvoke = super.onOptionsItemSelected(item); 
		}
		
		return isInvoke; 
	}
	
	/**
	 * 알람 데이터를 다시 읽어온다. 
	 */
	private void getAlarmData() {
		// Cleared first so a reload after a broadcast does not append duplicates; rows come back
		// ordered by alarm time, earliest first.
		alarmDataList.clear();
		AlarmDatabaseAdapter.getAlarms(getActivity(), alarmDataList, "alarmTime asc");
		
		adapter.notifyDataSetChanged();
	}
	
	
	class AlarmDataReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			getAlarmData();
		}
		
	}
	
	
	
	public boolean onBackPressed() {
		return adapter.doBackPressed(); 
	}
}
