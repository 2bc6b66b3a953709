/*
 * Hosts the alarm screens and swaps one container between a calendar view and a list view of
 * alarms, with the change button's icon showing the view a tap would switch to. onCreate picks up
 * both fragments by tag and builds the first view only on a fresh start. setFragment then flips
 * between the two by detaching one and attaching the other, creating each only once. The add
 * button and the back key go to whichever fragment is shown before anything else happens.
 */
package pe.kr.junyoung.alarm;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageButton;

public class MainActivity extends FragmentActivity {
	/**
	 * Kept across switches so each fragment is created once; either stays null until first shown.
	 */
	Fragment alarmListFragment, alarmCalendarFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		
		setContentView(R.layout.main);
		
		ImageButton btn = (ImageButton) findViewById(R.id.btnChange);
		// After a restart the fragment manager has brought both views back, so they are taken up
		// again instead of being added a second time, and the view that was shown stays.
		alarmListFragment = getSupportFragmentManager().findFragmentByTag("alarmListFragment");
		alarmCalendarFragment = getSupportFragmentManager().findFragmentByTag("alarmCalendarFragment");
		if( savedInstanceState == null ){
			// On a fresh start the container is empty, so setFragment takes its null branch and
			// the calendar is shown first.
			setFragment(btn);
		}else{
			btn.setImageResource( getSupportFragmentManager().findFragmentById( R.id.alarmContainer ) instanceof AlarmListFragment
					? R.drawable.x_btn_calendar_ic : R.drawable.x_btn_list_ic );
		}
	}
	
	public void onClickButton( View v ){
		switch( v.getId() ){
			case R.id.btnChange: 
				setFragment( (ImageButton) v );
				break;
			case R.id.btnAdd : 
				Fragment fragment = getSupportFragmentManager().findFragmentById( R.id.alarmContainer );
				// Stays -1 unless the calendar is showing, so the detail screen only gets a date
				// from the calendar's selection.
				long curDate = -1;
				if( fragment != null && fragment instanceof AbstractAlarmListFragment ){
					AbstractAlarmListFragment alarmFragment = (AbstractAlarmListFragment) fragment;
					alarmFragment.onAddAlarm();
					
					if( fragment instanceof AlarmCalendarFragment ){
						AlarmCalendarFragment calenarFragment = (AlarmCalendarFragment) fragment;
						curDate = calenarFragment.getSelectedDate();
					}
				}
				
				AlarmDetailActivity.startAlarmDetailActivity(this, null, curDate);
				break;
		}
	}
	
	private void setFragment( ImageButton btn ){
		Fragment fragment = getSupportFragmentManager().findFragmentById( R.id.alarmContainer );
		
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
		if( fragment == null || fragment instanceof AlarmListFragment ){
			// Detach keeps the hidden fragment and its state in the manager and only removes its
			// view, so the later attach brings it back instead of building a new one.
			if( alarmListFragment != null )
				ft.detach(alarmListFragment);
			
			if( alarmCalendarFragment == null ){
				alarmCalendarFragment = new AlarmCalendarFragment();
				ft.add( R.id.alarmContainer, alarmCalendarFragment, "alarmCalendarFragment");
			}
			fragment = alarmCalendarFragment;
			btn.setImageResource(R.drawable.x_btn_list_ic);
		}else{
			if( alarmCalendarFragment != null )
				ft.detach(alarmCalendarFragment);
			
			if( alarmListFragment == null ){
				alarmListFragment = new AlarmListFragment();
				ft.add( R.id.alarmContainer, alarmListFragment, "alarmListFragment");
			}

			fragment = alarmListFragment;
			btn.setImageResource(R.drawable.x_btn_calendar_ic);
		}
		ft.attach(fragment );
		ft.commit();
	}
	
	public void onBackPressed() {
		boolean isUsed = false;
		Fragment fragment = getSupportFragmentManager().findFragmentById( R.id.alarmContainer );
		if( fragment != null ){
			if( fragment instanceof AlarmListFragment ){
				AlarmListFragment alarmFragment = (AlarmListFragment) fragment;
				isUsed = alarmFragment.onBackPressed();
			}else if( fragment instanceof AlarmCalendarFragment ){
				AlarmCalendarFragment alarmCalendarFragment = (AlarmCalendarFragment) fragment;
				isUsed = alarmCalendarFragment.onBackPressed();
			}
		}
		
		// The normal back action runs only when the shown fragment did not consume the key.
		if (!isUsed ) {
			super.onBackPressed();
		}
	};

}
