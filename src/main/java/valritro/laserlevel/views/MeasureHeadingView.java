/*
 * Draws a compass dial with three parts: a ring of eight heading labels turned by azimuth and
 * device angle, an inner disc with a wedge sweeping from the top by the azimuth, and the azimuth
 * in degrees with its nearest heading label in the middle. setAzimuth smooths incoming azimuths
 * given in radians, and setAngle rotates the whole dial. Each setter raises a dirty flag that
 * isDirty reports and each draw clears. Paints are built on the first draw, when the size is
 * known, and onMeasure keeps the view square.
 */
package valritro.laserlevel.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import valritro.laserlevel.util.AngleHelper;

public class MeasureHeadingView extends TextView {

	private static final int COLOR_RED_TRANSPARENT = 0x66FF0000;
	private static final int COLOR_RED = 0xFFFF0000;
	private static final int COLOR_WHITE = 0xFFFFFFFF;
	private static final int COLOR_BLACK = 0xFF000000;
	private static final int COLOR_GREEN = 0xFF00FF00;
	private static final int COLOR_BLACK_TRANSPARENT = 0x99000000;
	
	private float crossWidth = 0.2f, outer = 0.5f, inner = 0.4f;

	private String[] headings = new String[] { "N", "NE", "E", "SE", "S", "SW", "W", "NW" };
	private int hLength = headings.length;
	
	double step = hLength / 360.0;	// headings per degree
	
	private Paint headingPaint;
	private Paint paint;

	private boolean isDirty;
	private double az;
	
	private RectF innerRect;
	
	public double[] azContainer = new double[25];
	public int currentIndex = 0;
	
	public MeasureHeadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	private float angle, pitch;
	
	public void setAngle(float angle)
	{
		this.angle = angle;
		this.isDirty = true;
		
		invalidate();
	}
	
	public void setAzimuth(double azimuth)
	{
		double n = Math.toDegrees(azimuth);
		// Jumps over 5 degrees snap; smaller ones move 20% of the way, e.g. az 100 with input 104
		// gives 100.8, with input 110 gives 110.
		if (Math.abs(az - n) > 5) {
			az = n;
		} else {
			az = az + 0.2 * (n - az);
		}
		this.isDirty = true;
	}
	
	@Override
	public boolean isDirty() {
		return super.isDirty() || this.isDirty;
	}
	
	public void setPitch(float pitch)
	{
		this.pitch = pitch;
		this.isDirty = true;
	}
	
	Bitmap cache = null;
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		int w = getWidth();
		int h = getHeight();
		
		if (paint == null)
		{
			paint = getPaint();
			paint.setAntiAlias(true);
			paint.setTextSize(24f);
			paint.setTextAlign(Paint.Align.CENTER);
			
			headingPaint = new Paint();
			// Label size equals the ring width, 0.1 of the height; innerRect is inset by the same
			// 10% on each side.
			float textSize = (outer - inner) * getHeight();
			headingPaint.setTextSize(textSize);
			headingPaint.setTextAlign(Paint.Align.CENTER);
			headingPaint.setColor(COLOR_RED);
			headingPaint.setTypeface(Typeface.DEFAULT_BOLD);
			innerRect = new RectF((outer - inner) * w, (outer - inner) * h, (1 - (outer - inner)) * w, (1 - (outer - inner)) * h);
		}
	
		isDirty = false;
		
		// Draw the 'floor'
		paint.setColor(COLOR_BLACK_TRANSPARENT);
		// Radius outer * w is half the width, filling the square view.
		canvas.drawCircle(w / 2, h / 2, outer * w, paint);
		
		// Save current canvas
		canvas.save();
		// Rotate for the headings
		canvas.rotate((float) (-angle - az), w / 2, h / 2);
		
		for (int i = 0; i < headings.length; ++i)
		{
			// Draw and rotate
			canvas.drawText(headings[i], h / 2, 0 + headingPaint.getTextSize(), headingPaint);
			canvas.rotate(45f, w / 2, h / 2);
		}
		// Restore to original canvas
		canvas.restore();
		
		canvas.save();
		paint.setColor(COLOR_BLACK);
		canvas.drawCircle(w / 2, h / 2, inner * w, paint);
		
		// Rotate the canvas by the device angle
		canvas.rotate(-angle, w / 2, h / 2);
			
		headingPaint.setColor(COLOR_RED_TRANSPARENT);
		// Sweeps from the top (-90) by -az, counterclockwise on screen.
		canvas.drawArc(innerRect, -90f, (float) -az, true, headingPaint);
		headingPaint.setColor(COLOR_RED);
		paint.setColor(COLOR_WHITE);

		// Index of the heading closest to the azimuth
		int middle = (int) Math.round((az * step)) % hLength;

		canvas.drawText(AngleHelper.getFloatString(AngleHelper.angleAs360((float)az), 'º', 0) +
				headings[getIndex(middle)],
				w / 2,
				h / 2,
				paint);
		
		// RESTORE
		canvas.restore();
	}
	
	private int getIndex(int middle)
	{
		return (middle < 0) ? middle + hLength : middle;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Height is set to the measured width.
		setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
	}

}
