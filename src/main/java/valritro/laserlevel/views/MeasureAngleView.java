/*
 * Draws a crosshair and an angle marker set by touch, and mirrors the measured angle to a
 * SweepableTextView. onTouchEvent turns the touch point into a signed angle from the horizontal
 * through the view centre, stores it in measuredAngle and requests a redraw. onDraw then draws a
 * line and a pie wedge at that angle, and setAngle sets the same state from code. Width and height
 * are cached on the first draw; before it they are 0, so touch offsets are taken from the top-left
 * corner.
 */
package valritro.laserlevel.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import valritro.laserlevel.util.AngleHelper;

public class MeasureAngleView extends View {

	private static final int COLOR_RED = 0xFFFF0000;
	private static final int COLOR_WHITE = 0xFFFFFFFF;
	private static final int COLOR_BLACK = 0xFF000000;
	private static final int COLOR_GREEN = 0xFF00FF00;
	private static final int COLOR_BLACK_TRANSPARENT = 0x66000000;
	
	private Paint paint;
	private int height, width;
	
	double angle = 0;
	private double lastAngle;
	private double calibrationAngle;
	
	private float ax, ay;
	private float dx, dy;
	private float mx, my;
	private float measuredAngle;

	float xFocus = 0.5f;
	float yFocus = 0.5f;
	
	private float[] data;
	
	private SweepableTextView mTV;
	
	private float textHeight = 42;
	private float textWidth;
	
	/**
	 * currContainer holds maxIndex samples; setEasing resizes it and restarts the index.
	 */
	private int currentIndex=0, maxIndex=50;
	private double[] currContainer = new double[maxIndex];
	
	private double avgAngle;
	
	public MeasureAngleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setUp();
	}
	
	public MeasureAngleView(Context context) {
		super(context);
		setUp();
	}
	
	public MeasureAngleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setUp();
	}
	
	public boolean first = true;
	public boolean isCalibrating = false;
	
	public void setSweepableTextView(SweepableTextView tv) {
		this.mTV = tv;
	}
	
	public boolean measureAngle;
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mx = event.getX() - width / 2;
		my = event.getY() - height / 2;
		float[] x1 = new float[] {1, 0}; // Represents the horizontal line
		float[] x2 = new float[] {mx, my};
		
		// Canvas y grows downwards, so a touch below the centre gives a positive angle, matching
		// the clockwise arc in onDraw; e.g. a touch 100 px right and 100 px below the centre gives
		// 45.
		measuredAngle = (float) (-Math.signum(height / 2 - event.getY()) * Math.toDegrees(AngleHelper.angleBetweenVectors(x1, x2)));
		
		if (mTV != null) {
			mTV.setSweep(measuredAngle);
			mTV.setAngle(measuredAngle);
			mTV.setCustomText(AngleHelper.getFloatString(measuredAngle, 'º', 1));
			mTV.invalidate();
		}
		invalidate();
		return true;
	}
	
	public void setUp() {
		paint = new Paint();
		paint.setColor(COLOR_RED);
		paint.setTextSize(textHeight);
		paint.setStrokeWidth(2f);
		paint.setAntiAlias(true);
		paint.setTypeface(Typeface.MONOSPACE);
		
		textWidth = paint.measureText("     ");
	}
	
	public void setEasing(int size) {
		this.maxIndex = size;
		currContainer = new double[maxIndex];
		currentIndex = 0;
		first = true;
	}
	
	public double getAngle() {
		return angle;
	}
	
	/**
	 * Unlike onTouchEvent this does not check mTV, so setSweepableTextView must be called first.
	 */
	public void setAngle(double angle)
	{
		this.angle = angle;
		this.measuredAngle = (float) angle;
		mTV.setSweep(measuredAngle);
		mTV.setAngle(measuredAngle);
		mTV.setCustomText(AngleHelper.getFloatString(measuredAngle, 'º', 1));

		invalidate();
	}
	
	public boolean isCalibrating() { return this.isCalibrating; }
	
	/**
	 * Copies avgAngle into calibrationAngle, which GetRotationAngle then adds to the negated
	 * angle.
	 */
	public void calibrate()
	{
		calibrationAngle = avgAngle;
	}
	
	public void setIsCalibrating(boolean newValue)
	{
		this.isCalibrating = newValue;
	}
	
	private boolean drawRed = true, drawGreen = true;
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Size is read from the first canvas and kept afterwards.
		if (height == 0) {
			this.height = canvas.getHeight();
		}
		if (width == 0) {
			this.width = canvas.getWidth();
		}
		
		float x = width * xFocus;
		float y = height * yFocus;
		
		paint.setColor(COLOR_GREEN);
		// The crosshair sits at the xFocus and yFocus fractions of the view, both 0.5, the centre.
		if (drawGreen) {
			canvas.drawLine(x, 0, x, height, paint);
			canvas.drawLine(0, y, width, y, paint);
		}
		// A 1000 px line from the centre at measuredAngle, drawn in green whether or not the
		// crosshair is shown.
		canvas.drawLine(width / 2, height / 2, (float) (width / 2 + Math.cos(Math.toRadians(measuredAngle)) * 1000), (float) (height / 2 + Math.sin(Math.toRadians(measuredAngle)) * 1000), paint);
		// The wedge fills an 80 px square around the centre, sweeping clockwise from the positive
		// x axis by measuredAngle degrees.
		RectF r = new RectF(width / 2 - 40, height / 2 - 40, width / 2 + 40, height / 2 + 40);
		canvas.drawArc(r, 0f, measuredAngle, true, paint);
	}
	
	private String getFloatString(double f, char suffix)
	{
		// Truncates to one decimal digit, drops the sign and pads with a space when
		// |calibrationAngle + angle| < 10; e.g. 3.76 with 'º' gives " 3.7º".
		String[] splitted = Double.toString(f).split("\\.");
		String ret = Math.abs(calibrationAngle + this.angle) < 10 ? " " : "";
		ret += splitted[0].startsWith("-") ? splitted[0].substring(1) : splitted[0];
		if (splitted.length > 1 && splitted[1].length() > 0)
			ret += "." + splitted[1].substring(0, 1) + suffix;
		else ret += " " + suffix + " ";
		return ret;
	}
	
	public void setData(float[] data)
	{
		this.data = data;
	}
	
	public double getAvgAngle() { return avgAngle; }
	
	public float GetRotationAngle()
	{
		return (float) (-angle + calibrationAngle);
	}
	
	private double getAvg(double[] arr)
	{
		float sum = 0;
		for (double f : arr)
		{
			sum += f;
		}
		return sum / arr.length;
	}
	
	public void reset() {
		// Clears calibration and touch state, so the marker returns to 0 degrees.
		this.calibrationAngle = 0;
		this.dx = 0;
		this.dy = 0;
		mx = 0;
		my = 0;
		measuredAngle = 0;
		invalidate();
	}
	
	public void toggleRed() {
		drawRed = !drawRed;
	}
	
	public void toggleGreen() {
		drawGreen = !drawGreen;
	}

	public float getMeasuredAngle() {
		return measuredAngle;
	}
	
}
