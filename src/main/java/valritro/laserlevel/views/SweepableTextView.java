/*
 * Round TextView button whose drawing is switched by bit flags. FLAG_SWEEP draws a green wedge
 * from 0 to sweep degrees, FLAG_ROTATE_TEXT counter-rotates the label by angle, and
 * FLAG_STATIC_TEXT stops setAngle from overwriting the label. Touch handling tracks a pressed
 * state that hides the inner disc while held. setAngle redraws at once, while setSweep and
 * setCustomText only take effect on the next redraw.
 */
package valritro.laserlevel.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import valritro.laserlevel.util.AngleHelper;

public class SweepableTextView extends TextView
{
	private static final int COLOR_BLACK_TRANSPARENT = 0x66000000;
	/**
	 * Each flag is a distinct bit, so flags combine with OR in setFlag.
	 */
	public static final int FLAG_SWEEP = 1;
	public static final int FLAG_ROTATE_TEXT = 2;
	public static final int FLAG_STATIC_TEXT = 4;
	private static final int COLOR_BLACK = 0xFF000000;
	private static final int COLOR_WHITE = 0xFFFFFFFF;
	private RectF innerRect;
	private static final int COLOR_RED = 0xFFFF0000;
	private static final int COLOR_GREEN_TRANSPARENT = 0x6600FF00;
	private float outer = 0.5f;
	private float inner = 0.4f;
	private float textWidth;
	private int textHeight;
	private String text;
	private boolean isDirty;
	private TextPaint paint;
	private boolean isPressed;
	float angle;
	private float sweep;
	private int flags = 0;

	public SweepableTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public void setFlag(int flag)
	{
		flags |= flag;
	}
	
	public void clearFlag(int flag)
	{
		// XOR only when the bit is set, so it always clears: flags 3 cleared of 2 gives 1.
		// Clearing an unset bit leaves flags unchanged, where XOR alone would set it.
		if ((flags & flag) > 0)
		{
			flags ^= flag;
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
	    // The superclass still handles click detection; returning true keeps the gesture coming
	    // here even when the view is not clickable.
	    super.onTouchEvent(event);
	    if (isClickable()) {  
	        switch (action) {
	            case MotionEvent.ACTION_DOWN:
	                isPressed = true;
	                invalidate();
	                break;
	            case MotionEvent.ACTION_MOVE:
	                isPressed = true;
	                break;
	            // Up, cancel and any other action end the pressed look. Move keeps it without a
	            // redraw.
	            default:
	                isPressed = false;
	                invalidate();
	                break;
	        }
	    }
	    return true;
	}
	
	private boolean isFlagSet(int flag)
	{
		// The test against 0 works because every flag is a positive single bit.
		return (flags & flag) > 0; 
	}


	public void setAngle(float angle)
	{
		this.angle = angle;
		if (!isFlagSet(FLAG_STATIC_TEXT))
		{
			text = AngleHelper.getFloatString(angle, '\u00BA', 1);
		}
		isDirty = true;
		this.invalidate();
	}
	
	public void setCustomText(String text)
	{
		this.text = text;
	}

	@Override
	public boolean isDirty()
	{
		return super.isDirty() || isDirty;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		isDirty = false;
		int h = getHeight();
		int w = getWidth();
		if( paint == null )
		{
			paint = getPaint();
			paint.setTextAlign(Paint.Align.CENTER);
			textWidth = paint.measureText(getText().toString());
			Rect bounds = new Rect();
			paint.getTextBounds(getText().toString(), 0, getText().length(), bounds);
			textHeight = bounds.bottom - bounds.top;

			// With outer 0.5 and inner 0.4, the margin is 0.1 of each side: a 200-pixel view gives
			// 20..180, matching the inner disc of radius 80. It is computed once, so later resizes
			// keep it.
			innerRect = new RectF(((outer - inner) * w), ((outer - inner) * h), w * (1 - (outer - inner)), h
					* (1 - (outer - inner)));
		}
		canvas.save();
		paint.setColor(COLOR_BLACK_TRANSPARENT);
		canvas.drawCircle(getWidth() / 2, getHeight() / 2, outer * getWidth(), paint);
		
		// While pressed, only the translucent outer disc shows.
		if(!isPressed)
		{
			paint.setColor(COLOR_BLACK);
			canvas.drawCircle(getWidth() / 2, getHeight() / 2, inner * getWidth(), paint);
		}

		if (isFlagSet(FLAG_SWEEP))
		{
			paint.setColor(COLOR_GREEN_TRANSPARENT);
			// The arc starts at 0 degrees (the right side) and, for a positive sweep, runs
			// clockwise as a wedge to the centre.
			canvas.drawArc(innerRect, 0, sweep, true, paint);
		}

		if (isFlagSet(FLAG_ROTATE_TEXT))
		{
			canvas.rotate(-angle, getWidth() / 2, getHeight() / 2);
		}

		paint.setColor(getTextColors().getDefaultColor());
		if (!isInEditMode() && text != null)
		{
			canvas.drawText(text, getWidth() / 2, getHeight() / 2 + textHeight / 2, paint);
		}
		else
		{
			// Falls back to the XML text when no angle or custom text has been set, or in the
			// editor.
			canvas.drawText(getText().toString(), getWidth() / 2, getHeight() / 2 + textHeight / 2, paint);
		}
		canvas.restore();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
	}

	/**
	 * No invalidate here, so the new wedge appears on the next redraw, such as the one setAngle
	 * triggers.
	 */
	public void setSweep(float measuredAngle)
	{
		sweep = measuredAngle;
	}
}
