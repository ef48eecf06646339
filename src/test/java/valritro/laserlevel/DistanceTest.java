/*
 * Checks the distance overlay on page 3 through touches and the measure menu item. Two fingers
 * drag the handles away from the centre, a height is typed into the field, and the result is read
 * from the button's text or from the view's measure. Further tests check that each finger moves
 * only the handle it took and that an empty height is refused without changing the button.
 */
package valritro.laserlevel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import valritro.laserlevel.views.MeasureDistanceView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCanvas;

@RunWith(RobolectricTestRunner.class)
public class DistanceTest {
	/**
	 * Puts pointer index 1 into the action's pointer bits, so ACTION_POINTER_DOWN and
	 * ACTION_POINTER_UP refer to the second finger.
	 */
	private static final int SECOND_FINGER = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;

	/** Two fingers take both handles at the centre, where they start, drag them to the points and lift. */
	private static void dragHandles(Phone phone, View view, float[][] to) {
		float[][] centre = { Phone.at(view, 0.5f, 0.5f), Phone.at(view, 0.5f, 0.5f) };
		phone.touch(MotionEvent.ACTION_DOWN, centre[0]);
		phone.touch(MotionEvent.ACTION_POINTER_DOWN | SECOND_FINGER, centre);
		// One MOVE carries finger 0 to to[0] and finger 1 to to[1]; the fingers then lift, the
		// second one first.
		phone.touch(MotionEvent.ACTION_MOVE, to);
		phone.touch(MotionEvent.ACTION_POINTER_UP | SECOND_FINGER, to);
		phone.touch(MotionEvent.ACTION_UP, to[0]);
	}

	@Test
	public void handlesHeightAndCameraGiveTheDistanceOnTheButton() {
		Phone phone = new Phone();
		phone.showPage(3);
		View view = phone.activity.findViewById(R.id.measure_distance);
		// The handles end at 0.3 and 0.7 of the height on the vertical midline, so they are 0.4 of
		// the height apart.
		dragHandles(phone, view, new float[][] { Phone.at(view, 0.5f, 0.3f), Phone.at(view, 0.5f, 0.7f) });

		// Handles 0.4 of the height apart take 0.4 / 0.8 of half the 48 degree vertical view angle:
		// an object 170 cm high lies 170 / tan(12º) cm away.
		EditText height = (EditText) phone.activity.findViewById(R.id.object_height);
		View button = phone.activity.findViewById(R.id.overlay_button);
		height.setText("170");
		shadowOf(phone.activity).clickMenuItem(R.id.measure);
		assertEquals("8.00m\n", Phone.shown(button));
		// The distance scales with the height: 170 gives 170 / tan(12º), about 799.8 cm, shown as
		// "8.00m", and 85 gives half of that, shown as "4.00m".
		height.setText("85");
		shadowOf(phone.activity).clickMenuItem(R.id.measure);
		assertEquals("4.00m\n", Phone.shown(button));
	}

	@Test
	public void handlesSideBySideTakeTheHorizontalViewAngle() {
		Phone phone = new Phone();
		phone.showPage(3);
		MeasureDistanceView view = (MeasureDistanceView) phone.activity.findViewById(R.id.measure_distance);
		// Side by side at 0.3 and 0.7 of the width, the handles span the horizontal instead.
		dragHandles(phone, view, new float[][] { Phone.at(view, 0.3f, 0.5f), Phone.at(view, 0.7f, 0.5f) });
		((EditText) phone.activity.findViewById(R.id.object_height)).setText("170");
		// The expected value is in metres, 1.70 / tan(24.8º), about 3.68, and it is in the second
		// slot of the result.
		shadowOf(phone.activity).clickMenuItem(R.id.measure);

		// 0.4 of the width over xFocus 0.5 takes 0.8 of half the 62 degree horizontal view angle.
		assertEquals(1.70 / Math.tan(Math.toRadians(24.8)), view.measure(new float[3])[1], 0.005);
	}

	@Test
	public void liftingAFingerReleasesTheHandleItHolds() {
		Phone phone = new Phone();
		phone.showPage(3);
		View view = phone.activity.findViewById(R.id.measure_distance);
		float[][] apart = { Phone.at(view, 0.5f, 0.3f), Phone.at(view, 0.5f, 0.7f) };
		// dragHandles leaves the upper handle at 0.3 of the height and the lower one at 0.7.
		dragHandles(phone, view, apart);

		// The first finger takes the lower handle, the second the upper; the second is lifted.
		float[][] held = { apart[1], apart[0] };
		phone.touch(MotionEvent.ACTION_DOWN, held[0]);
		phone.touch(MotionEvent.ACTION_POINTER_DOWN | SECOND_FINGER, held);
		phone.touch(MotionEvent.ACTION_POINTER_UP | SECOND_FINGER, held);
		// Only the first finger remains, still holding the lower handle, and it moves to 0.9 of
		// the height.
		phone.touch(MotionEvent.ACTION_MOVE, Phone.at(view, 0.5f, 0.9f));

		ShadowCanvas drawn = Phone.drawn(view);
		// The upper handle stays where the lifted finger left it, at 0.3, while the lower one
		// follows the remaining finger to 0.9.
		assertEquals(0.3f * view.getHeight(), drawn.getDrawnLine(1).startY, 0.5);
		assertEquals(0.9f * view.getHeight(), drawn.getDrawnLine(3).startY, 0.5);
	}

	@Test
	public void measureRefusesAnEmptyHeight() {
		Phone phone = new Phone();
		phone.showPage(3);
		View button = phone.activity.findViewById(R.id.overlay_button);
		// The button's text before the click is kept so the test can show that it does not change.
		String before = Phone.shown(button);
		shadowOf(phone.activity).clickMenuItem(R.id.measure);
		EditText height = (EditText) phone.activity.findViewById(R.id.object_height);
		// The field carries the missing-height error.
		assertEquals(phone.activity.getString(R.string.object_height_missing), height.getError().toString());
		assertEquals(before, Phone.shown(button));
	}
}
