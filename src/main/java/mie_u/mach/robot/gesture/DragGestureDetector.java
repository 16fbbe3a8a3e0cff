/*
 * Turns a one-pointer drag into an accumulated offset. start records the touch point and the
 * offset so far, track sets the offset to the saved value plus the displacement, and end stops
 * tracking but keeps the offset until reset.
 */
package mie_u.mach.robot.gesture;

import android.util.FloatMath;
import android.view.MotionEvent;

public class DragGestureDetector {
	private float startX, startY;
	private float savedX, savedY;
	private float ofsX, ofsY;
	private float EPSDist = 10;
	private boolean isDraging = false;
	
	public void reset() {
		ofsY = ofsX = 0;
		isDraging = false;
	}
	public void start(MotionEvent event) {
		startX = event.getX();
		startY = event.getY();
		savedX = ofsX;
		savedY = ofsY;
		isDraging = true;
	}
	public void track(MotionEvent event) {
		if(isDraging) {
			float dx = event.getX() - startX;
			float dy = event.getY() - startY;
			float dist = FloatMath.sqrt(dx*dx+dy*dy);
			// Until the pointer has moved more than EPSDist from where the drag began, the offset
			// stays put, so small jitter does not shift anything.
			if(dist>EPSDist) {
				ofsX = savedX+dx;
				ofsY = savedY+dy;
			}
		}
	}
	public void end() {
		isDraging = false;
	}
	public boolean isDraging() {
		return isDraging;
	}
	public void setEPSDist(float eps) {
		EPSDist = eps;
	}
	public float getOfsX() {
		return ofsX;
	}
	public float getOfsY() {
		return ofsY;
	}

}
