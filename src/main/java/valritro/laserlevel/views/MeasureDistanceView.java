/*
 * Lets the user drag two crosshair handles and estimates distance from their separation. Handle
 * positions are fractions of the view size in focusPoints, and onTouchEvent maps up to two pointer
 * IDs onto the handles through focusIds, with primaryIndex naming the handle grabbed first.
 * measure turns the vertical and horizontal gaps between handles into view angles, using the
 * camera angles from setCameraViewAngle and the height from setObjectHeight. measure uses the size
 * cached by onDraw, so it needs a prior draw.
 */
package valritro.laserlevel.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import valritro.laserlevel.R;

public class MeasureDistanceView extends View {

	private static final int COLOR_RED_MORE_TRANSPARENT = 0x44FF0000;
	private static final int COLOR_RED_TRANSPARENT = 0x66FF0000;
	private static final int COLOR_RED = 0xFFFF0000;
	private static final int COLOR_WHITE = 0xFFFFFFFF;
	private static final int COLOR_BLACK = 0xFF000000;
	private static final int COLOR_GREEN = 0xFF00FF00;
	private static final int COLOR_BLACK_TRANSPARENT = 0x66000000;
	
	/**
	 * Static, so the value setUp reads from resources is shared by every instance.
	 */
	private static float HANDLE_SIZE = 40f;
	
	private Paint paint;
	private int height, width;
	
	double angle = 0;
	private double calibrationAngle;
	
	float xFocus = 0.5f;
	float yFocus = 0.8f;
	
	private float textHeight = 42;
	
	private double avgAngle;
	
	public MeasureDistanceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setUp();
	}
	
	public MeasureDistanceView(Context context) {
		super(context);
		setUp();
	}
	
	public MeasureDistanceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setUp();
	}
	
	private double mDistance;
	public boolean first = true;

	private float objectHeight;
	private float mVerticalAngle;
	private float mHorizontalAngle;
	public boolean isCalibrating = false;

	public void setObjectHeight(float f) {
		this.objectHeight = f;
	}
	
	public void setCameraViewAngle(float vert, float hor) {
		mVerticalAngle = vert;
		mHorizontalAngle = hor;
	}

	private boolean drawRed = true, drawGreen = true;
	/**
	 * Stored as fractions of width and height, 0 to 1.
	 */
	private PointF[] focusPoints = new PointF[2];

	float lastY = 0f;
	
	private int primaryIndex=0, secondaryIndex=1;
	
	/**
	 * Pointer ID holding each handle, or -1 when free, indexed like focusPoints.
	 */
	private int[] focusIds = new int[] {-1, -1};
	
	private PointF[] focusPointsOffset = new PointF[2];

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		int action = MotionEventCompat.getActionMasked(event);
		int index = MotionEventCompat.getActionIndex(event);
		int id = MotionEventCompat.getPointerId(event, index);
		PointF p;
		float xPos=0, yPos=0;
		switch (action) {
			case MotionEvent.ACTION_DOWN:
				// first finger clicks
				p = new PointF(event.getX(index) / this.getWidth(), event.getY(index) / this.getHeight());
				// The nearest handle becomes primary and the other secondary.
				primaryIndex = getClosestIndex(p);
				secondaryIndex = primaryIndex == 0 ? 1 : 0;
				focusIds[primaryIndex] = id;
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				// A third or later finger is not assigned to a handle.
				if (event.getPointerCount() < 3) {
					index = event.getActionIndex();
					id = MotionEventCompat.getPointerId(event, index);
					// The new finger takes the primary slot if it is free, otherwise the
					// secondary, replacing any ID there.
					if (focusIds[primaryIndex] == -1) {
						focusIds[primaryIndex]=id;
					} else {
						focusIds[secondaryIndex]=id;
					}
				}
				break;
			case MotionEvent.ACTION_MOVE:
				for (int i=0; i<event.getPointerCount(); ++i) {
					// Only the first three pointers are examined.
					if (i >= 3) continue;
					id = event.getPointerId(i);
					xPos = event.getX(i);
					yPos = event.getY(i);
					// Only a pointer that holds a handle moves it.
					if (id == focusIds[primaryIndex]) {
						focusPoints[primaryIndex].x = xPos / this.getWidth();
						focusPoints[primaryIndex].y = yPos / this.getHeight();
					} else if (id == focusIds[secondaryIndex]) {
						focusPoints[secondaryIndex].x = xPos / this.getWidth();
						focusPoints[secondaryIndex].y = yPos / this.getHeight();
					}
				}
				break;
			case MotionEvent.ACTION_POINTER_UP:
				if (id == focusIds[secondaryIndex]) {
					focusIds[secondaryIndex] = -1;
				} else if (id == focusIds[primaryIndex]) {
					focusIds[primaryIndex] = -1;
				}
				break;
			case MotionEvent.ACTION_UP:
				// When the last finger lifts and it is not the primary, the secondary slot is
				// cleared.
				if (id == focusIds[primaryIndex]) {
					focusIds[primaryIndex] = -1;
				} else {
					focusIds[secondaryIndex] = -1;
				}
				break;
		}
		this.invalidate();

		return true;
	}

	private int getClosestIndex(PointF p) {
        float distanceP1 = distanceBetweenPoints(p, focusPoints[0]);
        float distanceP2 = distanceBetweenPoints(p, focusPoints[1]);
        // Ties return 0.
        return (distanceP1 > distanceP2) ? 1 : 0;
    }


	public float[] measure(float[] angles) {
		// Returns {vertical estimate, horizontal estimate, 0}. Since x = cmY / tan(angle),
		// objectHeight / (cmY / x) reduces to objectHeight / tan(angle), so dpi cancels out.
		// Example: height 1000, gap 200 px, mVerticalAngle 60 gives 200/800 * 30 = 7.5 degrees,
		// tan 0.1317, and objectHeight 170 gives about 1291, then 12.9 after /100. Handles at
		// equal height give 0/0, hence NaN.
		float[] ret = new float[3];
		DisplayMetrics dm = new DisplayMetrics();
		((Activity)this.getContext()).getWindowManager().getDefaultDisplay().getMetrics(dm);
        float screenDPIx = dm.xdpi;
        float screenDPIy = dm.ydpi;
        PointF p1 = focusPoints[0];
        PointF p2 = focusPoints[1];
        float dy = Math.abs(p1.y - p2.y) * height;
        float dx = Math.abs(p1.x - p2.x) * width;
        float inchY = dy / screenDPIy;
        
        float cmY = inchY * 2.54f;
        // The angle is the gap's share of height * yFocus times half the vertical view angle.
        float angle = (dy / (height * yFocus)) * mVerticalAngle / 2f;
        float x = (float) (cmY / Math.tan(Math.toRadians(angle)));
        
        mDistance = objectHeight / (cmY / x) / 100f;
        ret[0] = (float) mDistance;
                
        float inchX = dx / screenDPIx;
        float cmX = inchX * 2.54f;
        // The horizontal pass takes xFocus and mHorizontalAngle in the same form.
        angle = (dx / (width * xFocus)) * mHorizontalAngle / 2f;
        float y = (float) (cmX / Math.tan(Math.toRadians(angle)));
        
        // Reduces to objectHeight / tan(angle) / 100, as in the vertical pass.
        mDistance = objectHeight / (cmX / y) / 100f;
        ret[1] = (float) mDistance;
        
		return ret;
	}
	
	public float distanceBetweenPoints(PointF p1, PointF p2) {
		float dx = p1.x - p2.x;
		float dy = p1.y - p2.y;
		return (float) Math.hypot(dx, dy);
	}

	public void setUp() {
		// Overwrites the shared static size with this dimension in pixels.
		HANDLE_SIZE = getContext().getResources().getDimension(R.dimen.measure_distance_handle_size);
		paint = new Paint();
		paint.setColor(COLOR_RED);
		paint.setTextSize(textHeight);
		paint.setStrokeWidth(2f);
		paint.setAntiAlias(true);
		paint.setTypeface(Typeface.MONOSPACE);
		
		for (int i=0; i<focusPoints.length; ++i) {
			// Both handles start at the view centre, so getClosestIndex returns 0 until
			// one is moved.
			focusPoints[i] = new PointF(0.5f, 0.5f);
		}
	}
	
	public void setEasing(int size) {
		// Only resets first; size is ignored.
		this.first = true;
	}
	
	public double getAngle() {
		return angle;
	}

	public void setAngle(double angle)
	{
		this.angle = angle;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
        if (height == 0) {
			this.height = canvas.getHeight();
		}
		if (width == 0) {
			this.width = canvas.getWidth();
		}

        float x1, y1;

        // Each handle gets a full-width and full-height green line and a translucent red circle of
        // HANDLE_SIZE radius.
        for (PointF point : this.focusPoints) {

            x1 = point.x * width;
            y1 = point.y * height;
            paint.setColor(COLOR_GREEN);

            canvas.drawLine(x1, 0, x1, height, paint); // vertical
            canvas.drawLine(0, y1, width, y1, paint); // horizontal

            // Draw the handle
            paint.setColor(COLOR_RED_MORE_TRANSPARENT);

            canvas.drawCircle(x1, y1, HANDLE_SIZE, paint);
        }
	}
	
	private String getFloatString(double f, char suffix)
	{		
		// Absolute value with two decimals, e.g. -1.234 gives "1.23" plus suffix.
		return String.format("%.2f", Math.abs(f)) + suffix;
	}
	
	public double getAvgAngle() { return avgAngle; }
	
	public float GetRotationAngle()
	{
		return (float) (-angle + calibrationAngle);
	}
		
	public void reset() {
		// Only clears the calibration offset; handle positions stay.
		this.calibrationAngle = 0;
	}
	
	public void toggleRed() {
		drawRed = !drawRed;
	}
	
	public void toggleGreen() {
		drawGreen = !drawGreen;
	}
	
}
