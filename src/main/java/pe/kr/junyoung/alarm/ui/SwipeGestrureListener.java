/*
 * Turns a fling into a horizontal or vertical swipe callback for subclasses to handle by
 * overriding onSwipe and onSwipeVertical, and both hooks do nothing by default.
 */
package pe.kr.junyoung.alarm.ui;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * 제스츄어 리스너
 */
public class SwipeGestrureListener extends GestureDetector.SimpleOnGestureListener {

	protected static int SWIPE_THRESHOLD_VELOCITY = 500; // 스와핑 속도

	int SWIPE_MIN_DISTANCE = 40; // 스와핑 거리 (최소 슬라이드 거리)

	public SwipeGestrureListener(Context context) {

		Resources r = context.getResources();
		// Converts the 40 dp minimum distance into pixels for this display, so that it can be
		// compared with event coordinates.
		SWIPE_MIN_DISTANCE = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, SWIPE_MIN_DISTANCE,
				r.getDisplayMetrics());
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {

		boolean ret = false;

		float moveHorizontal = Math.abs(e1.getX() - e2.getX());
		float moveVertical = Math.abs(e1.getY() - e2.getY());

		// The axis with the longer travel decides the swipe; equal travel, too short a move or too
		// slow a fling on that axis gives no callback and returns false.
		if ((moveHorizontal > moveVertical)
				&& (moveHorizontal > SWIPE_MIN_DISTANCE)
				&& (Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY)) {
			if (velocityX > 0) {
				// isLeft receives true when velocityX is positive.
				onSwipe(e1, true);
			} else {
				onSwipe(e1, false);
			}
			ret = true;
		} else if ((moveHorizontal < moveVertical)
				&& (moveVertical > SWIPE_MIN_DISTANCE)
				&& (Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY)) {
			if (velocityY > 0) {
				onSwipeVertical(e1, true);
			} else {
				onSwipeVertical(e1, false);
			}
			ret = true;
		}

		return ret;
	}

	protected void onSwipe(MotionEvent e, boolean isLeft) {
	}

	protected void onSwipeVertical(MotionEvent e, boolean isTop) {
	}
}
