package pe.kr.junyoung.alarm;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import pe.kr.junyoung.alarm.db.AlarmData;
import pe.kr.junyoung.alarm.db.AlarmDatabaseAdapter;
import pe.kr.junyoung.alarm.ui.ListItemLayout;
import pe.kr.junyoung.alarm.ui.WeekController;

/**
 * 알람 App 리스트에 대한 Adapter 로 외부에서 사용시 setListData 를 호출하여 리스트 세팅 후 notifyDataSetChanged() 호출로 데이터 갱신
 * */
public class AlarmDataAdapter extends BaseAdapter implements ListItemLayout.OnListItemListener{
	/**
	 * Set by setListData; the count is 0 and no rows are built while this is null.
	 */
	private Context context;
	private ArrayList<AlarmData> alarmDataList;
	private boolean isShowDelete;						//삭제버튼이 보일지 유무 설정
	private boolean useDeleteAnimation;
	/**
	 * Only one row may have its delete button swiped open at a time; null when none is open.
	 */
	private ListItemLayout currentShowDeleteItem;		//한번에 하나의 아이템만 삭제 버튼 나타나게 설정
	
	private String[] weekArray;
	
	public AlarmDataAdapter(Context context){
		this.context = context;
		useDeleteAnimation = false;
		isShowDelete = false;
		
		weekArray = this.context.getResources().getStringArray(R.array.calendar_week_short);
		
		// Holds every row view this adapter has inflated, so the delete-button animation can move
		// all of them at once.
		viewList = new ArrayList<ListItemLayout>();
	}
	
	/**
	 * 아답터에서 사용될 List 설정
	 * */
	public void setListData( ArrayList<AlarmData> alarmDataList ){
		this.alarmDataList = alarmDataList;
	}
	
	/**
	 * 이벤트 발생시 back 버튼에 대한 처리 지원
	 * @return 처리여부
	 * <pre>
	 * back 처리가 된 경우 true
	 * </pre>
	 * */
	public boolean doBackPressed(){
		// Back closes the list-wide delete mode first, then a single open row, and only otherwise
		// lets the caller handle it.
		if( isShowDelete ){
			hideDelete(true);
			return true;
		}
		if( currentShowDeleteItem != null ){
			currentShowDeleteItem.reverseStatus(true);
			return true;
		}
		return false;
	}
	
	/**
	 * 삭제 버튼 아이템을 보여주는 함수
	 * @param useAnimation
	 * <pre>
	 * false 사용시 바로 화면에 갱신처리<br>true 사용시 Handler 를 사용해서 부드럽게 나타남
	 * </pre>
	 * */
	public void showDelete( boolean useAnimation ){
		if( isShowDelete == false ){
			isShowDelete = true;
			if( useAnimation == true ){
				animStartTime = System.currentTimeMillis();
				// The button state is set at once, while the margin is moved over time by the
				// show message.
				for( int i = 0; i < viewList.size(); i ++ ){
					viewList.get(i).setDeleteButtonStatus( ListItemLayout.DELETE_BUTTON_STATUS_SHOW );		//삭제 버튼 보임
				}
				handler.sendEmptyMessage( ListItemLayout.DELETE_BUTTON_STATUS_SHOW );
			}else{
				notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * 삭제 버튼 아이템을 숨기는 함수
	 * @param useAnimation
	 * <pre>
	 * false 사용시 바로 화면에 갱신처리<br>true 사용시 Handler 를 사용해서 부드럽게 사라짐
	 * </pre>
	 * */
	public void hideDelete( boolean useAnimation ){
		if( isShowDelete == true ){
			isShowDelete = false;
			if( useAnimation == true ){
				animStartTime = System.currentTimeMillis();
				for( int i = 0; i < viewList.size(); i ++ ){
					viewList.get(i).setDeleteButtonStatus( ListItemLayout.DELETE_BUTTON_STATUS_HIDE );		//삭제 버튼 숨김
				}
				handler.sendEmptyMessage( ListItemLayout.DELETE_BUTTON_STATUS_HIDE );
			}else{
				notifyDataSetChanged();
			}
		}
	}
	
	long animStartTime;
	/**
	 * Animates the delete button's left margin every 20 ms over 300 ms. The hide message moves it
	 * from 0 to the minimum margin, the show message from the minimum back to 0, and message 0
	 * does nothing. The minimum is read from the first row only, so all rows are expected to share
	 * it.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			if( viewList.size() != 0 ){
				ListItemLayout item = viewList.get(0);
				int animationSpeed = 300;		//300 ms
				switch( msg.what ){
					case 0:
						break;
					case ListItemLayout.DELETE_BUTTON_STATUS_HIDE:{
						int lm = item.getDeleteButtonMinLeftMargin();
						long between = System.currentTimeMillis() - animStartTime;
						if( between < animationSpeed ){
							// Linear step, e.g. minimum M at 150 ms gives M / 300 * 150 = M/2.
							// Once 300 ms have passed, no new message is queued and the margin
							// lands exactly on M.
							lm = (int)((float)lm / animationSpeed * between);
							handler.sendEmptyMessageDelayed( ListItemLayout.DELETE_BUTTON_STATUS_HIDE, 20 );
						}
						for( int i = 0; i < viewList.size(); i ++ )
							setButtonLayoutParams( viewList.get(i), lm );
						}break;
					case ListItemLayout.DELETE_BUTTON_STATUS_SHOW:{
						long between = System.currentTimeMillis() - animStartTime;
						int lm = 0;
						int lmMin = item.getDeleteButtonMinLeftMargin();
						if( between < animationSpeed ){
							// The reverse of hiding: at 0 ms the margin is M, at 150 ms it is M/2,
							// and after 300 ms it is 0.
							lm = lmMin - (int)((float)lmMin / animationSpeed * between);
							handler.sendEmptyMessageDelayed( ListItemLayout.DELETE_BUTTON_STATUS_SHOW, 20 );
						}
						for( int i = 0; i < viewList.size(); i ++ )
							setButtonLayoutParams( viewList.get(i), lm );
						}break;
				}
			}
		}
	};
	
	@Override
	public int getCount() {
		return alarmDataList != null ? alarmDataList.size() : 0;
	}

	@Override
	public Object getItem(int index) {
		return alarmDataList != null ? alarmDataList.get(index) : null;
	}

	@Override
	public long getItemId(int index) {
		return alarmDataList != null ? alarmDataList.get(index).get_id() : 0;
	}
	
	/**
	 * The flag stays set for later getView calls until this is called again.
	 */
	public void notifyDataSetChanged( boolean useAnimation ) {
		this.useDeleteAnimation = useAnimation;
		super.notifyDataSetChanged();
	}

	@Override
	public void onChangeStatus(ListItemLayout view, int status) {
		// While the list-wide delete mode is on, any swipe just leaves that mode.
		if( isShowDelete ){		//삭제 버튼 애니메이션 처리 관련한 것 수정 필요
			hideDelete(true);
		}else{
			// Any status other than hidden means the button was shown. Opening a new row first
			// closes the one already open.
			if( status == ListItemLayout.DELETE_BUTTON_STATUS_HIDE )		//삭제 버튼 숨김
				currentShowDeleteItem = null;
			else{
				if( currentShowDeleteItem != null && view != currentShowDeleteItem )
					currentShowDeleteItem.reverseStatus(true);
				currentShowDeleteItem = view;
			}
		}
	}

	@Override
	public void onItemClick(ListItemLayout view) {
		// The row tag is the alarm id (a Long) set in getView.
		AlarmDetailActivity.startAlarmDetailActivity(context, (Long)view.getTag());
		
		hideDelete(false);
		
		// Close the open row without animation so it is not still moving when the detail screen
		// opens.
		if( currentShowDeleteItem != null ){		//미리 설정하여 화면이 알람 상세로 이동하기전 애니메이션 중단 (보기가 좋지 않음)
			currentShowDeleteItem.reverseStatus(false);
			currentShowDeleteItem = null;
		}
	}
	@Override
	public void onItemLongClick(ListItemLayout view) {
		
	}
	/**
	 * 삭제 버튼 애니메이션으로 왼쪽 여백 이동을 요청하는 부분
	 * */
	private void setButtonLayoutParams( ListItemLayout view, int lm ){		
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)view.btnDelete.getLayoutParams();
		params.leftMargin = lm;
		view.btnDelete.setLayoutParams( params );
	}

	/**
	 * 생성된 ListItemLayout 목록 (삭제 버튼 애니메이션 적용 대상)
	 * */
	ArrayList<ListItemLayout> viewList;
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemLayout view = (ListItemLayout)convertView;
		// Newly inflated rows never animate; only recycled rows use the adapter-wide animation
		// flag.
		boolean useDeleteAnimation = false;
		if( view == null ) {
			view = (ListItemLayout)LayoutInflater.from(context).inflate(R.layout.alarm_list_item, parent, false);
			view.setOnListItemListener( this );
			viewList.add( view );		//FIXME ViewCache 관련한 작업시에 viewList 처리에 대한 부분 수정 필요
		}else{
			useDeleteAnimation = this.useDeleteAnimation;	//한번만 setStatus 를 호출 요청하기위해
		}
		if( isShowDelete ) view.setDeleteButtonStatus( ListItemLayout.DELETE_BUTTON_STATUS_SHOW, useDeleteAnimation, false );
		else view.setDeleteButtonStatus( ListItemLayout.DELETE_BUTTON_STATUS_HIDE, useDeleteAnimation, false );
		
		if( useDeleteAnimation ){
			// Keeps at most one pending no-op message 0 by removing earlier ones before queuing a
			// new one.
			handler.removeMessages(0);
			handler.sendEmptyMessageDelayed(0, 200);
		}
		
		AlarmData alarmData = alarmDataList.get( position );
		view.setTag( alarmData.get_id() );
		
		TextView tv = (TextView)view.findViewById(R.id.txtvMemo);
		tv.setText( alarmData.getMemo() );
		
		tv = (TextView)view.findViewById(R.id.txtvRepeatType);
		String strRepeat = "";
		switch( alarmData.getRepeatType() ){
			case AlarmData.REPEAT_TYPE_DATE:		//기본
				strRepeat = AlarmData.alarmDateToString(alarmData.getRepeatDateValue(), context.getResources().getString(R.string.alarm_date_format ));
				break;
			case AlarmData.REPEAT_TYPE_HOUR:		//시간 반복
				strRepeat = context.getResources().getString(R.string.alarm_repeat_hour,
						alarmData.getRepeatTimeValue(),
						AlarmData.alarmDateToString( alarmData.getRepeatDateValue(), context.getResources().getString(R.string.alarm_date_format )) );
				break;
			case AlarmData.REPEAT_TYPE_WEEK:		//요일 반복
				strRepeat = WeekController.getReadableSelectedWeekString(context, weekArray, alarmData.getRepeatWeekValue());
				break;
			case AlarmData.REPEAT_TYPE_MONTH:		//월 반복
				strRepeat = context.getResources().getString( R.string.month_repeat );
				break;
		}
		tv.setText( strRepeat );
		
		String strTime = AlarmData.alarmTimeToString( alarmData.getAlarmTime() );
		tv = (TextView)view.findViewById(R.id.txtvTime);
		tv.setText( strTime );
		
		ImageButton imgBtn = (ImageButton)view.findViewById(R.id.btnSwitch);
		imgBtn.setTag(alarmData);
		if( alarmData.getStatus() == AlarmData.STATUS_ON )		//켜짐
			imgBtn.setImageResource( R.drawable.btn_status_on );
		else if( alarmData.getStatus() == AlarmData.STATUS_SNOOZE )		//스누즈
			imgBtn.setImageResource( R.drawable.btn_status_snooze );
		else
			imgBtn.setImageResource( R.drawable.btn_status_off );
		// A row with no next alarm time is shown disabled.
		if( alarmData.getNextAlarmTime() > 0 ) view.setEnabled(true);
		else view.setEnabled(false);
		// A focusable child inside a ListView row stops the row itself from getting item clicks,
		// so the switch is made non-focusable.
		imgBtn.setFocusable(false);
		imgBtn.setFocusableInTouchMode(false);
		imgBtn.setOnClickListener( switchClickListener );
		
		View btnDelete = view.findViewById(R.id.btnDelete);
		btnDelete.setTag( alarmData.get_id() );
		btnDelete.setOnClickListener( deleteClickListener );
		
		return view;
	}
	
	/************************************************************************************************************************************************************
	 * 삭제 버튼에 대한 클릭 리스너
	 ************************************************************************************************************************************************************/
	View.OnClickListener deleteClickListener = new View.OnClickListener() { public void onClick(View v) {
		currentShowDeleteItem = null;
		// The button tag is the alarm id set in getView.
		AlarmData.removeAlarm(context, (AlarmManager)context.getSystemService( Context.ALARM_SERVICE), (Long)v.getTag());
	}};
	
	/************************************************************************************************************************************************************
	 * 설정 버튼 클릭에 대한 리스너
	 ************************************************************************************************************************************************************/
	View.OnClickListener switchClickListener = new View.OnClickListener() { public void onClick(View v) {
		ImageButton btn = (ImageButton)v;
		AlarmManager am = (AlarmManager)context.getSystemService( Context.ALARM_SERVICE );
		// The switch tag is the row's AlarmData itself, so status changes here also update that
		// list entry.
		AlarmData alarmData = (AlarmData)v.getTag();
		// Any status other than on, off or snooze leaves the switch unchanged.
		switch( alarmData.getStatus() ){
			case AlarmData.STATUS_ON:		//켜짐 -> 꺼짐
				alarmData.setStatus( AlarmData.STATUS_OFF );
				btn.setImageResource( R.drawable.btn_status_off );
				AlarmDatabaseAdapter.updateAlarmStatus( context, alarmData.get_id(), alarmData.getStatus() );
				// Both the alarm and any pending snooze are cancelled, so neither fires once the
				// alarm is off.
				AlarmData.cancelAlarm(context, am, alarmData);
				AlarmData.cancelSnooze(context, am, alarmData);
				AlarmData.updateAlarmAtLockScreen( context );
				break;
			case AlarmData.STATUS_OFF:		//꺼짐 -> 켜짐
				// The next time is recomputed and saved before scheduling. An alarm with no future
				// time is saved as on but not scheduled, and no toast is shown.
				alarmData.calcNextAlarmTime();
				alarmData.setStatus( AlarmData.STATUS_ON );
				btn.setImageResource( R.drawable.btn_status_on );
				AlarmDatabaseAdapter.updateAlarm( context, alarmData );
				if( alarmData.getNextAlarmTime() > 0 ){
					AlarmData.setAlarm(context, am, alarmData);
					
					String strRemainedTime = AlarmData.getAlarmRemainedTimeToString(context, alarmData);
					if( strRemainedTime != null && strRemainedTime.length() > 0 )
						Toast.makeText(context, strRemainedTime, Toast.LENGTH_LONG).show();
				}
				break;
			case AlarmData.STATUS_SNOOZE:		//스누즈 -> 켜짐
				
				alarmData.setStatus( AlarmData.STATUS_ON );
				btn.setImageResource( R.drawable.btn_status_on );
				AlarmDatabaseAdapter.updateAlarmStatus(context, alarmData.get_id(), alarmData.getStatus());
				AlarmData.cancelSnooze(context, am, alarmData);
				break;
		}
	}};
}
