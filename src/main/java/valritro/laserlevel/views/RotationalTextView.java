/*
 * Square TextView that draws a translucent outer disc and an opaque inner disc, then draws an
 * angle label counter-rotated around the centre. setAngle and setSweepAngle store their values and
 * mark the view dirty. setCustomText replaces the label without marking it. Paint and text metrics
 * are set up lazily on the first onDraw.
 */
package valritro.laserlevel.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

import valritro.laserlevel.util.AngleHelper;

public class RotationalTextView extends TextView
{
	private static final int COLOR_BLACK_TRANSPARENT = 0x66000000;
	private static final int COLOR_BLACK = 0xFF000000;
	private static final int COLOR_WHITE = 0xFFFFFFFF;
	private RectF innerRect;
	private static final int COLOR_RED = 0xFFFF0000;
	private static final int COLOR_GREEN = 0xFF00FF00;
	private float inner = 0.4f;
	private float outer = 0.5f;
	private float textWidth;
	private int textHeight;
	private String text;
	private boolean isDirty;
	private TextPaint paint;
	float angle;
	private float sweepAngle;

	public RotationalTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		if (paint != null)
		{
			textWidth = paint.measureText(getText().toString());
			Rect bounds = new Rect();
			paint.getTextBounds(getText().toString(), 0, getText().length(), bounds);
			textHeight = bounds.bottom - bounds.top;
		}
	}

	public void setAngle(float angle, boolean updateText)
	{
		this.angle = angle;
		if (updateText)
		{
			// Formats the angle through AngleHelper with the º character as suffix.
			text = AngleHelper.getFloatString(angle, '\u00BA', 1);
		}
		isDirty = true;
	}

	public void setSweepAngle(float sweep, boolean updateText)
	{
		sweepAngle = sweep;
		if (updateText)
		{
			text = AngleHelper.getFloatString(angle, '\u00BA', 1);
		}
		isDirty = true;
	}

	@Override
	public boolean isDirty()
	{
		return super.isDirty() || isDirty;
	}

	public void setCustomText(String text)
	{
		this.text = text;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		isDirty = false;
		int h = getHeight();
		int w = getWidth();
		// Uses the TextView's own paint with centred alignment, so the x passed to drawText is the
		// label's centre. textHeight, from the bounds of the XML text, drops the baseline by half
		// so the label sits vertically centred.
		if( paint == null )
		{
			paint = getPaint();
			paint.setTextAlign(Paint.Align.CENTER);
			textWidth = paint.measureText(getText().toString());
			Rect bounds = new Rect();
			paint.getTextBounds(getText().toString(), 0, getText().length(), bounds);
			textHeight = bounds.bottom - bounds.top;

			innerRect = new RectF(((outer - inner) * w), ((outer - inner) * h),
					w * (1 - (outer - inner)), h * (1 - (outer - inner)));
		}
		canvas.save();
		paint.setColor(COLOR_BLACK_TRANSPARENT);
		// Radius 0.5 of the width makes the outer disc touch the view edges; the inner disc uses
		// 0.4.
		canvas.drawCircle(getWidth() / 2, getHeight() / 2, outer * getWidth(), paint);
		
		paint.setColor(COLOR_BLACK);
		canvas.drawCircle(getWidth() / 2, getHeight() / 2, inner * getWidth(), paint);



		paint.setColor(getTextColors().getDefaultColor());
		// Rotating by -angle about the centre turns the label against the angle; restore below
		// undoes it for later drawing.
		canvas.rotate(-angle, getWidth() / 2, getHeight() / 2);
		// In the layout editor, or before any text is set, a fixed sample label is shown.
		if (!isInEditMode() && text != null)
		{
			canvas.drawText(text, getWidth() / 2, getHeight() / 2 + textHeight / 2, paint);
		}
		else
		{
			canvas.drawText("180.00", getWidth() / 2, getHeight() / 2 + textHeight / 2, paint);
		}
		canvas.restore();
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Height is forced to the measured width, so the discs fit a square.
		setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
	}
}
