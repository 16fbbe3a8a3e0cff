/*
 * Stand-in for android.util.FloatMath, which Android removed at API 23 and SDK 35 lacks.
 * Only sqrt, the one member the gesture detectors call, computed in float.
 */
package android.util;

public final class FloatMath {
	private FloatMath() {
	}

	public static float sqrt(float value) {
		return (float) Math.sqrt(value);
	}
}
