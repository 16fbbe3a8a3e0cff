/*
 * Feeds synthetic move events from GameDriver.event straight to the drag and zoom detectors,
 * checking that offset and scale carry over from one gesture to the next, that small moves are
 * ignored, and that turns across the ±180° seam fold into small angles.
 */
package mie_u.mach.robot.gesture;

import static mie_u.mach.robot.refraction.GameDriver.event;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GestureTest {

	private static MotionEvent at(float x, float y) {
		return event(0, MotionEvent.ACTION_MOVE, x, y);
	}

	/** Two pointers, the first at the given angle and distance from the second at (200, 200). */
	private static MotionEvent pair(double degrees, double distance) {
		double th = Math.toRadians(degrees);
		return event(0, MotionEvent.ACTION_MOVE, (float) (200 + distance * Math.cos(th)),
				(float) (200 + distance * Math.sin(th)), 200, 200);
	}

	@Test
	public void dragOffsetAccumulatesAndIgnoresSmallMoves() {
		DragGestureDetector drag = new DragGestureDetector();
		// The first drag moves by (30,40), which becomes the offset.
		drag.start(at(10, 10));
		assertTrue(drag.isDraging());
		drag.track(at(40, 50));
		drag.end();
		assertFalse(drag.isDraging());
		assertEquals(30, drag.getOfsX(), 1e-6);
		assertEquals(40, drag.getOfsY(), 1e-6);

		drag.start(at(100, 100));
		// A (6,8) move, distance 10, leaves the offset at 30; the later (20,-10) move adds to the
		// first drag's offset, giving (50,30).
		drag.track(at(106, 108));
		assertEquals(30, drag.getOfsX(), 1e-6);
		drag.track(at(120, 90));
		drag.end();
		// Tracking after end changes nothing.
		drag.track(at(300, 300));
		assertEquals(50, drag.getOfsX(), 1e-6);
		assertEquals(30, drag.getOfsY(), 1e-6);
	}

	@Test
	public void zoomCompoundsScaleAndFoldsTheAngleAcrossTheSeam() {
		ZoomGestureDetector zoom = new ZoomGestureDetector();
		zoom.start(pair(170, 100));
		assertTrue(zoom.isZooming());
		// 170° to -170° is a raw change of -340°, folded to +20°; the distance growing from 100 to
		// 200 gives scale 2.
		zoom.track(pair(-170, 200));
		assertEquals(2, zoom.getScale(), 1e-5);
		assertEquals(20, zoom.getAngle(), 1e-3);
		zoom.end();

		zoom.start(pair(-170, 100));
		// A second gesture compounds: 150/100 = 1.5 times the earlier 2 gives 3, and the
		// half-degree turn leaves the angle at 20.
		zoom.track(pair(-169.5, 150));
		assertEquals(3, zoom.getScale(), 1e-5);
		assertEquals(20, zoom.getAngle(), 1e-3);
		// Swinging back round to 170° folds across the seam the other way and brings the total
		// back to 0.
		zoom.track(pair(170, 150));
		assertEquals(0, zoom.getAngle(), 1e-3);

		zoom.reset();
		// After reset, pointers only 5 apart do not start a zoom.
		zoom.start(pair(0, 5));
		assertFalse(zoom.isZooming());
	}
}
