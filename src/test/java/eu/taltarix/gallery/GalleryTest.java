/*
 * Calls MyGestureListener.onFling directly with a down and an up event. The fling actions write
 * into a shared string, and fling returns whether the fling was handled followed by the actions
 * that ran.
 */
package eu.taltarix.gallery;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** MyGestureListener's fling thresholds: distance over 100 px, drift up to 100 px, speed from 800 px/s. */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
	String flings = "";

	String fling(float x1, float y1, float x2, float y2, float vx) {
		flings = "";
		// A new listener for every call, so one case's actions never leak into the next.
		MyGestureListener l = new MyGestureListener();
		l.onLeftFling = new FlingAction() {
			public void execute() {
				flings += "left";
			}
		};
		l.onRightFling = new FlingAction() {
			public void execute() {
				flings += "right";
			}
		};
		// Actions 0 and 1 are ACTION_DOWN and ACTION_UP; only the horizontal velocity varies
		// between the cases.
		boolean handled = l.onFling(MotionEvent.obtain(0, 0, 0, x1, y1, 0), MotionEvent.obtain(0, 9, 1, x2, y2, 0), vx, 0);
		return handled + flings;
	}

	@Test
	public void flingThresholds() {
		// The distance is 101 px, the drift exactly 100 px and the speed exactly 800 px/s, so
		// every limit is just met.
		assertEquals("trueleft", fling(300, 100, 199, 200, -800));
		assertEquals("trueright", fling(199, 100, 300, 0, 800));
		// The distance is exactly 100 px, so even 5000 px/s is not enough.
		assertEquals("false", fling(300, 100, 200, 100, -5000));
		// A drift of 101 px fails even at full distance and speed.
		assertEquals("false", fling(300, 100, 100, 201, -5000));
		// A speed of 799 px/s is just too slow.
		assertEquals("false", fling(300, 100, 100, 100, -799));
	}
}
