/*
 * A LinearLayout that feeds the touch events it sees, both while intercepting and while handling
 * them, into one GestureDetector, whose listener forwards swipe and scroll callbacks to a
 * registered OnSwipeListener. The onSwipe flag is shared state for each gesture. It is cleared on
 * ACTION_DOWN and set from the listener's return value when a swipe is reported. On ACTION_UP it
 * is checked, so onEndOfScroll fires only for gestures that the listener did not claim as a swipe.
 */
package pe.kr.junyoung.alarm.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

public class SwipeLinearLayout extends LinearLayout {

	/**
	 * Whatever onSwipe and onSwipeVertical return is stored in the onSwipe field, and returning
	 * true suppresses the onEndOfScroll call when the finger lifts.
	 */
	public interface OnSwipeListener {
		boolean onSwipe(View view, boolean isLeft);
		boolean onSwipeVertical(View view, boolean isTop);
		boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);
		void onEndOfScroll();
	}

	OnSwipeListener listener;
  boolean onSwipe = false;

	public SwipeLinearLayout(Context context) {
		this(context, null);
	}

	public SwipeLinearLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SwipeLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);

		// A single detector instance serves both touch entry points, so they share its gesture
		// tracking.
		gestureDetector = new GestureDetector(context, new MyGestureDetector(context));
	}

	GestureDetector gestureDetector;

	class MyGestureDetector extends SwipeGestrureListener {

		public MyGestureDetector(Context context) {
			super(context);
		}

		@Override
		protected void onSwipe(MotionEvent e, boolean isLeft) {
			if(listener != null) { onSwipe = listener.onSwipe(SwipeLinearLayout.this, isLeft); }
		}

		@Override
		protected void onSwipeVertical(MotionEvent e, boolean isTop) {
			if(listener != null) { onSwipe = listener.onSwipeVertical(SwipeLinearLayout.this, isTop); }
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY) {
			// Without a listener, scrolls are reported as unhandled.
			return listener != null ? listener.onScroll(e1, e2, distanceX, distanceY) : false;
		}


	};

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {

		// The detector's result decides interception, so once it reports a handled gesture, this
		// layout takes the remaining events from its children.
		boolean onIntercept = gestureDetector.onTouchEvent(event);

		if((event.getAction() == MotionEvent.ACTION_DOWN)) { onSwipe = false; }
		else if(event.getAction() == MotionEvent.ACTION_UP) {
			if(!onSwipe && listener != null) { listener.onEndOfScroll(); }
		}

		return onIntercept;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		boolean onIntercept = gestureDetector.onTouchEvent(event);

		if((event.getAction() == MotionEvent.ACTION_DOWN)) { onSwipe = false; }
		else if(event.getAction() == MotionEvent.ACTION_UP) {
			if(!onSwipe && listener != null) { listener.onEndOfScroll(); }
		}

		return onIntercept;
	}

	public void setOnSwipeListener(OnSwipeListener listener) {
		this.listener = listener;
	}

}
