/*
 * Draws a green crosshair across the whole view at the focus point, then a red cross that is
 * shifted by touch and rotated by the gap between the latest angle and a calibration zero, plus a
 * three-line text readout. Callers feed angles through setAngle, which also keeps a ring buffer of
 * recent values. calibrate() stores that buffer's mean as the zero, and onDraw rotates by
 * GetRotationAngle, which combines the zero with the current angle. Touches either move the red
 * cross or, with measureAngle set, compute measuredAngle instead. While isCalibrating is true,
 * touches are ignored and the red cross is hidden.
 */
package valritro.laserlevel.views;

import java.util.Arrays;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import valritro.laserlevel.util.AngleHelper;

public class RotationalCrossView extends View
{
	private Paint paint;
	double angle = 0;
	private boolean isDirty;
	float xFocus = 0.5f;
	float yFocus = 0.5f;
	private double avgAngle;
	private double calibrationAngle;
	private float[] data;
	private float dx;
	private float dy;
	private float mx;
	private float my;
	private float ax;
	private float ay;
	public boolean measureAngle;
	private float measuredAngle;
	private float textWidth;
	private double lastAngle;
	private int currentIndex = 0;
	private int maxIndex = 50;
	/**
	 * Ring buffer of the last maxIndex angles; currentIndex is the next slot to overwrite.
	 */
	private double[] currContainer = new double[maxIndex];
	private int width, height;
	/**
	 * While true, the next setAngle fills every slot with that angle, so the average starts there
	 * instead of being pulled toward zero by unfilled slots.
	 */
	public boolean first = true;
	private double az;

	public boolean isCalibrating = false;
	private static final int COLOR_GREEN = 0xFF00FF00;
	private static final int COLOR_RED = 0xFFFF0000;
	private boolean drawRed = true;
	private boolean drawGreen = true;

	public RotationalCrossView(Context context)
	{
		super(context);
		setUp();
	}

	public RotationalCrossView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setUp();
	}

	public RotationalCrossView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		setUp();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean eventConsumed = false;
		if(!isCalibrating)
		{
			if (!measureAngle)
			{
				// Offset of the touch from the view centre; onDraw translates the red cross by it.
				// width and height are only set in onDraw, so a touch before the first draw
				// measures from the top-left corner.
				dx = event.getX() - width / 2;
				dy = event.getY() - height / 2;
			}
			else
			{
				mx = event.getX() - width / 2;
				my = event.getY() - height / 2;
				float[] base = { 1, 0 };
				float[] measure = { mx, my };
				// The sign comes from the side of the centre row the touch is on: above gives a
				// negative angle, below a positive one, and exactly on the row gives 0.
				measuredAngle = (float) (-Math.signum(height / 2 - event.getY())
						* Math.toDegrees(AngleHelper.angleBetweenVectors(
								base, measure)));
			}
			invalidate();
			eventConsumed = true;
		}
		return eventConsumed;

	}

	public void setUp()
	{
		paint = new Paint();
		paint.setColor(COLOR_RED);
		paint.setStrokeWidth(2);
		paint.setAntiAlias(true);
		paint.setTypeface(Typeface.MONOSPACE);
		textWidth = paint.measureText("     ");
	}

	/**
	 * size must be at least 1, because setAngle takes an index modulo it and getAvg divides by it.
	 * A larger size reacts more slowly: with 50 slots, one jump from 0 to 10 moves the average by
	 * 0.2.
	 */
	public void setEasing(int size)
	{
		maxIndex = size;
		currContainer = new double[maxIndex];
		currentIndex = 0;
		first = true;
	}

	public double getAngle()
	{
		return angle;
	}

	public void setAngle(double angle)
	{
		this.angle = angle;
		if (first)
		{
			Arrays.fill(currContainer, angle);
			first = false;
		}
		// Write first, then advance; with maxIndex 4 the index runs 0, 1, 2, 3, 0.
		currContainer[currentIndex] = angle;
		currentIndex = (currentIndex + 1) % maxIndex;
		avgAngle = getAvg(currContainer);
	}
	
	public boolean isCalibrating() {
		return isCalibrating;
	}
	
	public void calibrate()
	{
		// The average of the recent angles that setAngle keeps becomes the zero of the red cross.
		calibrationAngle = avgAngle;
	}

	public void setIsCalibrating(boolean newValue)
	{
		this.isCalibrating = newValue;
	}

	public void setAzimuth(float az)
	{
		this.az = Math.toDegrees(az);
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		isDirty = false;
		super.onDraw(canvas);
		// Captured once from the first canvas; later size changes keep the first values.
		if (height == 0)
		{
			height = canvas.getHeight();
		}
		if (width == 0)
		{
			width = canvas.getWidth();
		}
		float x = width * xFocus;
		float y = height * yFocus;
		
		if (drawGreen)
		{
			paint.setColor(COLOR_GREEN);
			canvas.drawLine(x, 0, x, height, paint);
			canvas.drawLine(0, y, width, y, paint);
		}
		paint.setColor(COLOR_RED);
		

		if (!isCalibrating && drawRed && !measureAngle)
		{
			canvas.save();
			// Translate first, then rotate about the focus point in the translated space, so the
			// cross turns around its own shifted centre.
			canvas.translate(dx, dy);
			canvas.rotate(GetRotationAngle(), x, y);
			// The lines reach twice the view size in each direction so a rotated or shifted cross
			// still meets the edges.
			canvas.drawLine(width / 2, -height * 2, width / 2, height * 2, paint);
			canvas.drawLine(-width * 2, height / 2, width * 2, height / 2, paint);
			canvas.restore();
		}
		if (data != null)
		{
			paint.setColor(COLOR_RED);
			
			// The X row shows the azimuth in degrees from setAzimuth; the Y and Z rows need data
			// to hold at least three values.
			canvas.drawText("X: " + getFloatString(az, ' '), 200, 150, paint);
			canvas.drawText("Y: " + getFloatString(data[1], ' '), 200, 200, paint);
			canvas.drawText("Z: " + getFloatString(data[2], ' '), 200, 250, paint);
		}
	}

	private String getFloatString(double f, char suffix)
	{
		return String.format("%.2f", f) + suffix;
	}

	public void setData(float[] data)
	{
		this.data = data;
	}

	public double getAvgAngle()
	{
		return avgAngle;
	}
	
	public float GetRotationAngle()
	{
		 // Example: angle 10 with calibration 4 gives -6, so the cross turns against the device
		 // angle and is level when the angle equals the calibration value.
		 return (float) (-angle + calibrationAngle); 
	}

	/**
	 * Sums every slot, so the result is the plain mean of the whole buffer.
	 */
	private double getAvg(double[] arr)
	{
		float sum = 0;
		for (double f : arr)
		{
			sum += f;
		}
		return sum / arr.length;
	}

	@Override
	public boolean isDirty()
	{
		return super.isDirty() || isDirty;
	}

	/**
	 * Clears the calibration zero and the touch offset; the averaging buffer is kept.
	 */
	public void reset()
	{
		calibrationAngle = 0;
		this.dx = 0;
		this.dy = 0;
	}

	public void toggleRed()
	{
		drawRed = !drawRed;
	}

	public void toggleGreen()
	{
		drawGreen = !drawGreen;
	}
}
