/*
 * Checks the level overlay, the first page, using accelerometer readings of a phone tilted in its
 * screen plane. It covers the cross's rotation and the badge text, calibrate and reset, dragging
 * the red cross and toggling the lines in rendered pixels. It also covers how AngleHelper turns
 * readings into a tilt for each display rotation and ignores small changes.
 */
package valritro.laserlevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDisplay;

import valritro.laserlevel.util.AngleHelper;
import valritro.laserlevel.views.RotationalCrossView;

@RunWith(RobolectricTestRunner.class)
public class LevelTest {
	/**
	 * A fixed magnetic field sent with every reading, so that both sensors have reported.
	 */
	private static final float[] MAGNETIC = { 0f, 20f, -40f };
	/**
	 * Opaque red and green as ARGB ints, for comparison with rendered pixels.
	 */
	private static final int RED = 0xFFFF0000, GREEN = 0xFF00FF00;

	/** Accelerometer values of an upright phone tilted by degrees in its own plane. */
	static float[] tilted(double degrees) {
		double r = Math.toRadians(degrees);
		// x = G sin r and y = G cos r, with z = 0 as for an upright phone; for 12.3 degrees that
		// gives about 2.09 and 9.58.
		return new float[] { (float) (Phone.G * Math.sin(r)), (float) (Phone.G * Math.cos(r)), 0f };
	}

	@Test
	public void tiltTurnsTheRedCrossAndTheBadgeReadsIt() {
		Phone phone = new Phone();
		phone.read(tilted(12.3), MAGNETIC);
		RotationalCrossView cross = (RotationalCrossView) phone.activity.findViewById(R.id.cross);
		// AngleHelper gives -12.3 for this reading, as the last test shows, while the cross
		// reports 12.3.
		assertEquals(12.3, cross.GetRotationAngle(), 0.01);
		assertTrue(Phone.shown(phone.activity.findViewById(R.id.badge)).contains("12.3º"));
	}

	@Test
	public void calibrateZeroesTheSteadyTiltAndResetUndoesIt() {
		Phone phone = new Phone();
		RotationalCrossView cross = (RotationalCrossView) phone.activity.findViewById(R.id.cross);
		// Five equal readings give a steady tilt of 7.5 degrees before calibrating.
		for (int i = 0; i < 5; ++i) {
			phone.read(tilted(7.5), MAGNETIC);
		}
		shadowOf(phone.activity).clickMenuItem(R.id.calibrate);
		// Calibrate makes the present tilt read 0, and reset brings back the raw 7.5.
		assertEquals(0, cross.GetRotationAngle(), 0.01);
		shadowOf(phone.activity).clickMenuItem(R.id.reset);
		assertEquals(7.5, cross.GetRotationAngle(), 0.01);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void dragMovesTheRedCrossAndTheMenuTogglesItsLines() {
		Phone phone = new Phone();
		phone.read(tilted(0), MAGNETIC);
		View cross = phone.activity.findViewById(R.id.cross);
		// The cross fills the frame: the green one through its centre, the red one over it. Pixels
		// are read a quarter below the centre, where no horizontal line runs.
		int x = cross.getWidth() / 2, moved = cross.getWidth() * 3 / 4, y = cross.getHeight() * 3 / 4;
		Bitmap frame = phone.draw();
		assertEquals(RED, frame.getPixel(x, y));
		// Before the drag, no red is drawn at the moved column.
		assertFalse(RED == frame.getPixel(moved, y));

		phone.touch(MotionEvent.ACTION_DOWN, Phone.at(cross, 0.5f, 0.5f));
		phone.touch(MotionEvent.ACTION_MOVE, Phone.at(cross, 0.75f, 0.5f));
		phone.touch(MotionEvent.ACTION_UP, Phone.at(cross, 0.75f, 0.5f));
		frame = phone.draw();
		// After the drag, the red line is at the moved column and the green one shows at the
		// centre.
		assertEquals(RED, frame.getPixel(moved, y));
		assertEquals(GREEN, frame.getPixel(x, y));

		// Each menu click toggles one cross's lines: the first pair of clicks hides red and then
		// green, and the second pair shows both again.
		shadowOf(phone.activity).clickMenuItem(R.id.red_cross);
		assertFalse(RED == phone.draw().getPixel(moved, y));
		shadowOf(phone.activity).clickMenuItem(R.id.green_cross);
		assertFalse(GREEN == phone.draw().getPixel(x, y));
		shadowOf(phone.activity).clickMenuItem(R.id.red_cross);
		shadowOf(phone.activity).clickMenuItem(R.id.green_cross);
		frame = phone.draw();
		assertEquals(RED, frame.getPixel(moved, y));
		assertEquals(GREEN, frame.getPixel(x, y));
	}

	@Test
	public void tiltTakesTheAxesOfTheDisplayRotationAndIgnoresJitter() {
		Phone phone = new Phone();
		// tilted(12.3) gives -12.3, the opposite sign to the tilt the readings were built with.
		assertEquals(-12.3, AngleHelper.getAngleFromData(tilted(12.3), phone.activity), 0.01);
		// A change of 0.1 degree or less keeps the previous value; a larger one is taken.
		assertEquals(-12.3, AngleHelper.getAngleFromData(tilted(12.38), phone.activity), 0.01);
		// 12.38 differs from the last value by 0.08, so -12.3 stays; 12.5 differs by 0.2 and is
		// taken.
		assertEquals(-12.5, AngleHelper.getAngleFromData(tilted(12.5), phone.activity), 0.01);

		ShadowDisplay display = shadowOf(phone.activity.getWindowManager().getDefaultDisplay());
		display.setRotation(Surface.ROTATION_90);
		// The axes are swapped: x = G cos 20 and y = G sin 20, which reads as a tilt of 20 under
		// ROTATION_90.
		float[] landscape = { tilted(20)[1], tilted(20)[0], 0f };
		assertEquals(20, AngleHelper.getAngleFromData(landscape, phone.activity), 0.01);

		// Other rotations take data[0] for both axes, so only its sign counts.
		display.setRotation(Surface.ROTATION_180);
		// data[0] of landscape is positive and gives 45; the reading {-3, 9, 0} has a negative
		// data[0] and gives -135.
		assertEquals(45, AngleHelper.getAngleFromData(landscape, phone.activity), 0.01);
		assertEquals(-135, AngleHelper.getAngleFromData(new float[] { -3f, 9f, 0f }, phone.activity), 0.01);
	}
}
