/*
 * Two slide-to-unlock panels, one entering from each screen edge, each with a target image that
 * shows while that panel is dragged. setContentView is called once per side; it builds a panel
 * sized from the screen width and parks it so only its lock icon is visible. On touch-down
 * onTouchEvent decides which panel was hit and hides the other. The hit panel's left margin then
 * follows the finger, and the lock opens when the panel reaches the far end. On lift or cancel the
 * panels slide home in Handler steps of 15 pixels every 10 ms, and after unlocking every touch is
 * swallowed until reset clears the flag.
 */
package pe.kr.junyoung.alarm.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import pe.kr.junyoung.alarm.R;

/**
 * 잠금 화면시 사용되는 뷰. 애니메이션 및 잠금 해제 방향등을 처리 한다.
 */
public class LockView extends RelativeLayout
{
	/**
	 * Message codes for the four slide animations; removeAllMessage clears each of them.
	 */
	private static final int ACTION_LEFT_TO_DEFAULT = 1;
	private static final int ACTION_LEFT_TO_HIDE = 2;
	private static final int ACTION_RIGHT_TO_DEFAULT = 4;
	private static final int ACTION_RIGHT_TO_HIDE = 5;
	/**
	 * Pixels moved per animation step. Steps are posted 10 ms apart, about 1.5 pixels per
	 * millisecond.
	 */
	private static final int ANIM_SPEED = 15;
	Context context;
	// 잠금 방향. true 일때는 왼쪽.
	boolean isLeft;
	// 터치가 왼쪽, 오른쪽 뷰 중 어디서 시작했는지
	boolean isOnLeft = false;
	boolean isOnRight = false;
	// 이전 x값.
	float beforeX;
	// 왼쪽 메세지 뷰의 너비
	int leftDefaultWidth;
	// 왼쪽 메세지 뷰의 기본 margin 값. -(leftDefaultWidth - 잠금 아이콘 너비)
	int leftDefaultMargin;
	// 오른쪽 메세지 뷰의 너비
	int rightDefaultWidth;
	// 오른쪽 메세지 뷰의 기본 margin 값. 화면 너비 - 잠금 아이콘 너비
	int rightDefaultMargin;
	// 왼쪽 메세지 뷰
	View leftMainView;
	// 오른쪽 메세지 뷰
	View rightMainView;
	// 왼쪽 도착지
	ImageView leftTargetView;
	// 오른쪽 도착지
	ImageView rightTargetView;
	// 잠금 해제 리스너
	OnChangeLockListener listener;
	/** 잠금 해제 유무 */
	boolean isUnLock;
	// 핸들러
	Handler handler = new Handler()
	{
		// Each case moves one panel's left margin a step toward its target and re-posts itself,
		// then snaps to the target and stops once within ANIM_SPEED. The return-home cases can
		// approach from either side, because a drag may leave the panel on either side of home.
		public void handleMessage(Message msg)
		{
			RelativeLayout.LayoutParams params;
			switch (msg.what) {
			case ACTION_LEFT_TO_DEFAULT:
				params = (RelativeLayout.LayoutParams) leftMainView.getLayoutParams();
				if (params.leftMargin < leftDefaultMargin) {
					params.leftMargin += ANIM_SPEED;
				} else {
					params.leftMargin -= ANIM_SPEED;
				}
				if (Math.abs(params.leftMargin - leftDefaultMargin) < ANIM_SPEED) {
					handler.removeMessages(ACTION_LEFT_TO_DEFAULT);
					params.leftMargin = leftDefaultMargin;
				} else {
					handler.sendEmptyMessageDelayed(ACTION_LEFT_TO_DEFAULT, 10);
				}
				leftMainView.setLayoutParams(params);
				break;
			case ACTION_LEFT_TO_HIDE:
				params = (RelativeLayout.LayoutParams) leftMainView.getLayoutParams();
				// Hidden means the margin equals minus the panel width, which puts the whole left
				// panel past the left edge.
				if (params.leftMargin > -leftDefaultWidth) {
					params.leftMargin -= ANIM_SPEED;
				} else {
					params.leftMargin = -leftDefaultWidth;
				}
				if (Math.abs(params.leftMargin + leftDefaultWidth) < ANIM_SPEED) {
					handler.removeMessages(ACTION_LEFT_TO_HIDE);
					params.leftMargin = -leftDefaultWidth;
				} else {
					handler.sendEmptyMessageDelayed(ACTION_LEFT_TO_HIDE, 10);
				}
				leftMainView.setLayoutParams(params);
				break;
			case ACTION_RIGHT_TO_DEFAULT:
				params = (RelativeLayout.LayoutParams) rightMainView.getLayoutParams();
				if (params.leftMargin < rightDefaultMargin) {
					params.leftMargin += ANIM_SPEED;
				} else {
					params.leftMargin -= ANIM_SPEED;
				}
				if (Math.abs(params.leftMargin - rightDefaultMargin) < ANIM_SPEED) {
					handler.removeMessages(ACTION_RIGHT_TO_DEFAULT);
					params.leftMargin = rightDefaultMargin;
				} else {
					handler.sendEmptyMessageDelayed(ACTION_RIGHT_TO_DEFAULT, 10);
				}
				rightMainView.setLayoutParams(params);
				break;
			case ACTION_RIGHT_TO_HIDE:
				params = (RelativeLayout.LayoutParams) rightMainView.getLayoutParams();
				// Hidden on the right means a margin equal to this view's width, which pushes the
				// right panel past the right edge. The width is read at every step, so this view
				// must already be laid out.
				int parentWidth = getWidth();
				if (params.leftMargin < parentWidth) {
					params.leftMargin += ANIM_SPEED;
				} else {
					params.leftMargin = parentWidth;
				}
				if (Math.abs(params.leftMargin - parentWidth) < ANIM_SPEED) {
					handler.removeMessages(ACTION_RIGHT_TO_HIDE);
					params.leftMargin = parentWidth;
				} else {
					handler.sendEmptyMessageDelayed(ACTION_RIGHT_TO_HIDE, 10);
				}
				rightMainView.setLayoutParams(params);
				break;
			}
		};
	};

	public LockView(Context context)
	{
		this(context, null);
	}

	public LockView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public LockView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		this.context = context;
		this.isUnLock = false;
	}

	/**
	 * 잠금을 표시할 화면 초기화. 너비는 화면 너비를 기준으로 계산한다.
	 * 
	 * @param layoutId
	 *            - 잠금 표시용 레이아웃
	 * @param bottomBgDrawable
	 *            - 잠금 해제 지점에 표시할 이미지
	 * @param isLeft
	 *            - 왼쪽 잠금 뷰인지 여부
	 */
	public void setContentView(int layoutId, int bottomBgDrawable, boolean isLeft)
	{
		// All sizes come from the default display width rather than from this view's measured
		// size.
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		int screenWidth = wm.getDefaultDisplay().getWidth();
		if (isLeft) {
			leftMainView = LayoutInflater.from(context).inflate(layoutId, null);
			ImageView imgvLock = (ImageView) leftMainView.findViewById(R.id.imgvLock);
			int frontWidth = imgvLock.getBackground().getIntrinsicWidth();
			// Example: a 480-pixel screen and an 80-pixel icon give a panel 440 wide with margin
			// -360. Exactly the 80-pixel icon then shows at the left edge, and the text gets the
			// 360 pixels kept off-screen.
			leftDefaultWidth = (int) (screenWidth - frontWidth / 2f);
			leftDefaultMargin = -(leftDefaultWidth - frontWidth);
			imgvLock.setLayoutParams(new LinearLayout.LayoutParams(frontWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
			TextView txtvLock = (TextView) leftMainView.findViewById(R.id.txtvLock);
			txtvLock.setLayoutParams(new LinearLayout.LayoutParams(-leftDefaultMargin,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(leftDefaultWidth,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.leftMargin = leftDefaultMargin;
			this.addView(leftMainView, params);
			leftTargetView = new ImageView(context);
			leftTargetView.setImageResource(bottomBgDrawable);
			leftTargetView.setVisibility(INVISIBLE);
			RelativeLayout.LayoutParams targetParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			// Places the target so its right edge meets the panel's right edge when the panel is
			// fully dragged (margin 0), at 440 minus the image width in the example. Index 0 keeps
			// it under the panels.
			targetParams.leftMargin = leftDefaultWidth - leftTargetView.getDrawable().getIntrinsicWidth();
			this.addView(leftTargetView, 0, targetParams);

		} else {
			rightMainView = LayoutInflater.from(context).inflate(layoutId, null);
			ImageView imgvLock = (ImageView) rightMainView.findViewById(R.id.imgvLock);
			int frontWidth = imgvLock.getBackground().getIntrinsicWidth();
			// Same width as the left panel. The margin leaves only the icon on screen: with 480
			// and 80 it is 400, and the text gets 440 - 80 = 360.
			rightDefaultWidth = (int) (screenWidth - frontWidth / 2f);
			rightDefaultMargin = screenWidth - frontWidth;
			imgvLock.setLayoutParams(new LinearLayout.LayoutParams(frontWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
			TextView txtvLock = (TextView) rightMainView.findViewById(R.id.txtvLock);
			txtvLock.setLayoutParams(new LinearLayout.LayoutParams(rightDefaultWidth - frontWidth,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(rightDefaultWidth,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.leftMargin = rightDefaultMargin;
			this.addView(rightMainView, params);
			rightMainView.setLayoutParams(params);

			rightTargetView = new ImageView(context);
			rightTargetView.setImageResource(bottomBgDrawable);
			rightTargetView.setVisibility(INVISIBLE);
			RelativeLayout.LayoutParams targetParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			// In the example 480 - 440 = 40, the left edge of the right panel once it is dragged
			// fully open.
			targetParams.leftMargin = screenWidth - rightDefaultWidth;
			this.addView(rightTargetView, 0, targetParams);

		}
	}

	// 잠금 리스너 연결
	public void setOnChangeLockListener(OnChangeLockListener listener)
	{
		this.listener = listener;
	}

	public void setLockDirection(boolean isLeft)
	{
		this.isLeft = isLeft;
	}

	/**
	 * Only the left panel is hidden, and only when isAnim is true; otherwise nothing happens.
	 */
	public void hide(boolean isAnim)
	{
		if (isAnim && leftMainView != null) {
			handler.sendEmptyMessage(ACTION_LEFT_TO_HIDE);
		}
	}

	/**
	 * Clears the unlocked state so touches are handled again, and slides both views home. A hide
	 * still running is stopped first, so it does not pull against the way home.
	 */
	public void reset()
	{
		isUnLock = false;
		removeAllMessage();
		if (leftMainView != null) {
			handler.sendEmptyMessage(ACTION_LEFT_TO_DEFAULT);
		}
		if (rightMainView != null) {
			handler.sendEmptyMessage(ACTION_RIGHT_TO_DEFAULT);
		}
		if (leftTargetView != null) {
			leftTargetView.setVisibility(View.INVISIBLE);
		}
		if (rightTargetView != null) {
			rightTargetView.setVisibility(View.INVISIBLE);
		}
	}

	// 핸들러 메세지 제거
	private void removeAllMessage()
	{
		handler.removeMessages(ACTION_LEFT_TO_DEFAULT);
		handler.removeMessages(ACTION_LEFT_TO_HIDE);
		handler.removeMessages(ACTION_RIGHT_TO_DEFAULT);
		handler.removeMessages(ACTION_RIGHT_TO_HIDE);
	}

	/**
	 * The listener gets false as isLock, plus the side that was dragged. Clearing the messages
	 * stops any slide in progress, including the delayed hide of the other panel started on
	 * touch-down, so that panel stays where it is.
	 */
	private void setUnLock(boolean isLeft)
	{
		isUnLock = true;
		if (listener != null) {
			listener.onChangeLock(!isUnLock, isLeft);
		}
		removeAllMessage();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// After unlocking, every event, the lift included, is consumed here, so the panels stay
		// put until reset is called.
		if (isUnLock) {
			return true;
		}
		RelativeLayout.LayoutParams params;
		int gap;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			beforeX = event.getX();
			isOnLeft = false;
			isOnRight = false;
			// Left MainView 안쪽인지 체크
			if (leftMainView != null) {
				params = (RelativeLayout.LayoutParams) leftMainView.getLayoutParams();
				// The left panel is hit when x lies left of its right edge, width plus margin,
				// which is 440 - 360 = 80 in the example, the icon. The right panel is tested only
				// if the left one missed, and it counts from its left margin onward.
				if (beforeX < (params.width + params.leftMargin)) {
					isOnLeft = true;
					removeAllMessage();
					if (leftTargetView != null) {
						leftTargetView.setVisibility(View.VISIBLE);
					}
					if (rightTargetView != null) {
						rightTargetView.setVisibility(View.INVISIBLE);
					}
					if (rightMainView != null) {
						// The other panel starts sliding off after 100 ms; a lift before then
						// cancels this through removeAllMessage.
						handler.sendEmptyMessageDelayed(ACTION_RIGHT_TO_HIDE, 100);
					}
				}
			}
			if (!isOnLeft) {
				if (rightMainView != null) {
					params = (RelativeLayout.LayoutParams) rightMainView.getLayoutParams();
					if (beforeX >= params.leftMargin) {
						isOnRight = true;
						removeAllMessage();
						if (leftTargetView != null) {
							leftTargetView.setVisibility(View.INVISIBLE);
						}
						if (rightTargetView != null) {
							rightTargetView.setVisibility(View.VISIBLE);
						}
						if (leftMainView != null) {
							handler.sendEmptyMessageDelayed(ACTION_LEFT_TO_HIDE, 100);
						}
					}
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (isOnLeft) {
				// Each move shifts the margin by the change in x since the last event, rounded up.
				// beforeX is updated afterwards so successive moves add up without double
				// counting.
				gap = (int) Math.ceil(event.getX() - beforeX);
				params = (RelativeLayout.LayoutParams) leftMainView.getLayoutParams();
				params.leftMargin += gap;
				// A margin of 0 means the panel has covered its full travel, so it is clamped
				// there and unlock fires. Dragging back is clamped at minus the width.
				if (params.leftMargin > 0) {
					params.leftMargin = 0;
					setUnLock(true);
				} else if (params.leftMargin < (-params.width)) {
					params.leftMargin = -params.width;
				}
				leftMainView.setLayoutParams(params);
				beforeX = event.getX();
			} else if (isOnRight) {
				gap = (int) Math.ceil(event.getX() - beforeX);
				params = (RelativeLayout.LayoutParams) rightMainView.getLayoutParams();
				params.leftMargin += gap;
				// The right panel unlocks at getWidth() - rightDefaultWidth (40 in the example)
				// and cannot move past the right edge.
				int leftMarginMin = getWidth() - rightDefaultWidth;
				int leftMarginMax = getWidth();
				if (params.leftMargin < leftMarginMin) {
					params.leftMargin = leftMarginMin;
					setUnLock(false);
				} else if (params.leftMargin > leftMarginMax) {
					params.leftMargin = leftMarginMax;
				}
				rightMainView.setLayoutParams(params);
				beforeX = event.getX();
			}
			break;
		// A touch that the system cancels ends as a finger lift does.
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			// 현재 위치에 따라서 동작
			if (isOnLeft) {
				removeAllMessage();
				handler.sendEmptyMessageDelayed(ACTION_LEFT_TO_DEFAULT, 10);
				if (!isUnLock && rightMainView != null) {
					handler.sendEmptyMessageDelayed(ACTION_RIGHT_TO_DEFAULT, 10);
				}
			}
			if (isOnRight) {
				removeAllMessage();
				handler.sendEmptyMessageDelayed(ACTION_RIGHT_TO_DEFAULT, 10);
				if (!isUnLock && leftMainView != null) {
					handler.sendEmptyMessageDelayed(ACTION_LEFT_TO_DEFAULT, 10);
				}
			}
			// 신호 도착지는 사라진다.
			if (!isUnLock) {
				if (leftTargetView != null) {
					leftTargetView.setVisibility(View.INVISIBLE);
				}
				if (rightTargetView != null) {
					rightTargetView.setVisibility(View.INVISIBLE);
				}
			}
			break;
		}

		return true;
	}

	/**
	 * 잠금 해제 이벤트 리스너
	 */
	public interface OnChangeLockListener
	{
		/**
		 * setUnLock calls this with isLock false, and isLeft tells which panel reached its end.
		 */
		public void onChangeLock(boolean isLock, boolean isLeft);
	}

}
