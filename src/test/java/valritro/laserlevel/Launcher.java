package valritro.laserlevel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app in Robolectric, its host here, as a phone would (sensors present, camera surface
 * created), hands it a reading of a slightly tilted phone, and saves what the screen shows as a PNG.
 * Not one of the tests: run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

	@Test
	public void start() throws IOException {
		Phone phone = new Phone();
		// Mostly upright and tipped a little; the field has a north part and a downward part.
		phone.read(new float[] { 1.5f, 9.7f, 0.5f }, new float[] { 0f, 20f, -40f });
		// Relative to the working directory; the absolute path is printed.
		File screen = new File("target/screen.png").getAbsoluteFile();
		try (FileOutputStream out = new FileOutputStream(screen)) {
			// The decor view includes the action bar. PNG is lossless, so the quality of 100 has
			// no effect.
			Phone.draw(phone.activity.getWindow().getDecorView()).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen saved to " + screen);
	}
}
