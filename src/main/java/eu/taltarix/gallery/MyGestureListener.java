/*
 * Turns fling gestures into onLeftFling or onRightFling calls when the motion is mostly
 * horizontal, fast and long enough; it returns true only when a direction matched.
 */
package eu.taltarix.gallery;

import android.view.GestureDetector;
import android.view.MotionEvent;

class MyGestureListener extends GestureDetector.SimpleOnGestureListener {

	public FlingAction onLeftFling;
	public FlingAction onRightFling;

	/**
	 * Limits are pixels and pixels per second. For example, a 150 px leftward move at 1000 px/s
	 * with 40 px vertical drift fires onLeftFling.
	 */
	private static final int SWIPE_MIN_DISTANCE = 100;
	private static final int SWIPE_MAX_OFF_PATH = 100;
	private static final int SWIPE_THRESHOLD_VELOCITY = 800;

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

		boolean result = false;

		try {

			// Don't allow Y
			if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
				return result;

			// Have enough X velocity
			if (Math.abs(velocityX) < SWIPE_THRESHOLD_VELOCITY)
				return result;

			// Right to left swipe
			if ((e1.getX() - e2.getX()) > SWIPE_MIN_DISTANCE) {

				result = true;
				if (onLeftFling != null)
					onLeftFling.execute();

			} else if ((e2.getX() - e1.getX()) > SWIPE_MIN_DISTANCE) {

				// A left-to-right move of more than 100 px fires onRightFling.
				result = true;
				if (onRightFling != null)
					onRightFling.execute();

			}

		} catch (Exception e) {
		}

		return result;

	}

}
