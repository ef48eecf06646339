package valritro.laserlevel;

import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HeadingTest {
	/** A phone lying nearly flat, its top tipped up by asin(0.1). */
	static final float SIN = 0.1f, COS = (float) Math.sqrt(1 - SIN * SIN);
	static final float[] FLAT = { Phone.G * SIN, 0f, Phone.G * COS };

	/**
	 * The magnetic field that the flat phone reads with its top towards azimuth degrees: 20 µT
	 * to the north, 40 µT down.
	 */
	static float[] facing(double azimuth) {
		float sin = (float) Math.sin(Math.toRadians(azimuth)), cos = (float) Math.cos(Math.toRadians(azimuth));
		// The 20 µT north part is turned by the azimuth, then x and z are tipped by the same tilt
		// as FLAT.
		return new float[] { -20 * sin * COS - 40 * SIN, 20 * cos, -40 * COS + 20 * sin * SIN };
	}

	@Test
	public void dialShowsTheCompassHeading() {
		Phone phone = new Phone();
		phone.showPage(2);
		View heading = phone.activity.findViewById(R.id.heading);
		phone.read(FLAT, facing(90));
		// Other texts come before the heading, so only the end is compared; 90 reads E and 225
		// reads SW.
		assertTrue(Phone.shown(heading).endsWith("\n90ºE\n"));
		phone.read(FLAT, facing(225));
		assertTrue(Phone.shown(heading).endsWith("\n225ºSW\n"));
	}
}
