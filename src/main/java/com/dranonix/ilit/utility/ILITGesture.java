/*
 * Gesture listener for a GestureDetector that reports left and right swipes to an
 * LMGCGestureListener.
 */
package com.dranonix.ilit.utility;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Turns a horizontal fling into onSwipeLeft / onSwipeRight, passing the x where the fling began.
 */
public class ILITGesture extends GestureDetector.SimpleOnGestureListener {
	/**
	 * Distances are in pixels and velocity in pixels per second, as MotionEvent and onFling give
	 * them.
	 */
	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_MAX_OFF_PATH = 250;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;

	private LMGCGestureListener listener;

	public ILITGesture(LMGCGestureListener listener) {
		this.listener = listener;
	}

	// The detector returns this for the down event, and a view that returns false there gets no
	// further events, so no fling.
	@Override
	public boolean onDown(MotionEvent e) {
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// e1 can be null when the detector missed the down event. A vertical drift over 250
		// pixels, or a horizontal speed under 200, is not a swipe.
		if (e1 == null || Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH
				|| Math.abs(velocityX) < SWIPE_THRESHOLD_VELOCITY) {
			return false;
		}
		// Left means the finger moved toward smaller x: from 500 to 340 is 160, which is over 120,
		// so the call is onSwipeLeft(500).
		if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE) {
			listener.onSwipeLeft((int) e1.getX());
			return true;
		}
		if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE) {
			listener.onSwipeRight((int) e1.getX());
			return true;
		}
		return false;
	}

	public interface LMGCGestureListener {
		void onSwipeRight(int from);

		void onSwipeLeft(int from);
	}
}
