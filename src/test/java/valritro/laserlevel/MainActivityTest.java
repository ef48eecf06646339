/*
 * Checks the activity's own wiring: the camera preview opens on the camera surface and is released
 * with it, indicator taps select pages and set up the overlay button, and a turn to landscape
 * keeps the same activity, page and readings.
 */
package valritro.laserlevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void opensOnTheCameraPreviewAndReleasesItWithTheSurface() {
		Phone phone = new Phone();
		// Phone has already created the surface, so the camera is open and previewing on Phone's
		// holder.
		Camera camera = phone.activity.getCamera();
		assertTrue(shadowOf(camera).isPreviewing());
		assertSame(phone.holder, shadowOf(camera).getPreviewDisplay());

		// Calls surfaceDestroyed on the first callback registered on the holder, as the system
		// does when the surface goes away.
		phone.holder.getCallbacks().iterator().next().surfaceDestroyed(phone.holder);
		assertFalse(shadowOf(camera).isPreviewing());
		assertTrue(shadowOf(camera).isReleased());
		assertNull(phone.activity.getCamera());
	}

	@Test
	public void indicatorTapsSelectTheOverlayAndItsButton() {
		Phone phone = new Phone();
		ViewPager pager = (ViewPager) phone.activity.findViewById(R.id.pager);
		ViewGroup indicator = (ViewGroup) phone.activity.findViewById(R.id.indicator);
		View button = phone.activity.findViewById(R.id.overlay_button);
		// There is one icon for each of the four pages.
		assertEquals(4, indicator.getChildCount());
		// The button starts hidden on the first page.
		assertEquals(View.INVISIBLE, button.getVisibility());

		phone.showPage(1);
		assertEquals(1, pager.getCurrentItem());
		// Page 1 shows the button, and only page 1's icon is selected.
		assertEquals(View.VISIBLE, button.getVisibility());
		for (int i = 0; i < 4; ++i) {
			assertEquals(i == 1, indicator.getChildAt(i).isSelected());
		}

		phone.showPage(2);
		assertEquals(2, pager.getCurrentItem());
		// Page 2 hides the button again.
		assertEquals(View.INVISIBLE, button.getVisibility());
	}

	@Test
	public void turningThePhoneKeepsTheOverlayAndItsReadings() {
		Phone phone = new Phone();
		phone.showPage(2);
		phone.read(HeadingTest.FLAT, HeadingTest.facing(90));
		// Switches to landscape. assertSame shows that the activity is kept rather than recreated,
		// so the pager stays on page 2 and the dial still shows the last reading after a redraw.
		RuntimeEnvironment.setQualifiers("+land");
		phone.controller.configurationChange();
		assertSame(phone.activity, phone.controller.get());
		assertEquals(2, ((ViewPager) phone.activity.findViewById(R.id.pager)).getCurrentItem());
		phone.draw();
		assertTrue(Phone.shown(phone.activity.findViewById(R.id.heading)).endsWith("\n90ºE\n"));
	}
}
