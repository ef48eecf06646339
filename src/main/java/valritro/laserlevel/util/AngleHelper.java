/*
 * Static helpers that turn a sensor vector into a signed tilt angle in degrees, with vector maths,
 * angle-range conversions and number formatting. getAngleFromData picks two components by screen
 * rotation and measures their angle from a fixed horizontal reference with angleBetweenVectors,
 * which builds on dotProduct. It then signs the angle by the vertical component and passes it
 * through a small dead band. The last reported angle is static state shared by every caller.
 */
package valritro.laserlevel.util;

import android.app.Activity;
import android.view.Surface;

public class AngleHelper {

	private static final float THRESHOLD = 0.1f;
	/**
	 * The reference (10, 0) points along the positive x axis; only its direction affects the
	 * angle.
	 */
	private static float lastX = 10f, lastY = 0f;
	/**
	 * Last angle returned by getAngleFromData, used for the dead band.
	 */
	private static float curr = 0f;
	private static float easing = 1.5f / 3f;
	
	public static float getAngleFromData(float[] data, Activity activity) {
		int rotation =
				activity.getWindowManager().getDefaultDisplay().getRotation();
		int xI=0, yI=0;
		int sgnX = 1, sgnY = 1;
		switch (rotation) {
		case Surface.ROTATION_0:
			xI = 1;
			yI = 0;
			sgnY = -1;
			break;
		case Surface.ROTATION_90:
			xI = 0;
			yI = 1;
			break;
		default:
			break;
		}
		float x = sgnX * data[xI];
		float y = sgnY * data[yI];
		
		// Now calculate the angle between the vectors
		float angle = AngleHelper.angleBetweenVectors(
				new float[] { x, y }, new float[] { lastX, lastY });
		angle = (float) Math.toDegrees(angle);
		
		// acos yields 0 to 180; the sign of y extends this to -180..180, e.g. (x, y) = (0, -5)
		// gives -90.
		angle *= Math.signum(y);
		angle = AngleHelper.getClosestAngle(curr, angle);
		// A change of 0.1 degrees or less returns the previous value, e.g. 45.05 after 45.0 stays
		// 45.0.
		if (Math.abs(angle - curr) > THRESHOLD) {
			curr = angle;
		} else {
			angle = curr;
		}
		return angle;
	}
	
	public static float dotProduct(float[] x1, float[] x2)
	{
		float ret = 0f;
		for (int i=0; i<x1.length; ++i) {
			ret += x1[i] * x2[i];
		}
		return ret;
	}
	
	// between two 2-dimensional vectors
	public static float angleBetweenVectors(float[] v1, float[] v2)
	{
		// cos(theta) = a . b / mag(a) * mag(b)
		float dot = AngleHelper.dotProduct(v1, v2);
		// A zero-length vector makes the division NaN, so the result is NaN.
		return (float) Math.acos(dot / (Math.hypot(v1[0], v1[1]) * Math.hypot(v2[0], v2[1])));
	}
	
	public static float angleAs360(float f)
	{
		return (f < 0) ? f + 360 : f;
	}
	
	public static float angleAs180(float f)
	{
		return (f > 180) ? f - 360 : f;
	}
	
	public static float normalize(float f)
	{
		// Only brings the value into -360..360, e.g. 725 becomes 5.
		if (f < 0) while (f < -360) f += 360;
		else while (f > 360) f -= 360;
		return f;
	}
	
	// Currently passes the next angle through unchanged
	public static float getClosestAngle(float curr, float next) {
		return next;
	}
	
	public static boolean needCheck(float a1, float a2)
	{
		normalize(a1);
		normalize(a2);
		int q1 = getQuad(a1), q2 = getQuad(a2);
		return (q1 == 2 && q2 == 3) ||
				(q1 == 3 && q2 == 2);
	}
	
	private static int getQuad(float a1)
	{
		a1 %= 360;
		// % keeps the sign, so negatives are matched to their positive equivalents, e.g. -100
		// lands in quadrant 3 like 260.
		if ((a1 >= 0 && a1 < 90) || (a1 < -270 && a1 >= -360)) return 1;
		if ((a1 >= 90 && a1 < 180) || (a1 < -180 && a1 >= -270)) return 2;
		if ((a1 >= 180 && a1 < 270) || (a1 < -90 && a1 >= -180)) return 3;
		return 4;
	}
	
	public static String getFloatString(double f, char suffix, int decimals)
	{
		f = Math.abs(f);
		// The sign is dropped first, e.g. (-12.345, 'º', 1) gives "12.3º".
		return String.format("%." + decimals + "f", f) + suffix;
	}
	
}
