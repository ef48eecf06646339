/*
 * Checks the angle overlay on page 1. A touch draws a ray from the view's centre, and the angle
 * appears as an arc on the view and as an arc and text on the overlay button until the reset menu
 * item zeroes them. A touch above the centre gives a negative angle.
 */
package valritro.laserlevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCanvas;

@RunWith(RobolectricTestRunner.class)
public class AngleTest {

	@Test
	public void touchDrawsTheRayAndTheButtonShowsTheAngleUntilReset() {
		Phone phone = new Phone();
		phone.showPage(1);
		// The touch below puts x 0.25 of the width right of the centre and y the same number of
		// pixels below it, so the ray drops as far as it runs and the angle is 45 degrees.
		View view = phone.activity.findViewById(R.id.measure_angle);
		View button = phone.activity.findViewById(R.id.overlay_button);
		// On the diagonal below and right of the centre.
		phone.touch(MotionEvent.ACTION_DOWN, Phone.at(view, 0.75f, 0.5f + 0.25f * view.getWidth() / view.getHeight()));

		ShadowCanvas measured = Phone.drawn(view);
		// The ray is the third line the view draws. It starts at the centre, and equal steps in x
		// and y put its end on the diagonal.
		ShadowCanvas.LinePaintHistoryEvent ray = measured.getDrawnLine(2);
		assertEquals(view.getWidth() / 2, ray.startX, 0.5);
		assertEquals(view.getHeight() / 2, ray.startY, 0.5);
		assertEquals(ray.stopX - ray.startX, ray.stopY - ray.startY, 0.5);
		assertTrue(ray.stopX > ray.startX);
		assertEquals(45, measured.getDrawnArc(0).sweepAngle, 0.01);
		ShadowCanvas shown = Phone.drawn(button);
		assertEquals(45, shown.getDrawnArc(0).sweepAngle, 0.01);
		assertEquals("45.0º", shown.getDrawnTextEvent(0).text);

		// Reset zeroes both arcs and the button text.
		shadowOf(phone.activity).clickMenuItem(R.id.reset);
		assertEquals(0, Phone.drawn(view).getDrawnArc(0).sweepAngle, 0);
		shown = Phone.drawn(button);
		assertEquals(0, shown.getDrawnArc(0).sweepAngle, 0);
		assertEquals("0.0º", shown.getDrawnTextEvent(0).text);
	}

	@Test
	public void touchAboveTheCentreSweepsBackwards() {
		Phone phone = new Phone();
		phone.showPage(1);
		View view = phone.activity.findViewById(R.id.measure_angle);
		phone.touch(MotionEvent.ACTION_DOWN, Phone.at(view, 0.75f, 0.5f - 0.25f * view.getWidth() / view.getHeight()));

		// Equal pixel offsets above the centre give -45, so the sweep turns the other way, on the
		// button as on the view.
		assertEquals(-45, Phone.drawn(phone.activity.findViewById(R.id.overlay_button)).getDrawnArc(0).sweepAngle, 0.01);
		assertEquals(-45, Phone.drawn(view).getDrawnArc(0).sweepAngle, 0.01);
	}
}
