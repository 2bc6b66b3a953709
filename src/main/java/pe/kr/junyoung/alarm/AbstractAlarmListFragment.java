package pe.kr.junyoung.alarm;

import android.support.v4.app.Fragment;

/**
 * List중 하나의 Alram을 보여주는 Fragment
 * 
 */
abstract public class AbstractAlarmListFragment extends Fragment {
	/**
	 * 알람 추가 버튼을 눌렀을때 해당 Fragemnt들이 처리해야할 함수 정의
	 */
	public abstract void onAddAlarm();
	
	
	
}
