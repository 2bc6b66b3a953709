/*
 * A list row that toggles a delete button on a swipe and reports taps, long presses and button
 * state changes to one listener. onTouchEvent consumes every touch and feeds it to a gesture
 * detector, whose swipe callback flips between the hidden and shown state. The button's left
 * margin read at inflation is its hidden position, and a margin of 0 is its shown position.
 * showDeleteButton and hideDeleteButton set the state, notify the listener, and then either jump
 * to the end margin or start a Handler loop that moves the margin over ANIMATION_SPEED
 * milliseconds.
 */
package pe.kr.junyoung.alarm.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import pe.kr.junyoung.alarm.R;

/**
 * 스와이프하면 삭제 버튼이 나타나 삭제 선택도 할수 있는 커스텀 레이아웃.
 */
public class ListItemLayout extends RelativeLayout
{
	/** 삭제 버튼이 숨겨진 경우 */
	public static final int DELETE_BUTTON_STATUS_HIDE = 1;
	/** 삭제 버튼이 보이는 경우 */
	public static final int DELETE_BUTTON_STATUS_SHOW = 2;
	/**
	 * Length of the slide in milliseconds; the handler compares elapsed time against it.
	 */
	public static final float ANIMATION_SPEED = 300.0f;
	long animStartTime;
	GestureDetector gestureDetector;
	OnListItemListener listener;
	public View btnDelete;
	// MarginLeft
	int deleteButtonMinLeftMargin;
	int deleteButtonStatus = DELETE_BUTTON_STATUS_HIDE;
	/**
	 * Created without a Looper, so messages run on the thread that built the view. Each message
	 * sets the margin from elapsed time and re-posts itself every 20 ms until ANIMATION_SPEED has
	 * passed, then snaps to the end margin.
	 */
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			LinearLayout.LayoutParams params;
			long gap;
			switch (msg.what) {
			case DELETE_BUTTON_STATUS_SHOW:
				params = (LinearLayout.LayoutParams) btnDelete.getLayoutParams();
				gap = System.currentTimeMillis() - animStartTime;
				if (gap > ANIMATION_SPEED) {
					params.leftMargin = 0;
					btnDelete.setLayoutParams(params);
				} else {
					// The margin moves linearly from deleteButtonMinLeftMargin to 0: with a stored
					// margin of 120 and 150 ms elapsed it is 120 - (120 / 300 * 150) = 60.
					params.leftMargin = deleteButtonMinLeftMargin
							- (int) ((deleteButtonMinLeftMargin / ANIMATION_SPEED) * gap);
					btnDelete.setLayoutParams(params);
					handler.sendEmptyMessageDelayed(DELETE_BUTTON_STATUS_SHOW, 20);
				}
				break;
			case DELETE_BUTTON_STATUS_HIDE:
				params = (LinearLayout.LayoutParams) btnDelete.getLayoutParams();
				params.leftMargin -= 20;
				gap = System.currentTimeMillis() - animStartTime;
				if (gap > ANIMATION_SPEED) {
					params.leftMargin = deleteButtonMinLeftMargin;
					btnDelete.setLayoutParams(params);
				} else {
					// Reverse of the show step, going from 0 toward deleteButtonMinLeftMargin, so
					// with 120 and 150 ms elapsed it is again 60.
					params.leftMargin = (int) ((deleteButtonMinLeftMargin / ANIMATION_SPEED) * gap);
					btnDelete.setLayoutParams(params);
					handler.sendEmptyMessageDelayed(DELETE_BUTTON_STATUS_HIDE, 20);
				}
				break;
			}
		}
	};

	public ListItemLayout(Context context)
	{
		this(context, null);
	}

	public ListItemLayout(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public ListItemLayout(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		/** connect gesture detector */
		gestureDetector = new GestureDetector(context, new MyGestureDetector(context));
	}

	public void setOnListItemListener(OnListItemListener listener)
	{
		this.listener = listener;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		super.onLayout(changed, l, t, r, b);
	}

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		// The lookup runs once. The cast needs the button's parent to be a LinearLayout, and the
		// button's starting left margin is kept as the hidden position that hide returns to.
		if (btnDelete == null) {
			/** 삭제 버튼 */
			btnDelete = findViewById(R.id.btnDelete);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) btnDelete.getLayoutParams();
			deleteButtonMinLeftMargin = params.leftMargin;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		/** 터치 상태에 따라 배경을 바꾼다 */
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			setBackgroundResource(R.drawable.list_selector_background_pressed_light);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			setBackgroundResource(R.drawable.transparent_bg);
			break;
		}
		gestureDetector.onTouchEvent(event);
		// Returning true for every action keeps this view receiving the rest of the gesture, so
		// the detector sees the moves and the lift that make up a swipe or tap.
		return true;
	}

	class MyGestureDetector extends SwipeGestrureListener
	{
		public MyGestureDetector(Context context)
		{
			super(context);
		}

		@Override
		protected void onSwipe(MotionEvent e, boolean isLeft)
		{
			// The swipe direction is ignored; any swipe flips the state and notifies the listener.
			if (deleteButtonStatus == DELETE_BUTTON_STATUS_HIDE) {
				showDeleteButton(true, true);
			} else {
				hideDeleteButton(true, true);
			}
		}

		/** 아이템 클릭시 */
		@Override
		public boolean onSingleTapUp(MotionEvent e)
		{
			playSoundEffect(SoundEffectConstants.CLICK);
			if (listener != null) {
				listener.onItemClick(ListItemLayout.this);
			}
			return true;
		}

		/** 아이템 롱 클릭시 */
		@Override
		public void onLongPress(MotionEvent e)
		{
			if (listener != null) {
				listener.onItemLongClick(ListItemLayout.this);
			}
		}
	}

	/** 현재 삭제 버튼의 상태를 리턴한다. */
	public int getStatus()
	{
		return deleteButtonStatus;
	}

	public boolean isShowDeleteButton()
	{
		return deleteButtonStatus == DELETE_BUTTON_STATUS_SHOW;
	}

	/**
	 * Only records the state: the button does not move and the listener is not called.
	 */
	public void setDeleteButtonStatus(int status)
	{
		this.deleteButtonStatus = status;
	}

	public int getDeleteButtonMinLeftMargin()
	{
		return deleteButtonMinLeftMargin;
	}

	public void setDeleteButtonStatus(int status, boolean isAnimation, boolean isUseListener)
	{
		if (status == DELETE_BUTTON_STATUS_SHOW) {
			showDeleteButton(isAnimation, isUseListener);
		} else {
			hideDeleteButton(isAnimation, isUseListener);
		}
	}

	public void setDeleteButtonStatus(int status, boolean isAnimation)
	{
		if (status == DELETE_BUTTON_STATUS_SHOW) {
			showDeleteButton(isAnimation, true);
		} else {
			hideDeleteButton(isAnimation, true);
		}
	}

	/** 현재 상태를 반전 한다. */
	public void reverseStatus(boolean isAnimation)
	{
		if (deleteButtonStatus == DELETE_BUTTON_STATUS_SHOW) {
			hideDeleteButton(isAnimation, true);
		} else {
			showDeleteButton(isAnimation, true);
		}
	}

	/** 삭제 버튼 보여주기 */
	protected void showDeleteButton(boolean isAnimation, boolean isUseListener)
	{
		// Does nothing when already shown, so the listener hears only real changes. The state and
		// the listener call happen even when btnDelete is null.
		if (deleteButtonStatus != DELETE_BUTTON_STATUS_SHOW) {
			deleteButtonStatus = DELETE_BUTTON_STATUS_SHOW;
			if (isUseListener && listener != null) {
				listener.onChangeStatus(ListItemLayout.this, deleteButtonStatus);
			}
			if (btnDelete != null) {
				// Both pending messages are removed so that a hide still running cannot keep
				// moving the margin against this show.
				handler.removeMessages(DELETE_BUTTON_STATUS_SHOW);
				handler.removeMessages(DELETE_BUTTON_STATUS_HIDE);
				if (isAnimation) {
					animStartTime = System.currentTimeMillis();
					handler.sendEmptyMessage(DELETE_BUTTON_STATUS_SHOW);
				} else {
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) btnDelete.getLayoutParams();
					params.leftMargin = 0;
					btnDelete.setLayoutParams(params);
				}
			}
		}
	}

	/** 삭제 버튼 숨기기 */
	protected void hideDeleteButton(boolean isAnimation, boolean isUseListener)
	{
		if (deleteButtonStatus != DELETE_BUTTON_STATUS_HIDE) {
			deleteButtonStatus = DELETE_BUTTON_STATUS_HIDE;
			if (isUseListener && listener != null) {
				listener.onChangeStatus(ListItemLayout.this, deleteButtonStatus);
			}
			if (btnDelete != null) {
				handler.removeMessages(DELETE_BUTTON_STATUS_SHOW);
				handler.removeMessages(DELETE_BUTTON_STATUS_HIDE);
				if (isAnimation) {
					animStartTime = System.currentTimeMillis();
					handler.sendEmptyMessage(DELETE_BUTTON_STATUS_HIDE);
				} else {
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) btnDelete.getLayoutParams();
					params.leftMargin = deleteButtonMinLeftMargin;
					btnDelete.setLayoutParams(params);
				}
			}
		}
	}

	/**
	 * Callbacks receive this layout. onChangeStatus gets the status that was just stored.
	 */
	public interface OnListItemListener
	{
		public void onChangeStatus(ListItemLayout layout, int status);

		public void onItemClick(ListItemLayout layout);

		public void onItemLongClick(ListItemLayout layout);
	}

} /** end ListItemLayout */
