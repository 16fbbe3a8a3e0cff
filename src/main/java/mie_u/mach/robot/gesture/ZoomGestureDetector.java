/*
 * Tracks a two-pointer gesture as a scale factor and a rotation in degrees, both carried over from
 * one gesture to the next. start records the finger distance, angle and midpoint along with the
 * current scale and angle, track sets scale and angle relative to those saved values, and end
 * stops updating. Every measuring method reads pointer indices 0 and 1, so events need two
 * pointers.
 */
package mie_u.mach.robot.gesture;

import android.graphics.PointF;
import android.util.FloatMath;
import android.view.MotionEvent;

public class ZoomGestureDetector {
	private PointF start = new PointF();
	private PointF midstart = new PointF();
	private PointF mid = new PointF();
	private float firstDist = 1;
	private float firstAngle = 0;
	private float scale = 1;
	private float angle = 0;
	private float EPSAngle = 1, EPSDist = 10;
	private boolean isZooming = false;
	
	private float savedScale, savedAngle;

	public void reset() {
		resetScale();
		resetAngle();
		isZooming = false;
	}
	public void resetScale() {
		firstDist = 1;
		scale = 1;
		midstart.set(0,0);
	}
	public void resetAngle() {
		firstAngle = 0;
		angle = 0;
		midstart.set(0, 0);
	}
	public void start(MotionEvent event) {
		firstDist = calcDist(event);
		// A pinch that starts with the fingers closer than EPSDist never begins zooming, which
		// also keeps firstDist away from zero before track divides by it.
		if(firstDist>EPSDist) {
			midPoint(midstart, event);
			savedScale = scale;

			firstAngle = calcAngle(event);
			savedAngle = angle;
		
			isZooming = true;
		}
	}
	public void track(MotionEvent event) {
		midPoint(mid, event);
	
		if(isZooming) {
			float dif;
			float dist = calcDist(event);
			if(dist>EPSDist) {
				scale = savedScale;
				// For example, a saved scale of 2, a first distance of 100 and a current distance
				// of 150 give a scale of 3.
				scale *= (dist/firstDist);
			}
			dif = calcAngle(event)-firstAngle;
			// Wraps the change into -180..180 so crossing the atan2 seam does not jump; a move
			// from 170 to -170 gives -340, which wraps to 20.
			if(dif<-180) dif += 360;
			else if(dif>180) dif -= 360;
			if(Math.abs(dif)>EPSAngle) {
				angle = savedAngle+dif;
			}
		}
	}
	public void end() {
		isZooming = false;
	}
	/**
	 * calcurate the distance between two point
	 * @param event
	 */
	public float calcDist(MotionEvent event) {
		float dx = event.getX(0)-event.getX(1);
		float dy = event.getY(0)-event.getY(1);
		return  FloatMath.sqrt(dx*dx+dy*dy);
	}
	/**
	 * calcurate the angle between two point
	 * @param event
	 * @return [deg]
	 */
	public float calcAngle(MotionEvent event) {
		float dx = event.getX(0)-event.getX(1);
		float dy = event.getY(0)-event.getY(1);	  
		return (float)Math.toDegrees(Math.atan2(dy,dx));
	}
	public void  midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0)+event.getX(1);
		float y = event.getY(0)+event.getY(1);
		point.set(x/2, y/2);
	}
	public boolean isZooming() {
		return isZooming;
	}
	public void setEPSDist(float eps) {
		EPSDist = eps;
	}
	public void setEPSAngle(float eps) {
		EPSAngle = eps;
	}
	public float getScale() {
		return scale;
	}
	public float getAngle() {
		return angle;
	}
	public PointF getStartMid() {
		return midstart;
	}
	public PointF getMid() {
		return mid;
	}
}
